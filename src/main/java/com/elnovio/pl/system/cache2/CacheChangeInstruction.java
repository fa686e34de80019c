package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.bundle.BulkCacheChangeApplyOrder;

/**
 * Pairs a cache change with the order in which it is to be applied.
 */
public class CacheChangeInstruction {
  private final CacheChange _cacheChange;
  private final BulkCacheChangeApplyOrder _applyOrder;

  /**
   * Holds both values as given; nothing here checks them, and applying the change is left to the
   * caller.
   */
  public CacheChangeInstruction(CacheChange cacheChange, BulkCacheChangeApplyOrder applyOrder) {
    _cacheChange = cacheChange;
    _applyOrder = applyOrder;
  }

  public CacheChange getCacheChange() {
    return _cacheChange;
  }

  public BulkCacheChangeApplyOrder getApplyOrder() {
    return _applyOrder;
  }
}
