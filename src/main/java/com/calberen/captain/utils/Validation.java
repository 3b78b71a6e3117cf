package com.calberen.captain.utils;

import android.util.Patterns;

import com.calberen.captain.app.AppGlobalConstant;

import java.util.regex.Pattern;

/**
 * Input checks for the forms. Every check fails on null or empty input.
 */
public class Validation {

    /**
     * A name is letters (any alphabet) or digits, with spaces, dots, hyphens and apostrophes between
     * them; digits are refused separately by nameVerifiedDigit, with their own message.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[\\p{L}\\p{N}][\\p{L}\\p{N} .'\\-]*$");
    private static final Pattern DIGIT_PATTERN = Pattern.compile("\\d");

    /**
     * True when the text holds something other than blanks.
     */
    public static boolean textValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * True for a name made of letters, digits, spaces, dots, hyphens and apostrophes, starting with
     * a letter or digit.
     */
    public static boolean nameVerified(String name) {
        return textValid(name) && NAME_PATTERN.matcher(name.trim()).matches();
    }

    /**
     * True for a non-empty name that contains no digit.
     */
    public static boolean nameVerifiedDigit(String name) {
        return textValid(name) && !DIGIT_PATTERN.matcher(name).find();
    }

    /**
     * True for a well-formed e-mail address.
     */
    public static boolean emailVerification(String email) {
        return textValid(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True when the password has at least PASSWORD_MIN_LENGTH characters.
     */
    public static boolean passwordVerified(String password) {
        return password != null && password.length() >= AppGlobalConstant.PASSWORD_MIN_LENGTH;
    }
}
