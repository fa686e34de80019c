/*
 * Enumerates the chart kinds a chart widget can draw, giving each one a numeric code and three
 * flags: whether it plots categories, whether it shows a distribution, and whether it is a
 * pie-style chart. Instances are looked up by their key through getTypeByName and are meant to be
 * compared by identity, which readResolve keeps true after deserialization.
 */
package com.elnovio.pl.web.graph;

import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;
import java.util.Map;

public class ChartType extends XSDEnumeratedType {
  /**
   * Declared before the constants so it is initialized first; it maps each key to the instance
   * recorded through addKey.
   */
  private static Map _types = new HashMap();

  /**
   * Numeric code from the constants below; each of the 18 types has a distinct value from 1 to 18,
   * not in declaration order (Gantt is 17 and Dial is 18).
   */
  private int _type;
  private boolean _categorical;
  private boolean _distribution;
  private boolean _pie;

  protected ChartType(String key, int type, boolean categorical, boolean distribution, boolean pie) {
    super(key);
    _type = type;
    _categorical = categorical;
    _distribution = distribution;
    _pie = pie;
  }

  /**
   * Returns the registered instance for the key, so a deserialized copy is replaced by the shared
   * one.
   */
  protected Object readResolve() {
    return getTypeByName(_key);
  }

  public static ChartType getTypeByName(String name) {
    return (ChartType) _types.get(name);
  }

  protected void addKey(String key, XSDEnumeratedType value) {
    _types.put(key, value);
  }

  public int getType() {
    return _type;
  }

  public boolean isCategorical() {
    return _categorical;
  }

  public boolean isDistribution() {
    return _distribution;
  }

  public boolean isPie() {
    return _pie;
  }

  /**
   * Compile-time constants, so they are available even though they are declared after the fields
   * that use them.
   */
  public static final int AREA_TYPE = 1;
  public static final int BOX_AND_WHISKERS_TYPE = 2;
  public static final int BAR_TYPE = 3;
  public static final int DIAL_TYPE = 18;
  public static final int GANTT_TYPE = 17;
  public static final int LINE_TYPE = 4;
  public static final int PIE_TYPE = 5;
  public static final int POLAR_TYPE = 6;
  public static final int RING_TYPE = 7;
  public static final int SCATTER_TYPE = 8;
  public static final int STACKED_AREA_TYPE = 9;
  public static final int STACKED_BAR_TYPE = 10;
  public static final int TIMESERIES_TYPE = 11;
  public static final int WATERFALL_TYPE = 12;
  public static final int XYAREA_TYPE = 13;
  public static final int XYLINE_TYPE = 14;
  public static final int XYSTEP_TYPE = 15;
  public static final int XYSTEPAREA_TYPE = 16;

  /**
   * Only Box and Whiskers is a distribution; Dial, Pie and Ring are the pie-style types; Polar,
   * Scatter, TimeSeries and the four XY types are the 7 that are not categorical.
   */
  public static final ChartType AREA = new ChartType("Area", AREA_TYPE, true, false, false);
  public static final ChartType BOX_AND_WHISKERS = new ChartType("BoxAndWhiskers", BOX_AND_WHISKERS_TYPE, true, true, false);
  public static final ChartType BAR = new ChartType("Bar", BAR_TYPE, true, false, false);
  public static final ChartType DIAL = new ChartType("Dial", DIAL_TYPE, true, false, true);
  public static final ChartType GANTT = new ChartType("Gantt", GANTT_TYPE, true, false, false);
  public static final ChartType LINE = new ChartType("Line", LINE_TYPE, true, false, false);
  public static final ChartType PIE = new ChartType("Pie", PIE_TYPE, true, false, true);
  public static final ChartType POLAR = new ChartType("Polar", POLAR_TYPE, false, false, false);
  public static final ChartType RING = new ChartType("Ring", RING_TYPE, true, false, true);
  public static final ChartType SCATTER = new ChartType("Scatter", SCATTER_TYPE, false, false, false);
  public static final ChartType STACKED_AREA = new ChartType("StackedArea", STACKED_AREA_TYPE, true, false, false);
  public static final ChartType STACKED_BAR = new ChartType("StackedBar", STACKED_BAR_TYPE, true, false, false);
  public static final ChartType TIMESERIES = new ChartType("TimeSeries", TIMESERIES_TYPE, false, false, false);
  public static final ChartType WATERFALL = new ChartType("Waterfall", WATERFALL_TYPE, true, false, false);
  public static final ChartType XYAREA = new ChartType("XYArea", XYAREA_TYPE, false, false, false);
  public static final ChartType XYLINE = new ChartType("XYLine", XYLINE_TYPE, false, false, false);
  public static final ChartType XYSTEP = new ChartType("XYStep", XYSTEP_TYPE, false, false, false);
  public static final ChartType XYSTEPAREA = new ChartType("XYStepArea", XYSTEPAREA_TYPE, false, false, false);
}
