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
 * This is the version key finder.
 */
public class VersionKeyFinderImpl extends Finder implements VersionKeyFinder {

  /**
   * This is the most keys put in one IN clause. For example, 2500 keys of one root type run as
   * three queries of 1000, 1000 and 500.
   */
  public static final int VERSIONKEY_QUERY_MAX_CHUNK_SIZE = 1000;

  private VersionKeyFinderImpl() {
  }

  public static void init() {
    PLDependencies.setVersionKeyFinder(new VersionKeyFinderImpl());
  }

  /** {@inheritDoc} */
  public Versionable[] findCurrentConflictingVersionableBeans(VersionedKey[] expectedVersions) {
    // By default, conflicting beans are loaded using only the global cache.
    return findCurrentConflictingVersionableBeans(expectedVersions, BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
  }

  /** {@inheritDoc} */
  public Versionable[] findCurrentConflictingVersionableBeans(VersionedKey[] expectedVersions, BeanCacheControl cacheSettings) {
    // The frame is popped in the finally block, so it is released even when an assertion or query
    // throws.
    ProfilerFrame profilerFrame = com.elnovio.commons.profiler.Profiler.push(ProfilerTag.LOAD_CURRENT_CONFLICTING_BEANS_TAG);
    try {

      List ids = new ArrayList();
      Map versionedKeysByID = new HashMap();

      // create a set of all entities that we need to hit the database for
      for (int i = 0; i < expectedVersions.length; i++) {
        VersionedKey expectedVersion = expectedVersions[i];
        Key id = expectedVersion.getId();
        IEntityType rootType = id.getRootType();
        // A null message lets the check pass, so only non-versionable root types fail.
        Assert.check(rootType.isVersionable() ? null : "Can't check versions for non-versionable entities");
        // If the same id appears twice, the later expected version replaces the earlier one, while
        // ids keeps both copies.
        versionedKeysByID.put(id, expectedVersion);
        ids.add(id);
      }

      // hit the database for current versionkeys
      VersionedKey[] currentVersions = findVersionedKeys((Key[]) ids.toArray(new Key[ids.size()]));

      List conflictingBeans = new ArrayList();
      Set beansToLoad = new HashSet(); // deduplicate the keys before actually executing the queries.

      for (int i = 0; i < currentVersions.length; i++) {
        VersionedKey currentVersion = currentVersions[i];
        Key id = currentVersion.getId();
        // Every returned id was requested, so this lookup finds an entry.
        VersionedKey expectedVersion = (VersionedKey) versionedKeysByID.get(id);
        // Any difference counts as a conflict, whether the stored version is higher or lower.
        if (expectedVersion.getVersion() != currentVersion.getVersion()) {
          beansToLoad.add(id);
        }
      }

      // now load them in a loop
      // Note that this messes up the original order.
      Map<IEntityType, List<Key>> idsByClass = new HashMap<IEntityType, List<Key>>(); // this maps bean root types to the id's that have this type
      // Keys are grouped by root type because each KeyList holds a single root type.
      for (Iterator iterator = beansToLoad.iterator(); iterator.hasNext();) {
        Key key = (Key) iterator.next();
        IEntityType rootBeanType = key.getRootType();
        List list = (List) idsByClass.get(rootBeanType);
        if (list == null) {
          list = new ArrayList();
          idsByClass.put(rootBeanType, list);
        }
        list.add(key);
      }

      for (Iterator<Map.Entry<IEntityType, List<Key>>> iterator = idsByClass.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry<IEntityType, List<Key>> entry = iterator.next();

        // load the beans of this root type
        Collection beans = loadBeans(new KeyList((IEntityType) entry.getKey(), (List<Key>)entry.getValue()), cacheSettings);
        conflictingBeans.addAll(beans);
      }

      // The order follows hash map iteration, not the order of expectedVersions.
      Versionable[] keysArray = (Versionable[]) conflictingBeans.toArray(new Versionable[conflictingBeans.size()]);
      return keysArray;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Helper function, loading beans through the global cache, and updating the global cache as well if requested.
   */
  private Collection loadBeans(KeyList beansToLoad, BeanCacheControl cacheSettings) {
    List beans;

    // An empty key list returns an empty list without touching the cache or the database.
    if (beansToLoad.size() == 0) {
      beans = new ArrayList();
    } else if (cacheSettings == BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE) {
      // load through the global cache's entity source so the loaded beans also end up in the global cache
      beans = PLDependencies.getGlobalCache().getEntitySource().loadBeans(beansToLoad);
      // Loaded beans are put back into key order.
      beans = reorderBeans(beansToLoad, beans);
    } else {
      GlobalCache globalCache = PLDependencies.getGlobalCache();

      // copy the KeyList before removing the keys that are in the globalCache
      // myNewList will contain the keys that are not in the globalCache
      List cacheBeans = new ArrayList();
      // This copy lets cached keys be removed without changing beansToLoad, which reorderBeans
      // still needs in full.
      KeyList myNewList = new KeyList(beansToLoad.getBeanRootType(), beansToLoad);
      Iterator iterator = myNewList.iterator();
      while (iterator.hasNext()) {
        Key key = (Key) iterator.next();
        KeyableBean bean = globalCache.getBean(key);
        if (bean != null) {
          cacheBeans.add(bean);
          // remove key so it is not loaded from the database
          iterator.remove();
        }
      }

      if (!myNewList.isEmpty()) {
        // there are still beans to be loaded from the database
        cacheBeans.addAll(DatabaseDependencies.getEntitySource().loadBeans(myNewList));
      }

      // Cache hits come first and database rows after them, so the list is reordered to follow the
      // keys.
      beans = reorderBeans(beansToLoad, cacheBeans);
    }

    return beans;
  }

  /**
   * The result has one entry per key in origOrder. A key with no loaded bean gives a null entry,
   * and a repeated key repeats its bean.
   */
  private List reorderBeans(KeyList origOrder, List beans) {
    Map beanMap = new HashMap();
    for (Iterator iterator = beans.iterator(); iterator.hasNext();) {
      KeyableBean keyableBean = (KeyableBean) iterator.next();
      beanMap.put(keyableBean.getID(), keyableBean);
    }
    List retBeans = new ArrayList();
    for (Iterator iterator = origOrder.iterator(); iterator.hasNext();) {
      Key key = (Key) iterator.next();
      retBeans.add(beanMap.get(key));
    }
    return retBeans;
  }

  /**
   * One entry is returned per row found, in no set order. Ids missing from the database are left
   * out.
   */
  public VersionedKey[] findVersionedKeys(Key[] ids) {
    // separate beans per bean type to minimize joins
    Map<IEntityType, List> idsByClass = new HashMap<IEntityType, List>(); // this maps bean root types to the id's that have this type
    for (int i = 0; i < ids.length; i++) {
      Key id = ids[i];
      IEntityType baseBeanClass = id.getRootType();
      Assert.check(baseBeanClass.isVersionable() ? null : "Can't check versions for non-versionable entities");

      List list = (List) idsByClass.get(baseBeanClass);
      if (list == null) {
        list = new ArrayList();
        idsByClass.put(baseBeanClass, list);
      }
      list.add(id);
    }

    HashSet versionKeys = new HashSet();

    // now execute the queries
    for (Iterator<Map.Entry<IEntityType, List>> iterator = idsByClass.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry<IEntityType, List> entry = iterator.next();
      IEntityType clazz = entry.getKey();
      List keys = entry.getValue();

      // work in chunks to limit the number of values in the query's IN clause
      for ( int start = 0; start < keys.size(); start += VERSIONKEY_QUERY_MAX_CHUNK_SIZE ) {
        Query query = new QueryImpl(clazz);

        // The last chunk may be short. With 2500 keys, the start value 2000 gives 500.
        int numKeys = Math.min( keys.size() - start, VERSIONKEY_QUERY_MAX_CHUNK_SIZE );
        Key keyArr[] = new Key[ numKeys ];
        for( int i = 0; i < numKeys; i++ ) {
          Key key = (Key)keys.get( i+start );
          keyArr[i] = key;
        }

        query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(KeyableBean.ID_DYNPROP.get(clazz), keyArr);
        // execute our query
        IQueryResult byKeyList = query.select(
            new QueryColumnBeanPath(clazz.getRelativeName() + "." + KeyableBean.ID_DYNPROP),
            new QueryColumnBeanPath(clazz.getRelativeName() + "." + Versionable.BEANVERSION_DYNPROP)
        );
        // get the results, and add it to the versionKeys set
        Iterator keyIt = byKeyList.iterator();
        while (keyIt.hasNext()) {
          QueryRow row = (QueryRow) keyIt.next();
          // Column 0 is the ID and column 1 the bean version, matching the order of the select
          // paths above.
          VersionedKey key = new VersionedKey((Key) row.getColumn(0), ((Integer) row.getColumn(1)).intValue());
          versionKeys.add(key);
        }
      }
    }
    VersionedKey[] keysArray = (VersionedKey[])versionKeys.toArray(new VersionedKey[versionKeys.size()]);
    return keysArray;

  }

}
