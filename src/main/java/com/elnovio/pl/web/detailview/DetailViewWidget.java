/*
 * Runtime detail-view widget that becomes editable whenever its nearest meaningful ancestor is a
 * search panel, and that works out its display style from its configuration.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.SkipWhenIdentifyingMeaningfulParent;
import com.elnovio.pl.web.search.SearchPanelWidget;

import gw.api.web.WidgetStyleEnum;

import java.util.Optional;

public class DetailViewWidget<T extends DetailViewWidgetConfig> extends SectionWidget<T>
{
  public DetailViewWidget(T compiledElement)
  {
    super(compiledElement);
  }

  @Override
  public boolean getEditableValue(Boolean parentEditable) {
    return isSearchCriteriaEntryDV() || super.getEditableValue(parentEditable);
  }

  private boolean isSearchCriteriaEntryDV() {
    // Walks up to the first ancestor not marked SkipWhenIdentifyingMeaningfulParent; only a
    // SearchPanelWidget there makes this a search-criteria entry, and a null result gives false.
    PCFElement enclosingWidgetSkippingPanelContainer = PCFElementFindUtil.findAncestorByCriteria(this, new PCFElementFindCriteria() {
      @Override
      public boolean isMatch(PCFElement pcfElement) {
        return !(pcfElement instanceof SkipWhenIdentifyingMeaningfulParent);
      }
    });

    return enclosingWidgetSkippingPanelContainer instanceof SearchPanelWidget;
  }

  public boolean hasColumnDivider()
  {
    return getConfig().hasColumnDivider();
  }

  @Override
  public Optional<WidgetStyleEnum> getWidgetStyle() {
    // A true highlighted expression wins over any configured style; for example, highlighted true
    // gives Highlight even when the style expression yields another value.
    boolean highlighted = ExpressionUtil.asBoolean(getConfig().getHighlighted(), this);
    if (highlighted) {
      return Optional.of(WidgetStyleEnum.Highlight);
    }
    return ExpressionUtil.getValue(getConfig().getWidgetStyle(), this);
  }
}
