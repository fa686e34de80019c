/*
 * Hands out blocks of primary keys for an entity table by reading and advancing that table's row
 * in the MaxKey table. The fixed-size path runs the work in a BootstrapTransaction on a joined
 * thread, while the KeyConsumer path expects the caller to be inside a transaction already. Both
 * paths meet in allocateRangeInTransaction, which locks the table's MaxKey entry, reads the
 * current maximum, lets the consumer choose how many IDs it takes, and writes the new maximum
 * without committing.
 */
package com.elnovio.pl.system.database;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.bundle.KeyConsumer;
import com.elnovio.pl.system.bundle.KeyRangeAllocator;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import entity.MaxKey;

import gw.api.database.MultipleMatchesException;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;
import gw.pl.util.GWRunnable;

import java.util.Collections;

public class DistributedKeyRangeAllocator implements KeyRangeAllocator
{
  @Override
  public long allocateRange(final IEntityType type,final int size)
  {
      // A one-element array lets the anonymous runnable hand its result back, because it cannot
      // assign a local variable of the enclosing method.
      long result[] = new long[1];

      GWRunnable doAllocate = new GWRunnable() {
          public void run() throws Exception {
              result[0] = allocateRangeInTransaction(type,size);
          }};

      runWithinTransactionInOtherThread(doAllocate);
      return result[0];
  }

  /**
   * Unlike the fixed-size overload, this runs in the caller's current transaction and discards the
   * first allocated ID; it fails the transaction check if no session is open.
   */
  public void allocateRange(IEntityType type, KeyConsumer keyConsumer)
  {
    allocateRangeInTransaction(type, keyConsumer);
  }

  private void runWithinTransactionInOtherThread(final GWRunnable doAllocate) {
    try {
      BootstrapTransaction transactionable = new BootstrapTransaction(doAllocate);
      ServerDependencies.getTransactionManager().executeInJoinedThread(transactionable, ProfilerTag.DISTRIBUTED_KEY_ALLOCATOR);
    } catch (TransactionException e) {
        // Unwraps the TransactionException so a runtime exception or error thrown during
        // allocation reaches the caller as itself; a checked cause is wrapped instead, and an
        // exception with no cause is treated as its own cause.
        Throwable cause = e.getCause() == null ? e : e.getCause();
        if(cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        else if (cause instanceof Error)
        {
            throw (Error) cause;
        }
        throw new RuntimeException("Key allocation failed due to exception", cause);
    }
  }


  private long allocateRangeInTransaction(IEntityType type,
                                         KeyConsumer keyConsumer)
  {
    Preconditions.checkState(inTransaction(), "This method must be run within a transaction");
    String primaryTableName = TableMetadata.getTableName(type);
    ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(MaxKey.TYPE.get(),
            Collections.singletonMap(MaxKey.ENTITYTABLENAME_PROP.get(), primaryTableName),
            "allocating keys");

    Query q = new QueryImpl<MaxKey>(MaxKey.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(MaxKey.ENTITYTABLENAME_PROP.get(),
            primaryTableName, true);
    try
    {
      MaxKey maxKey = (MaxKey) q.getProcessor().getAtMostOneRow();

      // Zero rows here, or more than one row in the catch below, means there is no single MaxKey
      // entry for this table, so allocation stops with an IllegalStateException.
      if (maxKey == null)
          throw new IllegalStateException("Found zero rows in max key for table " + primaryTableName);

      long max = maxKey.getMaxKey();

      int size = keyConsumer.consumeIDs(max);
      long firstIDAllocated;
      // Example: with a stored max of 100 and a consumer taking 10, the code stores 110 and
      // returns 101, so IDs 101 to 110 belong to the caller; a consumer taking 0 or fewer writes
      // nothing and yields -1.
      if (size > 0)
      {
        setNewMaximum(TableMetadata.getTableName(type), max + size);
        firstIDAllocated = max + 1;
      }
      else
      {
        firstIDAllocated = -1;
      }
      return firstIDAllocated;
    }
    catch (MultipleMatchesException ex)
    {
        throw new IllegalStateException("Found multiple rows in max key for table " + primaryTableName);
    }

  }

  private boolean inTransaction()
  {
    return ServerDependencies.getTransactionManager().isSessionOpen();
  }

  private long allocateRangeInTransaction(IEntityType type, final int size)
  {
    // Zero and negative sizes are rejected here, so this path never reaches the -1 result.
    Preconditions.checkArgument(size > 0, "Num IDs to allocate must be positive (got %s)", size);
    return allocateRangeInTransaction(type, new KeyConsumer()
    {
      public int consumeIDs(long currentMaxID)
      {
        return size;
      }
    });
  }

  /**
   * Records the highest key handed out so far for the given table. Does NOT COMMIT.
   *
   * @param entityTableName Name of entity table.
   * @param newMaximum      Highest key that has been given away.
   */
  private void setNewMaximum(String entityTableName, long newMaximum)
  {
    UpdateBuilder updateBuilder = new UpdateBuilder<MaxKey>(MaxKey.TYPE.get());
    updateBuilder
        .set(MaxKey.MAXKEY_PROP.get(), newMaximum)
        .getQuery()
        .compare(MaxKey.ENTITYTABLENAME_PROP.get(), Relop.Equals, entityTableName);
    updateBuilder.execute();
  }
}
