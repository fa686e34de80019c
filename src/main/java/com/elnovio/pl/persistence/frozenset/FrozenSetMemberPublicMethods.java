package com.elnovio.pl.persistence.frozenset;

/**
 * Methods for public consumption on FrozenSet members.
 */
public interface FrozenSetMemberPublicMethods {
  /**
   * The only query exposed here; freezing and unfreezing go through FrozenSets.
   */
  boolean isFrozen();
}
