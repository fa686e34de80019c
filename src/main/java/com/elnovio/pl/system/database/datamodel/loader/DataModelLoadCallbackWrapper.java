/*
 * Builds and runs the loader callbacks for one callback time: before ID generation, before
 * insert/selects or after insert/selects. persistBeans orders the context's callbacks with the
 * comparator configured for that time, if there is one, and creates a LoadOperation and a
 * LoadCallback bean per callback, kept in _wrappers. execute, run afterwards, calls the matching
 * execute method of each callback under nested timing of step, operation and callback. It also
 * records one LoadCallbackResult bean per database operation result and registers the tables each
 * callback reports as modified. Error counts are read later from each wrapper's results.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.LoadCallback;
import entity.LoadCallbackResult;
import entity.LoadOperation;
import entity.LoadStep;

import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import typekey.LoaderCallbackTimeType;

/**
 * A top-level wrapper for the data model loader callback bean tree.
 */
public class DataModelLoadCallbackWrapper extends DataModelStepWrapperBase
{
  /**
   * Chooses which callback method execute invokes and the text used in log messages; it is also
   * passed to the base class as the step type.
   */
  private LoaderCallbackTimeType _executionTime;
  /**
   * One wrapper per callback, in execution order; filled by persistBeans and never cleared.
   */
  private List<LoadCallbackWrapper> _wrappers = new ArrayList<LoadCallbackWrapper>();

  public DataModelLoadCallbackWrapper(LoaderIntegrityCheckContainerContext context, LoaderCallbackTimeType executionTime)
  {
    super(context, executionTime);
    _executionTime = executionTime;
  }

  public void persistBeans()
  {
    DataModelStepWrapperBase.PersistBeanOperation exec = new DataModelStepWrapperBase.PersistBeanOperation();
    Throwable primaryError = null;
    try
    {
      getLogger().info("Begin persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

      int lcCtr = 1;
      int opCtr = 1;
      //// Gather all of the callbacks.
      LoaderCallback[] loaderCallbacks = getContext().getLoaderCallbacks();

      // order them according to the configured callback comparator (if not null).
      Comparator<LoaderCallback> lcComparator = PLDependencies.getLoaderCallbackComparatorSource().getLoaderCallbackComparator(_executionTime);
      // Arrays.asList gives a fixed-size list backed by the array, so sorting it also reorders the
      // array the context returned; with no comparator the context's order is kept.
      List<LoaderCallback> callbackList = Arrays.asList(loaderCallbacks);
      if(lcComparator != null)
      {
        Collections.sort(callbackList, lcComparator);
      }

      // Both counters advance together, so the third callback gets operation number 3 and
      // execution order 3; each operation gets a row count of 0 because no data set is loaded.
      for(LoaderCallback loaderCallback : callbackList)
      {

        //// Create a new load callback operation and set up any of its data that needs to be persisted
        //// Properties of the operation will be set as they are calculated from the context
        LoadOperation op = exec.createOperation(0, loaderCallback.getName(), opCtr++);// operation for the callback rather than data set

        //// Create a new bean and set up any of its data that needs to be persisted
        //// Properties of the bean will be set as they are calculated from the context
        LoadCallback lc = createLoadCallback(op, lcCtr++, loaderCallback, _executionTime);
        // Pairs the persisted bean with the live callback, whose results object execute fills.
        _wrappers.add(new LoadCallbackWrapper(lc, loaderCallback));
      }
      getLogger().info("End persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    }
    catch ( Throwable t ) {
        primaryError = t;
        throw t;
    }
    finally {
        if (exec != null) {
            if (primaryError != null) {
                try {
                    exec.close();
                } catch (Throwable closeError) {
                    primaryError.addSuppressed(closeError);
                }
            } else {
                exec.close();
            }
        }
    }
  }

  private LoadCallback createLoadCallback(LoadOperation op, int lcCtr, LoaderCallback callback, LoaderCallbackTimeType executionTime)
  {
    // Created in the step's bundle so it is persisted together with the step.
    LoadCallback bean = new LoadCallback(getStep().getBundle()); // to log operation info
    bean.setName(callback.getName());
    bean.setDescription(callback.getDescription());
    bean.setLoadOperation(op);
    bean.setLoadCommand(getStep().getLoadCommand());
    bean.setExecutionOrder(lcCtr);
    bean.setExecutionTime(executionTime);
    return bean;
  }

  public DBLoadResult execute() {
    // Three nested timed operations follow: the step around all callbacks, then each callback's
    // operation, then its LoadCallback bean. They close in reverse order, and each keeps the first
    // error and attaches any close failure to it as suppressed.
    DataModelStepWrapperBase.ExecuteOperation<LoadStep> stepExec = new DataModelStepWrapperBase.ExecuteOperation<>(getStep());
    Throwable primaryError = null;
    try {
      getLogger().info("Begin execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

      //// Now write any data that needs to be persisted in the bean tree
      for(LoadCallbackWrapper wrapper : _wrappers)
      {
        DataModelStepWrapperBase.ExecuteOperation<LoadOperation> loadOperationExec = new DataModelStepWrapperBase.ExecuteOperation<>(wrapper.getLoadOperation());
        Throwable operationError = null;
        try {
          DataModelStepWrapperBase.ExecuteOperation<LoadCallback> loadCallbackExec = new DataModelStepWrapperBase.ExecuteOperation<>( wrapper.getLoadCallback() );
          Throwable callbackError = null;
          try {
            LoaderCallback loaderCallback = wrapper.getLoaderCallback();
            LoaderCallbackResults results = wrapper.getResults();
            PLLoggerCategory.SERVER_DATABASE.info("Begin execution of " + getExecutionTimeDescription() + " LoaderCallback " + loaderCallback.getName() + " (" + loaderCallback.getDescription() + ")");

            // Tells the callback which load step it runs in, derived from the callback time.
            loaderCallback.setLoadStep(loaderCallbackTimeTypeToLoadStepType(_executionTime));

            // Only these three times dispatch a call; for any other time no callback method runs,
            // but the results are still read and recorded.
            if (_executionTime.equals(LoaderCallbackTimeType.TC_BEFOREIDGENERATION)) {
              loaderCallback.executeBeforeIDGeneration(getContext(), results);
            } else if (_executionTime.equals(LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS)) {
              loaderCallback.executeBeforeInsertSelects(getContext(), results);
            } else if (_executionTime.equals(LoaderCallbackTimeType.TC_AFTERINSERTSELECTS)) {
              loaderCallback.executeAfterInsertSelects(getContext(), results);
            }

            List<DBOperationResult> dbOperationResults = results.getDBOperationResults();
            // The argument is null when the list is present and a message naming the results class
            // otherwise, so a message is passed only when the list is null.
            Assert.check(dbOperationResults != null ? null : results.getClass().getName() + " returned null dbOperationResults");

            // The index is zero-based here; createLoadCallbackResult stores it one-based.
            for (int resultCtr = 0; resultCtr < dbOperationResults.size(); resultCtr++) {
              DBOperationResult result = dbOperationResults.get(resultCtr);

              //// Create a new bean and set up any of its data that needs to be persisted
              //// Properties of the bean will be set as they are calculated from the context
              createLoadCallbackResult(result, resultCtr, loadCallbackExec.getTimedLoaderObject());
            }

            // Each table the callback reports is added to the context's modified source tables
            // after that callback's results are recorded.
            List<DBTable> affectedTables = loaderCallback.getAffectedDBTables();
            for ( DBTable affectedTable : affectedTables ) {
              getContext().addModifiedSourceTable( affectedTable );
            }

            getLogger().info("End execution of " + getExecutionTimeDescription() + " LoaderCallback " + loaderCallback.getName() + ", number of errors = " + results.getErrors().size());

          }
          catch ( Throwable t ) {
            callbackError = t;
            throw t;
          }
          finally {
            if (loadCallbackExec != null) {
              if (callbackError != null) {
                try {
                  loadCallbackExec.close();
                } catch (Throwable closeError) {
                  callbackError.addSuppressed(closeError);
                }
              } else {
                loadCallbackExec.close();
              }
            }
          }
        }
        catch ( Throwable t ) {
            operationError = t;
            throw t;
        }
        finally {
            if (loadOperationExec != null) {
                if (operationError != null) {
                    try {
                        loadOperationExec.close();
                    } catch (Throwable closeError) {
                        operationError.addSuppressed(closeError);
                    }
                } else {
                    loadOperationExec.close();
                }
            }
        }
      }

      // Logged before the step operation closes; the suffix recounts errors across all wrappers.
      getLogger().info("End execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime() + getSuffixForEndExecutionLogMessage());

    }
    catch ( Throwable t ) {
        primaryError = t;
        throw t;
    }
    finally {
        if (stepExec != null) {
            if (primaryError != null) {
                try {
                    stepExec.close();
                } catch (Throwable closeError) {
                    primaryError.addSuppressed(closeError);
                }
            } else {
                stepExec.close();
            }
        }
    }
    // No DBLoadResult is built here; the error total is available through getNumErrors and the
    // per-callback results through getResults.
    return null;
  }

  private void createLoadCallbackResult(DBOperationResult result, int resultCtr, LoadCallback lc) {
    LoadCallbackResult lcr = new LoadCallbackResult( lc.getBundle() );// to log operation info
    lcr.setName( result.getTableNameAndOperation() );
    // Stored one-based: the first result in the list, index 0, gets execution order 1.
    lcr.setExecutionOrder( resultCtr+1 );
    lcr.setLoadCallback( lc );
    lcr.setStartTime( result.getStartTime() );
    lcr.setEndTime( result.getEndTime() );
    String sql = result.getSql();
    lcr.setSQLText( sql );
    lcr.setAffectedRowCount( result.getRowCount() );
  }

  public LoaderCallbackResults[] getResults()
  {
    // The array length always equals the number of callbacks; when the context does not persist
    // beans, every element stays null.
    LoaderCallbackResults[] results = new LoaderCallbackResults[_wrappers.size()];
    if(getContext().persistBeans())
    {
      for(int ctr = 0; ctr < results.length; ctr++)
      {
        results[ctr] = _wrappers.get(ctr).getResults();
      }
    }
    return results;
  }

  public int getNumErrors()
  {
    int numErrors = 0;
    for(LoadCallbackWrapper wrapper : _wrappers)
    {
      // Sums the error lists of every callback's results; for example, 2, 0 and 1 errors give 3.
      numErrors += wrapper.getResults().getErrors().size();
    }
    return numErrors;
  }

  protected String getWrapperNameForLogMessage() {
    // Combines the time description with a label, for example "before ID generation
    // LoaderCallbacks".
    return getExecutionTimeDescription() + " LoaderCallbacks";
  }

  private String getExecutionTimeDescription()
  {
    // Stays null when the time is null or not one of the three known values, and that null then
    // appears in the log text.
    String desc = null;
    if(_executionTime != null && _executionTime.equals(LoaderCallbackTimeType.TC_BEFOREIDGENERATION))
    {
      desc = "before ID generation";
    }
    else if(_executionTime != null && _executionTime.equals(LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS))
    {
      desc = "before insert/selects";
    }
    else if(_executionTime != null && _executionTime.equals(LoaderCallbackTimeType.TC_AFTERINSERTSELECTS))
    {
      desc = "after insert/selects";
    }

    return desc;
  }

  protected String getSuffixForEndExecutionLogMessage()
  {
    return ", number of errors = " + getNumErrors();
  }

  public LoaderCallbackTimeType getExecutionTime()
  {
    return _executionTime;
  }
}
