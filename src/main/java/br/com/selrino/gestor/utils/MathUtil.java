/*
 * Rounds to two decimals by scaling by 100, rounding, then dividing: 1.236 gives 1.24.
 */
package br.com.selrino.gestor.utils;

public class MathUtil {
    private static final int TWO_DECIMAL = 2;

    public static double roundTwo(double value) {
        long factor = (long) Math.pow(10, TWO_DECIMAL);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
