package com.elnovio.pl.system.transaction;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleBeanValidatorImpl;
import com.elnovio.pl.system.database.DatabaseBundleWriter;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.entitywriter.DBLockerImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Session.
 */
public class SessionImpl implements Session {

  /**
   * Bounds the most-recent SQL buffer to 256 statements; addSQL drops the oldest one once this
   * size is reached.
   */
  private static final int MAX_SIZE_OF_MOST_RECENT_SQL = 256;
  private DBLockManager _lockManager;

  /**
   * The EntityBundle that all all unflushed changes live in.
   */
  private EntityBundleImpl _bundle = null;

  /**
   * Collected changes
   */
  private ChangedBeans _changedBeans = new ChangedBeans();

  /**
   * Options that were in effect when the transaction was started.
   */
  private CommitOptions _commitOptions;

  private List<SQLDebugWrapper> _sql = new ArrayList<>();

  /**
   * Create a new Session to flush changes to
   */
  protected SessionImpl(Transaction transaction) {
    // Checked here because setBundle would accept null, and flush, commit and rollback all call
    // methods on the bundle.
    if (transaction.getBundle() == null) {
      throw new NullPointerException("Expected non-null bundle");
    }

    setBundle(transaction.getBundle());
    _commitOptions = transaction.getCommitOptions();
    _lockManager  = new DBLockManager(new DBLockerImpl());

  }

  /**
   * Close the active read only connection.
   */
  @Override
  public void prepareForExternalCall() {
    ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
    connection.closeReadOnlyConnection();
  }

  /**
   * <p>Load the version referenced by the given VersionedKey.</p>
   *
   * <p>The object may have with other objects with the deployment database
   * (e.g. the database may contain objects up to version 15). This
   * adds several wrinkles into simply returning the database version of the
   * object.</p>
   *
   * <p>On the one hand, we require
   * that the database version must match the version that of the bean we
   * are loading. On the other hand, in order to preserve identity, there
   * must only be one loaded version of a bean (in an entity cache) no
   * matter which version was requested. This further stipulates that the
   * currently loaded bean must match the requested version no matter what
   * how it got in the cache.</p>
   *
   * @param key the key of the requested bean version
   *
   * @return the versionable bean with the specified key
   */
  @Override
  public VersionableBean loadVersionOfBean( VersionedKey key )
          throws ConcurrentDataChangeException
  {
    try {
      // Here we download the version of the desired bean. This may involve
      // returning a cached version, generating the version from one already
      // loaded, or doing a pure table load, all depending on the database.
      VersionableBean bean = (VersionableBean) _bundle.loadBean(key.getId());

      // it is possible that this load is executing against a different
      // version than the current bean. This could be because it is a clone
      // or because we are going after an older version and it is in the
      // cache.
      // This might require a sanity check that the current version must
      // not be greater than the requested version. But that particular
      // scenario requires temporal relations to ensure that the version
      // can't move.

      Integer version = bean.getBeanVersion();
      // A missing version, or one that differs from the key, counts as a concurrent change. For
      // example, a key for version 3 that loads a bean now at version 4 throws here.
      if( version == null  || version.intValue() != key.getVersion() ) {
        throw new ConcurrentDataChangeException(
                new VersionedKey[] {key},
                new VersionableBean[] {bean});
      }


      return bean;
    }
    catch( ClassCastException e ) {
      // The cast fails only when the loaded bean is not a VersionableBean, so the failure is
      // reported against the key.
      throw new IllegalArgumentException(
              key + " is not the key of a versionable bean");
    }
  }

  /**
   * Writes the changes of the session's bundle to the database.
   *
   * @return The changes written by this flush
   */
  public ChangedBeans flush() {
    ProfilerFrame profilerFrame =
      Profiler.push( ProfilerTag.FLUSH_TAG );
    // The OR keeps an earlier true value: once these options ignore bean change events, flush
    // never turns that setting back off.
    try {
      // we need to trigger application event processing when doing normal
      // runtime operation but not while upgrading
      _commitOptions.setIgnoreBeanChangeEvents(_commitOptions.ignoreBeanChangeEvents()
                                               || DatabaseDependencies.getDatabase().isUpgrading());
      
      DatabaseBundleWriter sew = new DatabaseBundleWriter( _commitOptions, new BundleBeanValidatorImpl() , DatabaseDependencies.getValidationTriggerGraph());

      ChangedBeans results = sew.commitBundle( _bundle );

      // Results from every flush in this session are accumulated, so commit returns the changes of
      // all flushes, not just the last.
      _changedBeans.merge( results );

      return results;
    }
    finally {
      Profiler.pop( profilerFrame );
    }
  }

  /**
   * Returns the WorkingSet bundle with all the modifications added to this
   * Session kept track of in it.
   *
   * @return The bundle of beans in this session
   */
  @Override
  public EntityBundleImpl getBundle() {
    return _bundle;
  }

  @Override
  public void setBundle(EntityBundleImpl bundle) {
    // Setting the same bundle again does nothing.
    if(bundle == _bundle)
      return;

    _bundle = bundle;
  }

  @Override
  public DBLockManager getLockManager() {
    return _lockManager;
  }

  @Override
  public boolean hasWriteOccurred() {
    return ConnectionHandlerFactory.getActiveConnection().isConnectionWrittenTo();
  }

  /**
   * Set the Session isolation level for this session. This will commit the current connection if you are in a write enabled
   * session, it will not commit if it is readonly. The setting will be applied to the write or readonly connection based
   * on the Session type
   * @param level A java.sql.connection isolation level, should be one of the constants documented in java.sql.connection,
   * e.g. java.sql.connection.TRANSACTION_SERIALIZABLE
   * @throws TransactionException
   */
  @Override
  synchronized public void setTransactionIsolation(int level) throws TransactionException {
    ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
    // On a writable connection the pending work is committed first, with the full commit path of
    // flush, callbacks and bundle reset, before the level changes. A read-only connection just
    // changes its level.
    if (! connection.isReadOnly()) {
      commit();
    }
    connection.setTransactionIsolation(level);
  }

  /**
   * Commit the current transaction.
   *
   * @return The collected results of the save operations
   */
  @Override
  final synchronized public ChangedBeans commit() throws TransactionException {
    ProfilerFrame profilerFrame =
      Profiler.push( ProfilerTag.COMMIT_TAG );

    //flag to determine whether we committed and fired after commit
    boolean didCommit = false;
    try {
      // Runs before the flush, so a callback that throws stops the commit before anything is
      // written, and the exception reaches fireOnCommitException below.
      _commitOptions.fireBeforeCommit();

      if (_bundle.hasModifiedBeans())
        flush();

      try {
        // false selects the commit path, which commits only when the connection is not in
        // auto-commit mode.
        safelyCommitReadOnlyConnection( false );

        PLLoggerCategory.SERVER_DATABASE.debug( "Commit" );
      }
      catch (Exception e) {
        throw new TransactionException("Error on committing connection", e);
      }

      try {
        // Notify the gcache that we are done. This will deal with any targets
        // that were held past the end of the session
        PLDependencies.getGlobalCache().localTransactionComplete( _changedBeans );

        _commitOptions.fireAfterCommit();

        // Set only after the after-commit callbacks return, so any earlier failure clears the
        // callbacks as not committed.
        didCommit = true;

        return _changedBeans;
      }
      finally {
        // The bundle is replaced and the SQL buffer emptied even when the cache notice or the
        // after-commit callbacks throw.
        resetBundle();
        _sql.clear();
        _changedBeans = new ChangedBeans();
      }
    }
    catch (Exception ex)
    {
      // If the exception notice itself fails, the original exception is only logged and the notice
      // failure is thrown instead.
      try {
        _commitOptions.fireOnCommitException( ex );
      }
      catch (Throwable th) {
        PLLoggerCategory.SERVER_DATABASE.error("Found error commiting transaction ", ex);
        throw new RuntimeException("Error firing commit notification", th);
      }

      // Runtime exceptions and TransactionExceptions pass through unchanged; only other checked
      // exceptions are wrapped.
      if (ex instanceof RuntimeException)
        throw (RuntimeException) ex;

      if (ex instanceof TransactionException)
        throw (TransactionException) ex;

      throw new TransactionException("Error on committing connection", ex);
    }
    finally {
      Profiler.pop( profilerFrame );
      // Runs after every commit attempt, with didCommit false on any failure.
      _commitOptions.clearBundleTransactionCallbacks(didCommit);
    }
  }

  /**
   * Rollback the current transaction.
   */
  @Override
  synchronized public void rollback() throws TransactionException {
    ProfilerFrame profilerFrame =
      Profiler.push( ProfilerTag.ROLLBACK_TAG );

    try {
      try {
        safelyCommitReadOnlyConnection( true );
      }
      catch (Exception e) {
        // A connection whose rollback failed is marked for death so it is not reused as is.
        ConnectionHandlerFactory.getActiveConnection().markConnectionForDeath();

        throw new TransactionException("Error on rolling back connection", e);
      }
      finally {
        resetBundle();
        _bundle.clear();
        _sql.clear();
        _changedBeans = new ChangedBeans();
      }
    }
    finally {
      Profiler.pop( profilerFrame );
    }
  }

  @Override
  public void cleanUp() {
    _sql.clear();
  }

  /**
   * @return the list of most recent SQL statements
   */
  @Override
  public List getMostRecentSQL() {
    // Returns the live buffer itself, so later adds and clears are visible to the caller.
    return _sql;
  }

  /**
   * This method adds a statement to the most recent SQL buffer.
   * We have a maximum size, so pop off the oldest statement from
   * the front of the most recent SQL.
   * @param sqlDebugWrapper A SQL statement and the calling context
   */
  @Override
  public void addSQL(SQLDebugWrapper sqlDebugWrapper) {
    // Once full, each add evicts the oldest entry. For example, the 257th statement removes the
    // first, keeping 256.
    if (_sql.size() == MAX_SIZE_OF_MOST_RECENT_SQL) {
      _sql.remove(0);
    }

    _sql.add(sqlDebugWrapper);
  }

  /**
   * Clears the last added SQL statement to the most recent SQL buffer.
   * Used when a SQL statement requires backtracing
   */
  @Override
  public void clearLastSQL() {
    // Throws IndexOutOfBoundsException when the buffer is empty.
    _sql.remove(_sql.size() - 1);
  }

  /**
   * Returns the maximum size of the most recent SQL buffer.
   */
  @Override
  public int getMaxSizeOfMostRecentSQL() {
    return MAX_SIZE_OF_MOST_RECENT_SQL;
  }

  private void safelyCommitReadOnlyConnection(boolean rollback)
      throws Exception
  {
    ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
    // Does nothing when no connection is held, so commit and rollback never open one just to
    // finish.
    if (connection.hasConnection()) {
      if (rollback) {
        connection.rollbackAndResetFlag();
      }
      else if (!connection.isAutoCommit()) {
        connection.commitAndRestFlagForTransactionManager();
      }
    }
  }

  private void resetBundle()
  {
    this.setBundle( new EntityBundleImpl() );
  }
}
