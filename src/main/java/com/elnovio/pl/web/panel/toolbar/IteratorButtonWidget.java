/*
 * A toolbar button tied to an iterator, which changes the hide rules when that iterator belongs to
 * a list-detail panel that locks while editing. In that case the button is never hidden for
 * read-only mode and always hidden for editable mode. In every other case both checks defer to the
 * superclass.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

public abstract class IteratorButtonWidget<T extends IteratorButtonWidgetConfig> extends ToolbarButtonWidget<T> {
  public IteratorButtonWidget(T compiledElement) {
    super(compiledElement);
  }

  @SuppressWarnings("RedundantIfStatement")
  @Override
  public boolean isHideIfReadOnly() {
    ListDetailPanelWidget listDetailPanel = getListDetailPanel();
    if (listDetailPanel != null) {
      if (listDetailPanel.isLockWhileEditing())
        return false;
    }
    return super.isHideIfReadOnly();
  }

  private ListDetailPanelWidget getListDetailPanel() {
    IteratorWidget iteratorWidget = getIteratorWidget();
    // Yields null when no iterator is resolved, and both hide checks then fall back to the
    // superclass.
    return  iteratorWidget == null ? null : iteratorWidget.getListDetailPanel();
  }

  @SuppressWarnings("RedundantIfStatement")
  @Override
  public boolean isHideIfEditable() {
    ListDetailPanelWidget listDetailPanel = getListDetailPanel();
    if (listDetailPanel != null) {
      if (listDetailPanel.isLockWhileEditing())
        return true;
    }
    return super.isHideIfEditable();
  }
}
