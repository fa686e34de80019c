/*
 * Renders a card as a bare wrapper and marks its content with the CardWidget styling tag.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class CardWidgetRenderer<T extends CardWidget<?>> extends WrapperOnlyWidgetRenderer <T>
    implements IStyleContainerRenderer {
  public CardWidgetRenderer( RenderContext cc, T widget ) {
    super( cc, widget );
  }

  @Override
  public String getContentStylingTag() {
    return "CardWidget";
  }
}
