/*
 * Holds the state for one database load: a map from each DBTable to its LoaderContextElement, the
 * set of modified tables, the loader callbacks, and settings such as the integrity-check thread
 * count. Integrity-check code looks up a table's element through getLoaderIntegrityCheckContainer,
 * and buildLoaderIntegrityChecks must run only after addElement has filled the map. Load steps
 * nest through a stack of StepFrame objects: createAndPushStep assigns each step an execution
 * order and a parent, and popStep must receive the step pushed last. Instrumentation bundles,
 * including the encryption records built by beginEncryptStep, persistEncryptChunk and
 * endEncryptStep, are committed on one background thread. close records the command's end time and
 * shuts down both executors.
 */
package com.elnovio.pl.system.database.datamodel;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.LoadCommand;
import entity.LoadEncryptChunk;
import entity.LoadEncryptTable;
import entity.LoadStep;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import typekey.LoadCommandType;
import typekey.LoadStepType;

/**
 * A Loader context that contains elements for each table we are loading.  The elements
 * contain information like row counts and other DB metrics, as well as references
 * to loader integrity checks for the table.
 */
public class LoaderContext implements LoaderIntegrityCheckContainerContext {
  /**
   * One element per table; a second addElement for the same table replaces the first.
   */
  private final HashMap<DBTable, LoaderContextElement> _elementsByDBTables;
  private final Key _loadCommandID;
  private final LoadCommandType _loadCommandType;
  /**
   * Null until setBeginLoadTimestamp is called; nothing else in this class assigns it.
   */
  private Date _beginLoadTimestamp;
  private LoaderCallback[] _loaderCallbacks;
  private boolean _updateDBStatisticsWithEstimates;
  private final Set<DBTable> _modifiedDBTables;
  private boolean _okayToReferenceExistingNonAdminRows;
  /**
   * The front of the list is the top of the step stack, because push, peek and pop all use the
   * first position.
   */
  private LinkedList<StepFrame> _stepFrames;
  /**
   * Execution-order counter for steps pushed while the stack is empty; it starts at 1 and grows
   * with each top-level step.
   */
  private int _topLevelStepExecOrder;
  /**
   * Null means "not set"; the first read falls back to the loader configuration and caches that
   * value here.
   */
  private Integer _numThreadsIntegrityChecking;
  /**
   * A single thread, so instrumentation commits run one at a time in the order they were
   * submitted.
   */
  private final ExecutorService _instrumentationExecutorService;
  /**
   * Created lazily on the first multithreaded call; it stays null if no work is ever run in
   * parallel.
   */
  private ExecutorService _mainExecutorService;
  /**
   * Replaced by each beginEncryptStep; endEncryptStep and persistEncryptChunk always work on the
   * most recent bundle.
   */
  private Bundle _encryptionInstrumentationBundle;

  public LoaderContext(LoadCommand loadCommand) {
    _elementsByDBTables = new HashMap<DBTable, LoaderContextElement>();
    _loaderCallbacks = new LoaderCallback[0];
    _modifiedDBTables = new HashSet<DBTable>();
    _okayToReferenceExistingNonAdminRows = true;
    _stepFrames = new LinkedList<StepFrame>();
    _topLevelStepExecOrder = 1;
    _instrumentationExecutorService = Executors.newSingleThreadExecutor();

    // A LoadCommand must already be persisted so that its ID can be stored; null is allowed for
    // loads without a command, and then both the ID and the type stay null.
    Preconditions.checkState(loadCommand == null || !loadCommand.isNew());
    if (loadCommand == null) {
      _loadCommandID = null;
      _loadCommandType = null;
    } else {
      _loadCommandID = loadCommand.getID();
      _loadCommandType = loadCommand.getCommandType();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean thresholdSurpassed(DBTable dbTable) {
    // An element must have been added for dbTable, since the lookup returns the map entry
    // directly. Example: 1000 source rows and 1001 staging rows give true, while equal counts give
    // false.
    long dbTableRowCount = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInSourceTable();
    long stagingRowCount = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInStagingTable();
    return stagingRowCount > dbTableRowCount;
  }


  /**
   * Get the loader integrity check container for an entity. This container contains information
   * about the counts for this particular table.
   *
   * @param dbTable database table that identifies the table
   * @return LoaderIntegrityCheckContainer LoaderIntegrityCheckContainer for the dbTable
   */
  @Override
  public LoaderIntegrityCheckContainer getLoaderIntegrityCheckContainer(DBTable dbTable) {
    return _elementsByDBTables.get(dbTable);
  }

  /**
   * Add a table that has been modified during the load
   *
   * @param dbTable table modified
   */
  @Override
  public void addModifiedSourceTable(DBTable dbTable) {
    _modifiedDBTables.add(dbTable);
  }

  /**
   * Returns an array of modified source tables
   *
   * @return an array of modified source tables
   */
  @Override
  public DBTable[] getModifiedSourceTables() {
    // The array is a snapshot in HashSet iteration order, not in insertion order; a table added
    // twice appears once.
    return _modifiedDBTables.toArray(new DBTable[_modifiedDBTables.size()]);
  }

  /**
   * Returns the LoadCommand ID for the current load.
   *
   * @return the LoadCommand ID for the current load
   */
  @Override
  public Key getLoadCommandID() {
    return _loadCommandID;
  }

  @Override
  public Date getBeginLoadTimestamp() {
    return _beginLoadTimestamp;
  }

  public void setBeginLoadTimestamp(Date beginLoadTimestamp) {
    _beginLoadTimestamp = beginLoadTimestamp;
  }

  /**
   * {@inheritdoc}
   */
  @Override
  public LoaderCallback[] getLoaderCallbacks() {
    return _loaderCallbacks;
  }

  /**
   * {@inheritdoc}
   */
  @Override
  public void setLoaderCallbacks(LoaderCallback[] loaderCallbacks) {
    // The array itself is stored, and each callback's instantiation order is its index: the third
    // callback gets 2.
    _loaderCallbacks = loaderCallbacks;
    for (int ctr = 0; ctr < _loaderCallbacks.length; ctr++) {
      _loaderCallbacks[ctr].setInstantiationOrder(ctr);
    }
  }

  /**
   * {@inheritdoc}
   */
  @Override
  public boolean getUpdateDBStatisticsWithEstimates() {
    return _updateDBStatisticsWithEstimates;
  }

  public void setUpdateDBStatisticsWithEstimates(boolean updateDBStatisticsWithEstimates) {
    _updateDBStatisticsWithEstimates = updateDBStatisticsWithEstimates;
  }

  /**
   * Should we do non=admin verify integrity such that existing rows can be treated
   * as dup if primary key equals
   *
   * @return true or false if is okay to reference existing non admin rows
   */
  @Override
  public boolean isOkayToReferenceExistingNonAdminRows() {
    return _okayToReferenceExistingNonAdminRows;
  }

  @Override
  public void setOkayToReferenceExistingNonAdminRows(boolean okayToReferenceExistingNonAdminRows) {
    _okayToReferenceExistingNonAdminRows = okayToReferenceExistingNonAdminRows;
  }

  @Override
  public boolean persistBeans() {
    return true;
  }

  @Override
  public List<DBStagingTable> getDBStagingTables() {
    // The type is read only when an ID exists, because the constructor sets both or neither.
    if (_loadCommandID != null && _loadCommandType.equals(LoadCommandType.TC_ZONESOURCELOADED)) {
      return DatabaseDependencies.getDatabase().getDataModel().getDBZoneStagingTables();
    } else {
      return DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
    }
  }

  public void addElement(DBTable dbTable, LoaderContextElement lce) {
    _elementsByDBTables.put(dbTable, lce);
  }

  /**
   * For each Loader Integrity Check Container context element, create Loader Integrity Checks
   */
  public void buildLoaderIntegrityChecks() {
    // Assert.check passes on null and fails with the message string otherwise.
    Assert.check(_elementsByDBTables.size() > 0 ? null
        : "Not expected to be called before _elementsByDBTables is populated");
    for (LoaderContextElement lce : _elementsByDBTables.values()) {
      lce.buildLoaderIntegrityChecks();
    }
  }

  @Override
  public Key beginEncryptStep(String tableName, List<? extends DBColumn> columnsToEncrypt,
                              List<? extends DBColumn> columnsToDecrypt,
                              String selectStmt, String updateStmt, int sizeOfUpdateChunk) {

    // Each table gets a fresh bundle; the returned key finds its LoadEncryptTable again in that
    // bundle.
    this._encryptionInstrumentationBundle = new EntityBundleImpl();
    LoadEncryptTable encryptTable = new LoadEncryptTable(_encryptionInstrumentationBundle);
    if (_loadCommandID != null) {
      // Without a command ID, the record is not linked to any LoadCommand.
      InternalMethods.asLoadEncryptTableInternal(encryptTable).setLoadCommandID(_loadCommandID);
    }
    encryptTable.setStartTime(PLDependencies.getSystemClock().getDateTime());
    encryptTable.setTableName(tableName);
    // Column names are joined with ", ", for example "A, B".
    encryptTable.setColumnsToEncrypt(covertListOfDBColumnsToString(columnsToEncrypt));
    encryptTable.setSelectStmt(selectStmt);
    encryptTable.setUpdateStmt(updateStmt);
    encryptTable.setSizeOfTimedChuck(sizeOfUpdateChunk);
    return encryptTable.getID();
  }

  @Override
  public void endEncryptStep(Key key, int rowsAffected) {
    assert _encryptionInstrumentationBundle != null;
    // The key must come from the latest beginEncryptStep, because the lookup only searches the
    // current bundle.
    LoadEncryptTable encryptTable = (LoadEncryptTable) InternalMethods.asBundleInternal(_encryptionInstrumentationBundle).getBeanInBundle(key);
    encryptTable.setEndTime(PLDependencies.getSystemClock().getDateTime());
    encryptTable.setAffectedRowCount(rowsAffected);
    // Blocks until the commit finishes on the instrumentation thread; chunks added by
    // persistEncryptChunk are committed together with this table record.
    commitInstrumentation(_encryptionInstrumentationBundle);
  }

  @Override
  public void persistEncryptChunk(Key key, int sizeOfUpdateChunk, Date startTime) {
    assert _encryptionInstrumentationBundle != null;
    LoadEncryptTable encryptTable = (LoadEncryptTable) InternalMethods.asBundleInternal(_encryptionInstrumentationBundle).getBeanInBundle(key);
    // The chunk is not committed here; it waits for the commit in endEncryptStep. Its start time
    // comes from the caller and its end time is the current time.
    LoadEncryptChunk encryptChunk = new LoadEncryptChunk(_encryptionInstrumentationBundle);
    encryptTable.addToLoadEncryptChunks(encryptChunk);
    encryptChunk.setLoadEncryptTable(encryptTable);
    encryptChunk.setChunkSize(sizeOfUpdateChunk);
    encryptChunk.setStartTime(startTime);
    encryptChunk.setEndTime(PLDependencies.getSystemClock().getDateTime());
  }

  @Override
  public Integer getNumThreadsIntegrityChecking() {
    // After the first call the cached value is returned without reading the configuration again.
    if (_numThreadsIntegrityChecking == null) {
      //not set for this load context, so fall back to the loader configuration
      _numThreadsIntegrityChecking = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getNumberOfThreadsForIntegrityChecking();
    }
    return _numThreadsIntegrityChecking;
  }

  @Override
  public void setNumThreadsIntegrityChecking(Integer numThreadsIntegrityChecking) {
    _numThreadsIntegrityChecking = numThreadsIntegrityChecking;
  }

  @Override
  public boolean useMultithreading() {
    // Example: one thread gives false, four threads give true.
    return getNumThreadsIntegrityChecking() > 1;
  }

  private ExecutorService getExecutorService() {
    if (_mainExecutorService == null) {
      // The pool size is fixed at first use; a later setNumThreadsIntegrityChecking does not
      // resize an existing pool.
      _mainExecutorService = Executors.newFixedThreadPool(getNumThreadsIntegrityChecking());
    }
    return _mainExecutorService;
  }

  @Override
  public <T> List<Future<T>> executeMainWorkMultiThreaded(List<Callable<T>> callables) throws InterruptedException {
    assert useMultithreading();
    // invokeAll blocks until every callable completes, and it returns the futures in the same
    // order as the list.
    return getExecutorService().invokeAll(callables);
  }

  @Override
  public void commitInstrumentation(Bundle bundle) {
    // Going through the single-thread executor keeps this commit in order with the asynchronous
    // ones submitted by close.
    Future<?> commitFuture = commitInstrumentationBundleAsync(bundle);
    try {
      commitFuture.get();
    } catch (InterruptedException | ExecutionException e) {
      // An interruption or a failed commit is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  private Future<?> commitInstrumentationBundleAsync(Bundle bundle) {
    return _instrumentationExecutorService.submit(bundle::commit);
  }

  @Override
  public void close() {
    // The end-time commit is submitted before shutdown, so it still runs during the wait below.
    if (_loadCommandID != null) {
      //There is a load command associated with this load context, so set the "end time"
      Bundle bundle = new EntityBundleImpl();
      ((LoadCommand) bundle.loadBean(_loadCommandID)).setEndTime(PLDependencies.getSystemClock().getDateTime());
      commitInstrumentationBundleAsync(bundle);
    }
    // shutdown lets queued tasks finish but accepts no new ones.
    _instrumentationExecutorService.shutdown();
    if (_mainExecutorService != null) {
      _mainExecutorService.shutdown();
    }

    try {
      // Each wait lasts at most five minutes; if time runs out, close returns without an error.
      _instrumentationExecutorService.awaitTermination(5, TimeUnit.MINUTES);
      if(_mainExecutorService != null) {
        _mainExecutorService.awaitTermination(5, TimeUnit.MINUTES);
      }
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public LoadStep createAndPushStep(Bundle bundle, Key loadCommandID, LoadStepType stepType) {
    // The step belongs to the caller's bundle and is not committed here.
    LoadStep step = new LoadStep(bundle);
    step.setStepType(stepType);
    InternalMethods.asLoadStepInternal(step).setLoadCommandID(loadCommandID);
    pushStep(step);
    return step;
  }

  @Override
  public void popStep(LoadStep loadStep) {
    Assert.check(!_stepFrames.isEmpty() ? null : "Empty stack");

    LoadStep stepFrameStep = _stepFrames.getFirst().getStep();
    // Steps are compared by ID, so a push/pop mismatch fails here instead of silently removing the
    // wrong frame.
    Assert.check(loadStep.getID().equals(stepFrameStep.getID()) ? null
        : "Step doesn't match step being popped - loadStep: " + loadStep.toString() + ", stepFrame: " + stepFrameStep.toString());
    _stepFrames.removeFirst();
  }

  private void pushStep(LoadStep step) {
    // A nested step takes the next number from its parent's frame. Example: top-level A gets 1,
    // its children B and C get 1 and 2, and after A is popped the next top-level step gets 2.
    if (_stepFrames.size() > 0) {
      StepFrame stepFrame = _stepFrames.getFirst();
      step.setExecutionOrder(stepFrame.getNextExecOrder());
      step.setParentStep(stepFrame.getStep());
    } else {
      step.setExecutionOrder(_topLevelStepExecOrder++);
    }
    _stepFrames.addFirst(new StepFrame(step));
  }

  /**
   * A null or empty list gives an empty string.
   */
  private String covertListOfDBColumnsToString(List<? extends DBColumn> columnList) {
    String encryptColsString = "";
    if (columnList != null) {
      boolean first = true;
      for (DBColumn dbColumn : columnList) {
        if (first) {
          first = false;
        } else {
          encryptColsString += ", ";
        }
        encryptColsString += dbColumn.getName();
      }
    }
    return encryptColsString;
  }

  /**
   * Pairs a step with the counter that numbers its child steps, starting at 1.
   */
  private class StepFrame {
    private LoadStep _step;
    private int execOrder = 1;

    public StepFrame(LoadStep step) {
      _step = step;
    }

    public LoadStep getStep() {
      return _step;
    }

    public int getNextExecOrder() {
      // Returns the current value and then increments it, so the first child gets 1.
      return execOrder++;
    }
  }
}
