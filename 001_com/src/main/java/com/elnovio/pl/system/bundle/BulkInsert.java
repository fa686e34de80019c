/*
 * A bulk-write step that inserts rows with an insert-select built from a write operation's field
 * values and restriction, run directly on the active connection. Nothing is applied to the bundle
 * or the cache. Before running, it can reset the version to zero and, for editable types, stamp
 * the create and update user and time columns.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.CacheChangeHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.entity.IEntityType;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public abstract class BulkInsert extends BulkWrite {
  private boolean _resetVersion;

  /**
   * Resets the version by default.
   */
  public BulkInsert(Set types) {
    this( types, true );
  }

  public BulkInsert(Set types, boolean resetVersion) {
    super(types);
    _resetVersion = resetVersion;
  }


  /**
   * Declared final, so subclasses cannot add bundle changes to an insert.
   */
  public final void applyToBundle() {
    //nop
  }

  public void applyToCache( CacheChangeHandler cache, CacheChangeBatch batch ) {
    //nop
  }

  protected int applyToDatabase( IEntityType type, BulkDBOperation bulkOperation ) {
    // Any other BulkDBOperation is rejected with IllegalArgumentException before any work.
    if ( ! (bulkOperation instanceof BulkDBWriteOperation ) ) {
      throw new IllegalArgumentException( "Can only use BulkDBWriteOperation during a BulkInsert" );
    }

    BulkDBWriteOperation bulkDBOperation = (BulkDBWriteOperation) bulkOperation;
    int insertedForTable = 0;
    // When apply returns false the type is skipped and 0 is reported.
    if ( bulkDBOperation.apply( type ) ) {
      Map values = bulkDBOperation.getFieldValues( type );
      if ( _resetVersion && type.isVersionable() ) {
        values.put( Versionable.BEANVERSION_DYNPROP.get( type ), 0 );
      }

      if ( ((IEntityTypeInternal)type).isEditable() ) {
        // One user and one timestamp fill both the create and the update columns, so each inserted
        // row appears created and last updated at the same moment.
        Key currentUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
        Date currentTimestamp = PLDependencies.getCommonDependencies().getTimestamp();
        values.put( Editable.CREATEUSER_DYNPROP.get( type ), currentUserId );
        values.put( Editable.CREATETIME_DYNPROP.get( type ), currentTimestamp );
        values.put( Editable.UPDATEUSER_DYNPROP.get( type ), currentUserId );
        values.put( Editable.UPDATETIME_DYNPROP.get( type ), currentTimestamp );
      }

      BulkInsertSelectPreparedStatementHandler ps = new BulkInsertSelectPreparedStatementHandler( type, bulkDBOperation.getRestriction( type ), values );
      // The insert runs only when the handler's count is positive; the row count returned by
      // executeUpdate becomes the result.
      if ( ps.getCount() > 0 ) {
        insertedForTable = ConnectionHandlerFactory.getActiveConnection().executeUpdate( ps );
      }
    }

    return insertedForTable;
  }
}
