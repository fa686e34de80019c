package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.VersionKeyFinder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.util.Assert;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of the VersionKeyFinder interface, installed through {@link #init()}.
 *
 * @see VersionKeyFinder
 */
public class VersionKeyFinderImpl extends Finder implements VersionKeyFinder
{
  /**
   * This constant defines the maximum number of keys (IDs) in a query
   */
  public final static int VERSIONKEY_QUERY_MAX_CHUNK_SIZE = 1000;

  //==============================================================
  //=== C O N S T R U C T O R S

  /**
   * Registers a new instance of this finder as the VersionKeyFinder in PLDependencies.
   */
  public static void init()
  {
    // Each call installs a fresh instance and replaces whatever finder was registered before.
    PLDependencies.setVersionKeyFinder(new VersionKeyFinderImpl());
  }


  //==============================================================
  //=== V E R S I O N K E Y F I N D E R   I N T E R F A C E   I M P L E M E N T A T I O N

  /**
   * Determines which of the beans identified by the specified versioned keys are out of sync with the database
   * (that is, whether their database versions differ from the expected versions).
   *
   * @param expectedVersionedKeys   versioned keys that the caller "expects" to be fresh
   * @return an Array of those beans out of sync with the the database
   */
  public VersionableBean[] findCurrentConflictingVersionableBeans(VersionedKey[] expectedVersionedKeys)
  {
    return findCurrentConflictingVersionableBeans(expectedVersionedKeys, BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY);
  }

  /**
   * Returns only beans whose current database version differs from the expected one. A key with no
   * database row yields no current version, so it is never reported.
   */
  public VersionableBean[] findCurrentConflictingVersionableBeans(VersionedKey[] expectedVersionedKeys, BeanCacheControl cacheSettings)
  {
    // Add the tag for time profiling the function call stack
    ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_CURRENT_CONFLICTING_BEANS_TAG);
    try
    {
      //call findVersionedKeys to determine dirty entities in a less expensive way.
      // Create a list of keys for findVersionedKeys
      List idsList = new ArrayList();

      // If a key appears twice, the later expected version replaces the earlier one here. The id
      // list still holds both copies, and findVersionedKeys collapses them into one result.
      Map versionedKeysByIdMap = new HashMap();

      for (int i = 0; i < expectedVersionedKeys.length; i++)
      {
        VersionedKey expectedVersionedKey = expectedVersionedKeys[i];
        Key id = expectedVersionedKey.getId();
        IEntityType entityType = id.getRootType();
        // Non-versionable root types fail the check. findVersionedKeys repeats the same check on
        // every key.
        Assert.check(entityType.isVersionable() ? null : "Can't check versions for non-versionable entities");

        versionedKeysByIdMap.put(id, expectedVersionedKey);
        idsList.add(id);
      }

      // One lightweight id/version query comes first, so full beans are loaded only for the stale
      // keys.
      VersionedKey[] currentVersionedKeys = findVersionedKeys((Key[]) (Key[]) idsList.toArray(new Key[idsList.size()]));
      List conflictingEntities = new ArrayList();

      Set keysForBeansToLoad = new HashSet();
      for (int i = 0; i < currentVersionedKeys.length; i++)
      {
        VersionedKey currentVersionedKey = currentVersionedKeys[i];
        Key id = currentVersionedKey.getId();

        // This lookup relies on the Key built from the query row being equal to the input Key. A
        // miss gives null and fails on the next line.
        VersionedKey expectedVersionedKey = (VersionedKey) versionedKeysByIdMap.get(id);

        // Any difference, older or newer, counts as a conflict.
        if (expectedVersionedKey.getVersion() != currentVersionedKey.getVersion())
          keysForBeansToLoad.add(id);
      }

      //Load beans for the ones that are stale
      Map beansToLoadMap = new HashMap();

      // Stale keys are grouped by root type because each KeyList carries a single bean type.
      for (Iterator iterBeansToLoad = keysForBeansToLoad.iterator(); iterBeansToLoad.hasNext();)
      {
        Key key = (Key) iterBeansToLoad.next();
        IType keyType = key.getRootType();
        List keysForType = (List) beansToLoadMap.get(keyType);
        if (keysForType == null)
        {
          keysForType = new ArrayList();
          beansToLoadMap.put(keyType, keysForType);
        }
        keysForType.add(key);
      }

      for (Iterator iterBeansToLoad = beansToLoadMap.entrySet().iterator(); iterBeansToLoad.hasNext();)
      {
        Map.Entry entry = (Map.Entry) iterBeansToLoad.next();
        KeyList keyList = new KeyList((IType) entry.getKey(), (List) entry.getValue());
        Collection loadedBeans = loadBeans(keyList, cacheSettings);
        conflictingEntities.addAll(loadedBeans);
      }

      // The result order follows hash iteration over types and keys, not the order of the input
      // array.
      VersionableBean[] ret = (VersionableBean[])
          conflictingEntities.toArray(new VersionableBean[conflictingEntities.size()]);
      return ret;
    }
    finally
    {
      Profiler.pop(frame);
    }
  }

  /**
   * Loads the beans given in the parameter.  This method will load the beans based on caching settings.  If the
   * bean to load is in the global cache then it is returned from there.  The beans are returned in the
   * same order as requested.
   * @param beansToLoad represents the list of keys which need to be loaded.
   * @param cacheSettings controls whether the global cache is used and updated
   */
  private Collection loadBeans(KeyList beansToLoad,
                               BeanCacheControl cacheSettings)
  {
    List retList;

    // don't bother if we're being asked to load nothing and nothing comes back
    if (beansToLoad.size() == 0)
    {
      // An empty request returns an empty list without consulting the global cache.
      retList = new ArrayList();
    }
    else if (cacheSettings == BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE)
    {
      // load them and put them in the global cache
      List beans = PLDependencies.getGlobalCache().getEntitySource().loadBeans(beansToLoad);
      // The entity source may return beans in any order, so they are mapped back to the requested
      // key order.
      retList = reorderBeans(beansToLoad, beans);
    }
    else  // we already have the keys of the beans we want, check whether they are in the global cache
    {
      // try the global cache first
      GlobalCache globalCache = PLDependencies.getGlobalCache();
      List cachedBeans = new ArrayList();
      // The copy is trimmed of cache hits, leaving beansToLoad intact in request order for
      // reorderBeans. Any setting other than LOAD_USING_AND_UPDATE_GLOBAL_CACHE takes this branch.
      KeyList myNewList = new KeyList(beansToLoad.getBeanType(), beansToLoad);
      for (Iterator iter = myNewList.iterator(); iter.hasNext();)
      {
        Key beanKey = (Key) iter.next();
        KeyableBean gotBean = globalCache.getBean(beanKey);
        if (gotBean != null)
        {
          cachedBeans.add(gotBean);
          // Removing through the iterator leaves only the cache misses for the database load.
          iter.remove();
        }
      }
      
      // When every key was a cache hit, the database is not queried.
      if (!myNewList.isEmpty())
      {
        cachedBeans.addAll(DatabaseDependencies.getEntitySource().loadBeans(myNewList));
      }

      // return the beans in the same order that they were requested
      retList = reorderBeans(beansToLoad, cachedBeans);
    }
    return retList;
  }

  /**
   * Returns one entry per requested key, in request order. A key with no loaded bean gives a null
   * entry, and if two beans share an id the last one wins.
   */
  private List reorderBeans(KeyList origOrder, List beans)
  {
    Map beanMap = new HashMap();
    for (Iterator iter = beans.iterator(); iter.hasNext();)
    {
      KeyableBean bean = (KeyableBean) iter.next();
      beanMap.put(bean.getId(), bean);
    }

    List retBeans = new ArrayList();
    for (Iterator iter = origOrder.iterator(); iter.hasNext();)
    {
      Key key = (Key) iter.next();
      retBeans.add(beanMap.get(key));
    }
    return retBeans;
  }

  //methods needed for finder interface

  /**
   * Reads the current database versions of the beans identified by the specified keys.
   *
   * @param ids Array of Keys
   * @return an array of VersionedKey representing the current dbversions.
   */
  public VersionedKey[] findVersionedKeys(Key[] ids)
  {
    //Sort the array into bins by bean class object
    Map idsByClass = new HashMap();

    for (int i = 0; i < ids.length; i++)
    {
      Key id = ids[i];
      IEntityType baseBeanClass = id.getRootType();
      Assert.check(baseBeanClass.isVersionable() ? null : "Can't check versions for non-versionable entities");
      // Ids are binned by root type because each query selects from a single entity table.
      List list = (List) idsByClass.get(baseBeanClass);
      if (list == null)
        idsByClass.put(baseBeanClass, list = new ArrayList());
      list.add(id);
    }

    // A set drops duplicate ids and order. An empty ids array runs no queries and returns an empty
    // array.
    HashSet results = new HashSet();

    // Now go through each list, keeping track of how many ids there are
    // according to the version maximum allowed length
    Iterator baseBeanClassIt = idsByClass.entrySet().iterator();
    while (baseBeanClassIt.hasNext())
    {
      Map.Entry entry = (Map.Entry) baseBeanClassIt.next();
      IEntityType claz = (IEntityType) entry.getKey();
      List list = (List) entry.getValue();
      // Each IN clause holds at most VERSIONKEY_QUERY_MAX_CHUNK_SIZE keys. For example, 2500 ids
      // become chunks of 1000, 1000 and 500 starting at 0, 1000 and 2000.
      for (int chunkStart = 0; chunkStart < list.size(); chunkStart += VERSIONKEY_QUERY_MAX_CHUNK_SIZE) {
        Query query = new QueryImpl(claz);
        int chunkSize = Math.min(list.size() - chunkStart, VERSIONKEY_QUERY_MAX_CHUNK_SIZE);
        Key[] ids2 = new Key[chunkSize];
        for (int i = 0; i < ids2.length; i++)
        {
          Key id = (Key) list.get(i + chunkStart);
          ids2[i] = id;
        }

        // these are condensed into a single IN clause
        ((QueryImpl) (QueryImpl) query).getPrimaryTableObject().getRestriction().compareValueListWithInClause(Keyable.ID_DYNPROP.get(claz), ids2);

        QueryColumnBeanPath idkey = new QueryColumnBeanPath(claz.getRelativeName() + "." + Keyable.ID_DYNPROP);
        QueryColumnBeanPath vKey = new QueryColumnBeanPath(claz.getRelativeName() + "." + Versionable.BEANVERSION_DYNPROP);
        IQueryResult<KeyableBean, QueryRow> qres = query.select(idkey, vKey);

        for (Iterator qIterator = qres.iterator(); qIterator.hasNext();)
        {
          QueryRow qRow = (QueryRow) qIterator.next();
          // Column 0 is the id and column 1 the bean version, matching the order passed to
          // select(idkey, vKey).
          VersionedKey vk = new VersionedKey((Key) qRow.getColumn(0), ((Integer)qRow.getColumn(1)).intValue());
          results.add(vk);
        }
      }
    }

    return (VersionedKey[]) results.toArray(new VersionedKey[results.size()]);
  }

  // Private

  /**
   * No direct creation ... // public through init method only
   */
  private VersionKeyFinderImpl()
  {
    // Private, so instances come only from init.
    super();
  }
 }
