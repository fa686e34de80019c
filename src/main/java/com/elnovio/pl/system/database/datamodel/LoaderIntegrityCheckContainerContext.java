package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.schema.EncryptionInstrumentor;

import entity.LoadStep;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import typekey.LoadStepType;

/**
 * This interface provide context for a given database load.  The context is passed to the
 * LoaderIntegrityCheckContainer and its children to allow management of database integrity when
 * processing a given data load. It also enables attributes on each of these data elements
 * to express themselves in the context of the current load and share common settings.
 */
public interface LoaderIntegrityCheckContainerContext extends ModificationContext, EncryptionInstrumentor, AutoCloseable {

  /**
   * Get the loader integrity check container for a table
   *
   * @param dbtable the table whose loader integrity check container is returned
   * @return LoaderIntegrityCheckContainer for the table
   */
  public LoaderIntegrityCheckContainer getLoaderIntegrityCheckContainer(DBTable dbtable);

  /**
   * Add the Source Table I just modified:
   *
   * @param dbTable Add this specific source table that you have modified.
   */
  public void addModifiedSourceTable(DBTable dbTable);

  /**
   * Get all the modified source tables
   *
   * @return DBTable[] of modified source tables
   */
  public DBTable[] getModifiedSourceTables();

  /**
   * Get the LoadCommand ID for this context.
   * Will be null if there isn't a LoadCommand.
   *
   * @return the LoadCommand ID for this context
   */
  public Key getLoadCommandID();

  /**
   * Returns the time that this load started.
   *
   * @return the time that this load started
   */
  public Date getBeginLoadTimestamp();

  /**
   * Add an array of Loader callbacks, and assign the instantiation order
   *
   * @param loaderCallbacks -  array of LoaderCallback
   */
  public void setLoaderCallbacks(LoaderCallback[] loaderCallbacks);

  /**
   * Get array of loader callbacks
   *
   * @return LoaderCallback[]
   */
  public LoaderCallback[] getLoaderCallbacks();

  /**
   * Determine if we should update the DB statistics with estimated values.
   *
   * @return boolean - update the DB statistics with estimated values
   */
  public boolean getUpdateDBStatisticsWithEstimates();

  /**
   * Should we do non=admin verify integrity such that existing rows can be treated
   * as dup if primary key equals
   *
   * @return true or false
   */
  public boolean isOkayToReferenceExistingNonAdminRows();

  /**
   * Should we do non=admin verify integrity such that existing rows can be treated
   * as dup if primary key equals
   */
  public void setOkayToReferenceExistingNonAdminRows(boolean allowed);


  /**
   * Whether loaded beans should be persisted
   *
   * @return true if beans should be persisted
   */
  public boolean persistBeans();

  /**
   * Determine which staging tables to inspect: only the zone staging tables for a
   * zone-source-loaded command, otherwise all staging tables.
   */
  public List<DBStagingTable> getDBStagingTables();


  /**
   * Create a load step attached to the bundle given. The load step will have its step type set to the
   * stepType provided. The step is pushed onto the load context step stack (see popStep)
   * @param bundle bundle to which step will be attached
   * @param loadCommandID LoadCommand to attach the step to
   * @param stepType Load step type of the newly created step
   * @return LoadStep that was created
   */
  public LoadStep createAndPushStep(Bundle bundle, Key loadCommandID, LoadStepType stepType);

  /**
   * Pop a step off the current stack.  This can be used by Load code to pop the step currently on the
   * stack. The passed in step must match the step on top of the stack. This is to catch problems with
   * step push/pop matching errors
   * @param loadStep step to pop from the stack
   */
  public void popStep(LoadStep loadStep);


  /**
   * Thread count for integrity checking. When none was set for the context, LoaderContext reads
   * the loader configuration's value and caches it.
   */
  public Integer getNumThreadsIntegrityChecking();

  /**
   * Setting null in LoaderContext clears the cached value, so the next read falls back to the
   * loader configuration again. The pool size is fixed once the main executor exists, so later
   * changes do not resize it.
   */
  public void setNumThreadsIntegrityChecking(Integer numThreads);

  /**
   * @return true if the number of threads for integrity checking is greater than 1
   */
  public boolean useMultithreading();

  /**Execute the given callables on the main executor service with all threads available.
   * @param callables
   * @param <T>
   * @return Returns a list of futures.
   * @throws InterruptedException
   */
  public <T> List<Future<T>> executeMainWorkMultiThreaded(List<Callable<T>> callables) throws InterruptedException;

  /**
   * Commits the bundle on the instrumentation thread, after any commit already queued there, and
   * blocks until it finishes. In LoaderContext, an interrupt or a commit failure is rethrown as a
   * RuntimeException, so callers see no checked exception.
   */
  public void commitInstrumentation(Bundle bundle);
}
