/*
 * Handles the iterator Add button. It first clears any list-detail panel selection, then adds in
 * one of three ways: through a picker, through the iterator's default addition, or by creating a
 * single entry. After a single entry or a pick, the new entry is marked changed and selected in
 * the panel. Permission requires a pick location, a toCreateAndAdd handle, or an iterator with add
 * enabled.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

/**
 * The default action listener for Iterator's "Add" button.  Add entries to the associated iterator widget.
 */
public class IteratorAddActionListener extends IteratorActionListener
{
  @Override
  public void onIteratorAction( SymbolProviderElement eventSource, WidgetEvent event )
  {
    IteratorAddWidget addButton = (IteratorAddWidget) eventSource;
    IteratorWidget iteratorWidget = getIteratorWidget( eventSource );
    ListDetailPanelWidget ldPanel = getListDetailPanelWidget( eventSource );
    if ( ldPanel != null && !prepareLDPanelBeforeNewEntry( ldPanel ) )
    {
      return; // Don't add an entry - the selection could not be changed.
    }

    IMethodHandle toCreateNAddOverride = addButton.getToCreateAndAdd();
    // A pick location on the button always forces a pick; the iterator's pick location is used
    // only when the button has no toCreateAndAdd override.
    boolean bPick = addButton.getPickLocation() != null ||
                   (toCreateNAddOverride == null && iteratorWidget.getPickLocation() != null);
    if ( bPick )
    {
      Location pickLocation = iteratorWidget.openPickLocation( addButton );
      // The listener attached here finishes the add later, when a value is picked.
      pickLocation.setPickerListener( new IteratorCustomAddPickerListener( addButton, iteratorWidget ) );
    }
    else if ( toCreateNAddOverride == null && ldPanel == null )
    {
      iteratorWidget.addEntries();  // use default iterator addition
    }
    else
    {
      // Reached when an override exists or a panel is present, so the handle passed may be null;
      // addEntry returns the entry needed to update the panel.
      IteratorEntryWidget newEntry = iteratorWidget.addEntry( addButton, addButton.getToCreateAndAdd() );
      updateLDPanelAfterNewEntry( ldPanel, newEntry );
    }
  }

  @Override
  public boolean isPermitted( SymbolProviderElement eventSource )
  {
    return super.isPermitted( eventSource ) && checkIfAddIsEnabled( (IteratorAddWidget) eventSource );
  }

  private boolean checkIfAddIsEnabled( IteratorAddWidget addButton )
  {
    // Return enabled=true if a Picker is used, a toCreateAndAdd is defined or add is enabled for the iterator
    return addButton.getPickLocation() != null || addButton.getToCreateAndAdd() != null ||
           getIteratorWidget( addButton ).isAddEnabled();
  }

  /**
   * Clearing the selection with null lets the new entry be selected afterwards; returns false,
   * changing nothing, when the panel disallows a selection change.
   */
  private static boolean prepareLDPanelBeforeNewEntry( ListDetailPanelWidget listDetailPanelWidget )
  {
    if ( listDetailPanelWidget.canChangeCurrentSelection() )
    {
      listDetailPanelWidget.changeSelection( null );
      return true;
    }
    return false;
  }

  private static void updateLDPanelAfterNewEntry( ListDetailPanelWidget listDetailPanelWidget,
                                                  IteratorEntryWidget iteratorEntryWidget )
  {
    // Does nothing when no entry was returned or there is no panel; otherwise it marks the entry
    // changed, selects its value, then moves the panel to its card for the new entry.
    if( iteratorEntryWidget != null && listDetailPanelWidget != null )
    {
      iteratorEntryWidget.markEntryChanged();
      Object value = iteratorEntryWidget.getValue();
      listDetailPanelWidget.changeSelection( value );
      listDetailPanelWidget.setCurrentCardAfterNewEntry();
    }
  }

  /**
   * Keeps the button and iterator so the picked value can be added and selected when onPick fires;
   * hasOnPick returns true to report that picks are handled.
   */
  private static class IteratorCustomAddPickerListener implements PickerListener
  {
    private IteratorAddWidget _addButton;
    private IteratorWidget _iterator;

    private IteratorCustomAddPickerListener( IteratorAddWidget addButton, IteratorWidget iterator )
    {
      _addButton = addButton;
      _iterator = iterator;
    }

    @Override
    public void onPick( Object picked )
    {
      IteratorEntryWidget iteratorEntryWidget = _iterator.onPick( picked, _addButton );
      updateLDPanelAfterNewEntry( _iterator.getListDetailPanel(), iteratorEntryWidget );
    }

    @Override
    public boolean hasOnPick()
    {
      return true;
    }
  }
}
