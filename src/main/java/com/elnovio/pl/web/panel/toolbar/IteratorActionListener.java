package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

/**
 * Base for the actions of an iterator's toolbar buttons, such as Add and Remove. The event source
 * is the button, which knows the iterator it acts on.
 */
public abstract class IteratorActionListener extends AbstractActionListener
{
  /**
   * Performs the action on the button's iterator.
   */
  protected abstract void onIteratorAction( SymbolProviderElement eventSource, WidgetEvent event );

  @Override
  protected void onAction( SymbolProviderElement eventSource, WidgetEvent event )
  {
    onIteratorAction( eventSource, event );
  }

  /**
   * The iterator the button acts on, or null when none is found.
   */
  protected IteratorWidget getIteratorWidget( SymbolProviderElement eventSource )
  {
    return ((ToolbarButtonWidget) eventSource).getIteratorWidget();
  }

  /**
   * The list-detail panel of the button's iterator, or null when there is no iterator or it has no
   * panel.
   */
  protected ListDetailPanelWidget getListDetailPanelWidget( SymbolProviderElement eventSource )
  {
    IteratorWidget iteratorWidget = getIteratorWidget( eventSource );
    return iteratorWidget == null ? null : iteratorWidget.getListDetailPanel();
  }
}
