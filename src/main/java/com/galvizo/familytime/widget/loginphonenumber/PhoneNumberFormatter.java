/*
 * Turns raw phone input into a PhoneNumber and renders it as grouped digits. formatPhoneNumber
 * strips spaces, accepts the result only if every character is a digit, wraps it, and passes it to
 * format, which applies the current mask. Only the SUBSCRIBER_NUMBER mask produces grouped text;
 * under the default INTERNATIONAL mask, format returns null. getInstance keeps one shared instance
 * in a static field, so a mask set through setMask applies to every later caller.
 */
package com.galvizo.familytime.widget.loginphonenumber;

import android.content.Context;

public class PhoneNumberFormatter {

	private static PhoneNumberFormatter instance;

	private PhoneNumberMask mask = PhoneNumberMask.INTERNATIONAL;

	public enum PhoneNumberMask {
		INTERNATIONAL, SUBSCRIBER_NUMBER
	}

	private PhoneNumberFormatter(Context context) {
	}

	public static PhoneNumberFormatter getInstance(Context context) {
		if (instance == null)
			instance = new PhoneNumberFormatter(context);

		return instance;
	}

	private String formatWithSpaces(PhoneNumber number) {
		String formatted = number.toString();
		// Strings of three characters or fewer are returned unchanged. Longer ones are split after
		// the third and seventh characters, so "12345" becomes "123 45" and "0123456789" becomes
		// "012 3456 789".
		if (formatted.length() > 3) {
			if (formatted.length() > 3 && formatted.length() <= 7) {
				formatted = formatted.substring(0, 3) + " " + formatted.substring(3);
			} else if (formatted.length() > 7) {
				formatted = formatted.substring(0, 3) + " " + formatted.substring(3, 7) + " " + formatted.substring(7);
			} else {
				formatted = "";
			}
		}
		return formatted;
	}

	private void checkNotNull(String number) {
		if (number == null)
			throw new NullPointerException();
	}

	private String stripSpaces(String subscriberNumber) {
		return subscriberNumber.replace(" ", "");
	}

	/**
	 * Character.isDigit also accepts non-ASCII digits. An empty string passes because the loop
	 * never runs.
	 */
	private boolean isDigitsOnly(String digits) {
		for (int i=0; i < digits.length(); i++) {
			if (!Character.isDigit(digits.charAt(i)))
				return false;
		}
		return true;
	}

	public PhoneNumber parsePhoneNumber(String subscriberNumber) {
		PhoneNumber number = null;
		
		checkNotNull(subscriberNumber);
		subscriberNumber = stripSpaces(subscriberNumber);
		// Input containing a '+', a '-', letters or any other non-digit yields null. Input that is
		// empty or only spaces yields an empty PhoneNumber.
		if (isDigitsOnly(subscriberNumber)) {
			try {
				number = new PhoneNumber(subscriberNumber);
			} catch (Exception e) {
				e.printStackTrace();
				number = null;
			}
		}
		
		return number;
	}

	public String format(PhoneNumber number) {
		checkNotNull(number.toString());
		String formatted = null;

		if (mask == PhoneNumberMask.SUBSCRIBER_NUMBER) {
			formatted = formatWithSpaces(number);
		}

		return formatted;
	}

	public void setMask(PhoneNumberMask mask) {
		this.mask = mask;
	}

	public String formatPhoneNumber(String phoneNumber) {
		PhoneNumber number = parsePhoneNumber(phoneNumber);
		// Input that cannot be parsed is handed back exactly as given rather than as null.
		if (number != null)
			return format(number);
		else
			return phoneNumber;
	}
}
