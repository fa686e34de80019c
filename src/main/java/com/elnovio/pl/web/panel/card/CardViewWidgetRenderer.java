/*
 * Renders a card view as a wrapper around its iterators, its tab strip and only the current card,
 * so cards that are not current produce no markup. When the view is editable and its location
 * highlights changed values, it adds a data attribute. That attribute lists value ids for the
 * current card and for any enclosing list-detail panel selection.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.PanelRefWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;
import java.util.function.Predicate;

public class CardViewWidgetRenderer extends WrapperOnlyWidgetRenderer<CardViewWidget> {
  public CardViewWidgetRenderer(RenderContext context, CardViewWidget widget) {
    super(context, widget);
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // Cards other than the current one are filtered out here; child widgets of any other type are
    // not rendered.
    return child -> child instanceof IteratorWidget ||
        child instanceof CardTabsWidget ||
        (child instanceof CardWidget && ((CardWidget) child).isCurrent());
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    final CardViewWidget cardView = getWidget();
    if (cardView.isEditable(null) && cardView.getLocation().getLocationConfig().highlightChangedValues()) {
      StringBuilder valueIds = new StringBuilder();
      final CardWidget currentCard = cardView.getCurrentCard();
      if (currentCard != null) {
        // Example: a current card with id X and a list-detail selection id Y give "c=X,Y"; with
        // only the list-detail panel present the value is just "Y".
        valueIds.append("c=").append(currentCard.getId());
      }
      ListDetailPanelWidget listDetail = getEnclosingListDetailPanel(cardView);
      if (listDetail != null) {
        if (valueIds.length() > 0) {
          valueIds.append(",");
        }
        valueIds.append(listDetail.getCurrentSelectionValueId());
      }
      // When neither value exists the attribute is left off rather than written empty.
      if (valueIds.length() > 0) {
        attrBuilder.addAttribute("data-gw-entry-value-ids", valueIds.toString());
      }
    }
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.empty();
  }


  /**
   * Looks through one PanelRefWidget level, so a card view placed in a list-detail panel through a
   * panel reference still finds that panel.
   */
  private ListDetailPanelWidget getEnclosingListDetailPanel(CardViewWidget cardView) {
    PCFElement parent = cardView.getParent();
    if (parent instanceof PanelRefWidget) {
      parent = parent.getParent();
    }
    return parent instanceof ListDetailPanelWidget ? (ListDetailPanelWidget) parent : null;
  }
}
