/*
 * When its button fires, removes the checked entries of an iterator and of the row or input
 * iterators nested in it. It opens edit mode on the event's location if needed and collects
 * user-displayable errors from each removal instead of stopping. Afterwards it either shows those
 * errors or, if it opened edit mode itself, commits the changes. isPermitted also allows the
 * action when the main iterator refuses removal but a later iterator allows it.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class IteratorRemoveActionListener extends IteratorActionListener
{
  protected IteratorRemoveActionListener()
  {
  }

  public void onIteratorAction( SymbolProviderElement eventSource, WidgetEvent event )
  {
    // Records whether the location was already editing, so stopEditing only commits or cancels an
    // edit session this action opened.
    boolean wasInEditMode = startEditing( eventSource );

    IteratorWidget iteratorWidget = getIteratorWidget( eventSource );
    ArrayList<UserDisplayableException> displayableErrors = new ArrayList<UserDisplayableException>();
    removeEntriesFromIterator( iteratorWidget, displayableErrors );

    stopEditing( eventSource, wasInEditMode, displayableErrors );
  }

  /**
   * On errors, drops this action's edits if it opened edit mode and adds each error as a
   * request-scope message. With no errors and edit mode opened here, it commits; on a failed
   * commit it logs every pending message and then cancels. If the location was already editing,
   * changes are left to that session.
   */
  private void stopEditing( SymbolProviderElement eventSource, boolean wasInEditMode, List<UserDisplayableException> displayableErrors )
  {
    if (!displayableErrors.isEmpty())
    {
      if (!wasInEditMode)
      {
        eventSource.getLocation().cancelChanges();
      }
      for (UserDisplayableException e : displayableErrors)
      {
        eventSource.getLocation().getWebMessageContext().addRequestScopeMessage( new WebMessage( null, e ) );
      }
    }
    else if (!wasInEditMode && !eventSource.getLocation().commitChanges())
    {
      Iterator msgs = eventSource.getLocation().getWebMessageContext().getMessagesToRender();
      PLLoggerCategory.UI.warn( "Failed to commit changes for " + eventSource + " after executing remove actions.  Changes will be cancelled.  Error messages follow." );
      while (msgs.hasNext())
      {
        PLLoggerCategory.UI.warn( "Error message on commit: " + ((WebMessage) msgs.next()).getMessage() );
      }
      eventSource.getLocation().cancelChanges();
    }
  }

  private boolean startEditing( SymbolProviderElement eventSource )
  {
    boolean wasInEditMode = true;
    if (!eventSource.getLocation().isInEditMode())
    {
      eventSource.getLocation().startEditing();
      wasInEditMode = false;
    }
    return wasInEditMode;
  }

  /**
   * Nested iterators are handled before the outer iterator's own checked entries. A failure
   * carrying displayable exceptions is collected and the loop goes on. Any other RuntimeException
   * propagates out of onIteratorAction before stopEditing runs.
   */
  private static void removeEntriesFromIterator( IteratorWidget iteratorWidget, List<UserDisplayableException> displayableErrors )
  {
    List<IteratorWidget> nestedIterators = PCFElementFindUtil.findNonNestedDescendents( iteratorWidget, PCFElementByClassCriteria.ROW_OR_INPUT_ITERATOR_WIDGET );
    for (IteratorWidget nestedIterator: nestedIterators)
    {
      removeEntriesFromIterator( nestedIterator, displayableErrors );
    }

    for (IteratorEntryWidget iew : iteratorWidget.getCheckedEntries())
    {
      try
      {
        iteratorWidget.removeIteratorEntryWidget( iew );
      }
      catch( RuntimeException e )
      {
        UserDisplayableException[] displayableExceptions = UserDisplayableException.getAllDisplayableExceptions( e );
        if (displayableExceptions.length > 0)
        {
          displayableErrors.addAll( Arrays.asList( displayableExceptions ) );
        }
        else
        {
          throw e;
        }
      }
    }
  }

  /**
   * Starts from the superclass decision. If the main iterator refuses removal, the action is still
   * permitted when any iterator found after it has removal enabled.
   */
  public boolean isPermitted( SymbolProviderElement eventSource )
  {
    boolean isPermitted = super.isPermitted( eventSource );
    if (isPermitted)
    {
      IteratorWidget mainIterator = getIteratorWidget( eventSource );
      isPermitted = mainIterator.isRemoveEnabled();
      if (!isPermitted)
      {
        // The main iterator doesn't permit removal; still allow the button if an iterator after it does
        PCFElement element = PCFElementFindUtil.findAfter( mainIterator, new PCFElementFindCriteria()
        {
          public boolean isMatch( PCFElement pcfElement )
          {
            return pcfElement instanceof IteratorWidget && ((IteratorWidget) pcfElement).isRemoveEnabled();
          }
        } );
        isPermitted = element != null;
      }
    }
    return isPermitted;
  }
}
