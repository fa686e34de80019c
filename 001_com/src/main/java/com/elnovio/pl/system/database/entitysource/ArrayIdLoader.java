/*
 * Finds, for each parent key, the keys of child rows of the given entity type whose foreign-key
 * link points at that parent. A single parent key is answered with one equality query that fetches
 * only keys. Several parent keys are sent in IN-clause batches of up to 1000, and the returned
 * rows are grouped by their parent column into per-parent key sets. `fillEmptyEntries` then
 * receives the full requested key set, because the grouped rows only name parents that have at
 * least one child.
 */
package com.elnovio.pl.system.database.entitysource;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.elnovio.commons.collections.GreedyMaps;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.entity.KeyList;

import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ArrayIdLoader extends GroupedIdLoader<Key>
{
    /**
     * The single-key path returns straight away, without calling `fillEmptyEntries`. The multi-key
     * path accumulates batch results into one map.
     */
    @Override
    public Map<Key, Set<Key>> load(
        final Set<Key> parentKeys,
        final IEntityType childType,
        final ILinkPropertyInfo parentFK,
        final QueryHelper queryHelper)
    {
        final Map<Key,Set<Key>> result = Maps.newHashMap();
        Iterator<Key> iterator = parentKeys.iterator();
        if (parentKeys.size()  == 1)
        {
            Key parentKey = iterator.next();
          result.put(parentKey, loadArrayIds(childType, parentFK, parentKey, queryHelper));
        }
        else
        {
          // Parent keys are queried in batches of at most 1000 per IN clause.
          List<Key> keys = new ArrayList<Key>(Math.min(parentKeys.size(), 1000));
          // Each time 1000 keys collect, that batch is queried and cleared. With 2500 keys this
          // gives two full batches, and the remaining 500 go through the IN query below. With 2001
          // keys the one leftover key uses the equality query instead.
          while (iterator.hasNext())
          {
            Key key = iterator.next();
            keys.add(key);
            if (keys.size() == 1000)
            {
              result.putAll(loadArrayIds(childType, parentFK, keys, queryHelper));
              // Clearing the list and reusing it is fine because the batch query copies the keys
              // into an array before running.
              keys.clear();
            }
          }

          // Whatever is left after the last full batch is handled here. An empty remainder runs no
          // query.
          if (keys.size() == 1)
          {
            result.put(keys.get(0), loadArrayIds(childType, parentFK, keys.get(0), queryHelper));
          }
          else if (keys.size() > 0)
          {
            result.putAll(loadArrayIds(childType, parentFK, keys, queryHelper));
          }

          fillEmptyEntries( result, parentKeys );
        }
        return result;
    }

    /**
     * Builds an equality restriction on the foreign key and fetches child keys with no ordering,
     * offset 0 and -1 for no limit. The keys go into a HashSet, so a parent with no children
     * yields an empty set.
     */
    private Set<Key> loadArrayIds(final IEntityType type, final ILinkPropertyInfo parentFK, final Key parentKey, final QueryHelper queryHelper)
    {
        final Query q = new QueryImpl(type);
        final Restriction restriction = q.getPrimaryTableObject().getRestriction();
        restriction.setFindTemporaryBranches( true );
        restriction.compareEquals(parentFK, parentKey, true);

        final KeyList keyList = queryHelper.fetchKeys(q,  new OrderByColumn[0], 0, -1 /* no limit */);
        return Sets.newHashSet( keyList );
    }

  /**
   * Batched form: an IN clause over the partition's parent keys. Each returned row carries the
   * parent column and the child key columns, so rows can be grouped per parent.
   */
  private Map<Key, Set<Key>> loadArrayIds(final IEntityType type, final ILinkPropertyInfo parentFK, List<Key> partitionedKeys, final QueryHelper queryHelper)
  {
    final Query q = new QueryImpl(type);
    final Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.setFindTemporaryBranches( true );
    restriction.compareValueListWithInClause(parentFK, Iterables.toArray(partitionedKeys, Key.class));

    // The parent column is listed first, and `addKeyColumns` appends the child type's key columns
    // after it.
    List<QueryColumnBeanPath> beanPaths = Lists.newArrayList( new QueryColumnBeanPath( parentFK ) );
    QueryHelperImpl.addKeyColumns( beanPaths, q );

    List<QueryRow> rows = queryHelper.fetchColumnsDirectly( q, Iterables.toArray(beanPaths, QueryColumnBeanPath.class), new OrderByColumn[0], 0, -1 );
    // `Multimaps.index` groups rows under the value that `BY_PARENT_KEY` gives for each one.
    // `TO_KEYS` then turns each parent's row collection into its set of child keys.
    return GreedyMaps.transformValues( Multimaps.index( rows, BY_PARENT_KEY ).asMap(), TO_KEYS );
  }
}
