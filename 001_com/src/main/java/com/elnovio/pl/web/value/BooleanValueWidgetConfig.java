/*
 * Configures a boolean value shown as radio buttons, with optional true and false label
 * expressions. At precompile it also sets default true and false labels. These are display-key
 * expressions built from the platform's boolean display keys.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;

public class BooleanValueWidgetConfig extends RangeValueWidgetConfig {

  private NoArgExpression _trueLabel = new NoArgExpressionAsObject(this, "trueLabel");
  private NoArgExpression _falseLabel = new NoArgExpressionAsObject(this, "falseLabel");
  private NoArgExpression _defaultTrueLabel = new NoArgExpressionAsObject(this, "defaultTrueLabel");
  private NoArgExpression _defaultFalseLabel = new NoArgExpressionAsObject(this, "defaultFalseLabel");

  public void setTrueLabel(String trueLabel) {
    _trueLabel.set(trueLabel);
  }

  public void setFalseLabel(String falseLabel) {
    _falseLabel.set(falseLabel);
  }

  protected void onPrecompile() {
    super.onPrecompile();
    // The expression source is "displaykey." followed by the key's tag, so the compiled expression
    // is a display-key reference. intern keeps one shared copy of each string.
    _defaultTrueLabel.set(("displaykey." + PLDisplayKeys.Java_NameValueView_Boolean_True.getTag()).intern());
    _defaultFalseLabel.set(("displaykey." + PLDisplayKeys.Java_NameValueView_Boolean_False.getTag()).intern());
  }

  public BaseMethodCall getTrueLabel() {
    return _trueLabel.get();
  }

  public BaseMethodCall getFalseLabel() {
    return _falseLabel.get();
  }

  public BaseMethodCall getDefaultTrueLabel() {
    return _defaultTrueLabel.get();
  }

  public BaseMethodCall getDefaultFalseLabel() {
    return _defaultFalseLabel.get();
  }

  /**
   * Marks this range as radio buttons for the base range config.
   */
  protected boolean isRadioButtons() {
    return true;
  }

  @Override
  public String getSmokeTestBaseType() {
    return "gw.smoketest.platform.web.BooleanValueElement";
  }
}
