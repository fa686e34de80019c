package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.widget.Widget;

public class PanelColumnWidget extends Widget implements PanelContainer {
  public PanelColumnWidget(PanelColumnWidgetConfig config) {
    super(config);
  }

  public String getWidth() {
    return ((PanelColumnWidgetConfig) getCompiledElement()).getWidth();
  }

  /**
   * Returns true if this is the first column in the panel row
   * @return true if there's no sibling before this one
   */
  public boolean isFirstColumn() {
    // Only siblings of the same class count, so other widgets to the left do not make this column
    // non-first.
    return PCFElementFindUtil.findLeftSibling(this, getClass()) == null;
  }

  /**
   * False when the column has no PanelRowWidget ancestor.
   */
  public boolean hasBorder() {
    PanelRowWidget panelRow = PCFElementFindUtil.findAncestor(this, PanelRowWidget.class);
    return panelRow != null && panelRow.hasColumnDivider();
  }
}
