package com.elnovio.pl.web.chart;

import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;
import java.util.Map;

/**
 * An XSD enumerated type that represents the allowable chart types
 */
public class ChartType extends XSDEnumeratedType {

    /**
     * Declared before the constants because static fields initialize in textual order. The map
     * therefore exists before any constant is built and registered through addKey.
     */
    private static Map _types = new HashMap();

    /**
     * Flags are categorical, distribution and pie, in that order. The keys must match the case
     * labels in ChartPanelWidgetRenderer.ChartSpec.
     */
    public static final ChartType AREA = new ChartType("Area", true, false, false);

    public static final ChartType BAR = new ChartType("Bar", true, false, false);

    public static final ChartType DONUT = new ChartType("Donut", true, false, true);

    public static final ChartType LINE = new ChartType("Line", true, false, false);

    public static final ChartType PIE = new ChartType("Pie", true, false, true);

    public static final ChartType STACKED_BAR = new ChartType("StackedBar", true, false, false);

    public static final ChartType TIMESERIES = new ChartType("TimeSeries", false, false, false);

    public static final ChartType XYLINE = new ChartType("XYLine", false, false, false);

    private boolean _categorical;

    private boolean _distribution;

    private boolean _pie;

    /**
     * @param key   A chart type name
     */
    protected ChartType(String key, final boolean isCategorical, final boolean isDistribution, final boolean isPie) {
        super(key);
        _categorical = isCategorical;
        _distribution = isDistribution;
        _pie = isPie;
    }

  /**
   * Implementation of <code>Serializable</code>-related contract.
   *
   * @return  The resolved <code>ChartType</code> object.
   */
  @Override
  protected Object readResolve() {
        // Deserialization returns the registered constant, so identity comparisons such as
        // chartType == ChartType.PIE keep working.
        return getTypeByName(_key);
    }

    /**
     * Get a chart type by its name (the key)
     * @param name A chart type name
     * @return The corresponding chart type
     */
    public static ChartType getTypeByName(final String name) {
        // Returns null for an unregistered name.
        return (ChartType) _types.get(name);
    }

    @Override
    protected void addKey(final String key, final XSDEnumeratedType value) {
        _types.put(key, value);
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
}
