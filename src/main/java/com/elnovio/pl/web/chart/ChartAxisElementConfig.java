/*
 * Holds the configuration of one chart axis: expression handles for its label and bounds, a
 * whole-number flag, and optional date and time formats. The formats apply only when the enclosing
 * chart panel, looked up through the element's ancestors, has type TIMESERIES. In that case
 * getDateFormatPattern builds a pattern from the current locale's date and time formats. The
 * nested AxisType keeps a name-keyed registry of its instances so that deserialized copies resolve
 * back to the shared constants.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;

import gw.i18n.DateTimeFormat;
import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;
import java.util.Map;

public class ChartAxisElementConfig extends PCFElementConfig {
  private IMethodHandle _label;
  private IMethodHandle _upperBound;
  private IMethodHandle _lowerBound;

  private boolean _useWholeNumbers;


  private DateTimeFormat _dateFormat;
  private DateTimeFormat _timeFormat;


  public boolean getUseWholeNumbers() {
    return _useWholeNumbers;
  }

  public IMethodHandle getLabel() {
    return _label;
  }


  public IMethodHandle getUpperBound() {
    return _upperBound;
  }

  public IMethodHandle getLowerBound() {
    return _lowerBound;
  }

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
  }

  /**
   * Returns null when no ChartPanelWidgetConfig ancestor is found, which in turn makes
   * getDateFormatPattern return null.
   */
  private ChartType getChartType() {
    ChartPanelWidgetConfig chartConfig = PCFElementConfigFindUtil.findAncestor(this,
            ChartPanelWidgetConfig.class);

    return chartConfig == null ? null : chartConfig.getType();
  }

  public static class AxisType extends XSDEnumeratedType {
    /**
     * Filled through addKey; it is declared above the constants because static fields are
     * initialized in textual order.
     */
    private static Map<String, XSDEnumeratedType> _types = new HashMap<>();

    public static final AxisType NUMBER = new AxisType("Number");
    public static final AxisType CATEGORY = new AxisType("Category");
    public static final AxisType DATE = new AxisType("Date");

    protected AxisType(String key) {
      super(key);
    }

    /**
     * Replaces a deserialized instance with the registered one for the same key, so identity
     * comparisons with NUMBER, CATEGORY and DATE keep working.
     */
    @Override
    protected Object readResolve() {
      return getTypeByName(_key);
    }

    public static AxisType getTypeByName(String name) {
      return (AxisType) _types.get(name);
    }

    @Override
    protected void addKey(String key, XSDEnumeratedType value) {
      _types.put(key, value);
    }
  }

  /**
   * Appends the date part, then a single space only when a time format is also set, then the time
   * part. For example, a MEDIUM date and a SHORT time give the locale's medium date pattern, a
   * space and its short time pattern, while no date and a LONG time give only the long time
   * pattern.
   */
  String getDateFormatPattern() {
    if (getChartType() == ChartType.TIMESERIES) {

      StringBuilder builder = new StringBuilder();
      GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();

      if (_dateFormat != null) {
        switch (_dateFormat) {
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
            break;
        }

      if (_timeFormat != null) {
        builder.append(" ");
      }
      } else {
        // With neither format set, falls back to the locale's short date pattern.
        if (_timeFormat == null) {
          builder.append(locale.getDateFormat().getShort());
        }
      }

      if (_timeFormat != null) {
        switch (_timeFormat) {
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
            break;
        }
      }

      return builder.toString();
    } else {
      return null;
    }
  }
}
