package com.elnovio.pl.system.typelist;

import gw.entity.TypeKey;

import java.util.List;

/**
 * Hands out database IDs for type keys that have none yet.
 */
public interface TypeKeyIDFactory {

  /**
   * Returns one new ID per type key, in the order of newTypeKeys, none of them already in
   * existingIds.
   */
  List<Integer> mintTypeKeyIDs(List<? extends TypeKey> newTypeKeys, TypeKeyIDMap existingIds);
}
