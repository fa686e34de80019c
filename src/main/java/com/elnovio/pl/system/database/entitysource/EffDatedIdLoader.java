/*
 * Loads, for effective-dated parent keys, the keys of child rows that link to each parent's fixed
 * id within that parent's branch. Parent keys are grouped by branch: a branch with one key runs a
 * single equality query, while larger branches send fixed ids in IN-clause batches of
 * PARTITION_SIZE and split the returned rows back per parent. Each query is tagged by
 * markAsEffDatedArrayLoad and limited to the branch, temporary branches included.
 */
package com.elnovio.pl.system.database.entitysource;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.entity.EffDatedKeyUtil;

import entity.EffDated;

import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class EffDatedIdLoader extends GroupedIdLoader<EffDatedKey>
{
  @Override
  public Map<EffDatedKey, Set<Key>> load(Set<EffDatedKey> parentKeys, IEntityType childType, ILinkPropertyInfo parentFK, QueryHelper queryHelper)
  {
    // Rejects the whole call before any query runs if any parent key is itself a branch key.
    Preconditions.checkArgument(!Iterables.any(parentKeys, EffDatedKeyUtil::isBranch), "Can't load root ids");

    Map<EffDatedKey, Set<Key>> result = Maps.newHashMap();
    // Each query filters on one branch id, so grouping by branch lets one query cover many fixed
    // ids.
    Map<Key, List<EffDatedKey>> byBranch = parentKeys.stream().collect(Collectors.groupingBy(EffDatedKey::getBranchId));

    for (Map.Entry<Key, List<EffDatedKey>> edksForBranch : byBranch.entrySet())
    {
      Iterator<EffDatedKey> iterator = edksForBranch.getValue().iterator();
      // A lone key needs no IN clause; its result is stored under a key rebuilt from the branch id
      // and fixed id.
      if (edksForBranch.getValue().size() == 1)
      {
        EffDatedKey effDatedKey = new EffDatedKey(edksForBranch.getKey(), iterator.next().getFixedId());
        result.put(effDatedKey, loadEffDatedIds(childType, parentFK, effDatedKey.getBranchId(), effDatedKey.getFixedId(), queryHelper));
      }
      else
      {
        List<Key> keys = Lists.newArrayList();
        while (iterator.hasNext())
        {
          Key key = iterator.next().getFixedId();
          keys.add(key);
          // Flushes every PARTITION_SIZE fixed ids: 2500 keys in one branch give IN queries of
          // 1000 and 1000, then one of 500 below; 2001 keys leave one id, which goes through the
          // single-key query.
          if (keys.size() == PARTITION_SIZE)
          {
            result.putAll(loadEffDatedIds(childType, parentFK, edksForBranch.getKey(), keys, queryHelper));
            keys.clear();
          }
        }
        if (keys.size() == 1)
        {
          // no sense using an IN clause if only one entry is left
          EffDatedKey effDatedKey = new EffDatedKey(edksForBranch.getKey(), keys.iterator().next());
          result.put(effDatedKey, loadEffDatedIds(childType, parentFK, effDatedKey.getBranchId(), effDatedKey.getFixedId(), queryHelper));
        }
        else if (keys.size() > 1)
        {
          result.putAll(loadEffDatedIds(childType, parentFK, edksForBranch.getKey(), keys, queryHelper));
        }
        // IN-clause results hold only parents that had rows, so parents without children get an
        // empty set here. It covers all parentKeys, including branches not yet visited; a later
        // put or putAll replaces those empty sets where results exist.
        fillEmptyEntries(result, parentKeys);
      }
    }
    return result;
  }
  
  /**
   * Returns one parent's child keys: rows of type whose parentFK equals fixedId and whose branch
   * is branchId, fetched from row 0 with -1 as the count, copied into an immutable set that drops
   * duplicates.
   */
  private Set<Key> loadEffDatedIds(IEntityType type, ILinkPropertyInfo parentFK, Key branchId, Key fixedId, QueryHelper queryHelper)
  {
    QueryImpl q = new QueryImpl(type);
    markAsEffDatedArrayLoad(q, parentFK);
    q.setActiveORMCall();
    
    Restriction r = q.getPrimaryTableObject().getRestriction();
    r.compareEquals(parentFK, fixedId, true);
    r.compareEquals(EffDated.BRANCHID_DYNPROP.get(type), branchId, true);
    r.setFindTemporaryBranches(true);
    
    return ImmutableSet.<Key>builder().addAll(queryHelper.fetchKeys(q, new OrderByColumn[0], 0, -1)).build();
  }
  
  /**
   * Runs one query for all fixedIds of a branch, reading the parent link as column 0 and the key
   * columns after it, then groups each row's key under EffDatedKey(branchId, parent). Parents with
   * no rows are absent from the returned map.
   */
  private Map<EffDatedKey, Set<Key>> loadEffDatedIds(IEntityType type, ILinkPropertyInfo parentFK, Key branchId, List<Key> fixedIds, QueryHelper queryHelper)
  {
    QueryImpl q = new QueryImpl(type);
    markAsEffDatedArrayLoad(q, parentFK);
    q.setActiveORMCall();
    
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareValueListWithInClause(parentFK, Iterables.toArray(fixedIds, Key.class));
    restriction.compareEquals(EffDated.BRANCHID_DYNPROP.get(type), branchId, true);
    restriction.setFindTemporaryBranches(true);
    
    // The parent link must be the first column, because getParentKeyFromRow reads column 0 and
    // getKeyFromRow reads from column 1 on.
    List<QueryColumnBeanPath> beanPaths = Lists.newArrayList(new QueryColumnBeanPath(parentFK));
    QueryHelperImpl.addKeyColumns(beanPaths, q);
    List<QueryRow> rows = queryHelper.fetchColumnsDirectly(q, beanPaths.toArray(new QueryColumnBeanPath[0]), new OrderByColumn[0], 0, -1);

    return rows.stream()
        .collect(Collectors.groupingBy(row -> new EffDatedKey(branchId, getParentKeyFromRow(row)), Collectors.mapping(GroupedIdLoader::getKeyFromRow, Collectors.toSet())));
  }

  /**
   * Names the root avRoot when parentFK is the FixedID link of its owner type and returns without
   * a comment; any other link gets faRoot plus a ParentTable comment naming the table of the
   * link's target entity type.
   */
  private void markAsEffDatedArrayLoad(QueryImpl q, ILinkPropertyInfo parentFK)
  {
    q.setActiveORMCall();

    // Check if the parent link is the FixedID property of its owner type
    if (parentFK.equals(EffDated.FIXEDID_DYNPROP.get(parentFK.getOwnersType())))
    {
      q.setRootName("avRoot");
      return;
    }
    else
    {
      q.setRootName("faRoot");
    }
    
    String pkTable = TableMetadata.getTableName((IEntityType) parentFK.getFeatureType());
    q.addComment("ParentTable:" + pkTable + ":");
  }
  
}
