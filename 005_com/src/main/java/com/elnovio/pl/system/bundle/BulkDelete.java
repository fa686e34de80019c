package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;

import gw.entity.IEntityType;

import java.util.Set;

/**
 * Represents a delete operation.
 * <p/>
 * - To apply a BulkDelete operation to the database, the restriction supplied by the subclass through
 *   {@link #getRestriction(IEntityType)} is passed to {@link #applyBulkDBDelete(Query)}.
 * <p/>
 * - Applying a BulkDelete to the cache or to the bundle makes no changes.
 */
public abstract class BulkDelete extends BulkWrite {

  protected BulkDelete(Set<? extends IEntityType> rootTypes) {
    super(rootTypes);
  }

  /**
   * A delete leaves the bundle unchanged; this step is empty.
   */
  @Override
  public void applyToBundle() {
  }

  /**
   * A delete makes no cache change here, and nothing is added to the change batch.
   */
  @Override
  public void applyToCache(GlobalCache cache, CacheChangeBatch changeBatch) {
  }

  @Override
  public Category getCategory() {
    return Category.DELETE;
  }

  /**
   * This supplies part of the logic to execute a BulkDelete operation.<p/>
   * {@link #applyBulkWriteToDatabase(IEntityType)} delegates to this static method with the restriction for the entity type.
   *
   * @param restriction the query selecting the rows to delete
   * @return the number of rows affected by the BulkDelete operation.
   */
  public static int applyBulkDBDelete(Query<?> restriction) {
    // Returns the writer's count of deleted rows.
    return DatabaseDependencies.getDatabaseEntityWriter().delete(restriction);
  }

  @Override
  protected int applyBulkWriteToDatabase(IEntityType root) {
    // Subclasses choose the rows through getRestriction, which receives the same root.
    return applyBulkDBDelete(getRestriction(root));
  }

  protected abstract Query<?> getRestriction(IEntityType root);
}
