/*
 * Hands out ranges of primary keys for an entity type by reading and advancing that table's MaxKey
 * row. The size-based allocateRange wraps the work in a BootstrapTransaction run through the
 * transaction manager on a joined thread. The consumer-based overload instead runs in the caller's
 * session and checks that one is open. Both paths lock the MaxKey row for the table, read the
 * current maximum, let a KeyConsumer choose how many IDs to take, and write back the new maximum.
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

public class DistributedKeyRangeAllocator implements KeyRangeAllocator {
  @Override
  public long allocateRange( final IEntityType entityType, final int size ){
    // A one-element array lets the anonymous runnable, which can only capture effectively final
    // locals, hand its result back to this method.
    final long result[] = {0L};
    GWRunnable doAllocate = new GWRunnable() {
      @Override
      public void run()
        throws Exception
      {
        result[0] = DistributedKeyRangeAllocator.this.allocateRangeInTransaction( entityType, size );
      }
    };
    // Any failure inside comes back from here as an exception, not as a leftover 0 in result.
    runWithinTransactionInOtherThread( doAllocate );
    return result[0];
  }

  @Override
  public void allocateRange( IEntityType entityType, KeyConsumer keyConsumer ) {
    allocateRangeInTransaction( entityType, keyConsumer );
  }

  private void runWithinTransactionInOtherThread( final GWRunnable doAllocate )
  {
    try {
      //Ensures a new transaction gets started.
      BootstrapTransaction bootstrapTransaction = new BootstrapTransaction( doAllocate );

      ServerDependencies.getTransactionManager().executeInJoinedThread(bootstrapTransaction, ProfilerTag.DISTRIBUTED_KEY_ALLOCATOR );
    } catch( TransactionException e ) {
      // Unwraps the transaction exception so callers see the underlying RuntimeException or Error
      // directly. A cause of any other kind is wrapped in a new RuntimeException.
      Throwable cause = (e.getCause() != null ? e.getCause() : e);
      if( cause instanceof RuntimeException)
        throw (RuntimeException)cause;
      else if( cause instanceof Error )
        throw (Error)cause;
      else
        throw new RuntimeException( "Key allocation failed due to exception", cause );
    }
  }

  /**
   * @param entityType the entity type for which IDs are being allocated
   * @param keyConsumer Will be consumed with the current max id.  Should specify how many will be consumed (which will advance the max key appropriately)
   * @return the first allocated ID, or -1 if no IDs were consumed
   */
  private long allocateRangeInTransaction( IEntityType entityType, KeyConsumer keyConsumer )
  {
    Preconditions.checkState( inTransaction(), "This method must be run within a transaction" );

    String primaryTableName = TableMetadata.getTableName( entityType );

    //Lock the max key row for this table
    ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(MaxKey.TYPE.get(), Collections.singletonMap(MaxKey.ENTITYTABLENAME_PROP.get(), primaryTableName), "allocating keys for " + primaryTableName);

    //Find the max key for our table
    Query<MaxKey> q = new QueryImpl<MaxKey>( MaxKey.TYPE.get() );
    Restriction r = q.getPrimaryTableObject().getRestriction();
    r.compareEquals( MaxKey.ENTITYTABLENAME_PROP.get(), primaryTableName, true );

    DBQueryProcessor<MaxKey> rp = q.getProcessor();

    try
    {
      // Exactly one MaxKey row per table is required. No row raises IllegalStateException here,
      // and several rows arrive as MultipleMatchesException, which is turned into
      // IllegalStateException below.
      MaxKey mk = rp.getAtMostOneRow();
      if( mk == null )
      {
        throw new IllegalStateException("Found zero rows in max key for table " + primaryTableName );
      }

      long max = mk.getMaxKey();
      int size = keyConsumer.consumeIDs(max);

      // Example: a stored max of 100 and a consumer taking 5 give a new max of 105 and a return
      // value of 101, so IDs 101 to 105 belong to the caller. A consumer returning 0 or less
      // leaves the row untouched and yields -1.
      if( size > 0 ) {
        setNewMaximum( TableMetadata.getTableName(entityType), max + size );
        return max + 1;
      } else
      {
        return -1;
      }

    } catch( MultipleMatchesException ex ) {
      throw new IllegalStateException("Found multiple rows in max key for table " + primaryTableName );
    }
  }

  private boolean inTransaction()
  {
    return ServerDependencies.getTransactionManager().isSessionOpen();
  }

  private long allocateRangeInTransaction( IEntityType entityType, final int size )
  {
    // Zero and negative sizes are rejected before any database work, so the size-based path never
    // reaches the -1 result.
    Preconditions.checkArgument( size > 0, "Num IDs to allocate must be positive (got %s)", size );
    return allocateRangeInTransaction( entityType, new KeyConsumer() {
        @Override public int consumeIDs(long currentMaxID) {
          return size;
        }
    });
  }


  private void setNewMaximum( String entityTableName, long newMaximum )
  {
    UpdateBuilder b = new UpdateBuilder( MaxKey.TYPE.get() );
    // The update is filtered by the same table name as the row locked and read above, so the write
    // applies to that row within the same transaction.
    b.set( MaxKey.MAXKEY_PROP.get(), newMaximum ).getQuery()
        .compare( MaxKey.ENTITYTABLENAME_PROP.get(), Relop.Equals, entityTableName );
    b.execute();
  }
}
