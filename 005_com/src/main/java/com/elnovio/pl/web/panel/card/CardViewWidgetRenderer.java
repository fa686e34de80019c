/*
 * Renders a card view wrapper with filtered children: iterators and the tab strip always pass the
 * filter, while among direct cards only the current one does.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.function.Predicate;

public class CardViewWidgetRenderer<T extends CardViewWidget> extends WrapperOnlyWidgetRenderer<T>
{
  public CardViewWidgetRenderer( RenderContext cc, T widget )
  {
    super( cc, widget );
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    return child -> child instanceof IteratorWidget ||
      child instanceof CardTabsWidget ||
      child instanceof CardWidget && ((CardWidget) child).isCurrent();
  }
}
