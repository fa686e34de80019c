package com.elnovio.pl.system.database.datamodel.loader;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;
import entity.LoadOperation;
import entity.LoadStep;
import entity.TimedLoaderObject;

import gw.pl.persistence.core.Bundle;

import java.util.Date;

import org.slf4j.Logger;

import typekey.LoadStepType;
import typekey.LoaderCallbackTimeType;

/**
 * Steps helper class.
 * This class is the basis for wrapping entity load steps around specific work units in the load process.
 * The loading process instruments each step of loading through the persistent load step entity bean model.  These instrumented steps also
 * persist the load operations that execute work units on rows of data (i.e. a single step may have many operations).
 * <p>The basic approach is that we create a wrapper object that is initialized during the persistBeans wrapper method and is designed to manage and execute all of the load work
 * for a given step in the loading process.<p>
 * During the persistBeans method, load steps are created in the database and pushed onto the Load context's step stack so that any subordinate load operations will be
 * children of the newly created load step.  The persistBeans method does:
 * <ul>
 * <li>Create necessary load operations to be executed as part of the step
 * <li>Count rows when needed and/or appropriate 
 * </ul>
 * The execute method is used to manage executing the load work that is part of the loader step.  Executing this work usually involves:
 * <ul>
 * <li> Marking the execution start time of the step
 * <li> Executing the entire work portion of the step, updating metrics applied to the work's step/operations
 * <li> Updating the end time of the step execution (so it is marked as complete).
 * </ul>
 */
abstract class DataModelStepWrapperBase
{
  private final LoaderIntegrityCheckContainerContext _context;
  private final LoadStepType _stepType;

  /**
   * Each wrapper gets its own parallel updater, labelled "Top Level" with this wrapper's step
   * type.
   */
  private final LoaderParallelUpdate _loaderParallelUpdate;

  /**
   * Set only by PersistBeanOperation, so it is null until persistBeans has run.
   */
  private LoadStep _step;

  /**
   * New instance with context.  The load step type is derived from the given loader callback time.
   */
  protected DataModelStepWrapperBase( LoaderIntegrityCheckContainerContext context,
                                      LoaderCallbackTimeType loaderCallbackTimeType )
  {
    // Only the three loader callback times map to a step type. Any other value throws
    // IllegalStateException.
    this( context, loaderCallbackTimeTypeToLoadStepType( loaderCallbackTimeType ) );
  }

  /**
   * New instance with context and step type key.
   * Use a load step type to generate the load step
   */
  protected DataModelStepWrapperBase( LoaderIntegrityCheckContainerContext context, LoadStepType stepType )
  {
    // A null context or step type fails here with a NullPointerException instead of later during
    // loading.
    Preconditions.checkNotNull( context );
    Preconditions.checkNotNull( stepType );

    _context = context;
    _stepType = stepType;
    _loaderParallelUpdate = new LoaderParallelUpdate( "Top Level", stepType );
  }

  public abstract void persistBeans();

  public abstract DBLoadResult execute();

  protected LoaderIntegrityCheckContainerContext getContext()
  {
    return _context;
  }

  protected Logger getLogger()
  {
    return PLLoggerCategory.SERVER_DATABASE;
  }

  protected LoadStep getStep()
  {
    return _step;
  }

  protected LoadStepType getStepType()
  {
    return _stepType;
  }

  protected LoaderParallelUpdate getLoaderParallelUpdate()
  {
    return _loaderParallelUpdate;
  }

  protected abstract String getWrapperNameForLogMessage();

  protected String getSuffixForBeginPersistingLogMessage()
  {
    return "";
  }

  protected String getSuffixForEndExecutionLogMessage()
  {
    return "";
  }

  protected Date getSystemTime()
  {
    return PLDependencies.getSystemClock().getDateTime();
  }

  protected static LoadStepType loaderCallbackTimeTypeToLoadStepType( LoaderCallbackTimeType loaderCallbackTimeType )
  {
    // A null argument throws NullPointerException on this equals call.
    if( loaderCallbackTimeType.equals( LoaderCallbackTimeType.TC_BEFOREIDGENERATION ) )
    {
      return LoadStepType.TC_LCBEFOREIDGENERATION;
    }
    if( loaderCallbackTimeType.equals( LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS ) )
    {
      return LoadStepType.TC_LCBEFOREINSERTSELECT;
    }
    if( loaderCallbackTimeType.equals( LoaderCallbackTimeType.TC_AFTERINSERTSELECTS ) )
    {
      return LoadStepType.TC_LCAFTERINSERTSELECT;
    }

    throw new IllegalStateException( "Unknown LoaderCallbackTimeType: " + loaderCallbackTimeType );
  }

  /**
   * Creates the load step for this wrapper and pushes it onto the load context; closing pops it again.
   * Used when persisting the beans that make up a step (different from executing the work for that step, See ExecuteOperation).
   */
  protected final class PersistBeanOperation
      implements AutoCloseable
  {

    private final Bundle _bundle = new EntityBundleImpl();

    /**
     * Creates a new load step, pushes it onto the load context and commits it.
     */
    public PersistBeanOperation()
    {
      // The step is committed at once, so it exists before any operations are attached to it.
      _step = getContext().createAndPushStep( _bundle, getContext().getLoadCommandID(), getStepType() );

      getContext().commitInstrumentation( _bundle );
    }

    /**
     * Creates a load operation belonging to the current step.
     */
    public LoadOperation createOperation( long rowCount, String tableName, int execOrder )
    {
      // New operations start with zero errors. They are saved only when close commits the bundle.
      LoadOperation op = new LoadOperation( _bundle );
      op.setAffectedRowCount( rowCount );
      op.setErrorCount( 0 );
      op.setTableName( tableName );
      op.setExecutionOrder( execOrder );

      _step.addToOperations( op );
      return op;
    }

    @Override
    public void close()
    {
      // Pop the step from the load context so that steps that are loaded after this one aren't associated with it.

      getContext().popStep( _step );

      // This commit also saves the operations added through createOperation.
      getContext().commitInstrumentation( _bundle );
    }
  }

  /**
   * Sets the start time of a timed loader object when created and its end time, if not yet set, when closed.
   */
  protected final class ExecuteOperation<T extends TimedLoaderObject & KeyableBean>
      implements AutoCloseable
  {

    private final Bundle _bundle = new EntityBundleImpl();

    private final T _tlo;

    public ExecuteOperation( final T tlo )
    {
      // The bean is added to this operation's own bundle, so its timing is committed apart from
      // other work. Committing the start time at once leaves a visible start time with no end time
      // while the work runs.
      _tlo = _bundle.add( tlo );
      _tlo.setStartTime( getDateTime() );

      getContext().commitInstrumentation( _bundle );
    }

    public T getTimedLoaderObject()
    {
      return _tlo;
    }

    @Override
    public void close()
    {
      // An end time already set during execution is kept. Because close runs under
      // try-with-resources, the end time is also recorded when the work throws.
      if( _tlo.getEndTime() == null )
      {
        _tlo.setEndTime( getDateTime() );
      }

      getContext().commitInstrumentation( _bundle );
    }
  }

  private Date getDateTime()
  {
    return PLDependencies.getSystemClock().getDateTime();
  }
}
