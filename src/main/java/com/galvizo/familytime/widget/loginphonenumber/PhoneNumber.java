/*
 * Wraps a phone number string and renders it back as text, returning an empty string when the
 * number is null.
 */
package com.galvizo.familytime.widget.loginphonenumber;

public class PhoneNumber {

	private String number;

	public PhoneNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		String string = "";
		if (number != null) {
			string += number;
		}
		return string;
	}
}
