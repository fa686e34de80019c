/*
 * Base for toolbar buttons tied to an iterator. When that iterator sits in a list-detail panel
 * that locks while editing, the hide rules are inverted: the button shows in read-only mode and
 * hides when editable; otherwise ToolbarButtonWidget decides.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

public abstract class IteratorButtonWidget extends ToolbarButtonWidget
{
  public IteratorButtonWidget( IteratorButtonWidgetConfig compiledElement )
  {
    super( compiledElement );
  }

  public boolean isHideIfReadOnly()
  {
    ListDetailPanelWidget listDetailPanel = getListDetailPanel();
    if( listDetailPanel != null && listDetailPanel.isLockWhileEditing() )
    {
      return false;
    }
    else
    {
      return super.isHideIfReadOnly();
    }
  }

  /**
   * Null when there is no iterator or the iterator is not inside a list-detail panel.
   */
  private ListDetailPanelWidget getListDetailPanel()
  {
    IteratorWidget iteratorWidget = getIteratorWidget();
    return iteratorWidget == null ? null : iteratorWidget.getListDetailPanel();
  }

  public boolean isHideIfEditable()
  {
    ListDetailPanelWidget listDetailPanel = getListDetailPanel();
    if( listDetailPanel != null && listDetailPanel.isLockWhileEditing() )
    {
      return true;
    }
    else
    {
      return super.isHideIfEditable();
    }
  }
}
