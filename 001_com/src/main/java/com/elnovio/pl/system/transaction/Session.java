package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.TransactionException;

import java.util.List;

/**
 * Transactional access to entities, their database locks and the SQL issued for them.
 */
public interface Session {
  /**
   * Load the version of the bean with the given identity.
   *
   * @param key keys containing identity of bean to load
   * @return a version of the bean
   * @throws com.elnovio.pl.system.exception.ConcurrentDataChangeException if unable to retrieve the bean due to conflict
   */
  public VersionableBean loadVersionOfBean(VersionedKey key) throws ConcurrentDataChangeException;

  public EntityBundleImpl getBundle();

  public void setBundle(EntityBundleImpl bundle);

  /**
   * Prepares the Session for an external call, i.e., to a Webservice, to a Plugin or to a Backend.
   */
  public void prepareForExternalCall();

  /**
   * Locks acquired through this manager are held on behalf of this session.
   */
  public DBLockManager getLockManager();

  /**
   * Returns true if this Session has instantiated/modified entities.
   */
  public boolean hasWriteOccurred();

  /**
   * This method is called at the end of the transaction/session. It's purpose is to allow clients
   * of Sessions to clean up any state that was being held.
   */
  public void cleanUp();

  public List getMostRecentSQL();

  public void addSQL(SQLDebugWrapper sql);

  public int getMaxSizeOfMostRecentSQL();

  public void clearLastSQL();

  /**
   * Returns the beans changed by this commit.
   */
  public ChangedBeans commit() throws TransactionException;

  public void rollback() throws TransactionException;

  public void setTransactionIsolation(int level) throws TransactionException;
}
