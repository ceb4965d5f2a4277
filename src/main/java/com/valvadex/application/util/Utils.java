/*
 * Number formatting and parsing helpers. Every formatter builds a fresh DecimalFormat per call
 * with the shared US symbols, so the output never depends on the device locale. getDouble strips
 * the commas these formatters add.
 */
package com.valvadex.application.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

    /**
     * Grouping "," and decimal ".", whatever the device's locale, as the screens that read these
     * texts back (the calculator, the alarm bounds) and the calculator's "." key expect.
     */
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    /**
     * Grouped, with exactly two decimals and half-even rounding: 1234567.891 gives "1,234,567.89".
     * Null throws IllegalArgumentException.
     */
    public static String decimalFormat(Double input){

        DecimalFormat format = new DecimalFormat("###,###,###,###,##0.00", SYMBOLS);
        return format.format(input);

    }

    /**
     * Five decimals with half-even rounding: 0.123456 gives "0.12346". decimalFormat5Digit below
     * produces identical output.
     */
    public static String decimalFormat5Digits(Double input){

        DecimalFormat format = new DecimalFormat("###,###,###,###,##0.00000", SYMBOLS);
        return format.format(input);
    }

    public static String decimalFormat5Digit(Double input){

        DecimalFormat format = new DecimalFormat("###,###,###,###,##0.00000", SYMBOLS);
        return format.format(input);
    }

    /**
     * Whole numbers only, with ties rounded to even: 1234.5 gives "1,234" and 1235.5 gives
     * "1,236".
     */
    public static String decimalFormatNoFloat(Double input){

        DecimalFormat format = new DecimalFormat("###,###,###,###,##0", SYMBOLS);
        return format.format(input);
    }

    /**
     * Up to three decimals, with trailing zeros dropped: 1234.5678 gives "1,234.568" and 2.50
     * gives "2.5".
     */
    public static String decimalFormatCalculator(Double input){

        DecimalFormat format = new DecimalFormat("###,###,###,###,###,###,###,###,###,###,###,###,###,###,###,###,###,##0.###", SYMBOLS);
        return format.format(input);
    }

    /**
     * BigDecimal overload with the same pattern; it formats the exact decimal value rather than a
     * double approximation.
     */
    public static String decimalFormatCalculator(BigDecimal input){

        DecimalFormat format = new DecimalFormat("###,###,###,###,###,###,###,###,###,###,###,###,###,###,###,###,###,##0.###", SYMBOLS);
        return format.format(input);
    }

    /**
     * Strips the escaped character, commas and spaces, then parses: "1,234.50" gives 1234.5. A
     * null input throws NullPointerException, and a string left empty or non-numeric throws
     * NumberFormatException.
     */
    public static Double getDouble(String substring){

        String newString = substring.replace("\u0e3f","");
        newString = newString.replace(",","");
        newString = newString.replace(" ","");

        return Double.valueOf(newString);

    }
}
