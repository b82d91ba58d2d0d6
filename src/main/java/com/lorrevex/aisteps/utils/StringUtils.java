package com.lorrevex.aisteps.utils;

import android.text.TextUtils;
import android.widget.EditText;

import unnamed.CommonUtils;

/**
 * Text helpers for input fields and phone numbers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Thrown where a value that must not be empty is empty.
     */
    public static class EmptyArgumentException extends Exception {
        public EmptyArgumentException(String message) {
            super(message);
        }
    }

    /**
     * Whether the field holds no text at all.
     */
    public static boolean isEmpty(EditText field) {
        return TextUtils.isEmpty(field.getText());
    }

    /**
     * Whether the field holds nothing but white space.
     */
    public static boolean isEmptyText(EditText field) {
        return getTrimmedText(field).length() == 0;
    }

    public static String getTrimmedText(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * Same as {@link CommonUtils#normalizePhoneNumber(String)}.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        return CommonUtils.normalizePhoneNumber(phoneNumber);
    }
}
