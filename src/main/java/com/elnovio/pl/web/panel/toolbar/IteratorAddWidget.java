/*
 * Base for iterator add buttons that exposes three expression handles read from its config; each
 * getter casts the config to IteratorAddWidgetConfig, which the bound on T already guarantees.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public abstract class IteratorAddWidget<T extends IteratorAddWidgetConfig> extends IteratorButtonWidget<T> {

  public IteratorAddWidget(T compiledElement) {
    super(compiledElement);
  }

  IMethodHandle getToCreateAndAdd() {
    return ((IteratorAddWidgetConfig) getConfig()).getToCreateAndAdd();
  }

  public IMethodHandle getPickLocation() {
    return ((IteratorAddWidgetConfig) getConfig()).getPickLocation();
  }

  public IMethodHandle getConversionExpression() {
    return ((IteratorAddWidgetConfig) getConfig()).getConversionExpression();
  }
}
