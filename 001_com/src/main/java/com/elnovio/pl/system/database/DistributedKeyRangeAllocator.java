package com.elnovio.pl.system.database;

import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.system.bundle.KeyRangeAllocator;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;

import java.util.Collections;

/**
 * This is an implementation of KeyRangeAllocator that uses the database to do the
 * allocation. It uses the MaxKey table to
 *   - acquire a concurrent read lock
 *   - Get the current maximum key
 *   - Add to that the "size" parameter passed to allocateRange()
 *   - Set the new key as the maximum.
 */
public class DistributedKeyRangeAllocator implements KeyRangeAllocator
{

  public DistributedKeyRangeAllocator()
  {
  }

  public int allocateRange(final IEntityType entityType, final int size)
  {
    // A one-element array lets the anonymous runnable hand its result back through a final local.
    final int[] result = {0};

    GWRunnable doAllocate = new GWRunnable()
    {
      public void run() throws Exception
      {
        result[0] = allocateRangeInTransaction(entityType, size);
      }
    };

    runWithinTransactionInOtherThread(doAllocate);    
    // Read only after the transaction call returns. If it throws, this line is never reached.
    return result[0];
  }

  private void runWithinTransactionInOtherThread(GWRunnable doAllocate)
  {
    try
    {
      BootstrapTransaction transactionable = new BootstrapTransaction(doAllocate);
      ServerDependencies.getTransactionManager().executeInJoinedThread(transactionable, ProfilerTag.DISTRIBUTED_KEY_ALLOCATOR);
    }
    catch (TransactionException e)
    {
      // With no cause, the TransactionException itself is rethrown or wrapped. Unchecked causes
      // pass through unchanged, and checked ones are wrapped in a RuntimeException.
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      if(cause instanceof RuntimeException)
      {
        throw (RuntimeException) cause;
      }
      else if(cause instanceof Error)
      {
        throw (Error) cause;
      }
      else
      {
        throw new RuntimeException("Key allocation failed due to exception", cause);
      }
    }
  }

  private int allocateRangeInTransaction(IEntityType entityType, int size)
  {

    // First, acquire the Read Lock we require
    String primaryTableName = TableMetadata.getTableName(entityType);
    // The lock on this table's MaxKey entry is requested before the row is read and updated below.
    ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(MaxKey.TYPE.get(), Collections.singletonMap(MaxKey.ENTITYTABLENAME_PROP.get(), primaryTableName));

    // Now load the MaxKey bean
    Query q = new QueryImpl(MaxKey.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(MaxKey.ENTITYTABLENAME_PROP.get(), primaryTableName, true);
    try
    {
      // Exactly one MaxKey row must exist per table name. Zero rows or several rows both end in
      // IllegalStateException.
      MaxKey maxKey = (MaxKey) q.getProcessor().getOnlyResult();
      if (maxKey == null)
      {
        // Found no rows in the MaxKey table for this table: this is bad.
        throw new IllegalStateException("Found zero rows in max key for table " + primaryTableName);
      }
      int max = maxKey.getMaxKey();
      // With a stored max of 1000 and a size of 50, the stored max becomes 1050 and the caller
      // gets 1001, owning keys 1001 through 1050.
      setNewMaximum(TableMetadata.getTableName(entityType), max + size);
      // hand the min of the block back to the caller for allocation
      return max + 1;
    }
    catch (MultipleMatchesException ex)
    {
      // Found multiple rows in the MaxKey table for this table: this is
      // bad.
      throw new IllegalStateException("Found multiple rows in max key for table " + primaryTableName);
    }
  }

  /**
   * Changes only the MaxKey row whose table-name column equals entityTableName.
   */
  private void setNewMaximum(String entityTableName, int newMaximum)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("UPDATE ");
    sb.append(TableMetadata.getTableName(MaxKey.TYPE.get()));
    sb.append(" SET ");
    sb.append(DBColumnMetadata.getColumn(MaxKey.MAXKEY_PROP.get()).getColumnName());
    sb.append(" = ");
    sb.append(newMaximum);
    sb.append(" WHERE ");
    sb.append(DBColumnMetadata.getColumn(MaxKey.ENTITYTABLENAME_PROP.get()).getColumnName());
    sb.append(" = '");
    sb.append(entityTableName);
    sb.append("'");
    DatabaseDependencies.getDatabase().update(sb.toString());
  }

}
