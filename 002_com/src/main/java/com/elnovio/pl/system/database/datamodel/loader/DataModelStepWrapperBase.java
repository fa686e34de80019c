/*
 * Shared base for loader steps that record their progress as step, operation and insert-select
 * history records through the LoaderIntegrityCheckContainerContext. A subclass fixes its step type
 * at construction. It implements persistBeans to create and commit its history records, and
 * execute to do the work and stamp times. The helpers cover the usual sequence: PushStep creates
 * and pushes the step, FinishStep pops and commits it, StartStep and CommitStepEndTime reload the
 * step into a fresh bundle to set its times, and StartInsertSelect records a query before it runs.
 * _step is state shared by these helpers and is replaced by each bundle's copy.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.LoadCommand;
import entity.LoadInsertSelect;
import entity.LoadOperation;
import entity.LoadStep;
import typekey.LoadStepType;
import typekey.LoaderCallbackTimeType;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

/**
 * The base class for Loader steps
 */
public abstract class DataModelStepWrapperBase {
  /**
   * The current step record; each addStepToBundle call replaces it with the copy in the new
   * bundle, so later updates act on the latest copy.
   */
  protected LoadStep _step;
  private LoaderIntegrityCheckContainerContext _context;
  /**
   * Null when built from a callback time that has no matching step type.
   */
  protected LoadStepType _stepType;
  /**
   * Built once per wrapper; its degree of parallelism is read from the loader configuration for
   * this step type.
   */
  protected LoaderParallelUpdate _loaderParallelUpdate;
  /**
   * Snapshot of the context's staging tables, taken at construction.
   */
  protected List<DBStagingTable> _dbStagingTables;

  protected DataModelStepWrapperBase(LoaderIntegrityCheckContainerContext context,
                                     LoaderCallbackTimeType loaderCallbackTimeType) {
    // A callback time with no matching entry gives a null step type, which is then passed on to
    // init.
    init(context, loaderCallbackTimeTypeToLoadStepType(loaderCallbackTimeType));
  }

  protected DataModelStepWrapperBase(LoaderIntegrityCheckContainerContext context,
                                     LoadStepType stepType) {
    init(context, stepType);
  }

  private void init(LoaderIntegrityCheckContainerContext context, LoadStepType stepType) {
    _context = context;
    _stepType = stepType;
    // With the two-argument constructor the parallelism lookup uses the callback name "Top Level"
    // and the table name of the LoadError type.
    _loaderParallelUpdate = new LoaderParallelUpdate("Top Level", stepType);
    _dbStagingTables = context.getDBStagingTables();
  }

  protected LoaderIntegrityCheckContainerContext getContext() {
    return _context;
  }

  protected DataModelLoaderSupport getDataModelLoaderSupport() {
    return getDataModel().getDataModelLoaderSupport();
  }

  protected DataModel getDataModel() {
    return getDatabase().getDataModel();
  }

  protected DBSupport getDBSupport() {
    return getDatabase().getDBSupport();
  }

  protected DBDdlSupport getDBDdlSupport() {
    return getDatabase().getDBDdlSupport();
  }

  /**
   * The database is fetched from DatabaseDependencies on every call, as are the configuration and
   * the supports derived from it above.
   */
  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  protected DatabaseConfiguration getDatabaseConfiguration() {
    return DatabaseDependencies.getDatabaseConfiguration();
  }

  protected Logger getLogger() {
    return PLLoggerCategory.SERVER_DATABASE;
  }

  protected LoaderParallelUpdate getLoaderParallelUpdate() {
    return _loaderParallelUpdate;
  }

  protected Date getSystemTime() {
    return PLDependencies.getSystemClock().getDateTime();
  }

  // Maps a loader callback time to the matching load step type; null if there is none.
  protected LoadStepType loaderCallbackTimeTypeToLoadStepType(LoaderCallbackTimeType loaderCallbackTimeType) {
    LoadStepType stepType = null;

    // equals is called on the argument, so a null callback time throws NullPointerException.
    if(loaderCallbackTimeType.equals(LoaderCallbackTimeType.TC_BEFOREIDGENERATION.get())) {
      stepType = LoadStepType.TC_LCBEFOREIDGENERATION.get();
    } else if(loaderCallbackTimeType.equals(LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS.get())) {
      stepType = LoadStepType.TC_LCBEFOREINSERTSELECT.get();
    } else if(loaderCallbackTimeType.equals(LoaderCallbackTimeType.TC_AFTERINSERTSELECTS.get())) {
      stepType = LoadStepType.TC_LCAFTERINSERTSELECT.get();
    }

    return stepType;
  }

  /**
   * Persist all of the beans needed for this wrapper. When invoked, this method is also responsible
   * for 1) placing itself in an in-progress step and 2) committing all of the load information to the database.
   */
  public abstract void persistBeans();

  /**
   * Execute this wrapper. When invoked, this method is responsible for 1) UPDATEing its load information
   * (creating in-progress and completed steps, if necessary) and 2) returning optional results to be used by
   * the generic flow control loop.
   */
  public abstract DBLoadResult execute();

  /**
   * The name of this operation for log messages.
   */
  protected abstract String getWrapperNameForLogMessage();

  /**
   * The default suffix is empty; subclasses may override it to add text to log lines.
   */
  protected String getSuffixForBeginPersistingLogMessage() {
    return "";
  }

  protected String getSuffixForEndExecutionLogMessage() {
    return "";
  }

  //////////////////////////////////////////////////////////////////////////////
  // Helper methods
  //////////////////////////////////////////////////////////////////////////////

  protected LoadCommand StartStep() {
    // Without a commit the caller must commit the returned bundle itself, or the start time is not
    // saved.
    return StartStep(Boolean.FALSE);
  }

  protected LoadCommand StartStep(Boolean commit) {
    LoadCommand loadHistory = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadHistory, _step);
    getContext().setStartTime(_step);
    // commit is a Boolean that gets unboxed here, so passing null throws NullPointerException.
    if (commit) {
      getContext().commitBundleInSeparateTx(loadHistory);
    }
    return loadHistory;
  }

  protected LoadCommand PushStep() {
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    // Uses the step type fixed at construction, so a wrapper with no mapped type pushes a step
    // with a null type.
    _step = getContext().createAndPushStep(loadCommand, _stepType);
    return loadCommand;
  }

  /**
   * Re-adds the step to a new bundle and commits its end time in a separate transaction,
   * independent of any open bundle.
   */
  protected void CommitStepEndTime() {
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);
  }

  /**
   * Expects the bundle returned by PushStep; the step is popped before the commit, matching the
   * order subclasses use in persistBeans.
   */
  protected void FinishStep(LoadCommand loadCommand) {
    getContext().popStep(_step);
    getContext().commitBundleInSeparateTx(loadCommand);
  }

  /**
   * Re-adds the operation and its insert-select record to a fresh bundle, stores the staging
   * table's insert-select SQL as the query, and stamps both start times. All of this is committed
   * before the record is returned, so the history exists before the statement runs.
   */
  protected LoadInsertSelect StartInsertSelect(DBStagingTableInsertSelectWrapper wrapper, InsertSelectWrapper isWrapper) {
    final LoadCommand loadHistory =
        getContext().getLoadCommandInNewBundle();
    final LoadOperation op =
        getContext().addLoadOperationToBundle(loadHistory,
                                              wrapper.getLoadOperation());
    LoadInsertSelect lis =
        getContext().addLoadInsertSelectToBundle(loadHistory,
                                                 isWrapper.getLoadInsertSelect());

    final String insertSelect =
        wrapper.getStagingTable().getLoaderSupport().getInsertSelect(getContext());
    getContext().setQuery(lis, insertSelect);
    getContext().setStartTime(op);
    getContext().setStartTime(lis);
    getContext().commitBundleInSeparateTx(loadHistory);
    return lis;
  }

  /**
   * The message is the action, " for ", the name, " at ", the current time and then the suffix; a
   * null suffix becomes empty so the text "null" is not appended.
   */
  private void log_action(String wrapperName, String msgTime, String action, String suffix) {
    if (suffix == null) {
      suffix = "";
    }
    getLogger().info(action + " for " + wrapperName + " at " + getSystemTime() + suffix);
  }

  protected void log_begin(String what) {
    log_begin(what, null);
  }

  protected void log_begin(String what, String suffix) {
    // e.g. log_begin("Begin execution") in the row-numbering wrapper logs "Begin execution for row
    // numbering at <time>".
    log_action(getWrapperNameForLogMessage(), "begin", what, suffix);
  }

  /**
   * Names the staging table instead of the wrapper in the message.
   */
  protected void log_begin(DBStagingTableItemWrapper tableWrapper, String what, String suffix) {
    log_action(tableWrapper.getStagingTable().getName(), "end", what, suffix);
  }

  protected void log_end(String what) {
    log_end(what, null);
  }

  protected void log_end(String what, String suffix) {
    log_action(getWrapperNameForLogMessage(), "end", what, suffix);
  }

  protected void log_end(DBStagingTableItemWrapper tableWrapper, String what, String suffix) {
    log_action(tableWrapper.getStagingTable().getName(), "end", what, suffix);
  }

  /**
   * Runs a callback wrapper's whole lifecycle, calling persistBeans before execute, ignores
   * execute's return value and returns the callback's results.
   */
  protected LoaderCallbackResults[] RunWrapper(DataModelLoadCallbackWrapper wrapper) {
    wrapper.persistBeans();
    wrapper.execute();
    return wrapper.getResults();
  }

}
