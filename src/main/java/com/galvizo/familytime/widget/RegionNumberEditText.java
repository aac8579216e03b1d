package com.galvizo.familytime.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * A decimal number field limited to a range. After setRange(max, min) and init(), an edit is
 * refused when the text it would leave is not a number that is, or can still grow into by
 * typing more digits, a value between min and max. So with the range 35 to 42 "3" and "4"
 * are kept while typing, but "5", "43" and "34.9" are not. A lone "." is let through.
 */
public class RegionNumberEditText extends EditText {
    private static final int MAX_EXTRA_DIGITS = 10;

    private BigDecimal max;
    private BigDecimal min;

    public RegionNumberEditText(Context context) {
        super(context);
    }

    public RegionNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Upper bound first, then lower bound; both are inclusive.
     */
    public void setRange(double max, double min) {
        this.max = BigDecimal.valueOf(max);
        this.min = BigDecimal.valueOf(min);
    }

    /**
     * Makes this a decimal number field held to the range given by setRange.
     */
    public void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                if (isAcceptable(result)) {
                    return null;
                }
                // Keeps the text that the edit would have replaced.
                return dest.subSequence(dstart, dend);
            }
        }});
    }

    private boolean isAcceptable(String text) {
        if (text.length() == 0 || text.equals(".")) {
            return true;
        }
        if (!text.matches("[0-9]*\\.?[0-9]*")) {
            return false;
        }
        if (max == null || min == null) {
            return true;
        }
        int dot = text.indexOf('.');
        String digits = text;
        if (digits.endsWith(".")) {
            digits = digits.substring(0, digits.length() - 1);
        }
        if (digits.startsWith(".")) {
            digits = "0" + digits;
        }
        BigDecimal value = new BigDecimal(digits);
        if (dot >= 0) {
            // Only decimals can follow, which keep the value in [value, value + one last place).
            int decimals = text.length() - dot - 1;
            BigDecimal next = value.add(BigDecimal.ONE.movePointLeft(decimals));
            return value.compareTo(max) <= 0 && next.compareTo(min) > 0;
        }
        // With k more digits (and any decimals) the value lies in [v * 10^k, (v + 1) * 10^k).
        for (int k = 0; k <= MAX_EXTRA_DIGITS; k++) {
            BigDecimal low = value.movePointRight(k);
            if (low.compareTo(max) > 0) {
                break;
            }
            BigDecimal high = value.add(BigDecimal.ONE).movePointRight(k);
            if (high.compareTo(min) > 0) {
                return true;
            }
        }
        return false;
    }
}
