package com.elnovio.pl.system.resource;

/**
 * Basic enum specifying the possible change types of files being altered.
 */
public enum FileChangeType {
  /**
   * Ordinals follow declaration order, so adding a constant shifts those after it.
   */
  CHANGED,
  ADDED,
  DELETED
}
