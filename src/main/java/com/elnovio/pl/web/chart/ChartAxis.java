package com.elnovio.pl.web.chart;

/**
 * Common interface for domain and range axis.
 */
public interface ChartAxis {


  /**
   * Returns the upper bound of this axis.
   *
   * @return upper bound of this axis, which may be <em>null</em>.
   */
  Double getUpperBound();

  /**
   * Returns the lower bound of this axis.
   *
   * @return lower bound of this axis, which may be <em>null</em>.
   */
  Double getLowerBound();

  /**
   * Returns the label of this axis.
   *
   * @return the axis label, which may be <em>null</em>.
   */
  String getAxisLabel();

  /**
   * Returns the date format pattern.
   *
   * @return the date format pattern for dates, or null if not a date
   */
  String getDateFormatPattern();

  /**
   * Returns whether this is a number axis which should show whole numbers only.
   *
   * @return whether this is a whole number only axis.
   */
  boolean isUseWholeNumbers();

  /**
   * Returns the parent widget of this axis.
   *
   * @return the parent chart widget
   */
  ChartPanelWidget getChartWidget();

}
