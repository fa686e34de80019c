/*
 * Holds the settings for a chart panel: the chart type, the domain and range axes, the width,
 * height and label expressions, the background colour, orientations and display flags. Setters
 * take the raw string or boolean values. onPrecompile then looks up child elements named
 * DomainAxis and RangeAxis and stores them. onVerifyWithTypesPopulated reports every mismatch
 * among the type, axes and data series children to the verification context, including a
 * background colour that failed to parse earlier. configDomainAxis and configRangeAxis hand the
 * stored axis settings to a JFreeChart Axis for a widget.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsNumber;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;

public class ChartWidgetConfig extends AbstractPanelDefWidgetConfig
{
  private ChartType _type;
  private ChartAxisElementConfig _domainAxis;
  private ChartAxisElementConfig _rangeAxis;
  private Color _bgColor = Color.WHITE;
  /**
   * Keeps the parse failure from setBgColor so the setter never throws and the problem is reported
   * as a verification error instead.
   */
  private NumberFormatException _bgColorException;
  /**
   * Width, height and label are kept as no-arg expressions built from the attribute strings, and
   * their getters return them as a BaseMethodCall.
   */
  private NoArgExpression _width = new NoArgExpressionAsNumber(this, "width");
  private NoArgExpression _height = new NoArgExpressionAsNumber(this, "height");
  private NoArgExpression _label = new NoArgExpressionAsString(this, "label");
  private boolean _threeD = false;
  private boolean _displayLegend = true;
  private boolean _sameSeriesColor = false;
  private String _tooltip = null;
  private LabelOrientation _labelOrientation = new LabelOrientation();
  private ChartOrientation _chartOrientation = new ChartOrientation();

  public boolean isSameSeriesColor(){
    return _sameSeriesColor;
  }

  public void setSameSeriesColor(boolean value){
    _sameSeriesColor = value;
  }

  public ChartOrientation getOrientation(){
    return _chartOrientation;
  }
  
  /**
   * Any value other than "Horizontal", ignoring case, yields vertical. A null string throws
   * NullPointerException from equalsIgnoreCase.
   */
  public void setOrientation(String orientation){
    _chartOrientation = new ChartOrientation(orientation);
  }

  /**
   * Non-static inner class, so each instance keeps a reference to the enclosing config, which is
   * also Serializable through it.
   */
  public class ChartOrientation implements Serializable{
    private PlotOrientation _position = PlotOrientation.VERTICAL;
        
    public ChartOrientation(){
    }
    public ChartOrientation(String position){
      if (position.equalsIgnoreCase("Horizontal")){
        _position = PlotOrientation.HORIZONTAL;
      } else {
        _position = PlotOrientation.VERTICAL;
      }
    }
        
    public PlotOrientation getOrientation(){
      return _position;
    }
  }


  public class LabelOrientation implements Serializable{
    private CategoryLabelPositions _position = CategoryLabelPositions.STANDARD;
        
    public LabelOrientation(){
    }
    /**
     * Maps "Horizontal" to STANDARD, "Vertical" to DOWN_90, and "Down45" and "Up45" to the
     * 45-degree positions, all ignoring case. Any other string keeps the STANDARD default, and
     * null throws NullPointerException.
     */
    public LabelOrientation(String position){
      if (position.equalsIgnoreCase("Horizontal")){
        _position = CategoryLabelPositions.STANDARD;
      }else if (position.equalsIgnoreCase("Vertical"))
      {
        _position = CategoryLabelPositions.DOWN_90;
      }else if (position.equalsIgnoreCase("Down45"))
      {
        _position = CategoryLabelPositions.DOWN_45;
      }else if (position.equalsIgnoreCase("Up45"))
      {
        _position = CategoryLabelPositions.UP_45;
      }
    }
        
    public CategoryLabelPositions getOrientation(){
      return _position;
    }
  }
  public boolean isDisplayLegend()
  {
    return _displayLegend;
  }

  public void setDisplayLegend(boolean displayLegend)
  {
    _displayLegend = displayLegend;
  }

  public BaseMethodCall getLabel()
  {
    return _label.get();
  }

  public void setLabel(String label)
  {
    _label.set(label);
  }


  public boolean isThreeD()
  {
    return _threeD;
  }

  public void setThreeD(boolean value)
  {
    _threeD = value;
  }

  public ChartType getType()
  {
    return _type;
  }

  public void setType(ChartType type)
  {
    _type = type;
  }

  public ChartAxisElementConfig getDomainAxis()
  {
    return _domainAxis;
  }

  /**
   * Does nothing until onPrecompile has found a DomainAxis child, or when no axis is passed.
   * Otherwise it delegates to the axis config.
   */
  public void configDomainAxis(Axis axis, ChartWidget widget) {
    if (_domainAxis != null && axis != null){
      _domainAxis.configAxis(axis, widget);
    }
  }

  public void configRangeAxis(Axis axis, ChartWidget widget) {
    if (_rangeAxis != null && axis != null){
      _rangeAxis.configAxis(axis, widget);
    }
  }

  /**
   * Returns null when no domain axis was found, so callers must handle a missing axis label.
   */
  public BaseMethodCall getDomainAxisLabel()
  {
    return _domainAxis == null ? null : _domainAxis.getLabel();
  }

  public BaseMethodCall getRangeAxisLabel()
  {
    return _rangeAxis == null ? null : _rangeAxis.getLabel();
  }

  public LabelOrientation getCategoryLabelOrientation()
  {
    return _labelOrientation;
  }
 
  public void setCategoryLabelOrientation(String orientation)
  {
    _labelOrientation = new LabelOrientation(orientation);
  }

  public String getTooltip()
  {
    return _tooltip;
  }
  public void setTooltip(String label){
    _tooltip = label;
  }

  /**
   * Runs after the superclass precompile step. Each cast assumes the child matched by element name
   * is a ChartAxisElementConfig, and throws ClassCastException if it is not.
   */
  protected void onPrecompile()
  {
    super.onPrecompile();
    setDomainAxis((ChartAxisElementConfig) PCFElementConfigFindUtil.findChild(
            this, new PCFElementConfigFindCriteria(){
              public boolean isMatch(PCFElementConfig pcfElementConfig){
                return "DomainAxis".equals(pcfElementConfig.getElementName());
              }
            }
    ));
    setRangeAxis((ChartAxisElementConfig) PCFElementConfigFindUtil.findChild(
            this, new PCFElementConfigFindCriteria(){
              public boolean isMatch(PCFElementConfig pcfElementConfig){
                return "RangeAxis".equals(pcfElementConfig.getElementName());
              }
            }
    ));
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context)
  {
    super.onVerifyWithTypesPopulated(context);
    verifyIdSuffix("ChartPanel");

    // Reports the colour error once and then clears it, so a later verification pass does not
    // report it again.
    if (_bgColorException != null ) {
      context.addError(this , "Invalid number format: " +  _bgColorException.getMessage() , "bgColor", null);
      _bgColorException = null;
    }

    final DualAxisDataSeriesElementConfig secondaryAxis = this.getDualAxisDataSeries();
    final ChartType type = this.getType();
    final ChartAxisElementConfig domainAxis  = this.getDomainAxis();
    final ChartAxisElementConfig rangeAxis = this.getRangeAxis();
    // Pie-type charts may not have a secondary axis or a domain axis, and may have a range axis
    // only for DIAL. For example, DIAL with a range axis passes, while PIE with a range axis gives
    // an error.
    if (type != null && type.isPie()){
      if(secondaryAxis != null){
        context.addError(this, "pie or ring charts may not specify a secondary axis", null);
      }
      if(rangeAxis != null && !type.equals(ChartType.DIAL)){
        context.addError(this, "pie or ring charts may not specify a range axis", null);
      }
      if(domainAxis != null){
        context.addError(this, "pie or ring charts may not specify a domain axis", null);
      }
    }
    else if (domainAxis != null && rangeAxis != null)
    {
      //Verify domain axis matches chart type
      if(type!=null){
        // A domain axis with no type passes this check. The next check fails only on CATEGORY, so
        // an untyped axis is accepted for both categorical and continuous types.
        if (!(domainAxis.getAxisType() == null) && type.isCategorical() && !domainAxis.getAxisType().equals(ChartAxisElementConfig.AxisType.CATEGORY)){
          context.addError(this, "categorical chart type must have a categorical x-axis", null);
        }
        if (!type.isCategorical() && ChartAxisElementConfig.AxisType.CATEGORY.equals(domainAxis.getAxisType())){
          context.addError(this, "continuous chart type must not have a categorical x-axis", null);
        }
        // Unlike the checks above, a null axis type fails here, because DATE.equals(null) is
        // false.
        if (type.equals(ChartType.TIMESERIES) && !ChartAxisElementConfig.AxisType.DATE.equals(domainAxis.getAxisType())){
          context.addError(this, "time series chart must have a date-type x-axis", null);
        }
      }
      // Per-series rules depend only on the domain axis type. CATEGORY requires categoryLabel and
      // forbids xValue. Any other type, including null, requires xValue and forbids categoryLabel.
      // One series can therefore produce several errors.
      final List<DataSeriesElementConfig> series = this.getSeries();
      for (DataSeriesElementConfig dataSeriesElementConfig : series) {
        final DataSeriesElementConfig series1 = (DataSeriesElementConfig) dataSeriesElementConfig;
        if (!(domainAxis.getAxisType() == null) && domainAxis.getAxisType().equals(ChartAxisElementConfig.AxisType.CATEGORY)){
          if(series1.getCategoryLabel() == null){
            context.addError(this, "data series in a categorical chart must specify categoryLabel", null);
          }
          if(series1.getXValue() != null){
            context.addError(this, "data series in a categorical chart can not specify an xValue", null);
          }
        }
        else {
          if(series1.getCategoryLabel() != null){
            context.addError(this, "data series in a continuous chart can not specify categoryLabel", null);
          }
          if(series1.getXValue()==null){
            context.addError(this, "data series in a continuous chart must specify an xValue", null);
          }
        }
        // Distribution-based types take six statistics in place of a single value. Any number of
        // missing statistics yields one combined error per series.
        if(type!=null && type.isDistribution()){
          if(series1.getValue() != null){
            context.addError(this, "data series in a distribution-based chart may not specify a single value", null);
          } 
          if(series1.getMean() == null || series1.getMedian() == null || series1.getMin() == null || series1.getMax() == null || series1.getFirstQuartile() == null || series1.getThirdQuartile() == null){
            context.addError(this, "data series in a distribution-based chart must specify all of mean, median, min, max, firstQuartile, and thirdQuartile", null);
          }
        }
      }
    }
    else {
      // Reached for a non-pie chart, or for a chart with no type, when either axis child is
      // missing; the series are then not checked.
      context.addError(this, "DomainAxis and RangeAxis must be specified", null);
    }
    // Checked for every chart type. A secondary axis with no type is accepted.
    if (secondaryAxis != null && !(secondaryAxis.getType() == null) && (secondaryAxis.getType().equals(ChartType.PIE) || secondaryAxis.getType().equals(ChartType.RING))){
      context.addError(this, "secondary axis can not be a pie or ring type", null);
    }
    // Needs at least one DataSeries child or one DualAxisDataSeries child.
    if (this.getChildren(DataSeriesElementConfig.class).isEmpty() && this.getChild(DualAxisDataSeriesElementConfig.class)==null){
      context.addError(this, "ChartPanel must specify at least one DataSeries", null);
    }
  }

  protected String getIdSuffix()
  {
    return ID_SUFFIX;
  }

  public void setDomainAxis(ChartAxisElementConfig domainAxis)
  {
    _domainAxis = domainAxis;
  }

  public ChartAxisElementConfig getRangeAxis()
  {
    return _rangeAxis;
  }

  public void setRangeAxis(ChartAxisElementConfig rangeAxis)
  {
    _rangeAxis = rangeAxis;
  }

  public BaseMethodCall getWidth()
  {
    return _width.get();
  }

  public void setWidth(String width)
  {
    _width.set(width);
  }

  public BaseMethodCall getHeight()
  {
    return _height.get();
  }

  public void setHeight(String height)
  {
    _height.set(height);
  }

  public Color getBgColor()
  {
    return _bgColor;
  }

  public void setBgColor(String bgColor)
  {
    try
    {
      // Hex RGB value; a parse failure is reported during verification
      _bgColor = new Color(Integer.parseInt(bgColor, 16));
    }
    catch ( NumberFormatException e )
    {
      // On failure the previous colour stays in place, which is white unless an earlier call
      // succeeded.
      _bgColorException = e;
    }
  }

  public List<DataSeriesElementConfig> getSeries()
  {
    return getChildren(DataSeriesElementConfig.class);
  }

  public DualAxisDataSeriesElementConfig getDualAxisDataSeries()
  {
    return getChild(DualAxisDataSeriesElementConfig.class);
  }

  public String getBaseSectionTypeName()
  {
    return "pcf.api.Chart";
  }

  private static final String ID_SUFFIX = "Chart";

  /**
   * Both flags default to false, unlike _displayLegend, which defaults to true.
   */
  private boolean _displaySectionlabels;
  private boolean _displayPlotOutline;

  public boolean isDisplaySectionlabels() {
    return _displaySectionlabels;
  }

  public void setDisplaySectionlabels(boolean displaySectionlabels) {
    _displaySectionlabels = displaySectionlabels;
  }

  public boolean isDisplayPlotOutline() {
    return _displayPlotOutline;
  }

  public void setDisplayPlotOutline(boolean displayPlotOutline) {
    _displayPlotOutline = displayPlotOutline;
  }

}
