/*
 * Finds the child IDs of effective-dated parents, grouping the parent keys by branch ID because
 * every query is limited to one branch. A branch with one parent key gets an equality query;
 * otherwise fixed IDs are sent in IN-clause batches of 1000, and a single leftover ID uses the
 * equality form. Batch results are read as rows holding the parent fixed ID and the child key
 * columns, then grouped back into EffDatedKey-to-ID-set entries.
 */
package com.elnovio.pl.system.database.entitysource;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.elnovio.commons.collections.GreedyMaps;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;

import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performs the actual ID load for eff dated arrays, chunking as necessary
 */
class EffDatedIdLoader extends GroupedIdLoader<EffDatedKey> {

  private static final Predicate<EffDatedKey> IS_BRANCH = new Predicate<EffDatedKey>() {
    public boolean apply(EffDatedKey key) {
      return key.isBranch();
    }
  };

  private static final Function<EffDatedKey, Key> EDK_TO_BRANCH_ID = new Function<EffDatedKey, Key>() {
    public Key apply(EffDatedKey key) {
      return key.getBranchId();
    }
  };

  private static final Function<EffDatedKey, Key> EDK_TO_FIXED_ID = new Function<EffDatedKey, Key>() {
    public Key apply(EffDatedKey key) {
      return key.getFixedId();
    }
  };

  @Override
  public Map<EffDatedKey, Set<Key>> load(Set<EffDatedKey> parentKeys, IEntityType childType, ILinkPropertyInfo parentFK, QueryHelper queryHelper) {
    // Parent keys that are branches themselves are rejected before any query runs.
    Preconditions.checkArgument(!Iterables.any(parentKeys, IS_BRANCH), "Can't load root ids");

    Map<EffDatedKey, Set<Key>> result = Maps.newHashMap();

    Map<Key, Collection<EffDatedKey>> byBranch = Multimaps.index(parentKeys, EDK_TO_BRANCH_ID).asMap();
    for (Map.Entry<Key, Collection<EffDatedKey>> edksForBranch : byBranch.entrySet()) {
      Iterator<EffDatedKey> iterator = edksForBranch.getValue().iterator();
      if (edksForBranch.getValue().size() == 1) {
        // There's just a single key for this branch, so load ids directly.
        EffDatedKey effDatedKey = new EffDatedKey(edksForBranch.getKey(), EDK_TO_FIXED_ID.apply(iterator.next()));
        result.put(effDatedKey, loadEffDatedIds(childType, parentFK, effDatedKey.getBranchId(), effDatedKey.getFixedId(), queryHelper));
      } else {
        // There is more than one key for this branch, so batch them
        List<Key> keys = Lists.newArrayList();
        while (iterator.hasNext()) {
          Key key = iterator.next().getFixedId();
          keys.add(key);
          // Flushes every 1000 fixed IDs. For example, 2001 IDs give two IN-clause batches and
          // then one equality query for the last ID.
          if (keys.size() == 1000) {
            // We're at our chunk size, load up the keys
            result.putAll(loadEffDatedIds(childType, parentFK, edksForBranch.getKey(), keys, queryHelper));
            keys.clear();
          }
        }
        if (keys.size() == 1) {
          // A single key is left over after the full chunks, load it directly
          EffDatedKey effDatedKey = new EffDatedKey(edksForBranch.getKey(), keys.iterator().next());
          result.put(effDatedKey, loadEffDatedIds(childType, parentFK, effDatedKey.getBranchId(), effDatedKey.getFixedId(), queryHelper));
        } else if (keys.size() > 1) {
          // Finally get any remaining IDs for this branch below our chunk size
          result.putAll(loadEffDatedIds(childType, parentFK, edksForBranch.getKey(), keys, queryHelper));
        }
        // Batched queries only return parents that have children, so every parent key still
        // missing from result gets an empty set here.
        fillEmptyEntries(result, parentKeys);
      }
    }
    return result;
  }

  /**
   * Returns an immutable set of every child key whose parent link equals fixedId on this branch,
   * fetching all rows from the start.
   */
  private Set<Key> loadEffDatedIds(IEntityType type, ILinkPropertyInfo parentFK, Key branchId, Key fixedId, QueryHelper queryHelper) {
    Query q = new QueryImpl(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();
    r.compareEquals(parentFK, fixedId, true);
    r.compareEquals(EffDated.BRANCHID_DYNPROP.<Key>get(type), branchId, true);
    return ImmutableSet.<Key>builder().addAll(queryHelper.fetchKeys(q, new OrderByColumn[0], 0, -1)).build();
  }

  private Map<EffDatedKey, Set<Key>> loadEffDatedIds(IEntityType type, ILinkPropertyInfo parentFK, Key branchId, List<Key> fixedIds, QueryHelper queryHelper) {
    Query q = new QueryImpl(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();
    r.compareValueListWithInClause(parentFK, Iterables.toArray(fixedIds, Key.class));
    r.compareEquals(EffDated.BRANCHID_DYNPROP.<Key>get(type), branchId, true);

    // Column 0 is the parent fixed ID, followed by the key columns, matching the column order that
    // BY_PARENT_KEY and TO_KEYS read.
    List<QueryColumnBeanPath> beanPaths = Lists.newArrayList(new QueryColumnBeanPath(parentFK));
    QueryHelperImpl.addKeyColumns(beanPaths, q);

    List<QueryRow> rows = queryHelper.fetchColumnsDirectly(q, Iterables.toArray(beanPaths, QueryColumnBeanPath.class), new OrderByColumn[0], 0, -1);
    // Rows are grouped by parent EffDatedKey and each group becomes a set of child keys; parents
    // with no rows get no entry.
    return GreedyMaps.transformValues(Multimaps.index(rows, byParentFixedId(branchId)).asMap(), TO_KEYS);
  }

  private Function<QueryRow, EffDatedKey> byParentFixedId(final Key branchId) {
    return new Function<QueryRow, EffDatedKey>() {
      @Override
      public EffDatedKey apply(QueryRow row) {
        // Pairs the batch's branch ID with the parent fixed ID read from column 0 of the row.
        return new EffDatedKey(branchId, BY_PARENT_KEY.apply(row));
      }
    };
  }
}
