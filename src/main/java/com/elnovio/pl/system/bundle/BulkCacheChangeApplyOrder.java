package com.elnovio.pl.system.bundle;

/**
 * Describes the timing of applying a cache change for a given bulk operation, relative to the bean changes.
 */
public enum BulkCacheChangeApplyOrder {
  /**
   * The change is applied before the bean changes.
   */
  BEFORE_BEAN_CHANGES,
  /**
   * The change is applied after the bean changes.
   */
  AFTER_BEAN_CHANGES
}
