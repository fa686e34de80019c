package com.elnovio.commons.system.database;

/**
 * Direction of a sort column.
 */
public enum SortOrder {
  ASCENDING,
  DESCENDING
}
