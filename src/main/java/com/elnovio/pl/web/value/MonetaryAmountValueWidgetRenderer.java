/*
 * Renders MonetaryAmount widgets by reusing the money renderer unchanged, only narrowing the
 * widget type.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

/**
 * Renderer for MonetaryAmount value widgets.
 */
public class MonetaryAmountValueWidgetRenderer<T extends MonetaryAmountValueWidget<?>> extends MoneyWidgetRenderer<T>
{

  public MonetaryAmountValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

}
