package com.elnovio.pl.web.action;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;
import com.elnovio.pl.web.widget.WidgetEvent;

import entity.KeyableBean;

import gw.api.validation.EntityValidationException;
import gw.api.validation.ValidationExecutionResult;
import gw.api.validation.ValidationIssue;
import gw.entity.IEntityType;
import org.apache.commons.collections.map.MultiValueMap;
import gw.lang.reflect.IType;
import gw.pl.exception.GWConfigurationException;
import gw.pl.util.ExceptionUtil;

import java.util.Collection;
import java.util.Map;

/**
 * Runs the configured action over the checked rows of the named iterator. Only one of checked-row
 * action, all-checked-rows action or pick value is used, tried in that order.
 */
public class CheckedValuesActionListener extends AbstractActionListener
  implements CustomActionListener
{
  @Override
  public CustomActionListenerType getActionListenerType()
  {
    return CustomActionListenerType.CheckedValues;
  }

  private CheckedValuesActionConfig getConfig( SymbolProviderElement eventSource )
  {
    return (CheckedValuesActionConfig)eventSource.getConfig();
  }

  @Override
  public void onAction( final SymbolProviderElement eventSource, WidgetEvent event )
  {
    IteratorWidget iteratorWidget = getIterator( eventSource );
    if( iteratorWidget == null )
    {
      throw new IllegalArgumentException( "Iterator " + getConfig( eventSource ).getIterator() + " is not defined on this page" );
    }
    IteratorEntryWidget[] checkedEntries = iteratorWidget.getCheckedEntries();
    // Being called with no checked rows is treated as a configuration error, which is logged and
    // then thrown.
    if( checkedEntries.length > 0 )
    {
      // for processing a Checked Rows Action, we keep a list of any error encountered so that we can
      // specifically highlight the rows where problems occurred
      MultiValueMap displayableErrors = new MultiValueMap();

      if( getConfig( eventSource ).getCheckedRowAction() != null )
      {
        IType checkEntryType = iteratorWidget.getElementTypeForCells();
        Location location = eventSource.getLocation();
        // Each row is committed in its own bundle only for entity rows outside edit mode.
        // Otherwise the row is only marked changed.
        boolean bCommitSingleValueChange = (checkEntryType instanceof IEntityType) && !location.isInEditMode();

        // A row whose failure carries displayable exceptions is recorded, and the loop goes on to
        // the next row. Any other failure ends the loop, leaving that row and the later rows
        // checked.
        for( IteratorEntryWidget checkedEntry : checkedEntries )
        {
          Object checkedEntryValue = checkedEntry.getValue();

          try
          {
            // Invokes the Checked Row Action if defined, but handles errors differently if CheckedRowEditable is set.
            processSingleCheckedEntry( eventSource, iteratorWidget, checkedEntry, bCommitSingleValueChange );

            // if the invocation of the configured action throws an exception, we aren't going to get here
            // to clean up the state.  So, this isn't really something we should do when not
            // marking the entry changed below
            checkedEntry.setChecked( false );
          }
          catch( RuntimeException e )
          {
            UserDisplayableException[] displayableExceptions = UserDisplayableException.getAllDisplayableExceptions( e );
            if (displayableExceptions.length > 0)
            {
              // if there are displayable exceptions, keep them to show them on the row they belong to
              for( UserDisplayableException display :displayableExceptions)
              {
                // MultiValueMap collects every error put under one key. Rows with equal values
                // therefore share a single error list.
                displayableErrors.put( checkedEntryValue, display );
              }
            }
            else
            {
              // otherwise we will just allow the error to percolate up and the context sensitive error will be displayed
              throw e;
            }
          }
        }
      }
      else if( getConfig( eventSource ).getAllCheckedRowsAction() != null )
      {
        Object valueArray = makeCheckedDataArray( checkedEntries, iteratorWidget.getElementTypeForCells() );
        // The action receives the shared error map and may add to it itself. Every checked row is
        // then marked changed and unchecked, whatever the action reported.
        getConfig( eventSource ).getAllCheckedRowsAction().invoke( eventSource, valueArray, displayableErrors );
        for( IteratorEntryWidget checkedEntry : checkedEntries )
        {
          checkedEntry.markEntryChanged();
          checkedEntry.setChecked( false );
        }
      }
      else if( getConfig( eventSource ).getPickValue() != null )
      {
        Object valueArray = makeCheckedDataArray( checkedEntries, iteratorWidget.getElementTypeForCells() );
        // The pick value's result replaces the array before it reaches the location. The rows are
        // not unchecked on this path.
        valueArray = getConfig( eventSource ).getPickValue().invoke( eventSource, valueArray );
        Location location = event.getWidgetSource().getLocation();
        location.setPickedValueAndCommitChanges( valueArray );
      }

      // if there is an error in the map, we will need to do extra processing
      if( !displayableErrors.isEmpty() )
      {
        displayErrors( iteratorWidget, displayableErrors );
      }
    }
    else
    {
      // something is wrong, have caller check for checked entries
      PLLoggerCategory.UI.error( "CheckedValuesActionListener.onAction() should not have been called by " + event + " since there are no checked entries." );
      throw new GWConfigurationException( "CheckedValuesActionListener.onAction() should not have been called by since there are no checked entries." );
    }
  }

  /**
   * Builds a typed array with one slot per entry, in entry order. For example, three checked
   * entries of type X give an X[3]. No entries give an empty array.
   */
  public static Object makeCheckedDataArray( IteratorEntryWidget[] checkedEntries, IType entryDataType )
  {
    IType arrayType = entryDataType.getArrayType();
    Object valueArray = entryDataType.makeArrayInstance( checkedEntries.length );
    for( int i = 0; i < checkedEntries.length; i++ )
    {
      IteratorEntryWidget checkedEntry = checkedEntries[i];
      Object checkedEntryValue = checkedEntry.getValue();
      arrayType.setArrayComponent( valueArray, i, checkedEntryValue );
    }
    return valueArray;
  }

  private IteratorWidget getIterator( SymbolProviderElement eventSource )
  {
    String iteratorName = getConfig( eventSource ).getIterator();
    return ToolbarButtonWidget.findIterator( eventSource, iteratorName );
  }

  /**
   * Will either invoke the Checked Row Action for a single entry and mark the entry changed, or
   * invoke the action in a new bundle and commit it
   *
   * @param eventSource the source of the event
   * @param iteratorWidget the iterator containing the entry
   * @param entry the entry that was checked
   * @param isCommittingChange true if the entry's changes should be committed
   * @return true if the changes were committed, false otherwise
   */
  private boolean processSingleCheckedEntry( final SymbolProviderElement eventSource, IteratorWidget<?> iteratorWidget, IteratorEntryWidget entry, boolean isCommittingChange )
  {
    Object entryValue = entry.getValue();
    EntityBundleImpl bundle = null;

    // run the action
    if( isCommittingChange )
    {
      // need to ensure that action occurs in the context of a bundle
      bundle = new EntityBundleImpl();
      // The action works on the copy added to the new bundle, and gets it as both arguments, so
      // the commit picks up its changes.
      entryValue = bundle.add( (KeyableBean)entryValue );
    }

    getConfig( eventSource ).getCheckedRowAction().invoke( eventSource, entryValue, entryValue );

    if( isCommittingChange )
    {
      try
      {
        // use whatever bundle validation options were specified previously (default is hard validation)
        bundle.getCommitOptions().setValidationOption( iteratorWidget.getAndClearBundleValidationOptionForEntry( entry ) );
        bundle.commit();

        return true;
      }
      catch( RuntimeException e )
      {
        // otherwise we will just allow the error to percolate up and the context sensitive error will be displayed

        // however we want to save off the validation options in case the user decides to turn off validation the second
        // time around, so that we don't have to be doomed to failure forever

        Throwable cause = ExceptionUtil.findExceptionCause( e );
        if( cause instanceof EntityValidationException )
        {
          iteratorWidget.setBundleValidationOptionForEntry( entry, ((EntityValidationException)cause).getBundleValidationOption() );
        }

        throw e;
      }
    }
    else
    {
      // If the changes from this edit were made to the central entity, then mark them for update at next end-user event.
      // If the changes aren't made to the central entity, then we do not update the underlying entity in any way.
      entry.markEntryChanged();
    }

    // Only the committing path returns true. onAction ignores the result.
    return false;
  }

  /**
   * Adds the collected error messages to the rows whose action failed
   *
   * @param iteratorWidget the iterator
   * @param displayableErrors a map with a key of the value for the checked entry, with the value being
   * a UserDisplayableException to display for that value.
   */
  private void displayErrors( IteratorWidget iteratorWidget, Map<Object, UserDisplayableException> displayableErrors)
  {
    // Errors are matched to rows by value equality with the map keys, not by widget identity. Rows
    // without errors are skipped.
    IteratorEntryWidget[] newEntries = iteratorWidget.getEntries();
    for (IteratorEntryWidget entry : newEntries)
    {
      // Each key maps to a collection of errors, as filled by the MultiValueMap.
      Collection errors = (Collection)displayableErrors.get( entry.getValue() );
      if (errors != null)
      {
        // add specific errors that occurred in trying to apply the defined action
        // the entry will be checked, since it won't have been cleared by the invoke()
        IteratorEntryCheckBoxWidget entryCheckbox = PCFElementFindUtil.findDescendentByClass( entry, IteratorEntryCheckBoxWidget.class  );

        // associate errors with the newEntry that was originally checked
        WebMessageContext messageContext = iteratorWidget.getLocation().getWebMessageContext();
        for( Object error : errors )
        {
          // A validation exception yields one message per issue. Any other error yields one
          // message. All of them are attached to the row's checkbox.
          if (error instanceof EntityValidationException)
          {
            EntityValidationException validationException = (EntityValidationException)error;
            for( ValidationExecutionResult result :  validationException.getResults() )
            {
              for( ValidationIssue issue : result.getIssues() )
              {
                messageContext.addRequestScopeMessage( new WebMessage(issue, entryCheckbox) );
              }
            }
          }
          else
          {
            // for errors that occur in trying to commit
            messageContext.addRequestScopeMessage( new WebMessage(entryCheckbox, ((Throwable)error)) );
          }
        }
      }
    }
  }
}
