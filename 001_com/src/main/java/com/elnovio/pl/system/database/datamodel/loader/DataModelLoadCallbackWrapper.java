/*
 * Runs the loader callbacks for one point in a load (before ID generation, before insert/selects
 * or after insert/selects) and records each run as staging beans. persistBeans must run first: it
 * creates one step for that point, plus an operation and a LoadCallback bean for each configured
 * LoaderCallback, and keeps each pair in a LoadCallbackWrapper. execute then walks those wrappers
 * in order. For each it commits start times, calls the matching callback method, stores the DB
 * operation results and end times, and adds the affected tables to the context. Afterwards,
 * getResults and getNumErrors read the per-callback results.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.typelist.tl.LoadStepType;
import com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.List;

public class DataModelLoadCallbackWrapper extends DataModelStepWrapperBase {

  private LoadStep _step;

  private LoaderCallbackTimeType _executionTime;

  /**
   * Derived from the execution time in the constructor; it stays null if the time matches none of
   * the three known values.
   */
  private LoadStepType _stepType;

  /**
   * Holds one LoadCallbackWrapper per configured callback, in the context's order; filled by
   * persistBeans and indexed by execute, getResults and getNumErrors.
   */
  private List _wrappers = new ArrayList();

  public DataModelLoadCallbackWrapper(LoaderIntegrityCheckContainerContext context, LoaderCallbackTimeType executionTime) {
    super(context);
    this._executionTime = executionTime;
    // Maps each callback time to its step type, e.g. TC_BEFOREINSERTSELECTS gives
    // TC_LCBEFOREINSERTSELECT.
    if (_executionTime.equals(LoaderCallbackTimeType.TC_BEFOREIDGENERATION.get())) {
      _stepType = LoadStepType.TC_LCBEFOREIDGENERATION.get();
    } else if (_executionTime.equals(LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS.get())) {
      _stepType = LoadStepType.TC_LCBEFOREINSERTSELECT.get();
    } else if (_executionTime.equals(LoaderCallbackTimeType.TC_AFTERINSERTSELECTS.get())) {
      _stepType = LoadStepType.TC_LCAFTERINSERTSELECT.get();
    }
  }

  public void persistBeans() {

    // Create a wrapper for each loader callback
    getLogger().info("Begin persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    // Both counters start at 1 and advance together, so the nth callback gets operation number n
    // and callback number n.
    int lcCtr = 1;
    int opCtr = 1;

    // The step is pushed before the operations are created and popped only after all of them
    // exist, so every operation and callback bean is created against this step.
    _step = getContext().createAndPushStep(loadCommand, _stepType);
    LoaderCallback[] loaderCallbacks = getContext().getLoaderCallbacks();
    for (int ctr = 0; ctr < loaderCallbacks.length; ctr++) {
      LoaderCallback loaderCallback = loaderCallbacks[ctr];
      LoadOperation op = getContext().createOperation(_step, 0, loaderCallback.getName(), opCtr++);
      LoadCallback lc = getContext().createLoadCallback(_step, op, lcCtr++, loaderCallback, _executionTime);
      _wrappers.add(new LoadCallbackWrapper(lc, loaderCallback));
    }
    getContext().popStep(_step);
    // Committed in its own transaction, so the step and its beans are stored before execute looks
    // them up again.
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  public DBLoadResult execute() {
    getLogger().info("Begin execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // Add the Step
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    // Beans committed earlier belong to an old bundle, so _step is replaced by the instance
    // returned for this new bundle before its start time is set.
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);

    // Execute each callback
    for (int lcCtr = 0; lcCtr < _wrappers.size(); lcCtr++) {
      LoadCallbackWrapper wrapper = (LoadCallbackWrapper) _wrappers.get(lcCtr);
      LoadCallback lc = wrapper.getLoadCallback();
      LoaderCallback loaderCallback = wrapper.getLoaderCallback();

      LoaderCallbackResults results = wrapper.getResults();

      // Add load operation and callback beans to the bundle and set start times
      PLLoggerCategory.SERVER_DATABASE.info("Begin execution of " + getExecutionTimeDescription() + " LoaderCallback " + loaderCallback.getName()
              + " (" + loaderCallback.getDescription() + ")");
      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());
      getContext().setStartTime(op);
      getContext().setStartTime(lc);
      // Start times are committed before the callback runs, so they are already stored when the
      // callback starts.
      getContext().commitBundleInSeparateTx(loadCommand);

      // Execute
      if (_executionTime.equals(LoaderCallbackTimeType.TC_BEFOREIDGENERATION.get()))
        loaderCallback.executeBeforeIDGeneration(getContext(), results);
      else if (_executionTime.equals(LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS.get()))
        loaderCallback.executeBeforeInsertSelects(getContext(), results);
      else if (_executionTime.equals(LoaderCallbackTimeType.TC_AFTERINSERTSELECTS.get()))
        loaderCallback.executeAfterInsertSelects(getContext(), results);

      // Update the LoaderCallback and LoaderCallbackResult beans
      loadCommand = getContext().getLoadCommandInNewBundle();
      // A fresh bundle is used after the callback runs, and the LoadCallback bean is re-added to
      // it to attach its results.
      lc = getContext().addLoadCallbackToBundle(loadCommand, wrapper.getLoadCallback());
      List dbOperationResults = results.getDBOperationResults();
      // Assert.check receives null when the list exists and otherwise a message naming the results
      // class, so a null list is reported here instead of failing at size().
      Assert.check(dbOperationResults != null ? null : results.getClass().getName() + " returned null dbOperationResults");
      for (int resultCtr = 0; resultCtr < dbOperationResults.size(); resultCtr++) {
        // Creates one LoadCallbackResult bean for each entry, passing the whole list and the
        // entry's index.
        getContext().createLoadCallbackResult(loadCommand, dbOperationResults, resultCtr, lc);
      }
      getContext().commitBundleInSeparateTx(loadCommand);

      // Set the end times on the LoaderCallback and LoadOperation
      loadCommand = getContext().getLoadCommandInNewBundle();
      // End times go into a third bundle, committed separately after the results bundle.
      getContext().setEndTime(getContext().addLoadCallbackToBundle(loadCommand, lc));
      getContext().setEndTime(getContext().addLoadOperationToBundle(loadCommand, op));
      getContext().commitBundleInSeparateTx(loadCommand);

      // Add any affected tables to the list of modified tables
      List affectedTables = loaderCallback.getAffectedDBTables();
      // The phase wrapper later reads these modified source tables to record database statistics
      // commands.
      for (int tableCtr = 0; tableCtr < affectedTables.size(); tableCtr++) {
        getContext().addModifiedSourceTable((DBTable) affectedTables.get(tableCtr));
      }
      getLogger().info("End execution of " + getExecutionTimeDescription() + " LoaderCallback " + loaderCallback.getName() + ", number of errors = "
              + results.getErrors().size());
    }

    // Update the Step
    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime() + getSuffixForEndExecutionLogMessage());

    // Always null; callers read the outcome through getResults and getNumErrors instead.
    return null;
  }

  public LoadStep getStep() {
    return _step;
  }

  /**
   * Return the LoaderCallbackResults that were generated from executing this step.
   * 
   * @return the LoaderCallbackResults
   */
  public LoaderCallbackResults[] getResults() {
    // If we are persisting the beans, then return the results from the load callback wrappers.
    LoaderCallbackResults[] results = new LoaderCallbackResults[_wrappers.size()];
    // When the context is not persisting beans, the array keeps its size but every entry stays
    // null.
    if (getContext().persistBeans()) {
      for (int ctr = 0; ctr < results.length; ctr++) {
        results[ctr] = ((LoadCallbackWrapper) _wrappers.get(ctr)).getResults();
      }
    }
    return results;
  }

  /**
   * Get the combined number of errors reported by all load callbacks in this wrapper.
   * 
   * @return the number of errors reported by load callbacks.
   */
  public int getNumErrors() {
    int numErrors = 0;
    for (int ctr = 0; ctr < _wrappers.size(); ctr++) {
      LoadCallbackWrapper wrapper = (LoadCallbackWrapper) _wrappers.get(ctr);
      // Sums the errors across all callbacks; for example, callbacks reporting 2 and 3 errors give
      // 5.
      numErrors += wrapper.getResults().getErrors().size();
    }
    return numErrors;
  }

  protected String getWrapperNameForLogMessage() {
    return getExecutionTimeDescription() + " LoaderCallbacks";
  }

  private String getExecutionTimeDescription() {
    // Stays null when the execution time is null or matches none of the three values, so log
    // messages then read "null LoaderCallbacks".
    String desc = null;
    if (_executionTime != null && _executionTime.equals(LoaderCallbackTimeType.TC_BEFOREIDGENERATION.get()))
      desc = "before ID generation";
    else if (_executionTime != null && _executionTime.equals(LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS.get()))
      desc = "before insert/selects";
    else if (_executionTime != null && _executionTime.equals(LoaderCallbackTimeType.TC_AFTERINSERTSELECTS.get()))
      desc = "after insert/selects";

    return desc;
  }

  protected String getSuffixForEndExecutionLogMessage() {
    // Appended to the closing log line of execute, so that line reports the total error count.
    return ", number of errors = " + getNumErrors();
  }

  public LoaderCallbackTimeType getExecutionTime() {
    return _executionTime;
  }

}
