/*
 * Renders a card as a wrapper-only element with the styling tag "CardWidget", marked for
 * accessibility as a tab panel labelled by the render id of its tab. When the card lies inside a
 * card iterator entry and is editable, attributes for editable iterated widgets are added for that
 * entry.
 */
package com.elnovio.pl.web.panel.card;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.iterator.IterableWidgetRendererMixin;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class CardWidgetRenderer extends WrapperOnlyWidgetRenderer<CardWidget<?>> implements IStyleTagRenderer, IterableWidgetRendererMixin {

  public CardWidgetRenderer(RenderContext ctx, CardWidget<?> cardWidget) {
    super(ctx, cardWidget);
  }

  @Override
  public String getContentStylingTag() {
    return "CardWidget";
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    CardWidget<?> cardWidget = (CardWidget<?>) getWidget();
    IteratorEntryWidget<?> enclosingEntry = nextEnclosingEntry(cardWidget);
    // isEditable gets null as the parent-editable argument; the attributes are added only when an
    // entry was found and the card is editable.
    if (enclosingEntry != null && cardWidget.isEditable(null)) {
      addEditableIteratedWidgetAttributes(attrBuilder, enclosingEntry);
    }
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of(
      AriaInfo.create()
        .with(AriaInfoKey.LABELLED_BY, ImmutableList.of(getWidget().getCardTab().getRenderId()))
        .with(AriaInfoKey.ROLE, AriaRole.tabpanel)
    );
  }

  @Override
  public IteratorEntryWidget<?> nextEnclosingEntry(Widget<?> widget) {
    PCFElement<?> parentElement = widget.getParent();
    // The walk starts at the card's parent and stops at the first CardViewWidget, so an iterator
    // entry outside the card view is never returned; reaching the card view or the root gives
    // null.
    while (parentElement != null && !(parentElement instanceof CardViewWidget)) {
      if (parentElement instanceof CardIteratorEntryWidget) {
        return (CardIteratorEntryWidget) parentElement;
      }
      parentElement = parentElement.getParent();
    }

    return null;
  }
}
