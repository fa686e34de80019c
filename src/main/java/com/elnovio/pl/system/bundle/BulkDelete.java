package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;

import gw.entity.IEntityType;

import java.util.Set;

/**
 * Deletes, for each entity type, the rows matched by its restriction. Deleted rows leave nothing
 * to change in the bundle.
 */
public abstract class BulkDelete extends BulkWrite {
  protected BulkDelete(Set<? extends IEntityType> types) {
    super(types);
  }

  @Override
  public void applyToBundle() {
    // Nothing to do
  }

  @Override
  public BulkWrite.Category getCategory() {
    return Category.DELETE;
  }

  @Override
  protected int applyBulkWriteToDatabase(IEntityType entity) {
    // The returned row count comes straight from the entity writer.
    return DatabaseDependencies.getDatabaseEntityWriter().delete(getRestriction(entity));
  }

  /**
   * Returns the restriction for the bulk delete operation
   * @param entity the entity to delete
   * @return the restriction
   */
  protected abstract Query<?> getRestriction(IEntityType entity);
}
