package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.CacheChangeHandler;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityType;

import java.util.Set;

import org.apache.commons.lang.ClassUtils;

/**
 * An abstract type that defines how database and cache writes are to be applied to a bundle.
 * Implementers apply these bulk writes to the database and provide methods to coordinate these
 * changes in the cache (applyToCache) and the entity bundle (applyToBundle).
 * Implementing classes decide in {@code shouldApplyToDatabase(IEntityType)} for which types
 * SQL statements should be generated.
 */
public abstract class BulkWrite {

  /**
   * Null until `setBundle` is called.
   */
  private EntityBundleImpl _bundle;

  private Set _types; // the types this bulk write applies to
  private BulkDBOperation[] _dbOps; // the change/delete operations to be applied to the bulk write
  private int _totalUpdated; // track the total number of updated rows

  /**
   * Constructs a bulk write for the given types.
   *
   * @param types - the family of types this bulk write will be applied to
   */
  protected BulkWrite(Set types) {
    _types = types;
    _totalUpdated = 0;
  }

  public Set getBulkWriteTypes() {
    return _types;
  }

  /**
   * Apply the bulkwrite to a bundle instance.
   */
  public abstract void applyToBundle();

  /**
   * Apply the bulk write to the cache handler. The CacheChangeBatch is passed in to keep track of
   * new/updated/removed beans during a commit operation.
   */
  public abstract void applyToCache(CacheChangeHandler cache, CacheChangeBatch cacheChangeBatch);

  /**
   * Logs the class and count of the bulk write when database debug logging is enabled.
   */
   public void logBulkWrites() {
    if (PLLoggerCategory.SERVER_DATABASE.isDebugEnabled()) {
      StringBuffer msg = new StringBuffer();
      msg.append("BULKWRITE: ");
      msg.append(ClassUtils.getShortClassName(this.getClass())).append(" ");
      // The count is followed by "u".
      msg.append(this.getCount()).append("u");
      PLLoggerCategory.SERVER_DATABASE.debug(msg);
    }
  }

  /** Helper method for derived classes to get to their parent EntityBundleImpl */
  protected final EntityBundleImpl getBundle() {
    return _bundle;
  }

  /** Internal method for bulkwrite to set parent Bundle on bulkwrite*/
  void setBundle(EntityBundleImpl bundle) {
    _bundle = bundle;
  }

  /** Applies all bulk database operations for the given type to the database*/
  public int applyToDatabase(IEntityType type) {
    // `setBulkDBOperations` must be called before any type is applied; otherwise this throws.
    if (_dbOps == null) {
      throw new IllegalArgumentException("BulkDBOperations not initialized");
    }

    int numUpdated = 0;
    if (shouldApplyToDatabase(type)) {
      // Operations run in the order they were passed. Their counts are summed, and the sum is also
      // added to the running total across calls.
      for (BulkDBOperation bulkDBOperation : _dbOps) {
        numUpdated += applyToDatabase(type, bulkDBOperation);
      }
      _totalUpdated += numUpdated;
    }
    return numUpdated;
  }

  /**
   * Set the internal {@link com.elnovio.pl.system.bundle.BulkDBOperation} operations to be applied
   * by the bulk write.
   * @param dbOps The bulk write operations, inserts, updates, and/or deletes
   */
  protected void setBulkDBOperations(BulkDBOperation ... dbOps) {
    // The varargs array is stored as given. Its order is the order in which operations run for
    // each type.
    _dbOps = dbOps;
  }

  /**
   * Test the bulkwrite to determine if the generation of statements should continue for the current
   * statement type.
   *
   * @return - {@code true} if the update should be applied to the database, {@code false} otherwise.
   */
  protected abstract boolean shouldApplyToDatabase(IEntityType type);

  /**
   * BulkWritable apply method for the database statements.
   *
   * @param bulkDBOperation - the database operation bound to the bulk write
   */
  protected abstract int applyToDatabase(IEntityType type, BulkDBOperation bulkDBOperation);

  /**
  * Get the number of rows updated/inserted for this current bulk write operation.
  */
  protected int getCount() {
    // The running total of rows from every `applyToDatabase` call; subclasses may count
    // differently.
    return _totalUpdated;
  }
}
