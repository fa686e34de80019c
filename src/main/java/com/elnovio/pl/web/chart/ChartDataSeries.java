package com.elnovio.pl.web.chart;

import gw.api.database.IQueryBeanResult;
import gw.api.web.color.GWColor;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Interface for a series in a chart.
 */
public interface ChartDataSeries {

  /**
   * Returns the values that this data series is constructed over.
   * @return the values that this data series is constructed over.
   */
  Iterable<?> getValues();

  /**
   * Returns the label for this data series.
   * @return the label for this data series, or <em>null</em> if no such label exists.
   */
  String getSeriesLabel();

  /**
   * Assumes that an x-axis is numeric, and asks this series to convert each X value to a number.  If the
   * series was constructed over values with no X axis specified then simply return the index of the data.  The
   * passed in data object is the value that came from {@link ChartDataSeries#getValues()} and will be
   * of the type that was used as source data to create this series.
   *
   * @param dataObject the data object
   * @return the numeric x value
   */
  Number getXValueAsNumber(Object dataObject);

  /**
   * Assumes that an x-axis is date based, and asks this series to convert each X value to a date.  The
   * passed in data object is the value that came from {@link ChartDataSeries#getValues()} and will be
   * of the type that was used as source data to create this series.
   *
   * @param dataObject the data object
   * @return the date x value
   */
  Date getDateValue(Object dataObject);

  /**
   * Asks this series to convert each value to a number.  Data series with a simple X value
   * (e.g. X and categories with Y) will have Y being the number value.  For example:
   * (0, 99.5), (1, 45.3) is turned into a series of 99.5 and 45.3.
   *
   * The passed in data object is the value that came from {@link ChartDataSeries#getValues()} and
   * will be of the type that was used as source data to create this series.
   *
   * @param dataObject the data object
   * @return the numeric y value
   */
  Number getNumberValue(Object dataObject);

  /**
   * Asks this series to provide a category label for that value.
   * The passed in data object is the value that came from {@link ChartDataSeries#getValues()}
   * and will be of the type that was used as source data to create this series.
   * @param dataObject the data object
   * @return the category label
   */
  String getCategoryLabel(Object dataObject);

  /**
   * Asks this series whether it is a dual dataset.  This is used to determine how the category label
   * will be positioned when the {@link #getCategoryLabel(Object)} method is called.
   * @return whether this is dual dataset or not.
   */
  boolean isDual();

  /**
   * Get the X value from the data object.
   * @param dataObject the data object
   * @return the X value
   */
  Object getXValue(Object dataObject);

  /**
   * Returns the custom fill color for this series.
   * @return the custom fill color for this series, if defined.
   */
  Optional<GWColor> getFillColor();

  /**
   * Returns all custom fill colors for this series.
   * @return all custom fill colors for this series, if defined.
   */
  List<GWColor> getFillColors();

  /**
   * Returns the custom stroke color for this series.
   * @return the custom stroke color for this series, if defined.
   */
  Optional<GWColor> getStrokeColor();

  /**
   * Returns all custom stroke colors for this series.
   * @return all custom stroke colors for this series, if defined.
   */
  List<GWColor> getStrokeColors();

  /**
   * Shared conversions for data series implementations.
   */
  class Util {
    
    /**
     * Matches an optional minus sign and digits only. "-42" matches; "+42", "4.2" and " 42" do
     * not.
     */
    private static final Pattern ALL_DIGITS_PATTERN = Pattern.compile("^-?(\\d+)$");

    /**
     * A Number is returned as is and a Date becomes epoch milliseconds. An integer-looking String
     * becomes an Integer and any other String a Double. Null gives 0.0, and any other type throws
     * IllegalArgumentException.
     */
    protected static Number convertDataValueToNumber(Object dataObject) {
      if (dataObject instanceof Number) {
        return (Number) dataObject;
      }
      if (dataObject instanceof Date) {
        return ((Date) dataObject).getTime();
      }
      if (dataObject instanceof String) {
        String sz = (String)dataObject;
        if (ALL_DIGITS_PATTERN.matcher(sz).matches()) {
          try {
            // Digits outside int range, e.g. "3000000000", throw here and fall through to
            // Double.valueOf, giving 3.0E9.
            return Integer.valueOf(sz);
          } catch (NumberFormatException e) {
            // Ignored
          }
        }
        // Accepts forms such as "4.2", "1e3" or padded whitespace. A non-numeric string throws
        // NumberFormatException.
        return Double.valueOf(sz);
      }
      // Checked after the instanceof tests, which are all false for null.
      if (dataObject == null) {
        return 0.0;
      }
      throw new IllegalArgumentException("Data type must be a Number, String or a Date, got " + dataObject.getClass());
    }

    /**
     * An array is wrapped as a fixed-size list view, not copied. Lists and query results are
     * returned as is. Null or any other type throws IllegalArgumentException naming the type.
     */
    protected static Iterable<?> convertDataValuesToIterable(Object dvalues) {
      if (dvalues instanceof Object[]) {
        return Arrays.asList((Object[]) dvalues);
      } else if (dvalues instanceof List) {
        return (List<?>) dvalues;
      } else if (dvalues instanceof IQueryBeanResult) {
        return (IQueryBeanResult<?>) dvalues;
      }
      else {
        throw new IllegalArgumentException("Unknown values type for data series, expected array, List, or Query, got " + ((dvalues == null) ? "<null>" : dvalues.getClass().getName()));
      }
    }
  }
}
