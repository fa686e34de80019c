package com.elnovio.pl.system.bundle.diff;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;

/**
 * Decides what a {@link DeepDiff} reports: which difference rows are kept and which array fields
 * are followed into their elements.
 */
public interface DiffFilter {
  /**
   * @return true if the difference row is kept in the diff result
   */
  boolean includeDiffRow(DiffRow diffRow);

  /**
   * @return true if the elements of the array property of the given entity type are compared
   */
  boolean includeArrayField(IEntityType entityType, IArrayPropertyInfo arrayProperty);
}
