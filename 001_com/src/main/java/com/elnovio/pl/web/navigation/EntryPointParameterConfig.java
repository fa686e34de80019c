/*
 * Describes one parameter of an entry point: the name code uses for it, an optional separate
 * request-parameter name, its declared type, an optional conversion expression, and whether it may
 * be absent. As a VariableTypeConfig it becomes a variable of the entry point's scope. That
 * variable is named by the location parameter and always reports an explicit type.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.symbol.VariableTypeConfig;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.LazyType;

public class EntryPointParameterConfig extends PCFElementConfig implements VariableTypeConfig
{
  private String _locationParam;
  private String _urlParam;
  private LazyType _type;
  /**
   * The wrapper holds the expression text set from configuration; getConversionExpression returns
   * the compiled method call, which EntryPointParameter invokes with the raw request string.
   */
  private OneArgExpression _conversionExpression = new OneArgExpression(this, "conversionExpression", "Object", "VALUE", "String");
  private boolean _optional;

  public EntryPointParameterConfig()
  {
  }

  public BaseMethodCall getConversionExpression() {
    return _conversionExpression.get();
  }

  public void setConversionExpression(String conversionExpression) {
    _conversionExpression.set(conversionExpression);
  }

  public String getLocationParam()
  {
    return _locationParam;
  }

  public void setLocationParam(String locationParam)
  {
    _locationParam = locationParam;
  }

  public boolean isOptional()
  {
    return _optional;
  }

  public void setOptional(boolean optional)
  {
    _optional = optional;
  }

  public LazyType getType() {
    return _type;
  }

  public void setType(String type) {
    // The type name is resolved into a LazyType, which getTypeReference also returns as the
    // variable's type.
    _type = PebblesIntrinsicTypeReference.create(type);
  }

  public String getUrlParam()
  {
    return _urlParam;
  }

  public void setUrlParam(String urlParam)
  {
    _urlParam = urlParam;
  }

  @Override
  public void addInitialValueExpressionAsMethod(PCFSymbolScope scope, PCFElementConfig parentConfig)
  {
    // no initial value expression for this params
  }

  public CaseInsensitiveCharSequence getName() {
    // The variable takes its name from the location parameter, and the name is compared without
    // regard to case.
    return CaseInsensitiveCharSequence.get(getLocationParam());
  }

  @Override
  public LazyType getTypeReference()
  {
    return getType();
  }

  @Override
  public boolean hasExplicitType() {
    return true;
  }

}
