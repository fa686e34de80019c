/*
 * Applies one bulk database operation per call for an entity type, dispatching it to either a row
 * delete or a field update through the database entity writer and returning the affected row
 * count. For editable types, each update also records who made the change and when. Subclasses
 * still supply the cache and bundle handling and decide which types get SQL.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Base class for all bulk updates to be applied to an entity bundle. This defines the base contract for how all bulk updates are applied to cache/db.
 */
public abstract class BulkUpdate extends BulkWrite {

  public BulkUpdate(Set types) {
    super(types);
  }

  //----------------------- Implement BulkWrite methods ---------------------------------

  @Override
  protected int applyToDatabase(IEntityType type, BulkDBOperation bulkDBOperation) {
    // Stays 0 when apply(type) is false, so an operation that skips this type adds nothing to the
    // running total in BulkWrite.
    int numUpdated = 0;
    if (bulkDBOperation.apply(type)) {
      if (bulkDBOperation instanceof BulkDBWriteOperation) {
        numUpdated = applyBulkDBWrite(type, (BulkDBWriteOperation) bulkDBOperation);
      }
      else if (bulkDBOperation instanceof BulkDBDeleteOperation) {
        numUpdated = applyBulkDBDelete(type, (BulkDBDeleteOperation) bulkDBOperation);
      }
      else {
        // Any other kind of BulkDBOperation is rejected rather than silently ignored.
        throw new IllegalArgumentException("Operation must be an instance of BulkDBWriteOperation or BulkDBDeleteOperation");
      }
    }
    return numUpdated;
  }

  private int applyBulkDBDelete(IEntityType type, BulkDBDeleteOperation bulkDBDeleteOperation) {
    int numDeleted = DatabaseDependencies.getDatabaseEntityWriter().delete(bulkDBDeleteOperation.getRestriction(type));
    return numDeleted;
  }

  private int applyBulkDBWrite(IEntityType type, BulkDBWriteOperation bulkDBOperation) {
    Map values = bulkDBOperation.getFieldValues(type);
    // Only editable types get the audit stamp; put overwrites any value the operation already
    // supplied for these two properties.
    if (((IEntityTypeInternal) type).isEditable()) {
      // Stamp UPDATEUSER and UPDATETIME fields
      Key currentUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
      Date currentTimestamp = PLDependencies.getCommonDependencies().getTimestamp();
      values.put(Editable.UPDATEUSER_DYNPROP.get(type), currentUserId);
      values.put(Editable.UPDATETIME_DYNPROP.get(type), currentTimestamp);
    }
    int numUpdated = DatabaseDependencies.getDatabaseEntityWriter().update(values, bulkDBOperation.getRestriction(type));
    return numUpdated;
  }
}
