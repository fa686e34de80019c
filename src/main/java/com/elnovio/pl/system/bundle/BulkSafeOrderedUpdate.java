/*
 * A bulk update built from an ordered list of database operations that subclasses register with
 * addBulkDBOperation. For each type, applyBulkWriteToDatabase runs the operations in the order
 * they were added, if shouldApplyToDatabase agrees, and returns the sum of their affected-row
 * counts. Each operation decides through apply(type) whether it takes part. A write operation
 * becomes an update, stamped with the current user and time when the type is editable. A delete
 * operation becomes a delete on the operation's restriction.
 */
package com.elnovio.pl.system.bundle;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Editable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BulkSafeOrderedUpdate extends BulkWrite {
  private final List<BulkDBOperation> _dbOps = Lists.newArrayList();

  protected BulkSafeOrderedUpdate(Set<? extends IEntityType> types) {
    super(types);
  }

  @Override
  public BulkWrite.Category getCategory() {
    return BulkWrite.Category.UPDATE;
  }

  @Override
  public int applyBulkWriteToDatabase(IEntityType type) {
    // This check runs before shouldApplyToDatabase, so an empty list throws even for a type that
    // would be skipped.
    if (_dbOps.isEmpty()) {
      throw new IllegalArgumentException("BulkDBOperations not initialized");
    }
    int numUpdated = 0;
    if (shouldApplyToDatabase(type)) {
      for (BulkDBOperation bulkDBOperation : _dbOps) {
        numUpdated += applyToDatabase(type, bulkDBOperation);
      }
    }
    return numUpdated;
  }

  protected final void addBulkDBOperation(BulkDBOperation dbOp) {
    _dbOps.add(dbOp);
  }

  protected abstract boolean shouldApplyToDatabase(IEntityType type);

  private int applyToDatabase(IEntityType type, BulkDBOperation bulkDBOperation) {
    int numUpdated = 0;
    // An operation that declines the type adds 0 to the total.
    if (bulkDBOperation.apply(type)) {
      if (bulkDBOperation instanceof BulkDBWriteOperation) {
        BulkDBWriteOperation bulkDBWriteOperation = (BulkDBWriteOperation) bulkDBOperation;
        numUpdated = applyBulkDBWrite(type, bulkDBWriteOperation);
      } else if (bulkDBOperation instanceof BulkDBDeleteOperation) {
        BulkDBDeleteOperation bulkDBDeleteOperation = (BulkDBDeleteOperation) bulkDBOperation;
        numUpdated = applyBulkDBDelete(type, bulkDBDeleteOperation);
      } else {
        // Only the write and delete kinds are handled; any other kind of operation throws here.
        throw new IllegalArgumentException("Operation must be an instance of BulkDBWriteOperation or BulkDBDeleteOperation");
      }
    }
    return numUpdated;
  }

  private int applyBulkDBDelete(IEntityType type, BulkDBDeleteOperation bulkDBDeleteOperation) {
    return DatabaseDependencies.getDatabaseEntityWriter().delete(bulkDBDeleteOperation.getRestriction(type));
  }

  private int applyBulkDBWrite(IEntityType type, BulkDBWriteOperation bulkDBWriteOperation) {
    Map<IEntityPropertyInfo, Object> values = bulkDBWriteOperation.getFieldValues(type);

    // Editable types get the update user and time added to the map obtained from getFieldValues,
    // so every bulk update records who changed the rows and when.
    if (InternalMethods.asIEntityTypeInternal(type).isEditable()) {
      Key currentUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
      Date currentTimestamp = PLDependencies.getCommonDependencies().getTimestamp();
      values.put(Editable.UPDATEUSER_DYNPROP.get(type), currentUserId);
      values.put(Editable.UPDATETIME_DYNPROP.get(type), currentTimestamp);
    }

    return DatabaseDependencies.getDatabaseEntityWriter().update(values, bulkDBWriteOperation.getRestriction(type));
  }
}
