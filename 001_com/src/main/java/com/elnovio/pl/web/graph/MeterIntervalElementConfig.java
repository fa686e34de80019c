/*
 * Holds the settings for one colored interval band on a dial chart: a label, upper and lower
 * bounds, a color and an outline flag. A hex color that cannot be parsed does not throw from
 * setRgb. The exception is stored instead, and verification reports it later. Verification also
 * reports an error when the ChartWidgetConfig ancestor is not a DIAL chart.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsNumber;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;

import java.awt.Color;

public class MeterIntervalElementConfig extends PCFElementConfig {

  private NoArgExpression _label = new NoArgExpressionAsString(this, "label");
  private NoArgExpression _upperBound = new NoArgExpressionAsNumber(this, "upperBound");
  private NoArgExpression _lowerBound = new NoArgExpressionAsNumber(this, "lowerBound");
  private Color _rgb;
  private boolean _outline;
  /**
   * Holds a parse failure from setRgb until the next verification. After a failure the color keeps
   * its earlier value, or stays null if it was never set.
   */
  private NumberFormatException _rgbException;

  public Color getColor() {
    return _rgb;
  }

  /**
   * Parses hexadecimal RGB text, so "00FF00" gives green.
   */
  public void setRgb(String rgb) {
    try {
      _rgb = new Color(Integer.parseInt(rgb, 16));
    } catch (NumberFormatException e) {
      _rgbException = e;
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    if (_rgbException != null) {
      context.addError(this, "Invalid number format: " + _rgbException.getMessage(), "rgb", null);
      // The stored failure is cleared once it has been reported, so each failure adds only one
      // error.
      _rgbException = null;
    }
    // This also fires when there is no ChartWidgetConfig ancestor, because getChartType then
    // returns null.
    if (getChartType() != ChartType.DIAL) {
      context.addError(this, "only applicable for Dial chart", null);
    }
  }

  private ChartType getChartType() {
    ChartWidgetConfig chartConfig = PCFElementConfigFindUtil.findAncestor(this, ChartWidgetConfig.class);
    return chartConfig == null ? null : chartConfig.getType();
  }

  public BaseMethodCall getLabel() {
    return _label.get();
  }

  public void setLabel(String label) {
    _label.set(label);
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

  public boolean isOutline() {
    return _outline;
  }

  public void setOutline(boolean outline) {
    _outline = outline;
  }

}
