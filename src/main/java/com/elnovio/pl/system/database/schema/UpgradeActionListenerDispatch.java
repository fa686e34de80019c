/*
 * Fans each upgrade event out to the registered listeners, in the order they were added, and keeps
 * one sticky flag telling whether any table with the temp-table prefix was created. Listeners are
 * added after construction. tableCreated updates the flag before forwarding, so a listener can
 * already read the new value. optimize gives each listener its own profiler frame, labelled with
 * that listener's description, so their costs can be told apart.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrade listener that dispatches all calls to a configurable set
 * of listeners.  This also keeps track if a temporary table was created during
 * the upgrade process.
 */
abstract class UpgradeActionListenerDispatch implements IUpgradeActionListener
{
  /**
   * Starts false and can only become true, through the OR in setSomeTempTableCreated and
   * tableCreated; nothing resets it for the life of this dispatcher.
   */
  private boolean _someTempTableCreated;
  /**
   * Dispatch order is registration order. A listener added twice is called twice for each event.
   */
  private final List<IUpgradeActionListener> _actionListeners;
  private static final ProfilerTag OPTIMIZE_PROFILER_TAG = new ProfilerTag("Optimize");

  UpgradeActionListenerDispatch()
  {
    _someTempTableCreated = false;
    _actionListeners = new ArrayList<IUpgradeActionListener>();
  }

  // Allows listeners to be added after construction.
  public final void addActionListener( IUpgradeActionListener listener )
  {
    _actionListeners.add( listener );
  }

  public boolean isSomeTempTableCreated()
  {
    return _someTempTableCreated;
  }

  public void setSomeTempTableCreated( boolean someTempTableCreated )
  {
    // we want to remember if any temporary table was created, so just remember the
    // true values
    _someTempTableCreated |= someTempTableCreated;
  }

  public String getDescription()
  {
    return "Dispatcher";
  }

  public void tableCreated( AbstractTable table )
  {
    // Both sides are lowercased, so "XX_foo" and "xx_Foo" both count as temp tables, while "XXfoo"
    // does not, because the underscore from getTempTablePrefixWith_ is required.
    _someTempTableCreated |= table.getName().toLowerCase().startsWith(SchemaConstants.getConstants().getTempTablePrefixWith_().toLowerCase());
    // If a listener throws, the exception propagates and the listeners after it never see this
    // event.
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.tableCreated( table );
    }
  }

  public void tableDropped( String tableName )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.tableDropped( tableName );
    }
  }

  public void tableRenamed( String oldName, String newName )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.tableRenamed( oldName, newName );
    }
  }

  public void columnCreated( DBColumn column )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.columnCreated( column );
    }
  }

  public void columnDropped( String tableName, String columnName )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.columnDropped( tableName, columnName );
    }
  }

  public void columnRenamed( String tableName, String oldName, String newName )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.columnRenamed( tableName, oldName, newName );
    }
  }

  public void columnAltered( DBColumn column, boolean dueToNullabilityChange )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.columnAltered( column, dueToNullabilityChange );
    }
  }

  public void columnLengthChanged( DBColumn column )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.columnLengthChanged( column );
    }
  }

  public void indexCreated( DBColumnBasedIndex index )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.indexCreated( index );
    }
  }

  public void indexDropped( String tableName, String indexName )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.indexDropped( tableName, indexName );
    }
  }

  public void indexRenamed( String tableName, String oldName, String newName )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      actionListener.indexRenamed( tableName, oldName, newName );
    }
  }

  /**
   * All listeners receive the same StepCollection object, so each one works on the steps as the
   * earlier listeners left them.
   */
  public void optimize( StepCollection steps )
  {
    for ( IUpgradeActionListener actionListener : _actionListeners )
    {
      // The frame is pushed per listener rather than once around the loop, so each listener's
      // optimization time is recorded separately.
      ProfilerFrame profilerFrame = Profiler.push(OPTIMIZE_PROFILER_TAG);
      try
      {
        profilerFrame.setPropertyValue("OptimizerDescription", actionListener.getDescription());
        actionListener.optimize( steps );
      }
      finally
      {
        // Popping in finally keeps the profiler stack balanced when optimize throws. The exception
        // still propagates and the remaining listeners are skipped.
        Profiler.pop(profilerFrame);
      }
    }
  }

}
