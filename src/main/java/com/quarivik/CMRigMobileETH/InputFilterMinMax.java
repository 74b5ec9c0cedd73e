package com.quarivik.CMRigMobileETH;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the resulting text parses as an int within the bounds. The bounds may be
 * given in either order.
 */
public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Remove the string out of destination that is to be replaced
            String newVal = dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length());
            int input = Integer.parseInt(newVal);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Returning "" drops the inserted text. Deletions still apply, since their source is
        // already empty.
        return "";
    }

    // Check if input c is in between min a and max b and
    // returns corresponding boolean
    private boolean isInRange(int a, int b, int c) {
        return b > a ? (c >= a && c <= b) : (c >= b && c <= a);
    }
}
