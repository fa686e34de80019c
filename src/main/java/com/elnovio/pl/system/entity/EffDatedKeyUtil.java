package com.elnovio.pl.system.entity;

import gw.pl.persistence.core.effdate.EffDatedKey;

/**
 * Tests on effdated keys, in a form usable as predicates and static imports.
 */
public class EffDatedKeyUtil {
  private EffDatedKeyUtil() {
  }

  /**
   * True when the key's fixed id is that of an effdated branch, rather than of a row in one.
   */
  public static boolean isBranch(EffDatedKey key) {
    return key.isBranch();
  }

  /**
   * True when the branch id or the fixed id is temporary, so the key has no rows in the database
   * yet.
   */
  public static boolean isTemporary(EffDatedKey key) {
    return key.isTemporary();
  }
}
