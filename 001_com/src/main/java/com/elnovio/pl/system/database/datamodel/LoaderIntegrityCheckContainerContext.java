/*
 * The context shared by a load: it maps tables to their integrity-check containers, records
 * modified source tables, and carries the load command, begin timestamp, callbacks and flags. Most
 * of its methods create, time, count, link and bundle the load-tracking records: commands, steps,
 * operations, insert-selects, statistics selects, integrity checks and callbacks. It also provides
 * an SQL instrumentor and, through its parent interface, encryption instrumentation, plus a slot
 * for one stored application object. LoaderContextElement returns its LoaderContext as this type
 * and passes it when building checks.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.schema.EncryptionInstrumentor;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadInsertSelect;
import com.elnovio.pl.system.staging.LoadIntegrityCheck;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.staging.LoadUpdateStatisticsSelect;
import com.elnovio.pl.system.staging.TimedLoaderObject;
import com.elnovio.pl.system.typelist.tl.LoadStepType;
import com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType;

import java.util.Date;
import java.util.List;

public interface LoaderIntegrityCheckContainerContext extends ModificationContext, EncryptionInstrumentor {
  /**
   * The returned container type is the one LoaderContextElement implements.
   */
  LoaderIntegrityCheckContainer getLoaderIntegrityCheckContainer(final DBTable table);
  void addModifiedSourceTable(final DBTable table);
  /**
   * Returned as an array, in contrast to the List returned by getDBStagingTables.
   */
  DBTable[] getModifiedSourceTables();
  LoadCommand getLoadCommand();
  LoadCommand getLoadCommandInNewBundle();
  Date getBeginLoadTimestamp();
  void setBeginLoadTimestamp(final Date beginLoadTimestamp);
  LoaderCallback[] getLoaderCallbacks();
  void setLoaderCallbacks(LoaderCallback[] loaderCallbacks);
  boolean getUpdateDBStatisticsWithEstimates();
  boolean isOkayToReferenceExistingNonAdminRows();
  void setOkayToReferenceExistingNonAdminRows(boolean okayToReferenceExistingNonAdminRows);

  boolean persistBeans();
  LoadStep createAndCommitStep(LoadStepType loadstepType);
  void commitLoadCommandInSeperateTx(EntityBundle bundle);
  void commitBundleInSeparateTx(Bean bean);
  void setAffectedRowCount(LoadOperation loadOperation, int rowCount);
  LoadStep getLoadStep(LoadOperation loadOperation);
  void setAndCommitEndTime(LoadStep loadStep);
  /**
   * The overloads differ in input and result: one takes a step and returns nothing, the other
   * takes an operation and returns a LoadStep.
   */
  LoadStep setAndCommitEndTime(LoadOperation loadOperation);
  void setAndCommitEndTimeOnOp(LoadOperation loadOperation);
  /**
   * One overload takes two timed objects, one supplying the start time and one receiving the end
   * time; the other takes a single object.
   */
  void setEndTimeToStartTime(TimedLoaderObject endTimeToSet, TimedLoaderObject startTimeFromWhichEndTimeIsGot);
  void setEndTimeToStartTime(TimedLoaderObject timedLoaderObject);
  void setEndTime(TimedLoaderObject timedLoaderObject);
  void setStartTime(TimedLoaderObject timedLoaderObject);
  LoadOperation createAndCommitOperation(LoadStep loadStep, int loadType, int rowCount, String description, int tableMetaDataBlockCount);
  LoadInsertSelect createInsertSelect(LoadStep loadStep, LoadOperation loadOperation, String query, int rowCount);
  LoadUpdateStatisticsSelect createUpdateStatisticsSelect(LoadStep loadStep, LoadOperation loadOperation, String query, String column, int rowCount);
  LoadIntegrityCheck createLoadIntegrityCheck(LoadStep loadStep, LoadOperation loadOperation, LoaderSQLIntegrityCheck loaderIntegrityCheck, int numrowsInStagingTable);
  LoadCallback createLoadCallback(LoadStep loadStep, LoadOperation loadOperation, int callbackNumber, LoaderCallback loaderCallback, LoaderCallbackTimeType loaderCallbackTimeType);
  void createLoadCallbackResult(LoadCommand loadCommand, List initialValue, int value, LoadCallback loadCallback);
  /**
   * popStep takes a LoadStep, the same type this method returns.
   */
  LoadStep createAndPushStep(LoadCommand loadCommand, LoadStepType nonAligned);
  void popStep(LoadStep stagingTableReservePhase);
  LoadOperation createOperation(LoadStep step, int sourceTableNonAlignedCleanup, String query, int rowCount);
  /**
   * Takes an integrity-check container, such as a LoaderContextElement with its first and last new
   * IDs, together with an operation.
   */
  void setIDs(LoaderIntegrityCheckContainer indexElement, LoadOperation op);
  void setLoadStep(LoadOperation loadOperation, LoadStep loadStep);
  /**
   * Overloaded for a whole command and for a single operation.
   */
  void setErrorCount(LoadCommand loadCommand, int error);
  void setErrorCount(LoadOperation op, int errors);
  LoadOperation addLoadOperationToBundle(LoadCommand loadCommand, LoadOperation startEvaluates);
  LoadCallback addLoadCallbackToBundle( LoadCommand command, LoadCallback callback );
  LoadStep addStepToBundle(LoadCommand loadCommand, LoadStep step);
  LoadIntegrityCheck addLoadIntegrityCheckToBundle(LoadCommand loadCommand, LoadIntegrityCheck loadIntegrityCheck);
  LoadInsertSelect addLoadInsertSelectToBundle(LoadCommand loadCommand, LoadInsertSelect insert);
  /**
   * Unlike the int row count at 239, this overload takes a boxed Integer, so it can receive null.
   */
  void setAffectedRowCount(LoadInsertSelect loadInsertSelect, Integer rows);
  List<DBStagingTable> getDBStagingTables();
  void setQuery(LoadInsertSelect loadInsertSelect, String sql);

  SQLInstrumentor getSQLInstrumentor();
  /**
   * Same signatures as the stored-object pair on LoaderContextElement, but declared for the
   * context as a whole.
   */
  void storeObject(final Object object);
  Object getStoredObject();
}
