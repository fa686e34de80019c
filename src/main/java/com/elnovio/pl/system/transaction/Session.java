package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.TransactionException;

import entity.Versionable;

/**
 * A session holding an entity bundle and a lock manager, which can be committed or rolled back.
 */
public interface Session {

  /**
   * <p>Loads a particular version of a bean, which may be different from the "current" version of the bean in the database.
   *
   * @param key Versioned key which include the specific version of the bean.
   * @return The versioned bean.
   * @throws ConcurrentDataChangeException If the bean does not exist as of the specified version.
   */
  Versionable loadVersionOfBean( VersionedKey key ) throws ConcurrentDataChangeException;

  /**
   * <p>Returns the current bundle for this Session.
   *
   * @return The current bundle, or <code>null</code> if there is none.
   */
  EntityBundleImpl getBundle();

  /**
   * <p>Sets the bundle of the session.
   *
   * @param bundle The bundle to set.
   */
  void setBundle( EntityBundleImpl bundle );

  void prepareForExternalCall();

  /**
   * <p>Gets the lock manager for the session.
   *
   * @return The DBLockManager object associated with the session.
   */
  DBLockManager getLockManager();

  boolean hasWriteOccurred();

  /**
   * Commits the bundle for this Session.
   *
   * @return The changed beans.
   * @throws TransactionException If the commit fails.
   */
  ChangedBeans commit() throws TransactionException;

  /**
   * Rolls back the session's bundle.
   */
  void rollback() throws TransactionException;

}
