/*
 * Loads and refreshes entity beans by primary key and loads the child ids of array and
 * effective-dated links; init registers a new instance with DatabaseDependencies. Bean loads build
 * a QueryImpl that matches ids, finding retired beans and temporary branches too, and run it
 * through a QueryHelper that is resolved on first use and cached. Larger id sets are cut by
 * buildRowsByIdQuery into chunks of at most BEAN_LOAD_CHUNCK_SIZE ids that share one root type. Id
 * loads all funnel into one private loadArrayIds, which opens a profiler frame and hands the work
 * to a GroupedIdLoader: one for plain keys, one for effective-dated keys.
 */
package com.elnovio.pl.system.database.entitysource;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.KeyableBean;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DatabaseEntitySource implements EntitySource
{
  /**
   * Maximum ids per IN-clause query; buildRowsByIdQuery treats -1 as no limit, and
   * refreshBeansInChunks also partitions beans by it. It is static and not final, so a change
   * affects every instance.
   */
  static int BEAN_LOAD_CHUNCK_SIZE = 1000;

  /**
   * Shared loaders handed to the private loadArrayIds: LOAD_ARRAY_IDS for parents identified by
   * plain keys, LOAD_EFFDATED_IDS for branch-qualified effective-dated keys.
   */
  private static final GroupedIdLoader<Key> LOAD_ARRAY_IDS            = new ArrayIdLoader();
  private static final GroupedIdLoader<EffDatedKey> LOAD_EFFDATED_IDS = new EffDatedIdLoader();

  /**
   * Stays null after the no-argument constructor until getQueryHelper fills it.
   */
  private QueryHelper _queryHelper;

  @SuppressWarnings({"UnusedDeclaration"})
  public static void init()
  {
    // The instance is created without a query helper, so the helper is looked up on the first
    // query.
    DatabaseDependencies.setEntitySource(new DatabaseEntitySource());
  }

  DatabaseEntitySource()
  {
  }

  /**
   * A helper passed here is used as is, and PLDependencies is never consulted.
   */
  DatabaseEntitySource(QueryHelper queryHelper)
  {
    _queryHelper = queryHelper;
  }

  /**
   * Returns the bean whose ID equals id, or null if no row matches; the query uses the id's own
   * type and a fetch size of 1, and the assertion rejects more than one result.
   */
  public KeyableBean loadBean(Key id)
  {
    ArgCheck.nonNull(id, "id");
    ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_BEAN_TAG);
    try
    {
      frame.setPropertyValue("BeanName", id.getRootType().getRelativeName());
      QueryImpl<KeyableBean> q = new QueryImpl<KeyableBean>(id.getType(), true);
      Restriction restriction = q.getPrimaryTableObject().getRestriction();
      restriction.setFindRetiredBeans(true);
      restriction.setFindTemporaryBranches(true);
      restriction.compareEquals(InternalMethods.asIEntityTypeInternal(q.getQueryType()).getIDProperty(), id, true);

      List<KeyableBean> l = executeQueryAndReturnBeans(q, 1);
      Assert.check(l.size() <= 1 ? null : "Incorrect number of results from load bean with id " + id + ".  Should be 0 or 1 instead got " + l.size());
      return l.isEmpty() ? null : l.get(0);
    }
    finally
    {
      Profiler.pop(frame);
    }
  }

  /**
   * Loads the beans for ids chunk by chunk, each chunk one query built by buildRowsByIdQuery from
   * where the previous one stopped. The loop ends when no ids remain, when a query returns no
   * beans, or once as many beans as ids have been collected; an empty input or no match gives an
   * empty list.
   */
  public List loadBeans(Collection ids)
  {
    ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_BEANS_TAG);
    try
    {
      ArgCheck.nonNull(ids, "ids");
      if (ids.isEmpty())
      {
        return Collections.EMPTY_LIST;
      }

      // For 20 ids or fewer their count is the fetch size, e.g. 7 ids give 7; larger inputs pass
      // -1 instead.
      int fetchAndChunkSize = ids.size() <= 20 ? ids.size() : -1; // todo replace -1 with a constant, replace the 20 with a constant

      int startRow = 0;
      // note: [] holds the number of items processed so it can be updated by buildRowsByIdQuery
      int[] numItemsProcessed = {0};
      List<KeyableBean> retValue = null;
      // The raw collection is used as Keys, so a non-Key element fails with a ClassCastException
      // when buildRowsByIdQuery iterates it.
      Collection<Key> typedIds = ids;

      while (retValue == null || retValue.size() != ids.size())
      {
        QueryImpl<KeyableBean> q = buildRowsByIdQuery(typedIds, startRow, numItemsProcessed);

        // no ids left to process, abort the loop
        if (q == null)
        {
          break;
        }

        List<KeyableBean> beans = executeQueryAndReturnBeans(q, fetchAndChunkSize);
        if (beans.isEmpty())
        {
          break;
        }
        else if (retValue == null)
        {
          // The first non-empty result list is kept and each later chunk is appended to it.
          retValue = beans;
        }
        else
        {
          retValue.addAll(beans);
        }
        // numItemsProcessed already holds the running total, so the next query starts right after
        // the last id consumed; with 2500 ids and chunks of 1000, startRow goes 0, 1000, 2000.
        startRow = numItemsProcessed[0];
      }

      return retValue == null ? Collections.EMPTY_LIST : retValue;
    }
    finally
    {
      Profiler.pop(frame);
    }
  }

  @Override
  public Collection refreshBeans(Collection beans) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.REFRESH_BEANS_TAG);
    try {
      if (beans.isEmpty()) {
        return Collections.EMPTY_LIST;
      }

      Map<Key, KeyableBean> beansWithDistinctIds = Maps.newHashMapWithExpectedSize(beans.size());
      for (Object bean : beans) {
        KeyableBean keyableBean = (KeyableBean) bean;
        beansWithDistinctIds.put(keyableBean.getID(), keyableBean);
      }

      Map<IEntityType, List<KeyableBean>> beansByRootType = beansWithDistinctIds.values().stream()
        .collect(Collectors.groupingBy(bean -> bean.getID().getRootType()));

      List<KeyableBean> refreshedBeans = new ArrayList<>();

      for(List<KeyableBean> beansOfDistinctRootType: beansByRootType.values()) {
        refreshBeansInChunks(beansOfDistinctRootType, refreshedBeans);
      }

      return refreshedBeans;
    } finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Splits one root type's beans into chunks of BEAN_LOAD_CHUNCK_SIZE and refreshes each with one
   * IN-clause query, appending the results to deletedBeans, which is the caller's output list.
   * With 2300 beans and size 1000 this runs three queries of 1000, 1000 and 300 keys.
   */
  private void refreshBeansInChunks(List<KeyableBean> beansWithDistinctIds, List<KeyableBean> deletedBeans) {
    List<List<KeyableBean>> chunkedBeans = Lists.partition(beansWithDistinctIds, BEAN_LOAD_CHUNCK_SIZE);

    for(List<KeyableBean> chunkOfBeans: chunkedBeans) {
      List<Key> chunkOfKeys = chunkOfBeans.stream()
        .map(KeyableBean::getID)
        .collect(Collectors.toCollection(() -> new ArrayList<>(chunkedBeans.size())));

      // startRow 0 and a throwaway counter suffice: the chunk holds at most BEAN_LOAD_CHUNCK_SIZE
      // keys of one root type, so the query takes all of them, and partition yields no empty
      // chunk, so q is not null.
      QueryImpl<KeyableBean> q = buildRowsByIdQuery(chunkOfKeys, 0, new int[1]);

      deletedBeans.addAll(executeQueryAndPopulateBeans(q, chunkOfBeans));
    }
  }

  public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo arrayInfo)
  {
    // Returns the entry the batch form maps to id.
    return loadArrayIds(ImmutableSet.of(id), arrayInfo).get(id);
  }

  /**
   * Queries the array's component type, filtered on its associated link, and tags the profiler
   * frame with the array name.
   */
  public Map<Key, Set<Key>> loadArrayIds(Set<Key> parentKeys, final IArrayPropertyInfo arrayInfo)
  {
    return loadArrayIds(parentKeys,
        InternalMethods.asIArrayPropInfoInternal(arrayInfo).getComponentEntityType(),
        InternalMethods.asIArrayPropInfoInternal(arrayInfo).getAssociatedProperty(),
        setLoadVirtualArrayProperty(arrayInfo),
        LOAD_ARRAY_IDS);
  }


  public Set<Key> loadEffDatedArrayIds(EffDatedKey parentKey, IArrayPropertyInfo array)
  {
    return loadEffDatedArrayIds(ImmutableSet.of(parentKey), array).get(parentKey);
  }

  /**
   * Same as the plain-key form, but goes through EffDatedIdLoader, which rejects branch keys.
   */
  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys, final IArrayPropertyInfo arrayInfo)
  {
    return loadArrayIds(parentKeys,
        InternalMethods.asIArrayPropInfoInternal(arrayInfo).getComponentEntityType(),
        InternalMethods.asIArrayPropInfoInternal(arrayInfo).getAssociatedProperty(),
        setLoadVirtualArrayProperty(arrayInfo),
        LOAD_EFFDATED_IDS);
  }

  /**
   * Loads the ids of the effdated rows that share the key's fixed id within its branch.
   */
  public Set<Key> loadEffDatedIds(EffDatedKey key)
  {
    return loadEffDatedIds(ImmutableList.of(key)).get(key);
  }

  /**
   * Batch form of {@link #loadEffDatedIds(EffDatedKey)}.
   */
  public Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> keys)
  {
    if (!keys.isEmpty())
    {
      // The component type comes from the first key's fixed id, so all keys are expected to share
      // it; that type's FixedID link is the parent link, so each key maps to the ids of rows
      // carrying its fixed id in its branch. No frame property is set, hence Function.identity();
      // duplicate keys collapse in the HashSet.
      IEntityType type = keys.iterator().next().getFixedId().getType();
      return loadArrayIds(Sets.newHashSet(keys), type, EffDated.FIXEDID_DYNPROP.get(type), Function.identity(), LOAD_EFFDATED_IDS);
    }
    else
    {
      return Collections.emptyMap();
    }
  }

  /**
   * Common path for every id load: an empty set returns an empty map without touching the
   * profiler; otherwise the frame callback runs, then the loader, and the frame is popped even if
   * the loader throws.
   */
  private <T> Map<T, Set<Key>> loadArrayIds(Set<T> parentKeys, IEntityType componentType, ILinkPropertyInfo parentLink,
      Function<ProfilerFrame, ?> setFrameProperty, GroupedIdLoader<T> arrayLoader)
  {
    if (parentKeys.isEmpty())
    {
      return Collections.emptyMap();
    }

    ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_VIRTUAL_ARRAY_KEY_LIST_TAG);
    try
    {
      setFrameProperty.apply(frame);

      return arrayLoader.load(parentKeys, componentType, parentLink, getQueryHelper());
    }
    finally
    {
      Profiler.pop(frame);
    }
  }

  /**
   * The frame is returned only to fit the Function type; the callback's effect is the
   * LoadVirtualArray property.
   */
  private Function<ProfilerFrame, ProfilerFrame> setLoadVirtualArrayProperty(final IArrayPropertyInfo arrayInfo)
  {
    return frame -> {frame.setPropertyValue("LoadVirtualArray", arrayInfo.getName());
      return frame;
    };
  }

  /*
   * @param ids collection of ids in the order to be retrieved
   * @param startRow what index to start from when figuring out the list of ids to retrieve
   * @param numIdsProcessed mutable container, increased by the number of ids consumed by this query
   */
  private QueryImpl<KeyableBean> buildRowsByIdQuery(Collection<Key> ids, int startRow, int[] numIdsProcessed)
  {
    // Takes ids from startRow onward, at most BEAN_LOAD_CHUNCK_SIZE of them or all remaining when
    // the size is -1, and returns an IN-clause query on them, or null when none remain. The first
    // id's type is the query type; a later id of an unrelated type with the same root widens it to
    // the root type, while an id with a different root ends the chunk and is left for the next
    // call.
    IEntityType rootType = null; // set based on first id type
    // E.g. 2500 ids with startRow 2000 give maxSize 2500, so at most 500 ids are taken.
    int maxSize =
          BEAN_LOAD_CHUNCK_SIZE == -1 ? ids.size() : Math.min(ids.size(), startRow + BEAN_LOAD_CHUNCK_SIZE);
    int i = 0;
    List<Key> idsToProcess = new ArrayList<>(maxSize - startRow);
    for (Key key : Iterables.limit(ids, maxSize))
    {
      if (i >= startRow)
      {
        if (rootType == null)
        {
          rootType = key.getType();
        }
        else if (rootType != key.getType() && !TypeUtil.isNominallyOrStructurallyAssignable(rootType, key.getType()))
        {
          if (key.getRootType() != rootType.getRootType())
          {
            break;
          }
          // the types differ but share a root type, so query the root type instead
         rootType = key.getRootType();
        }
        idsToProcess.add(key);
      }
      // i grows only after an id is taken, so after a break the id that ended the chunk is not
      // counted as processed.
      i++;
    }

    // we didn't find any more possible items, abort and return null
    if (i == startRow)
    {
      return null;
    }

    // At least one id was taken here, so rootType is set, and i - startRow equals the number of
    // ids in idsToProcess.
    assert rootType != null;
    // return back how many we processed based on our starting index
    numIdsProcessed[0] += i - startRow;

    // Writes to the caller's current frame, which loadBeans or refreshBeans push before calling
    // here.
    Profiler.peek().setPropertyValue("BeanName", rootType.getRelativeName());
    QueryImpl<KeyableBean> q = new QueryImpl<>(rootType, true);
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareValueListWithInClause(InternalMethods.asIEntityTypeInternal(q.getQueryType()).getIDProperty(), idsToProcess.toArray(new Key[idsToProcess.size()]));
    restriction.setFindRetiredBeans(true);
    restriction.setFindTemporaryBranches(true);
    return q;
  }

  /**
   * Runs q as an ORM load with no ordering, from row 0, with chunkAndFetchSize as the fetch size.
   * A DBException passes through unchanged; any other exception, runtime ones included, is wrapped
   * in a RuntimeException naming the query type.
   */
  private List<KeyableBean> executeQueryAndReturnBeans(QueryImpl<KeyableBean> q, int chunkAndFetchSize)
  {
    q.setActiveORMCall();
    String rootName = getRootNameForBeanOrViewBeanQuery(q);
    q.setRootName(rootName);
    // Only queries whose query type is also the return type get the table-name comment.
    if (rootName.equals("bRoot"))
    {
      addBeanComment(q);
    }
    QueryHelper queryHelper = getQueryHelper();
    try
    {
      List<KeyableBean> fetchedBeans = queryHelper.fetchBeansDirectly(q, new OrderByColumn[]{}, 0, chunkAndFetchSize);
      return fetchedBeans;
    }
    catch (DBException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException("error trying to execute query of type " + q.getQueryType(), e);
    }
  }


  /**
   * Same steps as executeQueryAndReturnBeans, but hands the existing beans to
   * fetchAndPopulateBeans and returns whatever collection it gives back.
   */
  private Collection<KeyableBean> executeQueryAndPopulateBeans(QueryImpl<KeyableBean> q, List<KeyableBean> beans) {
    q.setActiveORMCall();
    String rootName = getRootNameForBeanOrViewBeanQuery(q);
    q.setRootName(rootName);
    if (rootName.equals("bRoot"))
    {
      addBeanComment(q);
    }
    QueryHelper queryHelper = getQueryHelper();
    try
    {
      Collection<KeyableBean> populatedBeans = queryHelper.fetchAndPopulateBeans(q, beans);
      return populatedBeans;
    }
    catch (DBException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException("error trying to execute query of type " + q.getQueryType(), e);
    }
  }

  private void addBeanComment(QueryImpl<KeyableBean> q)
  {
    q.addComment(String.format("Entity:%s", TableMetadata.getTableName(q.getReturnType())));
  }

  private String getRootNameForBeanOrViewBeanQuery(QueryImpl<KeyableBean> q)
  {
    return q.getQueryType() == q.getReturnType() ? "bRoot" : "vbRoot";
  }

  private QueryHelper getQueryHelper()
  {
    // Looked up from PLDependencies on first use and cached, unless the constructor already
    // supplied one.
    if (_queryHelper == null)
    {
      _queryHelper = PLDependencies.getQueryHelper();
    }
    return _queryHelper;
  }
  
}
