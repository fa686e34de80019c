/*
 * Holds the state of a single data load and builds its load-history beans. Database tables map to
 * LoaderContextElement objects, which also serve as integrity-check containers, and a set records
 * which source tables were modified. The create methods build LoadStep, LoadOperation,
 * insert-select, statistics, integrity-check, callback and encryption beans in entity bundles. The
 * commit methods persist a bundle through a BundleTransaction that runs in its own transaction on
 * the joined thread. Steps nest on a stack: pushStep assigns each step's execution order and
 * parent, and popStep must remove steps in reverse push order.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.UninstrumentedSQLInstrumentor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadCallbackResult;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadEncryptChunk;
import com.elnovio.pl.system.staging.LoadEncryptTable;
import com.elnovio.pl.system.staging.LoadInsertSelect;
import com.elnovio.pl.system.staging.LoadIntegrityCheck;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.staging.LoadUpdateStatisticsSelect;
import com.elnovio.pl.system.staging.TimedLoaderObject;
import com.elnovio.pl.system.transaction.BundleTransaction;
import com.elnovio.pl.system.typelist.tl.LoadCommandType;
import com.elnovio.pl.system.typelist.tl.LoadStepType;
import com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType;
import com.elnovio.util.Assert;

import gw.api.profiler.ProfilerTag;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * One instance serves one LoadCommand; every create and commit method below works against the
 * command's bundle or the bundle of a bean passed in.
 */
public class LoaderContext
    implements LoaderIntegrityCheckContainerContext
{
  // For association between DBTables and LoaderContextElements
  private HashMap _elementsByDBTables = new HashMap();

  /**
   * getLoadCommandInNewBundle replaces this with the command's copy in a fresh bundle, so later
   * calls that read _loadCommand.getBundle() use that new bundle.
   */
  private LoadCommand _loadCommand;
  private java.util.Date _beginLoadTimestamp;
  /**
   * Starts as an empty array rather than null, so callers can loop over getLoaderCallbacks()
   * before any setter call; the setter stores the given array as is.
   */
  private LoaderCallback[] _loaderCallbacks = new LoaderCallback[0];
  private boolean _updateDBStatisticsWithEstimates;
  /**
   * A Set, so registering the same table twice records it once; getModifiedSourceTables returns
   * the tables in HashSet iteration order, not in the order they were added.
   */
  private Set _modifiedDBTables = new HashSet();
  private boolean _okayToReferenceExistingNonAdminRows = true;

  //track progress through steps for bean persistence
  private LinkedList _stepFrames = new LinkedList();
  /**
   * Execution-order counter for steps pushed while the stack is empty; it is post-incremented, so
   * the first top-level step gets 1, the next 2, and so on.
   */
  private int _topLevelStepExecOrder = 1;

  /**
   * This class has no setter for it, so getSQLInstrumentor always returns the uninstrumented
   * singleton.
   */
  private SQLInstrumentor _sqlInstrumentor = UninstrumentedSQLInstrumentor.getInstance();

  // The application can store an object and it will be available during table load
  // and in integrity checks.
  private Object _applicationStoredObject;

  /**
   * getDBStagingTables is the only method that tolerates a null command; the bean-building methods
   * dereference _loadCommand directly.
   */
  public LoaderContext(LoadCommand loadCommand)
  {
    _loadCommand = loadCommand;
  }

  /**
   * Strictly greater: with 100 source rows, 100 staging rows gives false and 101 gives true. The
   * table must have an element registered through addElement, otherwise the lookup returns null.
   */
  public boolean thresholdSurpassed(DBTable dbTable)
  {
    int dbTableRowCount = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInSourceTable();
    int stagingRowCount = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInStagingTable();

    return stagingRowCount > dbTableRowCount;
  }
  /**
   * The int is wrapped through StaticInt.get before it reaches the bean, the same as every other
   * count and order set in this class.
   */
  public void setAffectedRowCount(LoadOperation op, int rowCount)
  {
    op.setAffectedRowCount(StaticInt.get(rowCount));
  }

  /**
   * Reads the same map as getLoadContextElement but casts the value to the container type; returns
   * null for a table that was never registered.
   */
  public LoaderIntegrityCheckContainer getLoaderIntegrityCheckContainer(DBTable dbTable)
  {
    return (LoaderIntegrityCheckContainer) _elementsByDBTables.get(dbTable);
  }

  public void addModifiedSourceTable(DBTable dbTable)
  {
    _modifiedDBTables.add(dbTable);
  }

  public DBTable[] getModifiedSourceTables()
  {
    return (DBTable[]) _modifiedDBTables.toArray(new DBTable[_modifiedDBTables.size()]);
  }

  public LoadCommand getLoadCommand()
  {
    return _loadCommand;
  }

  /**
   * Returns a <code>LoadCommand</code> in a new <code>EntityBundle</code>
   */
  public LoadCommand getLoadCommandInNewBundle()
  {
    // bundle.add returns the bean as it exists in the new bundle, and storing that result back
    // into the field makes every later use of _loadCommand go through the new bundle.
    EntityBundleImpl bundle = new EntityBundleImpl();
    _loadCommand = (LoadCommand) bundle.add(_loadCommand);
    return _loadCommand;
  }

  public java.util.Date getBeginLoadTimestamp()
  {
    return _beginLoadTimestamp;
  }

  public void setBeginLoadTimestamp(java.util.Date beginLoadTimestamp)
  {
    _beginLoadTimestamp = beginLoadTimestamp;
  }

  /**
   * The target's end is set to the source's start, not to the current time.
   */
  public void setEndTimeToStartTime(TimedLoaderObject targetTLO, TimedLoaderObject sourceTLO)
  {
    targetTLO.setEndTime(sourceTLO.getStartTime());
  }

  /**
   * Yields a zero-length interval: end equals start.
   */
  public void setEndTimeToStartTime(TimedLoaderObject tlo)
  {
    tlo.setEndTime(tlo.getStartTime());
  }

  public void setEndTime(TimedLoaderObject tlo)
  {
    tlo.setEndTime(getSystemTime());
  }

  public void setStartTime(TimedLoaderObject tlo)
  {
    tlo.setStartTime(getSystemTime());
  }

  public LoaderCallback[] getLoaderCallbacks()
  {
    return _loaderCallbacks;
  }

  public void setLoaderCallbacks(LoaderCallback[] loaderCallbacks)
  {
    _loaderCallbacks = loaderCallbacks;
  }

  public boolean getUpdateDBStatisticsWithEstimates()
  {
    return _updateDBStatisticsWithEstimates;
  }

  public void setUpdateDBStatisticsWithEstimates(boolean updateDBStatisticsWithEstimates)
  {
    _updateDBStatisticsWithEstimates = updateDBStatisticsWithEstimates;
  }

  public boolean isOkayToReferenceExistingNonAdminRows()
  {
    return _okayToReferenceExistingNonAdminRows;
  }

  public void setOkayToReferenceExistingNonAdminRows(boolean okayToReferenceExistingNonAdminRows)
  {
    _okayToReferenceExistingNonAdminRows = okayToReferenceExistingNonAdminRows;
  }

  //methods to persist loader beans

  public boolean persistBeans()
  {
    // Returns true in every case.
    return true;
  }

  /**
   * Order matters: the step is attached to the command and pushed before the commit, so its start
   * time, type, execution order and parent step are all in the same committed bundle.
   */
  public LoadStep createAndCommitStep(LoadStepType stepType)
  {
    // Assert.check receives null when the condition holds and the message text otherwise; this
    // pattern is used for every assertion in this class.
    Assert.check(_loadCommand.getBundle().isWriteable() ? null : "The LoadHistory's bundle is not writable");
    LoadStep step = (LoadStep) _loadCommand.getBundle().newBeanInstance(LoadStep.TYPE.get());
    step.setStartTime(getSystemTime());
    step.setStepType(stepType);

    _loadCommand.addToSteps(step);

    pushStep(step, stepType);
    commitLoadCommandInSeperateTx(_loadCommand.getBundle());
    return step;
  }

  /**
   * BundleTransaction needs an EntityBundleImpl, so the assertion checks the type before the cast;
   * a TransactionException is rethrown as the unchecked DBException.
   */
  public void commitLoadCommandInSeperateTx(EntityBundle bundle)
  {
    Assert.check(bundle instanceof EntityBundleImpl ?
                 null :
                 "bundle not instance of EntityBundleImpl - " + bundle.getClass().getName());
    try
    {
      ServerDependencies.getTransactionManager().executeInJoinedThread(
          new BundleTransaction((EntityBundleImpl) bundle),
          ProfilerTag.BATCH_PROCESS_INSTRUMENTATION);
    }
    catch (TransactionException e)
    {
      throw new DBException("Exception committing load history", e);
    }
  }

  /**
   * Commits the bean's whole bundle, not only the bean itself, and casts the bundle without the
   * type assertion the method above makes.
   */
  public void commitBundleInSeparateTx(final Bean bean)
  {
    try
    {
      ServerDependencies.getTransactionManager().executeInJoinedThread(
          new BundleTransaction((EntityBundleImpl) bean.getBundle()),
          ProfilerTag.BATCH_PROCESS_INSTRUMENTATION);
    }
    catch (TransactionException e)
    {
      throw new DBException("Exception committing load history", e);
    }
  }

  public LoadStep getLoadStep(LoadOperation op)
  {
    return op.getLoadStep();
  }

  /**
   * Stamps the end time and then commits the step's bundle, which includes any other pending
   * changes in that bundle.
   */
  public void setAndCommitEndTime(LoadStep step)
  {
    step.setEndTime(getSystemTime());
    commitLoadCommandInSeperateTx(step.getBundle());
  }

  /**
   * After the operation's end time is committed, the returned step is a copy added to a brand-new
   * bundle, so later edits to it do not touch the operation's bundle.
   */
  public LoadStep setAndCommitEndTime(LoadOperation op)
  {
    setAndCommitEndTimeOnOp(op);
    EntityBundleImpl bundle = new EntityBundleImpl();
    return (LoadStep) bundle.add(op.getLoadStep());
  }

  public void setAndCommitEndTimeOnOp(LoadOperation op)
  {
    op.setEndTime(getSystemTime());
    commitLoadCommandInSeperateTx(op.getBundle());
  }

  /**
   * The step is copied into a new bundle and the operation is created there, so only this new
   * bundle is committed; the caller's step object is not changed, and the returned operation
   * belongs to the new bundle.
   */
  public LoadOperation createAndCommitOperation(LoadStep loadStep, int rowCount, int errorCount, String tableName,
      int execOrder)
  {
    EntityBundleImpl bundle = new EntityBundleImpl();
    loadStep = (LoadStep) bundle.add(loadStep);
    LoadOperation op = LoadOperation.TYPE.newInstance(bundle);

    op.setStartTime(getSystemTime());
    op.setAffectedRowCount(StaticInt.get(rowCount));
    op.setErrorCount(StaticInt.get(errorCount));
    op.setTableName(tableName);
    op.setExecutionOrder(StaticInt.get(execOrder));

    loadStep.addToOperations(op);

    commitLoadCommandInSeperateTx(bundle);
    return op;
  }

  // Copies the first and last new IDs of the container onto the operation.
  public void setIDs(LoaderIntegrityCheckContainer licc, LoadOperation op)
  {
    op.setLowestID(StaticInt.get(licc.getFirstNewID()));
    op.setHighestID(StaticInt.get(licc.getLastNewID()));
  }

  public void setLoadStep(LoadOperation op, LoadStep step)
  {
    op.setLoadStep(step);
  }

  public void setErrorCount(LoadCommand command, int errorCount)
  {
    command.setErrorCount(StaticInt.get(errorCount));
  }

  public void setErrorCount(LoadOperation op, int errorCount)
  {
    op.setErrorCount(StaticInt.get(errorCount));
  }

  /**
   * Created in the step's bundle and left uncommitted; isCtr becomes its execution order, and the
   * command is taken from the step rather than from _loadCommand.
   */
  public LoadInsertSelect createInsertSelect(LoadStep loadStep, LoadOperation op,
                                             String insertSelect, int isCtr)
  {
    LoadInsertSelect bean = (LoadInsertSelect) loadStep.getBundle().newBeanInstance(LoadInsertSelect.TYPE.get());
    bean.setExecutionOrder(StaticInt.get(isCtr));
    bean.setLoadOperation(op);
    bean.setLoadCommand(loadStep.getLoadCommand());
    bean.setQuery(insertSelect);
    return bean;
  }

  /**
   * Same pattern as createInsertSelect, with the table name stored as well; ussCtr becomes the
   * execution order and nothing is committed.
   */
  public LoadUpdateStatisticsSelect createUpdateStatisticsSelect(LoadStep loadStep,
                                                                 LoadOperation op,
                                                                 String tableName,
                                                                 String updateStatisticsSelect,
                                                                 int ussCtr)
  {
    LoadUpdateStatisticsSelect bean = (LoadUpdateStatisticsSelect) loadStep.getBundle().
        newBeanInstance(LoadUpdateStatisticsSelect.TYPE.get());
    bean.setExecutionOrder(StaticInt.get(ussCtr));
    bean.setLoadOperation(op);
    bean.setTableName(tableName);
    bean.setLoadCommand(loadStep.getLoadCommand());
    bean.setQuery(updateStatisticsSelect);

    return bean;
  }

  /**
   * Copies the error type, the description and the compound check's query text from the integrity
   * check; icCtr becomes the execution order.
   */
  public LoadIntegrityCheck createLoadIntegrityCheck(LoadStep loadStep,
                                                     LoadOperation op,
                                                     LoaderSQLIntegrityCheck integrityCheck,
                                                     int icCtr)
  {
    LoadIntegrityCheck bean = (LoadIntegrityCheck) loadStep.getBundle().newBeanInstance(LoadIntegrityCheck.TYPE.get());
    bean.setExecutionOrder(StaticInt.get(icCtr));
    bean.setLoadOperation(op);
    bean.setLoadCommand(loadStep.getLoadCommand());
    bean.setLoadIntegrityCheckType(integrityCheck.getLoadErrorType());
    if (integrityCheck instanceof LoaderSQLIntegrityCheck)
    {
      bean.setQuery(integrityCheck.getCompoundIntegrityCheck().getIntegrityCheckQuery());
    }
    bean.setDescription(integrityCheck.getDescription());
    return bean;
  }

  /**
   * Name and description come from the LoaderCallback; executionTime records the callback timing
   * that was passed in, and lcCtr becomes the execution order.
   */
  public LoadCallback createLoadCallback(LoadStep loadStep,
                                         LoadOperation op,
                                         int lcCtr,
                                         LoaderCallback callback,
                                         LoaderCallbackTimeType executionTime)
  {
    LoadCallback bean = (LoadCallback) loadStep.getBundle().newBeanInstance(LoadCallback.TYPE.get());
    bean.setName(callback.getName());
    bean.setDescription(callback.getDescription());
    bean.setLoadOperation(op);
    bean.setLoadCommand(loadStep.getLoadCommand());
    bean.setExecutionOrder(StaticInt.get(lcCtr));
    bean.setExecutionTime(executionTime);
    return bean;
  }

  /**
   * add returns the bundle's own instance, so callers must keep using the returned operation
   * instead of the one they passed in.
   */
  public LoadOperation addLoadOperationToBundle(LoadCommand loadHistory, LoadOperation loadOperation)
  {
    loadOperation = (LoadOperation) loadHistory.getBundle().add(loadOperation);
    return loadOperation;
  }

  /**
   * Reads the result at index resultCtr, so the index must lie within the list; the bean stays in
   * the command's bundle linked only through setLoadCallback and is not returned.
   */
  public void createLoadCallbackResult(LoadCommand loadHistory,
                                       List dbOperationResults,
                                       int resultCtr,
                                       LoadCallback lc)
  {
    LoadCallbackResult lcr = (LoadCallbackResult) loadHistory.getBundle().newBeanInstance(LoadCallbackResult.TYPE.get());
    DBOperationResult result = (DBOperationResult) dbOperationResults.get(resultCtr);
    lcr.setName(result.getTableNameAndOperation());
    // A zero-based list index becomes a one-based order: the result at index 0 gets order 1.
    lcr.setExecutionOrder(StaticInt.get(resultCtr + 1));  // start at 1
    lcr.setLoadCallback(lc);
    lcr.setStartTime(result.getStartTime());
    lcr.setEndTime(result.getEndTime());
    lcr.setSQLText(result.getSql());
    lcr.setAffectedRowCount(StaticInt.get(result.getRowCount()));
  }

  //create and push onto stack
  public LoadStep createAndPushStep(LoadCommand loadHistory, LoadStepType stepType)
  {
    LoadStep step = (LoadStep) loadHistory.getBundle().newBeanInstance(LoadStep.TYPE.get());
    step.setStepType(stepType);
    pushStep(step, stepType); //set step dependencies based on parent step if exists
    loadHistory.addToSteps(step);
    return step;
  }

  //pop the step on the top of the stack; it must be the given step
  public void popStep(LoadStep loadStep)
  {
    Assert.check(!_stepFrames.isEmpty() ? null : "Empty stack");
    LoadStep stepFrameStep = ((StepFrame) _stepFrames.getFirst()).getStep();
    Assert.check(loadStep.getID().equals(stepFrameStep.getID()) ? null :
                 "Step doesn't match step being popped - loadStep: " + loadStep.toString() +
                 ", stepFrame: " + stepFrameStep.toString());
    _stepFrames.removeFirst();
  }

  //create operation in the step's bundle
  public LoadOperation createOperation(LoadStep loadStep, int rowCount, String tableName, int execOrder)
  {
    EntityBundle bundle = loadStep.getBundle();
    LoadOperation op = LoadOperation.TYPE.newInstance(bundle);
    op.setAffectedRowCount(StaticInt.get(rowCount));
    op.setErrorCount(StaticInt.get(0));
    op.setTableName(tableName);
    op.setExecutionOrder(StaticInt.get(execOrder));

    loadStep.addToOperations(op);

    return op;
  }

  public LoadCallback addLoadCallbackToBundle(LoadCommand loadHistory, LoadCallback lc)
  {
    return (LoadCallback) loadHistory.getBundle().add(lc);
  }

  public LoadStep addStepToBundle(LoadCommand history, LoadStep step)
  {
    step = (LoadStep) history.getBundle().add(step);
    return step;
  }

  public LoadIntegrityCheck addLoadIntegrityCheckToBundle(LoadCommand loadHistory,
                                                          LoadIntegrityCheck loadIntegrityCheck)
  {
    loadIntegrityCheck = (LoadIntegrityCheck) loadHistory.getBundle().add(loadIntegrityCheck);
    return loadIntegrityCheck;
  }

  public LoadInsertSelect addLoadInsertSelectToBundle(LoadCommand loadHistory, LoadInsertSelect loadInsertSelect)
  {
    loadInsertSelect = (LoadInsertSelect) loadHistory.getBundle().add(loadInsertSelect);
    return loadInsertSelect;
  }

  public void setQuery(LoadInsertSelect loadInsertSelect, String query)
  {
    loadInsertSelect.setQuery(query);
  }

  public void setAffectedRowCount(LoadInsertSelect loadInsertSelect, Integer affectedRowCount)
  {
    loadInsertSelect.setAffectedRowCount(affectedRowCount);
  }

  // Zone loads use the zone staging tables; all other loads use the regular staging tables.
  public List<DBStagingTable> getDBStagingTables()
  {
    // If the loader command is a zone load
    if (_loadCommand != null && _loadCommand.getCommandType().equals(LoadCommandType.TC_ZONESOURCELOADED.get()))
    {
      return DatabaseDependencies.getDatabase().getDataModel().getDBZoneStagingTables();
    }
    else
    {
      // Also reached when _loadCommand is null.
      return DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
    }
  }

  /**
   * Returns null for a table that was never registered.
   */
  public LoaderContextElement getLoadContextElement(DBTable dbTable)
  {
    return (LoaderContextElement) _elementsByDBTables.get(dbTable);
  }

  /**
   * A second call for the same table replaces the earlier element.
   */
  public void addElement(DBTable dbTable, LoaderContextElement lce)
  {
    _elementsByDBTables.put(dbTable, lce);
  }

  /**
   * Each element builds its own checks, in HashMap iteration order, which is unspecified.
   */
  public void buildLoaderIntegrityChecks()
  {
    Assert.check(_elementsByDBTables.size() > 0 ? null :
                 "Not expected to be called before _elementsByDBTables is populated");

    Iterator iterator = _elementsByDBTables.values().iterator();
    while (iterator.hasNext())
    {
      LoaderContextElement lce = (LoaderContextElement) iterator.next();
      lce.buildLoaderIntegrityChecks();
    }
  }

  public SQLInstrumentor getSQLInstrumentor()
  {
    return _sqlInstrumentor;
  }

  /**
   * Creates an uncommitted LoadEncryptTable in the command's bundle and links it to the command in
   * both directions; the returned key is what endEncryptStep and persistEncryptChunk use to find
   * it again.
   */
  public Key beginEncryptStep( String tableName, List<? extends DBColumn> columnsToEncrypt,
          List<? extends DBColumn> columnsToDecrypt, String selectStmt, String updateStmt, int sizeOfUpdateChunk )
  {
    EntityBundle bundle = _loadCommand.getBundle();
    LoadEncryptTable encryptTable = LoadEncryptTable.TYPE.newInstance(bundle);
    encryptTable.setLoadCommand( _loadCommand );
    _loadCommand.addToEncryptTables( encryptTable );

    encryptTable.setStartTime( getSystemTime() );
    encryptTable.setTableName( tableName );
    // Columns A and B become "A, B"; a null list becomes an empty string.
    encryptTable.setColumnsToEncrypt( covertListOfDBColumnsToString(columnsToEncrypt) );
    encryptTable.setSelectStmt( selectStmt );
    encryptTable.setUpdateStmt( updateStmt );
    encryptTable.setSizeOfTimedChuck( sizeOfUpdateChunk );

    return encryptTable.getID();
  }

  public void endEncryptStep( Key key, int rowsAffected )
  {
    EntityBundle bundle = _loadCommand.getBundle();
    // Looks the bean up in whatever bundle _loadCommand has at the time of the call, so the key
    // must come from beginEncryptStep against that same bundle.
    LoadEncryptTable encryptTable = (LoadEncryptTable) bundle.getBeanInBundle( key );

    encryptTable.setEndTime( getSystemTime() );
    encryptTable.setAffectedRowCount( rowsAffected );
  }

  /**
   * The chunk's start time comes from the caller and its end time is the current clock time; the
   * chunk is linked to its table in both directions.
   */
  public void persistEncryptChunk( Key key, int sizeOfUpdateChunk, java.util.Date startTime )
  {
    EntityBundle bundle = _loadCommand.getBundle();
    LoadEncryptTable encryptTable = (LoadEncryptTable) bundle.getBeanInBundle( key );
    LoadEncryptChunk encryptChunk = LoadEncryptChunk.TYPE.newInstance(bundle);
    encryptTable.addToLoadEncryptChunks( encryptChunk );
    encryptChunk.setLoadEncryptTable( encryptTable );
    encryptChunk.setChunkSize( sizeOfUpdateChunk );
    encryptChunk.setStartTime( startTime );
    encryptChunk.setEndTime( getSystemTime() );
  }

  /**
   * Holds a single object: a later call replaces the earlier one.
   */
  public void storeObject(Object object)
  {
    _applicationStoredObject = object;
  }

  public Object getStoredObject()
  {
    return _applicationStoredObject;
  }

  /**
   * A nested step takes its order from its parent frame's counter, and a top-level step takes it
   * from the global counter. For example: push A (order 1), push B under A (order 1), pop B, push
   * C under A (order 2), pop C, pop A, push D (order 2).
   */
  private void pushStep(LoadStep step, LoadStepType stepType)
  {
    if(_stepFrames.size() > 0 )
    {
      StepFrame stepFrame = (StepFrame) _stepFrames.getFirst();
      step.setExecutionOrder(StaticInt.get(stepFrame.getNextExecOrder()));
      step.setParentStep(stepFrame.getStep());
    }
    else
    {
      step.setExecutionOrder(StaticInt.get(_topLevelStepExecOrder++));
    }

    // The frame is added at the head of the list, so getFirst is always the innermost open step.
    _stepFrames.addFirst(new StepFrame(step));
  }

  /**
   * Every timestamp in this class comes from the platform system clock, not from new Date().
   */
  private Date getSystemTime()
  {
    return PLDependencies.getSystemClock().getDateTime();
  }

  /**
   * Joins column names with ", "; the boolean flag keeps a separator from appearing before the
   * first name.
   */
  private String covertListOfDBColumnsToString(List<? extends DBColumn> columnList)
  {
      String encryptColsString = "";

      if(columnList != null)
      {
          boolean first = true;
          for(DBColumn dbColumn:columnList)
          {
            if ( first)
              first = false;
            else
              encryptColsString += ", ";
            encryptColsString += dbColumn.getName();
          }
      }
      return encryptColsString;
  }

  /**
   * One frame per open step; each frame counts its own child steps starting from 1.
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

    /**
     * Post-increment: returns the current value and then advances it, so the first child gets 1.
     */
    public int getNextExecOrder() {
      return execOrder++;
    }
  }
}
