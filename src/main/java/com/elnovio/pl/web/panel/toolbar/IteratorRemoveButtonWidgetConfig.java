/*
 * Config for the iterator Remove button, which installs one shared listener in every instance. The
 * listener enters edit mode if needed and removes checked entries from nested iterators first,
 * then from the iterator itself. It collects user-displayable errors instead of aborting. On
 * errors, it cancels the changes (if it started editing) and shows messages. Otherwise it commits,
 * and a failed commit is logged and cancelled.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.action.ActionListener;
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

public class IteratorRemoveButtonWidgetConfig extends IteratorButtonWidgetConfig
{
  /**
   * The listener keeps no fields, so one instance is shared across all configs and state travels
   * through parameters.
   */
  private static final ActionListener ACTION_LISTENER = new IteratorRemoveActionListener();

  public IteratorRemoveButtonWidgetConfig()
  {
    setAction( ACTION_LISTENER );
  }

  /**
   * The default action listener for Iterator's "Remove" button.  Remove entries from the
   * associated iterator control (entry).
   */
  public static class IteratorRemoveActionListener extends  IteratorActionListener
{
  @Override
  public void onIteratorAction( SymbolProviderElement eventSource, WidgetEvent event )
  {
    // Records whether editing was already under way, so stopEditing commits or cancels only when
    // this action opened editing.
    boolean wasInEditMode = startEditing( eventSource );
    IteratorWidget iteratorWidget = getIteratorWidget( eventSource );
    ArrayList<UserDisplayableException> displayableErrors = new ArrayList<UserDisplayableException>();
    // When the button names its own iterator and that iterator has a parent iterator, removal
    // walks the parent's descendant iterators rather than the parent's own checked entries.
    if ( eventSource instanceof ToolbarButtonWidget && ((ToolbarButtonWidget) eventSource).hasIteratorDefined()  )
    {
      PCFElement parentIterator = iteratorWidget.getParentIterator( iteratorWidget );
      if ( parentIterator != null )
      {
        // ancestor of a sibling iterator.
        removeNestedEntries( (IteratorWidget)parentIterator, displayableErrors, true );
      }
      else // the selected iterator (or ancestor)
      {
        removeEntriesFromIterator( iteratorWidget, displayableErrors, true );
      }
    }
    else
    {
      removeEntriesFromIterator( iteratorWidget, displayableErrors, true );
    }

    // Must run after all removals, since the collected errors decide between cancelling and
    // committing.
    stopEditing( eventSource, wasInEditMode, displayableErrors );
  }

  private void stopEditing( SymbolProviderElement eventSource, boolean wasInEditMode, List<UserDisplayableException> displayableErrors )
  {
    // If this action started editing, any error cancels everything, including removals that
    // succeeded; each error becomes a request-scope message.
    if ( !displayableErrors.isEmpty() )
    {
      // cancel/revert any changes and dispatch UserDisplayableExceptions
      if ( !wasInEditMode )
      {
        eventSource.getLocation().cancelChanges();
      }
      for ( UserDisplayableException e : displayableErrors )
      {
        eventSource.getLocation().getWebMessageContext().addRequestScopeMessage( new WebMessage( null, e ) );
      }
    }
    else if ( !wasInEditMode )
    {
      // commit any changes that weren't in edit mode before removing rows
      if ( !eventSource.getLocation().commitChanges() )
      {
        Iterator msgs = eventSource.getLocation().getWebMessageContext().getMessagesToRender();
        PLLoggerCategory.UI.warn( "Failed to commit changes for " + eventSource + " after executing remove actions.  Changes will be cancelled.  Error messages follow." );
        while ( msgs.hasNext() )
        {
          PLLoggerCategory.UI.warn( "Error message on commit: " + ((WebMessage) msgs.next()).getMessage() );
        }
        eventSource.getLocation().cancelChanges();
      }
    }
  }

  private boolean startEditing( SymbolProviderElement eventSource )
  {
    boolean wasInEditMode = true;
    // Returns true when the location was already editing, false when this call started editing.
    if ( !eventSource.getLocation().isInEditMode() )
    {
      eventSource.getLocation().startEditing();
      wasInEditMode = false;
    }
    return wasInEditMode;
  }

  /**
   * Remove selected entries from this iterator and, if <code>recursive</code>, from its nested iterators.
   * @param iteratorWidget  The iterator to run remove on.
   */
  private void removeEntriesFromIterator( IteratorWidget iteratorWidget, List<UserDisplayableException> displayableErrors, boolean recursive )
  {
    // Nested iterators are processed before this iterator's own checked entries, giving a
    // children-first order.
    if( recursive )
    {
      removeNestedEntries( iteratorWidget, displayableErrors, recursive );
    }
    for ( IteratorEntryWidget iew : iteratorWidget.getCheckedEntries() )
    {
      // Only exceptions with user-displayable causes are collected, and the loop continues. Any
      // other runtime exception is rethrown, ending the remaining removals and skipping
      // stopEditing.
      try
      {
        iteratorWidget.removeIteratorEntryWidget( iew );
      }
      catch ( RuntimeException e )
      {
        UserDisplayableException[] displayableExceptions = UserDisplayableException.getAllDisplayableExceptions( e );
        if ( displayableExceptions.length > 0 )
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

  @Override
  public boolean isPermitted( SymbolProviderElement eventSource )
  {
    // Permitted when the parent allows it and either this iterator or some iterator found after it
    // has remove enabled. For example, an iterator with remove disabled still permits the button
    // if a later iterator allows removal.
    boolean isPermitted = super.isPermitted( eventSource );
    if( isPermitted )
    {
      IteratorWidget mainIterator = getIteratorWidget( eventSource );
      isPermitted = mainIterator.isRemoveEnabled();
      if ( !isPermitted )
      {
        PCFElement element = PCFElementFindUtil.findAfter( mainIterator, new PCFElementFindCriteria() {
          @Override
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

  /**
   * Collects the non-nested row or input iterators below this one and runs removal on each;
   * recursion continues through removeEntriesFromIterator.
   */
  private void removeNestedEntries( IteratorWidget iteratorWidget, List<UserDisplayableException> displayableErrors, boolean recursive )
  {
    List<IteratorWidget> nestedIterators = PCFElementFindUtil.findNonNestedDescendents( iteratorWidget, PCFElementByClassCriteria.ROW_OR_INPUT_ITERATOR_WIDGET );
    for ( IteratorWidget nestedIterator : nestedIterators )
    {
      removeEntriesFromIterator( nestedIterator, displayableErrors, recursive );
    }
  }
}
}
