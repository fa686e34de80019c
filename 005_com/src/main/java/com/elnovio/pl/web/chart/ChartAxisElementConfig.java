/*
 * Holds one chart axis's settings (label, range flags, bounds, margins, tick unit, dial color and
 * tick format, date and time formats) and turns the date and time formats into a locale pattern.
 * afterDeserialize runs after the base class and parses the dial background color name as
 * hexadecimal RGB. getDateFormatPattern finds the enclosing ChartPanelWidgetConfig and builds a
 * pattern only for TIMESERIES charts, joining the current locale's date and time patterns.
 * AxisType is an enumerated type whose constants are kept in a static map by key, and that map is
 * used to resolve them again on deserialization.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;

import gw.i18n.DateTimeFormat;
import gw.xml.parser2.XSDEnumeratedType;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ChartAxisElementConfig extends PCFElementConfig {

  private IMethodHandle _label;
  private boolean _autoRange;
  private boolean _autoRangeIncludesZero;
  private IMethodHandle _tickUnit;
  private IMethodHandle _upperMargin;
  private IMethodHandle _lowerMargin;
  private IMethodHandle _upperBound;
  private IMethodHandle _lowerBound;
  private boolean _useWholeNumbers;

  /**
   * Raw hexadecimal text that afterDeserialize parses into _dialBgColor; if parsing fails, the
   * color stays null and the exception is kept in _dialBgColorException.
   */
  private String _dialBgColorName;
  private Color _dialBgColor;
  private NumberFormatException _dialBgColorException;
  private IMethodHandle _dialTickFormat;

  //chart axis format options
  private DateTimeFormat _dateFormat;
  private DateTimeFormat _timeFormat;

  /**
   * A null or empty name clears the format, and getDateFormatPattern then treats it as not
   * requested; setTimeFormat follows the same rule.
   */
  public void setDateFormat(String dateFormat){
    if(StringUtils.isEmpty(dateFormat)){
      _dateFormat = null;
    }else{
      _dateFormat = DateTimeFormat.getByName(dateFormat);
    }
  }

  public void setTimeFormat(String timeFormat){
    if(StringUtils.isEmpty(timeFormat)){
      _timeFormat = null;
    }else{
      _timeFormat = DateTimeFormat.getByName(timeFormat);
    }
  }

  public boolean getUseWholeNumbers() {
    return _useWholeNumbers;
  }
  
  @SuppressWarnings("UnusedDeclaration")
  public IMethodHandle getLabel() {
    return _label;
  }

  @SuppressWarnings({"UnusedDeclaration", "EmptyMethod"})
  public void setLabel(String label) {
  }


  @SuppressWarnings("UnusedDeclaration")
  public boolean isAutoRange() {
    return _autoRange;
  }

  @SuppressWarnings("UnusedDeclaration")
  public boolean isAutoRangeIncludesZero() {
    return _autoRangeIncludesZero;
  }

  @SuppressWarnings("UnusedDeclaration")
  public IMethodHandle getTickUnit() {
    return _tickUnit;
  }

  public IMethodHandle getUpperBound() {
    return _upperBound;
  }

  public IMethodHandle getLowerBound() {
    return _lowerBound;
  }

  @SuppressWarnings("UnusedDeclaration")
  public IMethodHandle getUpperMargin() {
    return _upperMargin;
  }

  @SuppressWarnings("UnusedDeclaration")
  public IMethodHandle getLowerMargin() {
    return _lowerMargin;
  }

  @SuppressWarnings("UnusedDeclaration")
  public Color getDialBgColor() {
    return _dialBgColor;
  }

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    if (_dialBgColorName != null) {
      try {
        // Parses the name as base 16, so "FF0000" gives 16711680, which is red 255, green 0, blue
        // 0; a "#" prefix makes parseInt throw, and the color then stays null.
        _dialBgColor = new Color(Integer.parseInt(_dialBgColorName, 16));
      }
      catch (NumberFormatException e) {
        _dialBgColorException = e;
      }
    }
  }

  public IMethodHandle getDialTickFormat() {
    return _dialTickFormat;
  }

  /**
   * Walks up to the nearest enclosing ChartPanelWidgetConfig; if there is none, the type is null
   * and getDateFormatPattern returns null.
   */
  private ChartType getChartType() {
    ChartPanelWidgetConfig config = PCFElementConfigFindUtil.findAncestor(this, ChartPanelWidgetConfig.class);
    return config == null ? null : config.getType();
  }

  /**
   * Example: a SHORT date with a MEDIUM time gives the locale's short date pattern, a space, then
   * its medium time pattern; a MEDIUM time alone gives only the time pattern; with neither set,
   * the short date pattern is used.
   */
  String getDateFormatPattern() {
    if (getChartType() == ChartType.TIMESERIES) {
      StringBuilder builder = new StringBuilder();
      GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
      if (_dateFormat != null) {
        switch(_dateFormat){
          case SHORT:
            builder.append(locale.getDateFormat().getShort());
            break;
          case MEDIUM:
            builder.append(locale.getDateFormat().getMedium());
            break;
          case LONG:
            builder.append(locale.getDateFormat().getLong());
            break;
          default:
            // if we don't get a format, we don't render a value
            break;
        }
        // The space is added only when a time part follows, so a date-only pattern has no trailing
        // space.
        if(_timeFormat != null){
          builder.append(" ");
        }
      } else if (_timeFormat == null) {
        builder.append(locale.getDateFormat().getShort());
      }
      if(_timeFormat != null){
        switch(_timeFormat){
          case SHORT:
            builder.append(locale.getTimeFormat().getShort());
            break;
          case MEDIUM:
            builder.append(locale.getTimeFormat().getMedium());
            break;
          case LONG:
            builder.append(locale.getTimeFormat().getLong());
            break;
          default:
            // if we don't get a format, we don't render a value
            break;
        }
      }
      return builder.toString();
    }
    return null;
  }

  /**
   * Enumerated axis kinds; readResolve maps a deserialized instance back to the shared constant
   * registered under its key.
   */
  public static class AxisType extends XSDEnumeratedType {
    /**
     * Declared before the constants, so the map already exists while they are being constructed.
     */
    private static Map<String, XSDEnumeratedType> _types = new HashMap<String, XSDEnumeratedType>();

    public static final AxisType NUMBER = new AxisType ("Number");
    public static final AxisType CATEGORY = new AxisType ("Category");
    public static final AxisType DATE = new AxisType ("Date");

    protected AxisType (String major) {
      super(major);
    }

    @Override
    protected Object readResolve() {
      return getTypeByName(_key);
    }

    public static AxisType getTypeByName(String typeName) {
      return (AxisType)_types.get(typeName);
    }

    @Override
    protected void addKey(String key, XSDEnumeratedType value) {
      _types.put(key, value);
    }
  }
}
