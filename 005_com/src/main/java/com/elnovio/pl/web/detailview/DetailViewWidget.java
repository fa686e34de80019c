/*
 * A detail view section that is editable whenever its nearest enclosing element that is not a
 * PanelContainer is a SearchPanelWidget; otherwise it follows the inherited editability. It drops
 * the POC target marker when its parent is a PanelRefWidget, and it reads the column divider and
 * highlight settings from its config.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.PanelContainer;
import com.elnovio.pl.web.panel.PanelRefWidget;
import com.elnovio.pl.web.search.SearchPanelWidget;

public class DetailViewWidget<T extends DetailViewWidgetConfig> extends SectionWidget<T> {

  public DetailViewWidget(T config) {
    super(config);
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * Override: search criteria DVs are always editable.
   */
  @Override
  public boolean getEditableValue(Boolean parentEditable) {
    return isSearchCriteriaEntryDV() || super.getEditableValue(parentEditable);
  }

  private boolean isSearchCriteriaEntryDV() {
    // Panel containers are skipped, so a DV nested in one inside a search panel still counts as a
    // search criteria entry.
    PCFElement enclosingWidgetSkippingPanelContainer = PCFElementFindUtil.findAncestorByCriteria(this,
        new PCFElementFindCriteria() {
          @Override
          public boolean isMatch(PCFElement pcfElement) {
            return !(pcfElement instanceof PanelContainer);
          }
        }
    );
    return enclosingWidgetSkippingPanelContainer instanceof SearchPanelWidget;
  }

  public boolean hasColumnDivider() {
    return getConfig().hasColumnDivider();
  }

  @Override
  public boolean needsMarkerForPOCTarget() {
    return super.needsMarkerForPOCTarget() && !(getParent() instanceof PanelRefWidget);
  }

  public boolean isHighlighted() {
    IMethodHandle highlighted = getConfig().getHighlighted();
    if (highlighted != null) {
      // The highlighted expression may yield null. Null and false both give false, and only true
      // gives true.
      Boolean value = (Boolean) highlighted.invoke(this);
      return value != null && value;
    }
    return false;
  }
}
