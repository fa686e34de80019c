/*
 * Copies a column from source to target only when the source value, read through the property's
 * accessor, is non-null, so a null source leaves the target's current value in place. Both
 * singletons read the same way and differ only in how they write: one goes through the accessor,
 * the other through the target's setFieldValue.
 */
package com.elnovio.pl.system.beansyncer;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Syncs non nullable columns (but grabs the value from the accessor and only if it's non-null)
 */
public abstract class NonNullingColumnSyncHandler implements SyncHandler {
  /**
   * Singleton
   */
  public static final SyncHandler ACCESSOR_INSTANCE = new AccessorNonNullingColumnSyncHandler();

  /**
   * Singleton
   */
  public static final SyncHandler SET_FIELD_VALUE_INSTANCE = new SetFieldNonNullingColumnSyncHandler();

  /**
   * Subclasses choose the write path; it is called only after the null check, so sourceValue is
   * never null here.
   */
  protected abstract void setProperty(IEntityPropertyInfo property, Bean target, Object sourceValue);

  @Override
   public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    Object sourceValue = property.getAccessor().getValue(source);
    // Skipping null is the whole point of this handler: a non-nullable target column is never set
    // to null from the source.
    if (sourceValue != null) {
      setProperty(property, target, sourceValue);
    }
  }

  private static class AccessorNonNullingColumnSyncHandler extends NonNullingColumnSyncHandler {
    @Override
    protected void setProperty(IEntityPropertyInfo property, Bean target, Object sourceValue) {
      property.getAccessor().setValue(target, sourceValue);
    }
  }

  private static class SetFieldNonNullingColumnSyncHandler extends NonNullingColumnSyncHandler {
    @Override
    protected void setProperty(IEntityPropertyInfo property, Bean target, Object sourceValue) {
      target.setFieldValue(property, sourceValue);
    }
  }
}
