/*
 * Loads the keys of child entities for an array link and groups them by parent key. A single
 * parent is looked up with one equality query. Several parents are sent in IN-clause batches of
 * PARTITION_SIZE keys, and the results are merged into one map that is then passed to
 * fillEmptyEntries with the full parent set. Every query is tagged by markAsArrayLoad with a root
 * name and the parent table name.
 */
package com.elnovio.pl.system.database.entitysource;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.entity.KeyList;

import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class ArrayIdLoader extends GroupedIdLoader<Key> {
  @Override
  public Map<Key, Set<Key>> load(Set<Key> parentKeys, IEntityType childType, ILinkPropertyInfo parentFK, QueryHelper queryHelper) {
    Map<Key, Set<Key>> result = Maps.newHashMap();

    Iterator<Key> iterator = parentKeys.iterator();
    // The single-parent path always puts its key in the map, even when the set is empty, and it is
    // the only path that passes true for singleParentRequest.
    if (parentKeys.size() == 1) {
      Key key = iterator.next();
      result.put(key, loadArrayIds(childType, parentFK, key, queryHelper, true));
    } else {
      // Parent keys are queried in batches of at most 1000 per IN clause
      List<Key> partitionedKeys = new ArrayList<>(Math.min(parentKeys.size(), PARTITION_SIZE));
      while (iterator.hasNext()) {
        Key key = iterator.next();
        partitionedKeys.add(key);
        // A full batch is queried right away and the list is cleared for reuse. For example,
        // 2×PARTITION_SIZE+1 keys give two IN queries and one leftover key.
        if (partitionedKeys.size() == PARTITION_SIZE) {
          result.putAll(loadArrayIds(childType, parentFK, partitionedKeys, queryHelper));
          partitionedKeys.clear();
        }
      }

      // A single leftover key uses the equality query with singleParentRequest false instead of a
      // one-element IN clause.
      if (partitionedKeys.size() == 1) {
        result.put(partitionedKeys.get(0), loadArrayIds(childType, parentFK, partitionedKeys.get(0), queryHelper, false));
      }  else if (partitionedKeys.size() > 0) {
        result.putAll(loadArrayIds(childType, parentFK, partitionedKeys, queryHelper));
      }
      // Parents with no child rows are missing from the grouped results, so the full parent set is
      // passed here after all batches are merged.
      fillEmptyEntries(result, parentKeys);
    }
    return result;
  }

  /**
   * Fetches only child keys that match one parent by equality, with temporary branches included,
   * so no grouping is needed.
   */
  private Set<Key> loadArrayIds(IEntityType entityType, ILinkPropertyInfo byKey, Key parentKey, QueryHelper queryHelper,
                                boolean singleParentRequest ) {
    QueryImpl q = new QueryImpl(entityType);

    markAsArrayLoad(q, singleParentRequest, byKey);

    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.setFindTemporaryBranches(true);
    restriction.compareEquals(byKey, parentKey, true);

    KeyList keyList = queryHelper.fetchKeys(q, new OrderByColumn[0], 0, -1);
    return Sets.newHashSet(keyList);
  }

  /**
   * Each row carries the parent foreign key column plus the child key columns, and rows are
   * grouped by parent key into sets. Parents with no children get no entry. Unlike the
   * single-parent query, temporary branches are not included.
   */
  private Map<Key, Set<Key>> loadArrayIds(IEntityType entityType, ILinkPropertyInfo byKey, List<Key> partitionedKeys, QueryHelper queryHelper) {
    QueryImpl q = new QueryImpl(entityType);

    markAsArrayLoad(q, false, byKey);

    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.setFindTemporaryBranches(false);
    restriction.compareValueListWithInClause(byKey, Iterables.toArray(partitionedKeys, Key.class));


    List<QueryColumnBeanPath> beanPaths = Lists.newArrayList(new QueryColumnBeanPath(byKey));
    QueryHelperImpl.addKeyColumns(beanPaths, q);

    List<QueryRow> rows = queryHelper.fetchColumnsDirectly(q, Iterables.toArray(beanPaths, QueryColumnBeanPath.class), new OrderByColumn[0], 0, -1);
    return rows.stream().collect(Collectors.groupingBy(GroupedIdLoader::getParentKeyFromRow, Collectors.mapping(GroupedIdLoader::getKeyFromRow, Collectors.toSet())));
  }

  /**
   * The root name is "aRoot" only for a request about a single parent and "amRoot" otherwise. The
   * comment names the table of the link's target type.
   */
  private void markAsArrayLoad(QueryImpl q, boolean singleParentRequest, ILinkPropertyInfo byKey) {
    q.setActiveORMCall();
    q.setRootName(singleParentRequest ? "aRoot" : "amRoot");
    String pkTable = TableMetadata.getTableName((IEntityType)byKey.getFeatureType());
    q.addComment("ParentTable:"+pkTable+":");
  }
}
