package com.elnovio.pl.system.bundle;

import gw.entity.IEntityType;

/**
 * The caller holds the returned key and the next size minus one keys as its own range.
 */
public interface KeyRangeAllocator
{
  /**
   * Allocate a currently unassigned key range
   * @param mapping
   * @param size
   * @return the first key of the allocated range
   */
  long allocateRange(IEntityType mapping, int size);

  /**
   * Lets the consumer take as many keys as it needs after the current maximum, and advances the
   * maximum by that many.
   */
  void allocateRange(IEntityType mapping, KeyConsumer keyConsumer);
}
