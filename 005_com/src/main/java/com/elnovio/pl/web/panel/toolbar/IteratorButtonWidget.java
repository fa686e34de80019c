/*
 * Base class for toolbar buttons bound to an iterator. It adjusts visibility and refresh behavior
 * using the iterator's list-detail panel and the location's edit state. When that panel locks
 * while editing, the button is never hidden in read-only mode and is always hidden when editable.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.navigation.UnsavedWorkUtil;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

public abstract class IteratorButtonWidget<T extends IteratorButtonWidgetConfig> extends ToolbarButtonWidget<T>
{
  public IteratorButtonWidget( T compiledElement )
  {
    super( compiledElement );
  }

  @Override
  public boolean isHideIfReadOnly()
  {
    ListDetailPanelWidget listDetailPanel = getListDetailPanel();
    if( listDetailPanel != null && listDetailPanel.isLockWhileEditing() )
    {
      return false;
    }
    return super.isHideIfReadOnly();
  }

  private ListDetailPanelWidget getListDetailPanel()
  {
    IteratorWidget iteratorWidget = getIteratorWidget();
    // Null when the button has no iterator, so both visibility overrides fall through to the
    // parent.
    return iteratorWidget == null ? null : iteratorWidget.getListDetailPanel();
  }

  @Override
  public boolean isHideIfEditable()
  {
    ListDetailPanelWidget listDetailPanel = getListDetailPanel();
    if( listDetailPanel != null && listDetailPanel.isLockWhileEditing() )
    {
      return true;
    }
    return super.isHideIfEditable();
  }

  @Override
  public boolean isTargetedRefresh()
  {
    // Requires the parent's answer, edit mode, and an entry for this location in the unsaved-work
    // map.
    return super.isTargetedRefresh() && getLocation().isInEditMode() && UnsavedWorkUtil.getAllUnsavedWork().containsKey( getLocation() );
  }
}
