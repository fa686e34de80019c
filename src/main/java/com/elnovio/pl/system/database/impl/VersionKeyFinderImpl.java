package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.VersionKeyFinder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.query.Finder;

import entity.KeyableBean;
import entity.Versionable;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the current database version of {@link Versionable} entities identified by
 * {@link KeyableBean} {@link Key}s.
 *
 */
public class VersionKeyFinderImpl extends Finder implements VersionKeyFinder
{

  /**
   * Registers a new instance as the version key finder.
   */
  public static void init()
  {
    // Registers through the private constructor, so init() is the only way an instance is created.
    PLDependencies.setVersionKeyFinder(new VersionKeyFinderImpl());
  }

  /**
   * Maximum number of keys queried in a single IN clause.
   */
  public static final int VERSIONKEY_QUERY_MAX_CHUNK_SIZE = 1000;

  private VersionKeyFinderImpl()
  {
    // only for instantiation by init()
  }

  /**
   * @see VersionKeyFinder#findCurrentConflictingVersionableBeans(VersionedKey[])
   */
  @Override
  public Versionable[] findCurrentConflictingVersionableBeans(VersionedKey[] expectedVersions)
  {
    return findCurrentConflictingVersionableBeans(expectedVersions, BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
  }

  /**
   * @see VersionKeyFinder#findCurrentConflictingVersionableBeans(VersionedKey[],BeanCacheControl)
   */
  @Override
  public Versionable[] findCurrentConflictingVersionableBeans(VersionedKey[] expectedVersions, BeanCacheControl cacheSettings)
  {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.LOAD_CURRENT_CONFLICTING_BEANS_TAG);
    try
    {
      List<Key> ids = new ArrayList<Key>();
      Map<Key, VersionedKey> versionedKeysByID = new HashMap<Key, VersionedKey>();
      for(VersionedKey expectedVersion : expectedVersions) {
        Key id = expectedVersion.getId();
        IEntityType rootType = id.getRootType();
        // Assert.check passes on null and fails with the message otherwise, so every key's root
        // type must be versionable before any query runs.
        Assert.check(rootType.isVersionable() ? null : "Can't check versions for non-versionable entities");
        // If the same id appears twice, the later expected version wins for the comparison below.
        versionedKeysByID.put(id, expectedVersion);
        ids.add(id);
      }
      VersionedKey[] currentVersions = findVersionedKeys(ids.toArray(new Key[ids.size()]));
      List conflictingBeans = new ArrayList();
      Set<Key> beansToLoad = new HashSet<Key>();
      // Ids with no row in the database are absent from currentVersions, so deleted beans are
      // never reported as conflicts. The map lookup below cannot miss, since every queried id was
      // put in it.
      for(VersionedKey currentVersion : currentVersions) {
        Key id = currentVersion.getId();
        VersionedKey expectedVersion = versionedKeysByID.get(id);
        if(expectedVersion.getVersion() != currentVersion.getVersion()) {
          // this version is out of date
          beansToLoad.add(id);
        }
      }
      // loadBeans takes a KeyList of one root type, so out-of-date keys are grouped by root type
      // first.
      Map<IEntityType, List<Key>> idsByClass = new HashMap<IEntityType, List<Key>>();
      for (final Key key : beansToLoad)
      {
        IEntityType rootBeanType = key.getRootType();
        List<Key> list = idsByClass.get(rootBeanType);
        if (list == null)
        {
          list = new ArrayList<Key>();
          idsByClass.put(rootBeanType, list);
        }
        list.add(key);
      }

      for (Map.Entry<IEntityType, List<Key>> entry : idsByClass.entrySet())
      {
        conflictingBeans.addAll(loadBeans(new KeyList(entry.getKey(), entry.getValue()), cacheSettings));
      }
      // Beans from different root types come out in HashMap order, which is unspecified.
      return (Versionable[]) conflictingBeans.toArray(new Versionable[conflictingBeans.size()]);
    }
    finally
    {
      Profiler.pop(profilerFrame);
    }
  }


  /**
   * Try and bring KeyableBeans in bulk from the cache.  Based on the cache settings, either load and update the
   * cache, or use the cache and load the remaining beans from the database.
   *
   * @param beansToLoad   The keys to load from the cache
   * @param cacheSettings How to load/use the cache
   * @return the beans loaded
   */
  private Collection loadBeans(final KeyList beansToLoad, final BeanCacheControl cacheSettings)
  {
    List retList;
    if (beansToLoad.size() == 0)
    {
      retList = new ArrayList();
    }
    else if (cacheSettings == BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE)
    {
      retList = reorderBeans(beansToLoad, PLDependencies.getGlobalCache().getEntitySource().loadBeans(beansToLoad));
    }
    else
    {
      GlobalCache globalCache = PLDependencies.getGlobalCache();
      List<KeyableBean> cacheBeans = new ArrayList<KeyableBean>();  // beans from the cache
      // Works on a copy so removing cached keys does not change beansToLoad, which reorderBeans
      // still needs in full.
      KeyList myNewList = new KeyList(beansToLoad.getBeanRootType(), beansToLoad);  // keys that are not in cache
      for (Iterator<Key> iterator = myNewList.iterator(); iterator.hasNext();)
      {
        final Key key = iterator.next();
        KeyableBean cacheBean = globalCache.getBean(key);
        if (cacheBean != null)
        {
          cacheBeans.add(cacheBean);
          iterator.remove();
        }
      }
      if (!myNewList.isEmpty())
      {
        // Only keys the global cache did not hold are loaded from the database.
        cacheBeans.addAll(DatabaseDependencies.getEntitySource().loadBeans(myNewList));
      }
      retList = reorderBeans(beansToLoad, cacheBeans);
    }
    return retList;
  }

  /**
   * Reorder the beans so that they match the order specified by the keys.
   *
   * @param origOrder original key order
   * @param beans     beans read from cache
   * @return beans in the same order as the key list from beanRootType
   */
  private List<KeyableBean> reorderBeans(KeyList origOrder, List beans)
  {
    Map<Key, KeyableBean> beanMap = new HashMap<Key, KeyableBean>();
    for (Object bean1 : beans)
    {
      KeyableBean bean = (KeyableBean) bean1;
      beanMap.put(bean.getID(), bean);
    }
    List<KeyableBean> retBeans = new ArrayList<KeyableBean>();
    for (Key key : origOrder)
    {
      // A key with no loaded bean yields null at its position, so the result keeps one slot per
      // key.
      retBeans.add(beanMap.get(key));
    }
    return retBeans;
  }

  /**
   * @see com.elnovio.pl.system.database.VersionKeyFinder#findVersionedKeys(Key[])
   */
  @Override
  public VersionedKey[] findVersionedKeys(Key[] ids)
  {
    Map<IEntityType, List<Key>> idsByClass = new HashMap<IEntityType, List<Key>>();
    for(Key id : ids) {
      IEntityType baseBeanClass = id.getRootType();
      Assert.check(baseBeanClass.isVersionable() ? null : "Can't check versions for non-versionable entities");

      List<Key> list = idsByClass.get(baseBeanClass);

      if (list == null) {
        list = new ArrayList<Key>();
        idsByClass.put(baseBeanClass, list);
      }

      list.add(id);
    }
    
    // A set, so the returned array has no defined order; ids with no row are simply missing.
    HashSet<VersionedKey> versionKeys = new HashSet<VersionedKey>();
    for (Map.Entry<IEntityType, List<Key>> entry : idsByClass.entrySet()) {
      IEntityType clazz = entry.getKey();
      List keys = entry.getValue();
      // Chunks of at most VERSIONKEY_QUERY_MAX_CHUNK_SIZE keys: 2500 keys give queries of 1000,
      // 1000 and 500.
      for(int start=0; start<keys.size(); start+=VERSIONKEY_QUERY_MAX_CHUNK_SIZE) {
        Query query = new QueryImpl<>(clazz);
        int numKeys = Math.min(keys.size()-start, VERSIONKEY_QUERY_MAX_CHUNK_SIZE);
        Key[] keyArr = new Key[numKeys];
        // i indexes the chunk array while i+start indexes the full list; with start=1000,
        // keyArr[0] is keys[1000].
        for(int i = 0; i < numKeys; i++) {  // i has to start at zero!
          Key key = (Key)keys.get(i+start);
          keyArr[i] = key;
        }
        query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(KeyableBean.ID_DYNPROP.get(clazz), keyArr);
        IQueryResult<KeyableBean, QueryRow> byKeyList = query.select(
                new QueryColumnBeanPath(clazz.getRelativeName() + "." + KeyableBean.ID_DYNPROP),
                new QueryColumnBeanPath(clazz.getRelativeName() + "." + Versionable.BEANVERSION_DYNPROP));
        for (QueryRow row : byKeyList) {
          // Column 0 is the ID and column 1 the bean version, in the order given to select above.
          VersionedKey key = new VersionedKey((Key)row.getColumn(0), ((Integer)row.getColumn(1)).intValue());
          versionKeys.add(key);
        }
      }
    }
    return versionKeys.toArray(new VersionedKey[versionKeys.size()]);
  }
}
