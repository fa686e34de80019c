/*
 * Holds the configuration of a bar value widget. It has expressions for the percentage, the low
 * and high thresholds, whether each threshold is inclusive, and the status text. Each expression
 * lives in a NoArgExpression typed as a number, a boolean or a string. There is also a plain flag
 * that swaps the low and high styles. Setters take expression source text, and getters return the
 * method call held by the same holder.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsNumber;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;

public class BarValueWidgetConfig extends ValueWidgetConfig {

  /**
   * Each holder is given this config and the attribute name it serves.
   */
  private NoArgExpression _percentage = new NoArgExpressionAsNumber(this, "percentage");

  public BaseMethodCall getPercentage() {
    return _percentage.get();
  }

  public void setPercentage(String percentage) {
    _percentage.set(percentage);
  }

  private NoArgExpression _lowThreshold = new NoArgExpressionAsNumber(this, "lowThreshold");

  public BaseMethodCall getLowThreshold() {
    return _lowThreshold.get();
  }

  public void setLowThreshold(String lowThreshold) {
    _lowThreshold.set(lowThreshold);
  }

  private NoArgExpression _highThreshold = new NoArgExpressionAsNumber(this, "highThreshold");

  public BaseMethodCall getHighThreshold() {
    return _highThreshold.get();
  }

  public void setHighThreshold(String highThreshold) {
    _highThreshold.set(highThreshold);
  }

  private NoArgExpression _status = new NoArgExpressionAsString(this, "status");

  public BaseMethodCall getStatus() {
    return _status.get();
  }

  public void setStatus(String status) {
    _status.set(status);
  }

  private NoArgExpression _lowInclusive = new NoArgExpressionAsBoolean(this, "lowInclusive");

  public BaseMethodCall getLowInclusive() {
    return _lowInclusive.get();
  }

  public void setLowInclusive(String lowInclusive) {
    _lowInclusive.set(lowInclusive);
  }

  private NoArgExpression _highInclusive = new NoArgExpressionAsBoolean(this, "highInclusive");

  public BaseMethodCall getHighInclusive() {
    return _highInclusive.get();
  }

  public void setHighInclusive(String highInclusive) {
    _highInclusive.set(highInclusive);
  }

  /**
   * Reports that no value expression is expected. The bar's display comes from the percentage and
   * status expressions instead.
   */
  protected boolean shouldHaveValue() {
    return false;
  }

  /**
   * A plain boolean, not an expression, so it is fixed per config rather than evaluated per
   * render.
   */
  public void setSwitchHighLowStyle(boolean switchHighLowStyle) {
    _switchHighLowStyle = switchHighLowStyle;
  }

  public boolean isSwitchHighLowStyle() {
    return _switchHighLowStyle;
  }

  private boolean _switchHighLowStyle;

}
