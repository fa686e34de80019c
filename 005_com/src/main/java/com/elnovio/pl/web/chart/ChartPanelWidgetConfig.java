/*
 * Holds a chart panel's settings: size strings exposed as Optionals through the sizing interfaces,
 * chart type, background color, label, padding and legend expressions, display flags, and links to
 * its axis children. afterDeserialize runs after the base class and looks among the children for
 * the ones named DomainAxis and RangeAxis, then caches them. Until then, or when no such child is
 * found, the axis getters return null and the axis label getters return null. Data series and the
 * dual-axis series are read from the children on each call, not cached.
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

import java.awt.Color;
import java.util.List;
import java.util.Optional;

public class ChartPanelWidgetConfig extends AbstractPanelDefWidgetConfig implements IExpressionWidthHeightSizing, IWidthSizing, IHeightSizing { 
  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;
  private ChartType _type;
  private DomainAxisElementConfig _domainAxis;
  private ChartAxisElementConfig _rangeAxis;
  private Color _bgColor;
  private IMethodHandle _expressionWidth;
  private IMethodHandle _expressionHeight;
  private IMethodHandle _label;
  private IMethodHandle _insetPadding;
  private IMethodHandle _legendWidth;
  private boolean _threeD;
  private boolean _displayLegend;
  private boolean _sameSeriesColor;
  private LegendPosition _legendPosition;
  private static final String ID_SUFFIX = "Chart";
  private boolean _displayPlotOutline;
  private boolean _allowSeriesToggling;

  public boolean isSameSeriesColor() {
    return _sameSeriesColor;
  }

  public boolean isDisplayLegend() {
    return _displayLegend;
  }

  public IMethodHandle getLabel() {
    return _label;
  }

  public boolean isThreeD() {
    return _threeD;
  }

  public ChartType getType() {
    return _type;
  }

  public DomainAxisElementConfig getDomainAxis() {
    return _domainAxis;
  }

  /**
   * Handles a missing domain axis by returning null instead of failing.
   */
  public IMethodHandle getDomainAxisLabel() {
    return _domainAxis == null ? null : _domainAxis.getLabel();
  }

  public IMethodHandle getRangeAxisLabel() {
    return _rangeAxis == null ? null : _rangeAxis.getLabel();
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

  public Color getBgColor() {
    return _bgColor;
  }

  /**
   * Looks up the children again on every call, so repeated calls cost a search each time.
   */
  public List<DataSeriesElementConfig> getSeries() {
    return getChildren(DataSeriesElementConfig.class);
  }

  public DualAxisDataSeriesElementConfig getDualAxisDataSeries() {
    return getChild(DualAxisDataSeriesElementConfig.class);
  }
  
  public boolean isDisplayPlotOutline() {
    return _displayPlotOutline;
  }

  public boolean isSeriesTogglingAllowed() {
    return _allowSeriesToggling;
  }

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    // Matches on the element name, not the type; the cast then requires the DomainAxis child to be
    // a DomainAxisElementConfig, or a ClassCastException is thrown.
    _domainAxis = (DomainAxisElementConfig) PCFElementConfigFindUtil.findChild(this, new PCFElementConfigFindCriteria() {
      @Override
      public boolean isMatch(PCFElementConfig pcfElementConfig) {
        return "DomainAxis".equals(pcfElementConfig.getElementName());
      }
    });
    // The range axis is typed as the base ChartAxisElementConfig, so any axis config class named
    // RangeAxis is accepted.
    _rangeAxis = (ChartAxisElementConfig) PCFElementConfigFindUtil.findChild(this, new PCFElementConfigFindCriteria() {
      @Override
      public boolean isMatch(PCFElementConfig pcfElementConfig) {
        return "RangeAxis".equals(pcfElementConfig.getElementName());
      }
    });
  }    

  /**
   * ChartPanelWidget.getLegendPosition returns these constant names as text, with "top" as the
   * default when no position is set, so renaming a constant changes that output.
   */
  public enum LegendPosition {
    top,
    bottom,
    right,
    left
  }

  @Override
  public Optional<String> getWidth() {
    // An unset attribute gives Optional.empty() rather than null; the other size getters follow
    // the same rule.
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
