/*
 * Static checks for user-entered strings. CPF and CNPJ numbers are unmasked and then verified by
 * recomputing their two mod-11 check digits. Plates, e-mail and phone numbers are checked against
 * whole-string patterns. Integers are checked by trying to parse them, and strings are checked for
 * null or empty. Each check returns a boolean rather than throwing, except isPlate,
 * isNewPatternPlate and printCPF on bad input.
 */
package br.com.selrino.gestor.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.InputMismatchException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validation {

    public static boolean isCpf(final String input) {

        // Every later step assumes the unmasked form holds exactly 11 digit characters.
        String value = Mask.unmask(input);

        // Strings of one repeated digit pass the check-digit arithmetic (all 1s gives '1' and
        // '1'), so they are rejected here. The length test keeps charAt(10) in range.
        if (value.equals("00000000000") || value.equals("11111111111") ||
                value.equals("22222222222") || value.equals("33333333333") ||
                value.equals("44444444444") || value.equals("55555555555") ||
                value.equals("66666666666") || value.equals("77777777777") ||
                value.equals("88888888888") || value.equals("99999999999") ||
                (value.length() != 11))
            return false;

        int sm;
        int i;
        int r;
        int num;
        int peso;

        char dig10;
        char dig11;

        sm = 0;
        peso = 10;
        try {
            for (i = 0; i < 9; i++) {

                // Subtracting 48, the code of '0', turns a digit character into its value 0-9.
                num = value.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso - 1;
            }
            // For example, a weighted sum of 295 gives 295 % 11 = 9 and r = 2, so the tenth
            // character must be '2'. A remainder of 0 or 1 makes r 11 or 10, which is mapped to
            // '0'.
            r = 11 - (sm % 11);

            if ((r == 10) || (r == 11)) {
                dig10 = '0';
            } else {
                dig10 = (char) (r + 48);
            }

            sm = 0;
            peso = 11;

            // The second pass covers the first ten characters, including the first check digit,
            // with weights 11 down to 2.
            for (i = 0; i < 10; i++) {
                num = value.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11)) {
                dig11 = '0';

            } else {
                dig11 = (char) (r + 48);
            }

            // Both computed check characters must equal the input's last two characters.
            return ((dig10 == value.charAt(9)) && (dig11 == value.charAt(10)));

        } catch (InputMismatchException e) {

            return false;
        }
    }

    public static boolean isCnpj(final String input) {
        String value = Mask.unmask(input);
        // Same rejection of one-digit repeats as in isCpf. The length of 14 keeps charAt(13) in
        // range.
        if (value.equals("00000000000000") || value.equals("11111111111111") ||
                value.equals("22222222222222") || value.equals("33333333333333") ||
                value.equals("44444444444444") || value.equals("55555555555555") ||
                value.equals("66666666666666") || value.equals("77777777777777") ||
                value.equals("88888888888888") || value.equals("99999999999999") ||
                value.length() != 14) {
            return (false);
        }

        int i;
        int dig10;
        int dig11;

        int num;
        int peso;
        int sum;
        int r;

        char character;

        sum = 0;
        peso = 2;

        try {
            // Walks the first 12 digits from right to left with weights 2, 3 … 9, wrapping back to
            // 2 after 9.
            for (i = 11; i >= 0; i--) {
                num = value.charAt(i) - 48;

                sum = sum + (num * peso);
                peso = peso + 1;

                if (peso == 10) {
                    peso = 2;
                }

            }

            // A remainder of 0 or 1 gives digit 0, otherwise 11 - r. For example, sum % 11 == 3
            // gives 8.
            r = sum % 11;

            if ((r == 0) || (r == 1)) {
                dig10 = 0;
            } else {
                dig10 = 11 - r;
            }

            sum = 0;
            peso = 2;

            // The second pass also includes index 12, the first check digit, in the same
            // right-to-left weighting.
            for (i = 12; i >= 0; i--) {
                num = value.charAt(i) - 48;

                sum = sum + (num * peso);

                peso = peso + 1;
                if (peso == 10) {
                    peso = 2;
                }
            }

            r = sum % 11;
            if ((r == 0) || (r == 1)) {
                dig11 = 0;
            } else {
                dig11 = 11 - r;
            }

            // Adding 48 turns the digit back into a character, which is compared with the
            // character at index 12 and then index 13.
            character = (char) (dig10 + 48);

            if (character != value.charAt(12)) {
                return (false);
            }
            character = (char) (dig11 + 48);

            return character == value.charAt(13);

        } catch (InputMismatchException e) {
            return (false);
        }
    }

    /**
     * Expects at least 11 characters with no mask; shorter input throws
     * StringIndexOutOfBoundsException. "12345678901" becomes "123.456.789-01".
     */
    public static String printCPF(final String input) {
        return input.substring(0, 3) + "." + input.substring(3, 6) + "." + input.substring(6, 9) + "-" + input.substring(9, 11);
    }

    /**
     * Null, non-numeric text and values outside the int range all give false.
     */
    public static boolean isInteger(final String input) {

        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException | NullPointerException nfe) {
            return false;
        }

    }

    /**
     * Accepts three letters and four digits (ABC1234) or three letters, a digit, a letter and two
     * digits (ABC1D23). matches() requires the whole string to fit.
     */
    public static boolean isPlate(final String input) {
        Pattern oldPattern = Pattern.compile("[a-zA-Z]{3,3}\\d{4,4}");
        Pattern newPattern = Pattern.compile("[a-zA-Z]{3,3}\\d{1,1}[a-zA-Z]{1,1}\\d{2,2}");

        final Matcher oldMatcher = oldPattern.matcher(input);
        final Matcher newMatcher = newPattern.matcher(input);

        return oldMatcher.matches() || newMatcher.matches();
    }

    /**
     * Only the second layout from isPlate, such as ABC1D23.
     */
    public static boolean isNewPatternPlate(final String input) {
        Pattern pattern = Pattern.compile("[a-zA-Z]{3,3}\\d{1,1}[a-zA-Z]{1,1}\\d{2,2}");

        final Matcher matcher = pattern.matcher(input);

        return matcher.matches();
    }

    public static boolean isEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPhone(final String phone) {

        try {
            // Optional parentheses around two digits 1-9, then an optional space. Then either
            // eight digits starting 2-8, or nine starting 9 and then 1-9, with an optional hyphen
            // before the last four. "(11) 91234-5678" matches. Null is caught and gives false.
            return phone.matches("^\\(?[1-9]{2}\\)? ?(?:[2-8]|9[1-9])[0-9]{3}\\-?[0-9]{4}$");
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Null counts as empty because the exception is caught. Whitespace-only text is not empty.
     */
    public static boolean isNullOrEmpty(String value) {
        try {
            return value.isEmpty();
        } catch (Exception ex) {
            return true;
        }
    }


}
