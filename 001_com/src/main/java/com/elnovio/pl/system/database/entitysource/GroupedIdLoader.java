/*
 * Base class for loaders that map each parent key to the set of child entity IDs, with shared
 * functions that turn query rows into keys. Rows are expected to hold the parent key in column 0,
 * the child key in column 1 and, optionally, a subtype key in column 2.
 */
package com.elnovio.pl.system.database.entitysource;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.database.query.impl.QueryHelper;

import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Utility for grouped loading of arrays or effdated branches/children
 * 
 * @param <T> The same as parentKey in load method. Either Key or EffDateKey
 */
abstract class GroupedIdLoader<T> {

  protected static final int PARTITION_SIZE = 1000;

  /**
   * It can refer to TO_TYPED_ID, which is declared below, because that field is only read when
   * apply runs, after class initialization.
   */
  protected static final Function<Collection<QueryRow>, Set<Key>> TO_KEYS = new Function<Collection<QueryRow>, Set<Key>>() {
    public Set<Key> apply(Collection<QueryRow> rows) {
      return Sets.newHashSet(Iterables.transform(rows, TO_TYPED_ID));
    }
  };

  private static final Function<QueryRow, Key> TO_TYPED_ID = new Function<QueryRow, Key>() {
    public Key apply(QueryRow row) {
      // When column 2 is present, the ID value from column 1 is kept but retyped to the subtype's
      // intrinsic type.
      Key key = (Key) row.getColumn(1);
      if (row.containsColumn(2)) {
        SubtypeKey subtype = (SubtypeKey) row.getColumn(2);
        return new Key(subtype.getEntityIntrinsicType(), key.getValue());
      }
      return key;
    }
  };

  protected static final Function<QueryRow, Key> BY_PARENT_KEY = new Function<QueryRow, Key>() {
    public Key apply(QueryRow row) {
      return (Key) row.getColumn(0);
    }
  };

  /**
   * Adds an empty set for each parent key that has no entry and leaves existing entries unchanged.
   */
  protected void fillEmptyEntries(Map<T, Set<Key>> result, Set<T> parentKeys) {
    for (T key : parentKeys) {
      if (!result.containsKey(key)) {
        result.put(key, Collections.<Key>emptySet());
      }
    }
  }

  public abstract Map<T, Set<Key>> load(Set<T> parentKeys, IEntityType childType, ILinkPropertyInfo parentFK, QueryHelper queryHelper);

}
