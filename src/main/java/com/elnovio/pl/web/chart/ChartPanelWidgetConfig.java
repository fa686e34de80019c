/*
 * Holds the deserialized configuration of a chart panel: optional width and height bounds as
 * strings, expression handles for size, label, padding and legend width, the chart type, legend
 * settings and the series-toggling flag. After deserialization, afterDeserialize finds the two
 * axis child elements by their element names and caches them, so getDomainAxis and getRangeAxis
 * reflect the children only once it has run. The size getters return unset string fields as empty
 * Optionals instead of null.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.sizing.IExpressionWidthHeightSizing;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;

import java.util.Optional;

public class ChartPanelWidgetConfig extends AbstractPanelDefWidgetConfig
        implements IExpressionWidthHeightSizing, IWidthSizing, IHeightSizing

{
  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;

  private ChartType _type;
  private DomainAxisElementConfig _domainAxis;
  private ChartAxisElementConfig _rangeAxis;

  private IMethodHandle _expressionWidth;
  private IMethodHandle _expressionHeight;

  private IMethodHandle _label;

  private IMethodHandle _insetPadding;

  private IMethodHandle _legendWidth;
  private boolean _displayLegend;
  private LegendPosition _legendPosition;

  private static final String ID_SUFFIX = "Chart";

  private boolean _allowSeriesToggling;

  public boolean isDisplayLegend() {
    return _displayLegend;
  }

  public IMethodHandle getLabel() {
    return _label;
  }

  /**
   * ChartAxisElementConfig reads this to decide whether date and time formats apply, which they do
   * only for TIMESERIES.
   */
  public ChartType getType() {
    return _type;
  }

  public DomainAxisElementConfig getDomainAxis() {
    return _domainAxis;
  }

  public LegendPosition getLegendPosition() {
    return _legendPosition;
  }

  public IMethodHandle getLegendWidth() {
    return _legendWidth;
  }

  public ChartAxisElementConfig getRangeAxis() {
    return _rangeAxis;
  }

  @Override
  public IMethodHandle getExpressionWidth() {
    return _expressionWidth;
  }

  @Override
  public IMethodHandle getExpressionHeight() {
    return _expressionHeight;
  }

  public IMethodHandle getInsetPadding() {
    return _insetPadding;
  }

  public boolean isSeriesTogglingAllowed() {
    return _allowSeriesToggling;
  }

  /**
   * Calls the superclass first, then matches children purely by element name. The casts throw
   * ClassCastException if a DomainAxis element is not a DomainAxisElementConfig or a RangeAxis
   * element is not a ChartAxisElementConfig.
   */
  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    _domainAxis = (DomainAxisElementConfig)PCFElementConfigFindUtil.findChild(this, new PCFElementConfigFindCriteria() {
      @Override
      public boolean isMatch(PCFElementConfig pcfElementConfig) {
        return "DomainAxis".equals(pcfElementConfig.getElementName());
      }
    });
    _rangeAxis = (ChartAxisElementConfig)PCFElementConfigFindUtil.findChild(this, new PCFElementConfigFindCriteria() {
      @Override
      public boolean isMatch(PCFElementConfig pcfElementConfig) {
        return "RangeAxis".equals(pcfElementConfig.getElementName());
      }
    });

  }

  public static enum LegendPosition {
    top, bottom, right, left;
  }

  /**
   * An unset width yields Optional.empty(), so callers can tell a missing value from a configured
   * one; the other five size getters follow the same rule.
   */
  @Override
  public Optional<String> getWidth() {
    return Optional.ofNullable(_width);
  }

  @Override
  public Optional<String> getMinWidth() {
    return Optional.ofNullable(_minWidth);
  }

  @Override
  public Optional<String> getMaxWidth() {
    return Optional.ofNullable(_maxWidth);
  }

  @Override
  public Optional<String> getHeight() {
    return Optional.ofNullable(_height);
  }

  @Override
  public Optional<String> getMinHeight() {
    return Optional.ofNullable(_minHeight);
  }

  @Override
  public Optional<String> getMaxHeight() {
    return Optional.ofNullable(_maxHeight);
  }
}
