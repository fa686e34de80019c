/*
 * Config for the Add button. It holds three optional method handles, read by IteratorAddWidget and
 * the add listener: toCreateAndAdd, pickLocation and conversionExpression.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class IteratorAddWidgetConfig extends IteratorButtonWidgetConfig
{
  private IMethodHandle _toCreateAndAdd;
  protected IMethodHandle _pickLocation;
  protected IMethodHandle _conversionExpression;

  public IMethodHandle getToCreateAndAdd()
  {
    return _toCreateAndAdd;
  }

  public IMethodHandle getPickLocation()
  {
    return _pickLocation;
  }

  public IMethodHandle getConversionExpression()
  {
    return _conversionExpression;
  }
}
