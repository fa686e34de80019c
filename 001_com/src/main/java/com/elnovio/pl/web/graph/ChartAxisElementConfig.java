/*
 * Holds one chart axis's settings as read from page configuration, checks them against the
 * enclosing chart's type, and later applies them to a JFreeChart axis. Numeric and label settings
 * are kept as expressions that are evaluated against a ChartWidget only when configAxis or
 * addMeterIntervals runs, so their values can differ per render. A bad dial background color is
 * caught in its setter and held until onVerifyWithTypesPopulated reports it. The axis type picks
 * the path in configAxis: Number and Date take the ValueAxis branch, and anything else, including
 * no type at all, is treated as a category axis.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsNumber;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;

import gw.api.util.UltraFastDateFormat;
import gw.i18n.DateTimeFormat;
import gw.xml.parser2.XSDEnumeratedType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;

public class ChartAxisElementConfig extends PCFElementConfig {
  private NoArgExpression _label = new NoArgExpressionAsString(this, "label");
  /**
   * Stays null until set; a null type falls into the category-axis branch of configAxis.
   */
  private AxisType _axisType;
  private boolean _autoRange = true;
  private boolean _autoRangeIncludesZero = true;
  private NoArgExpression _tickUnit = new NoArgExpressionAsNumber(this, "tickUnit");
  private NoArgExpression _upperMargin = new NoArgExpressionAsNumber(this, "upperMargin");
  private NoArgExpression _lowerMargin = new NoArgExpressionAsNumber(this, "lowerMargin");
  private NoArgExpression _upperBound = new NoArgExpressionAsNumber(this, "upperBound");
  private NoArgExpression _lowerBound = new NoArgExpressionAsNumber(this, "lowerBound");
  /**
   * When true, configAxis swaps the NumberAxis standard tick units for integer ones so automatic
   * tick selection lands on whole numbers.
   */
  private boolean _useWholeNumbers = false;
  private Color _dialBgColor = Color.WHITE;
  /**
   * Holds the last parse failure from setDialBgColor until verification turns it into an error;
   * the color itself keeps its previous value.
   */
  private NumberFormatException _dialBgColorException;
  /**
   * Verification accepts this only on Dial charts.
   */
  private NoArgExpression _dialTickFormat = new NoArgExpressionAsString(this, "dialTickFormat");
  /**
   * Null means unset; configAxis installs a date format override only when this or _timeFormat is
   * non-null.
   */
  private DateTimeFormat _dateFormat;
  private DateTimeFormat _timeFormat;

  /**
   * An empty or null name clears the format so the axis keeps its default formatting; any other
   * name is resolved through DateTimeFormat.getByName.
   */
  public void setDateFormat(String dateFormat) {
    if(StringUtils.isEmpty(dateFormat)) {
      _dateFormat = null;
    } else {
      _dateFormat = DateTimeFormat.getByName(dateFormat);
    }
  }

  /**
   * Same handling as setDateFormat, for the time part of the axis labels.
   */
  public void setTimeFormat(String timeFormat) {
    if(StringUtils.isEmpty(timeFormat)) {
       _timeFormat = null;
     } else {
       _timeFormat = DateTimeFormat.getByName(timeFormat);
     }
  }

  public boolean getUseWholeNumbers() {
    return _useWholeNumbers;
  }

  public void setUseWholeNumbers(boolean useWholeNumbers) {
    _useWholeNumbers = useWholeNumbers;
  }

  public BaseMethodCall getLabel() {
    return _label.get();
  }

  public void setLabel(String label) {
    _label.set(label);
  }

  public AxisType getAxisType() {
    return _axisType;
  }

  public void setAxisType(AxisType axisType) {
    _axisType = axisType;
  }

  /**
   * Writes the same field as setAxisType, so whichever of the two is called last decides the axis
   * type.
   */
  public void setType(AxisType axisType) {
    _axisType = axisType;
  }

  public boolean isAutoRange() {
    return _autoRange;
  }

  public void setAutoRange(boolean autoRange) {
    _autoRange = autoRange;
  }

  public boolean isAutoRangeIncludesZero() {
    return _autoRangeIncludesZero;
  }

  public void setAutoRangeIncludesZero(boolean autoRangeIncludesZero) {
    _autoRangeIncludesZero = autoRangeIncludesZero;
  }

  public BaseMethodCall getTickUnit() {
    return _tickUnit.get();
  }

  public void setTickUnit(String tickUnit) {
    _tickUnit.set(tickUnit);
  }

  public BaseMethodCall getUpperBound() {
    return _upperBound.get();
  }

  public void setUpperBound(String upperBound) {
    _upperBound.set(upperBound);
  }

  public BaseMethodCall getLowerBound() {
    return _lowerBound.get();
  }

  public void setLowerBound(String lowerBound) {
    _lowerBound.set(lowerBound);
  }

  public BaseMethodCall getUpperMargin() {
    return _upperMargin.get();
  }

  public void setUpperMargin(String upperMargin) {
    _upperMargin.set(upperMargin);
  }

  public BaseMethodCall getLowerMargin() {
    return _lowerMargin.get();
  }

  public void setLowerMargin(String lowerMargin) {
    _lowerMargin.set(lowerMargin);
  }

  public Color getDialBgColor(){
    return _dialBgColor;
  }

  /**
   * The string is read as a bare hexadecimal RGB value, e.g. "FF8000" gives red 255, green 128,
   * blue 0; a leading "#" or a null makes parseInt throw, and the failure is stored rather than
   * raised.
   */
  public void setDialBgColor(String dialBgColor) {
    try {
      _dialBgColor = new Color(Integer.parseInt(dialBgColor, 16));
    }
    catch (NumberFormatException e) {
      _dialBgColorException = e;
    }
  }

  public void setDialTickFormat(String s){
    _dialTickFormat.set(s);
  }

  public BaseMethodCall getDialTickFormat(){
    return _dialTickFormat.get();
  }

  /**
   * Runs after the base verification and adds errors instead of throwing, so every problem on the
   * element is reported in one pass.
   */
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    if (_dialBgColorException != null) {
      context.addError(this, "Invalid number format: " + _dialBgColorException.getMessage(), "bgColor", null);
      // Cleared so a later verification pass does not report the same bad color twice.
      _dialBgColorException = null;
    }
    // With no ChartWidgetConfig ancestor getChartType returns null, which takes the non-dial
    // branch, so dialTickFormat is rejected there too.
    if (getChartType() == ChartType.DIAL) {
      // A null method call means the attribute was not given; Dial charts must have both bounds
      // and may not have either margin.
      if (getLowerBound() == null) {
        context.addError(this, "Lower bound is required for a Dial chart", "lowerBound", null);
      }
      if (getUpperBound() == null) {
        context.addError(this, "Upper bound is required for a Dial chart", "upperBound", null);
      }
      if (getUpperMargin() != null) {
        context.addError(this, "Upper margin is not supported for a Dial chart", "upperMargin", null);
      }
      if (getLowerMargin() != null) {
        context.addError(this, "Lower margin is not supported for a Dial chart", "lowerMargin", null);
      }
    }
    else {
      if (getDialTickFormat() != null){
        context.addError(this, "dialTickFormat is only supported for Dial chart", "dialTickFormat", null);
      }
    }
  }

  /**
   * Finds the nearest enclosing ChartWidgetConfig and reads its chart type, or returns null when
   * none encloses this axis.
   */
  private ChartType getChartType() {
    ChartWidgetConfig chartConfig = PCFElementConfigFindUtil.findAncestor(this, ChartWidgetConfig.class);
    return chartConfig == null ? null : chartConfig.getType();
  }

  @SuppressWarnings("deprecation")
public void configAxis(Axis axis, ChartWidget widget) {
    Double upperMargin, lowerMargin;
    if (_axisType == AxisType.NUMBER || _axisType == AxisType.DATE) {
      if (axis instanceof NumberAxis) {
        ((NumberAxis) axis).setAutoRangeIncludesZero(_autoRangeIncludesZero);

        // The expression is evaluated once for the null test and again for the value; a tick unit
        // of 5 puts gridlines at 0, 5, 10 and so on.
        Double tickUnit = (getTickUnit() == null) ? null : (Double) getTickUnit().invoke(widget);
        if (tickUnit != null) {
          ((NumberAxis) axis).setTickUnit(new NumberTickUnit(tickUnit));
        }

        // Only reached for a NumberAxis, so the flag has no effect on date or category axes.
        if(_useWholeNumbers) {
          //noinspection deprecation
          ((NumberAxis)axis).setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        }
      } else if (axis instanceof DateAxis && (_dateFormat != null || _timeFormat != null)) {
        // UltraFastDateFormat and FastDateFormat are not DateFormat subclasses, so their pattern
        // is rebuilt as a SimpleDateFormat, since setDateFormatOverride accepts only a DateFormat;
        // any other result is cast directly.
        Format format = DateFormatUtil.getOutputDateFormat(_dateFormat, _timeFormat);
        DateFormat dateFormat;
        if(format instanceof UltraFastDateFormat) {
          dateFormat = new SimpleDateFormat(((UltraFastDateFormat) format).getPattern());
        } else if(format instanceof FastDateFormat) {
          dateFormat = new SimpleDateFormat(((FastDateFormat) format).getPattern());
        } else {
          dateFormat = (DateFormat) format;
        }
        ((DateAxis)axis).setDateFormatOverride(dateFormat);
      }

      ((ValueAxis) axis).setAutoRange(_autoRange);

      // Auto range is set first because JFreeChart's setUpperBound and setLowerBound switch auto
      // range off, so an explicit bound wins over the flag; with an upper bound of 100 and a lower
      // bound of 10, the axis ends up at 10 to 100.
      Double upperBound = (getUpperBound() == null) ? null : (Double) getUpperBound().invoke(widget);
      if (upperBound != null) {
        ((ValueAxis) axis).setUpperBound(upperBound);
      }

      Double lowerBound = (getLowerBound() == null) ? null : (Double) getLowerBound().invoke(widget);
      if (lowerBound != null) {
        ((ValueAxis) axis).setLowerBound(lowerBound);
      }

      // Margins are fractions of the axis length, so 0.1 adds ten percent of padding beyond the
      // data at that end.
      upperMargin = (getUpperMargin() == null) ? null : (Double) getUpperMargin().invoke(widget);
      if (upperMargin != null) {
        ((ValueAxis) axis).setUpperMargin(upperMargin);
      }

      lowerMargin = (getLowerMargin() == null) ? null : (Double) getLowerMargin().invoke(widget);
      if (lowerMargin != null) {
        ((ValueAxis) axis).setLowerMargin(lowerMargin);
      }
    } else {
      // Category axes take only margins, so any tick unit or bounds set on such an axis are
      // ignored here.
      upperMargin = (getUpperMargin() == null) ? null : (Double) getUpperMargin().invoke(widget);
      if (upperMargin != null) {
        ((CategoryAxis) axis).setUpperMargin(upperMargin);
      }

      lowerMargin = (getLowerMargin() == null) ? null : (Double) getLowerMargin().invoke(widget);
      if (lowerMargin != null) {
        ((CategoryAxis) axis).setLowerMargin(lowerMargin);
      }
    }
  }

  /**
   * Adds one MeterInterval to the dial for each MeterIntervalElementConfig child, in child order,
   * evaluating the child's label and bound expressions against the widget. Bounds may be any
   * Number and are converted with doubleValue.
   */
  public void addMeterIntervals(ChartWidget widget, MeterPlot meterPlot, Color dialOutlineColor) {
    List<MeterIntervalElementConfig> configs = getChildren(MeterIntervalElementConfig.class);
    for (MeterIntervalElementConfig config : configs) {
      Color intervalColor = config.getColor();
      boolean outlineInterval = config.isOutline();
      // An outline interval is drawn in its own color with a 4-pixel stroke and no fill; otherwise
      // it is filled with its color and edged in the dial outline color with a default stroke.
      MeterInterval meterInterval = new MeterInterval(
              ExpressionUtil.asStringOrEmpty(config.getLabel(), widget),
              new Range(((Number) config.getLowerBound().invoke(widget)).doubleValue(),
                      ((Number) config.getUpperBound().invoke(widget)).doubleValue()),
              outlineInterval ? intervalColor : dialOutlineColor,
              outlineInterval ? new BasicStroke(4.0f) : new BasicStroke(),
              outlineInterval ? null : intervalColor);
      meterPlot.addInterval(meterInterval);
    }
  }

  /**
   * Enumerated axis kind; configAxis compares instances with ==, which depends on one instance per
   * key.
   */
  public static class AxisType extends XSDEnumeratedType {
    /**
     * Static fields initialize in textual order, so this map exists before NUMBER, CATEGORY and
     * DATE are built; getTypeByName returns null for names that were never recorded through
     * addKey.
     */
    private static Map<String, XSDEnumeratedType> _types = new HashMap<>();

    protected AxisType(String key) {
      super(key);
    }

    /**
     * Swaps a deserialized copy for the registered instance with the same key, so == comparisons
     * still hold after serialization.
     */
    protected Object readResolve() {
      return getTypeByName(_key);
    }

    public static AxisType getTypeByName(String name) {
      return (AxisType) _types.get(name);
    }

    protected void addKey(String key, XSDEnumeratedType value) {
      _types.put(key, value);
    }

    public static final AxisType NUMBER = new AxisType("Number");
    public static final AxisType CATEGORY = new AxisType("Category");
    public static final AxisType DATE = new AxisType("Date");
  }
}
