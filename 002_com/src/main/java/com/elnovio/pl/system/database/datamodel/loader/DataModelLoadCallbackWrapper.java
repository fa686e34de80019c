/*
 * Creates and then runs the load-step beans for one group of LoaderCallbacks, selected by a
 * LoaderCallbackTimeType. persistBeans must run before execute: it creates the step, one
 * LoadOperation per callback and one LoadCallback bean, and keeps them in wrappers that execute
 * walks in the same order. execute records start times, invokes each callback's entry point for
 * the time type, stores its results, records end times and registers the tables the callback
 * changed. Callers read outcomes through getResults and getNumErrors rather than the execute
 * return value.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.LoadCallback;
import entity.LoadCommand;
import entity.LoadOperation;
import entity.LoadStep;
import typekey.LoadStepType;
import typekey.LoaderCallbackTimeType;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Persists and executes a set of LoaderCallbacks for one LoaderCallbackTimeType: TC_BEFOREIDGENERATION,
 * TC_BEFOREINSERTSELECTS or TC_AFTERINSERTSELECTS.
 */
public class DataModelLoadCallbackWrapper extends DataModelStepWrapperBase
{
  //
  // INSTANCE PROPERTIES
  //

  private LoaderCallbackTimeType _executionTime;
  private LoadStepType _stepType;
  private List<LoadCallbackWrapper> _wrappers;

  //
  // CONSTRUCTORS
  //

  public DataModelLoadCallbackWrapper(LoaderIntegrityCheckContainerContext context,
                                      LoaderCallbackTimeType executionTime)
  {
    super(context, executionTime);

    _wrappers = new ArrayList<LoadCallbackWrapper>();
    _executionTime = executionTime;
    // Maps the callback time to the step type used when persistBeans creates this group's parent
    // step bean.
    _stepType = loaderCallbackTimeTypeToLoadStepType(executionTime);
  }


  //
  // TRANSACTION STATE METHODS (non-Javadoc)
  //

  /**
   * @see DataModelStepWrapperBase#persistBeans()
   */
  @Override
  public void persistBeans()
  {
    getLogger().info("Begin persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();

    // Both counters start at 1, so the first callback gets operation number 1 and callback number
    // 1, the second 2 and 2, and so on.
    int lcCtr = 1;
    int opCtr = 1;

    _step = getContext().createAndPushStep(loadCommand, _stepType);

    LoaderCallback loaderCallbacks[] = getContext().getLoaderCallbacks();
    // The comparator may be null; in that case the callbacks keep the order in which the context
    // returned them.
    Comparator<LoaderCallback> lcComparator = PLDependencies.getLoaderCallbackComparatorSource().getLoaderCallbackComparator(_executionTime);

    List<LoaderCallback> callbackList = Arrays.asList(loaderCallbacks);
    if (lcComparator != null)
      Collections.sort(callbackList, lcComparator);

    for (int ctr = 0; ctr < callbackList.size(); ctr++)
    {
      LoaderCallback loaderCallback = callbackList.get(ctr);
      // A row count of zero is passed because a callback operation has no staging table rows to
      // report.
      LoadOperation op = getContext().createOperation(
          _step,
          0L,
          loaderCallback.getName(),
          opCtr++
      );
      LoadCallback lc = getContext().createLoadCallback(_step, op, lcCtr++, loaderCallback, _executionTime);
      _wrappers.add(new LoadCallbackWrapper(lc, loaderCallback));
    }

    // The step is popped before the commit so the pushed-step scope covers exactly the beans
    // created in this loop.
    getContext().popStep(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  /**
   * @see DataModelStepWrapperBase#execute()
   */
  @Override
  public DBLoadResult execute()
  {
    getLogger().info("Begin execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);

    for (LoadCallbackWrapper wrapper : _wrappers)
    {
      LoadCallback lc = wrapper.getLoadCallback();
      LoaderCallback loaderCallback = wrapper.getLoaderCallback();
      LoaderCallbackResults results = wrapper.getResults();
      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());

      PLLoggerCategory.SERVER_DATABASE.info("Begin execution of " + getExecutionTimeDescription() + " LoaderCallback " + loaderCallback.getName() +
                                    " (" + loaderCallback.getDescription() + ")");
      getContext().setStartTime(op);
      getContext().setStartTime(lc);
      // Start times are committed before the callback runs, so they persist even if the callback
      // does not return normally.
      getContext().commitBundleInSeparateTx(loadCommand);

      /** Set loader step so that LoaderCallback can refer to it in its execution */
      loaderCallback.setLoadStep(loaderCallbackTimeTypeToLoadStepType(_executionTime));

      // Only the entry point matching this group's time type runs. If none matches, no callback
      // code runs, but the result and end-time bundles are still written.
      if (_executionTime.equals(LoaderCallbackTimeType.TC_BEFOREIDGENERATION.get()))
        loaderCallback.executeBeforeIDGeneration(getContext(), results);
      else if (_executionTime.equals(LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS.get()))
        loaderCallback.executeBeforeInsertSelects(getContext(), results);
      else if (_executionTime.equals(LoaderCallbackTimeType.TC_AFTERINSERTSELECTS.get()))
        loaderCallback.executeAfterInsertSelects(getContext(), results);

      /** Log all of the callback results to the database. */
      loadCommand = getContext().getLoadCommandInNewBundle();
      lc = getContext().addLoadCallbackToBundle(loadCommand, wrapper.getLoadCallback());
      // Each entry in this list becomes one LoadCallbackResult bean, indexed by its position in
      // the list.
      List dbOperationResults = results.getDBOperationResults();
      Assert.check(dbOperationResults != null ? null
          : results.getClass().getName() + " returned null dbOperationResults");

      for (int resultCtr = 0; resultCtr < dbOperationResults.size(); resultCtr++)
      {
        getContext().createLoadCallbackResult(loadCommand, dbOperationResults, resultCtr, lc);
      }
      getContext().commitBundleInSeparateTx(loadCommand);

      // End times go in a fresh bundle committed after the results, so a callback's end time is
      // written only after its results are stored.
      loadCommand = getContext().getLoadCommandInNewBundle();
      getContext().setEndTime(getContext().addLoadCallbackToBundle(loadCommand, lc));
      getContext().setEndTime(getContext().addLoadOperationToBundle(loadCommand, op));
      getContext().commitBundleInSeparateTx(loadCommand);

      // We modified these tables merge them with regular load tables for updating DB statistics
      List<DBTable> affectedTables = loaderCallback.getAffectedDBTables();
      // The tables are added to the context's modified source tables, which the load phase later
      // reads to build statistics update commands.
      for (DBTable affectedTable : affectedTables)
      {
        getContext().addModifiedSourceTable(affectedTable);
      }

      getLogger().info("End execution of " + getExecutionTimeDescription() + " LoaderCallback " + loaderCallback.getName() +
          ", number of errors = " + results.getErrors().size());
    }

    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime()
                     + getSuffixForEndExecutionLogMessage());

    // Null is returned; the load phase counts errors through getResults instead.
    return null;
  }

  public LoadStep getStep()
  {
    return _step;
  }

  /**
   * The array always has one slot per callback, but slots stay null unless the context reports
   * that beans are persisted.
   */
  public LoaderCallbackResults[] getResults()
  {
    LoaderCallbackResults[] results = new LoaderCallbackResults[_wrappers.size()];
    // Results are only filled in when beans are persisted
    if (getContext().persistBeans())
    {
      for (int ctr = 0; ctr < results.length; ctr++)
      {
        results[ctr] = _wrappers.get(ctr).getResults();
      }
    }
    return results;
  }

  /**
   * Sums error messages across every callback in this group, used for the end-of-execution log
   * suffix.
   */
  public int getNumErrors()
  {
    int numErrors = 0;
    for (int ctr = 0; ctr < _wrappers.size(); ctr++)
    {
      LoadCallbackWrapper wrapper = _wrappers.get(ctr);
      numErrors += wrapper.getResults().getErrors().size();
    }
    return numErrors;
  }


  //
  // PRIVATE INSTANCE METHODS
  //


  // LOG-MESSAGING

  @Override
  protected String getWrapperNameForLogMessage()
  {
    return getExecutionTimeDescription() + " LoaderCallbacks";
  }

  /**
   * Returns null when the time type is null or not one of the three known values, so log messages
   * then show "null".
   */
  private String getExecutionTimeDescription()
  {
    String desc = null;

    if (_executionTime != null && _executionTime.equals(LoaderCallbackTimeType.TC_BEFOREIDGENERATION.get()))
      desc = "before ID generation";
    else if (_executionTime != null && _executionTime.equals(LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS.get()))
      desc = "before insert/selects";
    else if (_executionTime != null && _executionTime.equals(LoaderCallbackTimeType.TC_AFTERINSERTSELECTS.get()))
      desc = "after insert/selects";

    return desc;
  }

  @Override
  protected String getSuffixForEndExecutionLogMessage()
  {
    return ", number of errors = " + getNumErrors();
  }

  /**
   * Lets the load phase record which callback stage produced the errors it reports.
   */
  public LoaderCallbackTimeType getExecutionTime()
  {
    return _executionTime;
  }
}
