package com.elnovio.pl.system.util;

import gw.api.util.StringUtil;
import gw.pl.util.ArgCheck;

/**
 * <p/>
 * Utility functions for formatting percentages.
 * <p/>
 * Percentages are handled in two forms: as a number of percentage points
 * (e.g. 10.0, 0.5) or as a fraction of 1 (e.g. 0.1, 0.005). The points
 * methods convert to the fraction form before formatting with a % suffix.
 */
public class PercentFormatUtil {

    /**
     * Only static members, so no instances are created.
     */
    private PercentFormatUtil() { }
    
    /**
     * This method assumes the units of the points argument is with respect to 100%.
     * <p/>
     * Examples:
     * <br>
     * <tt>formatPercentagePoints(0.00) -> "0%"</tt>
     * <br>
     * <tt>formatPercentagePoints(0.23) -> "0.23%"</tt>
     * <br>
     * <tt>formatPercentagePoints(23.23) -> "23.23%"</tt>
     * <br>
     * <tt>formatPercentagePoints(-0.23) -> "-0.23%"</tt>
     * <br>
     * <tt>formatPercentagePoints(-2.23) -> "-2.23%"</tt>
     * 
     * @param points Value represents percentage points (in terms of 100%) such as 0, 0.23, and 23.23.
     * @pre points != null
     * @return Formatted assuming all percentage values MUST be with respect to 100%.
     */
    public static String formatPercentagePoints(Number points) {
        ArgCheck.nonNull(points, "points");
        // Points are scaled to the fraction form first, e.g. 23.23 becomes 0.2323 and then formats
        // as "23.23%".
        return formatPercentageValue(getValueFromPoints(points));
    }

    /**
     * This method assumes the units of the value argument is as a fraction of 1.
     * <p/>
     * Examples:
     * <br>
     * <tt>formatPercentageValue(0.00) -> "0%"</tt>
     * <br>
     * <tt>formatPercentageValue(0.0023) -> "0.23%"</tt>
     * <br>
     * <tt>formatPercentageValue(0.2323) -> "23.23%"</tt>
     * 
     * @param value Value represents percentage in terms of 1 such as 0, 0.0023, and 0.2323
     * @pre value != null
     * @return Formatted assuming all percentage values MUST be with respect to the fraction of 1.
     */
    public static String formatPercentageValue(Number value) {
        ArgCheck.nonNull( value, "value" );
        // Uses the named "percent" format rather than a pattern built here, so the number of
        // decimals shown comes from that format, not from this class.
        return formatPercentageValue(value, "percent" );
    }
    
    /**
     * This method assumes the units of the points argument is with respect to 100%.
     * <p/>
     * Examples:
     * <br>
     * <tt>formatPercentagePoints(0.00) -> "0%"</tt>
     * <br>
     * <tt>formatPercentagePoints(0.23) -> "0.23%"</tt>
     * <br>
     * <tt>formatPercentagePoints(23.23) -> "23.23%"</tt>
     * <br>
     * <tt>formatPercentagePoints(-0.23) -> "-0.23%"</tt>
     * <br>
     * <tt>formatPercentagePoints(-2.23) -> "-2.23%"</tt>
     * 
     * @param points Value represents percentage points (in terms of 100%) such as 0, 0.23, and 23.23.
     * @param decimalPlaces The precision of the formatting pattern applied 
     * (e.g. how many digits to show after the decimal).
     * @pre points != null
     * @pre decimalPlaces >= 0
     * @return Formatted assuming all percentage values MUST be with respect to 100%.
     */
    public static String formatPercentagePoints(Number points, int decimalPlaces) {
        ArgCheck.nonNull( points, "points" );
        return formatPercentageValue( getValueFromPoints( points ), decimalPlaces );
    }

    /**
     * This method assumes the units of the value argument is as a fraction of 1.
     * <p/>
     * Examples:
     * <br>
     * <tt>formatPercentageValue(0.00) -> "0%"</tt>
     * <br>
     * <tt>formatPercentageValue(0.0023) -> "0.23%"</tt>
     * <br>
     * <tt>formatPercentageValue(0.2323) -> "23.23%"</tt>
     * 
     * @param value Value represents percentage in terms of 1 such as 0, 0.0023, and 0.2323.
     * @param decimalPlaces The precision of the formatting pattern applied 
     * (e.g. how many digits to show after the decimal).
     * @pre value != null
     * @pre decimalPlaces >= 0
     * @return Formatted assuming all percentage values MUST be with respect to the fraction of 1.
     */
    public static String formatPercentageValue(Number value, int decimalPlaces) {
        ArgCheck.nonNull( value, "value" );
        // Negative precision is rejected before any pattern is built.
        ArgCheck.greaterThanOrEqual( decimalPlaces, 0, "decimalPlaces" );

        // Builds a pattern such as "#.00%" for 2 decimal places, or "#%" for 0.
        StringBuilder formatBuf = new StringBuilder();
        formatBuf.append('#');
        // The '.' is added only when at least one digit follows it, so 0 yields "#%" rather than
        // "#.%".
        if( decimalPlaces > 0 ) {
            formatBuf.append('.');
            // pad after the decimal point with '0' for each specified decimalPlaces precision.
            for( int i = 0; i < decimalPlaces; i++ ) {
                formatBuf.append('0');
            }
        }
        formatBuf.append('%');
 
        return formatPercentageValue( value, formatBuf.toString() );
    }

    /**
     * All inputs go through double, so a BigDecimal with more precision than a double can hold is
     * rounded before formatting.
     */
    private static String formatPercentageValue(Number value, String format) {
        return StringUtil.formatNumber( value.doubleValue(), format );
    }

    /**
     * Converts a number from percentage points scale to the fraction of 1 scale.
     * @param points Represents a percentage in terms of percentage points (e.g. 0.0%, 0.23%, 23.23%).
     * @return The percentage value point as a fraction of 1.
     */
    private static Double getValueFromPoints(Number points) {
        // Plain double division: 0.23 becomes 0.0023 and -2.23 becomes -0.0223; the sign is kept.
        return points.doubleValue() / 100.0;
    }
}
