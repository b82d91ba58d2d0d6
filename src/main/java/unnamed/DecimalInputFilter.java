/*
 * Limits an EditText to unsigned decimals with capped integer and fractional digits and, in one
 * variant, a maximum value. Each keystroke builds the text that would result and tests it. A
 * refused edit returns an empty string, and an accepted one goes on to the DigitsKeyListener digit
 * filter.
 */
package unnamed;

import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

public class DecimalInputFilter extends DigitsKeyListener {

    private final String logTag = DecimalInputFilter.class.getSimpleName();
    int maxIntegerDigits = 5;
    int maxDecimalDigits = 2;
    double maxValue = Double.MAX_VALUE;
    EditText editText;

    public DecimalInputFilter(EditText editText) {
        // No sign, decimal point allowed.
        super(Boolean.FALSE, Boolean.TRUE);
        this.editText = editText;
    }

    private DecimalInputFilter(EditText editText, byte i) {
        this(editText);
        maxIntegerDigits = 2;
        maxDecimalDigits = 2;
    }

    /**
     * The char and byte arguments only select overloads; this one gives 2 integer digits, 2
     * decimals and a cap of 30.
     */
    public DecimalInputFilter(EditText editText, char c) {
        this(editText, (byte) 0);
        maxValue = 30;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {

        // An empty field skips the limits, so only the digit rules apply.
        if (!TextUtils.isEmpty(dest)) {
            try {

                String oldString = editText.getText().toString();

                // The candidate text is the current text with source put in place of dstart..dend.
                String newString = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                if (TextUtils.isEmpty(newString)) {
                    source = "";
                    return source;
                } else if (Double.parseDouble(newString) > maxValue) {
                    newString = "" + maxValue;
                    editText.setText(newString);
                    editText.setSelection(newString.length());
                    source = "";
                    return source;
                } else if (newString.equals(".")) {
                    source = "0.";
                    return source;
                } else if (!newString.toString().contains(".")) {
                    // For example, with 5 integer digits, 12345 plus 6 is refused.
                    if (newString.length() > maxIntegerDigits) {
                        source = "";
                        return source;
                    }
                } else {
                    int cursorPosition = editText.getSelectionStart();
                    int indexOfDot = 0;


                    if (!oldString.contains(".")) {
                        indexOfDot = newString.indexOf(".");
                    } else {
                        indexOfDot = oldString.indexOf(".");
                    }

                    // Left of the dot, a full integer part refuses more digits but still lets a
                    // dot through.
                    if (cursorPosition <= indexOfDot) {
                        String beforeDecimal = oldString.substring(0, indexOfDot);
                        if (beforeDecimal.length() >= maxIntegerDigits && !source.toString().equalsIgnoreCase(".")) {
                            source = "";
                        }
                        return source;
                    } else {
                        AppLog.debug("cursor position", "in right");
                        // For example, 1.25 plus 3 gives three decimals, over the limit of 2.
                        int afterDecimal = newString.substring(newString.indexOf(".") + 1).length();
                        if (afterDecimal > maxDecimalDigits) {
                            source = "";
                            return source;
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error is logged and the edit is left to the parent filter.
                AppLog.error(logTag, "error", e);
            }
        }


        return super.filter(source, start, end, dest, dstart, dend);
    }
}
