package com.elnovio.pl.system.bundle;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.cache2.CacheChangeInstruction;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityType;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ClassUtils;

/**
 * This contains everything we need to perform a single bulk write across a bundle.  A bulk write
 * defines both the entity types and the specific instances to which the DB update applies.
 */
public abstract class BulkWrite {
  public enum Category {
    INSERT, UPDATE, DELETE
  }

  /**
   * IEntityTypes to which the DB update applies.
   */
  private final Set<IEntityType> _types;

  private int _totalUpdated;

  private EntityBundleImpl _bundle;

  protected BulkWrite(Set<? extends IEntityType> types) {
    // The copy keeps later changes to the caller's set from altering which types this write
    // covers.
    _types = ImmutableSet.copyOf(types);
    _totalUpdated = 0;
  }

  public final Set<IEntityType> getBulkWriteTypes() {
    return _types;
  }

  public final void applyToDatabase(IEntityType type) {
    // This overwrites rather than adds up. After several types, the logged count is only that of
    // the last type applied.
    _totalUpdated = applyBulkWriteToDatabase(type);
  }

  protected abstract int applyBulkWriteToDatabase(IEntityType type);

  public abstract List<CacheChangeInstruction> getCacheChanges();

  public abstract void applyToBundle();

  public abstract Category getCategory();

  public final void logBulkWrites() {
    if (PLLoggerCategory.SERVER_DATABASE.isDebugEnabled()) {
      String msg = "BULKWRITE: " + ClassUtils.getShortClassName(this.getClass()) + " "
          + _totalUpdated + "u";
      PLLoggerCategory.SERVER_DATABASE.debug(msg);
    }
  }

  /**
   * Returns null until setBundle has been called.
   */
  protected final EntityBundleImpl getBundle() { return _bundle; }

  void setBundle(EntityBundleImpl bundle) {
    _bundle = bundle;
  }


}
