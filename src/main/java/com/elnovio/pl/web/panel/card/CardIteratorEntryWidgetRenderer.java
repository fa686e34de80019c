/*
 * Renders one card-iterator entry and lets through only the entry's card, and only when it is the
 * view's current card. Iterated cards that are not current render nothing.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.iterator.IteratorEntryWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.function.Predicate;

public class CardIteratorEntryWidgetRenderer extends IteratorEntryWidgetRenderer<CardIteratorEntryWidget>
{
  public CardIteratorEntryWidgetRenderer( RenderContext cc, CardIteratorEntryWidget widget ) {
    super( cc, widget );
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    return child -> child instanceof CardWidget && ((CardWidget) child).isCurrent();
  }
}
