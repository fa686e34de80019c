/*
 * Loads, reloads and looks up entities through database queries, and registers itself as the
 * entity source used by the database layer. Single loads query by one ID, while list loads and
 * refreshes split their IDs into chunks of up to BEAN_LOAD_CHUNCK_SIZE. A chunk also ends early
 * where the entity root type changes. Array and effective-dated ID lookups all go through one
 * private method that sets up profiling and statistics and then hands off to a GroupedIdLoader.
 * The query helper and statistics are either supplied to the constructor or fetched lazily on
 * first use, so the no-argument instance only resolves them when a method needs them.
 */
package com.elnovio.pl.system.database.entitysource;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseStatistics;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.DuplicateUniqueForeignKeyException;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An entity source that loads entities using a database.
 */
public class DatabaseEntitySource implements EntitySource {
  /**
   * Largest number of IDs put in one IN-clause query by loadBeans and refreshBeansInChunks; it is
   * package-visible and not final, so other code in the package can change it.
   */
  static int BEAN_LOAD_CHUNCK_SIZE = 1000;
  /**
   * The loaders hold no instance state, so one shared instance of each serves every call.
   */
  private static final GroupedIdLoader<Key> LOAD_ARRAY_IDS = new ArrayIdLoader();
  private static final GroupedIdLoader<EffDatedKey> LOAD_EFFDATED_IDS = new EffDatedIdLoader();
  
  private QueryHelper _queryHelper;
  private DatabaseStatistics _dbStats;

  /**
   * Sets up the DatabaseEntitySource.
   */  
  public static void init() {
    DatabaseDependencies.setEntitySource(new DatabaseEntitySource());
  }
  
  /**
   * Constructor.
   */
  DatabaseEntitySource() {
  }
  
  /**
   * Constructor with explicitly supplied dependencies.
   * @param queryHelper queryHelper to be used for loading data from database
   * @param dbStats database statitics
   */
  DatabaseEntitySource(QueryHelper queryHelper, DatabaseStatistics dbStats) {
    _queryHelper = queryHelper;
    _dbStats = dbStats;
  }

  /**
   * Looks up one bean by primary key, including retired beans and temporary branches, and returns
   * null when no row matches.
   */
  public KeyableBean loadBean(Key id) {
    ArgCheck.nonNull(id, "id");
    ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_BEAN_TAG);
    try {
      this.getDatabaseStatistics().incNumBeansLoaded(id.getType(), 1);
      frame.setPropertyValue("BeanName", id.getRootType().getRelativeName());
      QueryImpl q = new QueryImpl(id.getType());
      Restriction restriction = q.getPrimaryTableObject().getRestriction();
      restriction.setFindRetiredBeans(true);
      restriction.setFindTemporaryBranches(true);
      // The query type comes from id.getType(), so a subtype key only searches that subtype's
      // rows.
      restriction.compareEquals(q.getQueryType().getIDProperty(), id, true);
  
      List l = executeQueryAndReturnBeans(q, 1);
      Assert.check(l.size() > 1 ? "Incorrect number of results from load bean with id " + id + ".  Shuld be 0 or 1 instead got " + l.size() : null);
      return l.size() == 0 ? null : (KeyableBean) l.get(0);
    }
    finally {
      Profiler.pop(frame);
    }
  }
   
  /**
   * Loads beans for a collection of keys by running one query per chunk and appending each chunk's
   * results until every ID is returned or the keys run out.
   */
  public List loadBeans(Collection ids) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_BEANS_TAG);
    try {
      ArgCheck.nonNull(ids, "ids");
      // special case to handle empty lists
      if (ids.size() == 0) {
        return Collections.EMPTY_LIST;
      }
      // Lists of up to 20 IDs pass their own size as the fetch and chunk size; longer lists pass
      // -1, which the query helper receives as the result limit.
      int fetchAndChunkSize = ids.size() <= 20 ? ids.size() : -1;
  
      int startRow = 0;
      List<KeyableBean> retValue = null;
      int[] numItemsProcessed = new int[1];
      numItemsProcessed[0] = 0;
      // The loop also ends when a chunk query returns nothing, so missing rows can make the result
      // shorter than ids. For example, 2500 IDs of one root type run chunks 0–999, 1000–1999 and
      // 2000–2499, and the next build starts at row 2500 and returns null.
      while (retValue == null || retValue.size() != ids.size()) {
        QueryImpl q = buildRowsByIdQuery(ids,
            startRow,
            BEAN_LOAD_CHUNCK_SIZE,
            numItemsProcessed);
        //if we are out ouf items to load then return
        if (q == null) {
          break;
        }
        List<KeyableBean> beans = executeQueryAndReturnBeans(q, fetchAndChunkSize);
        //if something happened bx query then return beans we have obtained so far
        if (beans.size() == 0) {
          break;
        }
        if (retValue == null) {
          retValue = beans;
        } else {
          retValue.addAll(beans);
        }
        // The next chunk starts where the last build stopped, which may be before startRow + chunk
        // size if a root type change cut the chunk short.
        startRow = numItemsProcessed[0];
      }
      return retValue == null ? Collections.EMPTY_LIST : retValue;
    }
    finally {
      Profiler.pop(frame);
    }
  }
  
  /**
   * Groups beans by root type and then by ID, so duplicate IDs collapse to the last bean seen.
   * Each group is then refreshed in chunks, and the beans the query helper returns are collected
   * into one list.
   */
  public Collection refreshBeans(Collection beans) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.REFRESH_BEANS_TAG);
    try {
      if (beans.isEmpty()) {
        return Collections.EMPTY_LIST;
      }
      //divide beans into groups by type
      Map<IEntityType, Map<Key, KeyableBean>> idListByRootTypes = new HashMap<IEntityType, Map<Key, KeyableBean>>();
      Iterator i = beans.iterator();
      while (i.hasNext()) {
        KeyableBean bean = (KeyableBean) i.next();
        IEntityType rootType = bean.getId().getRootType();
        Map<Key, KeyableBean> beansById = idListByRootTypes.get(rootType);
        if (beansById == null) {
          beansById = new HashMap<Key, KeyableBean>();
          idListByRootTypes.put(rootType, beansById);
          
        }
        beansById.put(bean.getId(), bean);
      }
      List<KeyableBean> refreshedBeans = new ArrayList<KeyableBean>();
      Collection idLists = idListByRootTypes.values();
      //we'll refresh bean group by group
      i = idLists.iterator();
      while (i.hasNext()) {
        Map beansById = (Map) i.next();
        refreshBeansInChunks(beansById,
                             refreshedBeans);
      }
      return refreshedBeans;    
    }
    finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Fills a working map up to BEAN_LOAD_CHUNCK_SIZE entries, runs one populate query for it, then
   * clears it. A final query covers any remainder, for example 2300 beans give queries of 1000,
   * 1000 and 300.
   */
  private void refreshBeansInChunks(
                      Map beansById,
                      List<KeyableBean> deletedBeans) {
    Map<Key, KeyableBean> chunkedBeansById = new HashMap<Key, KeyableBean>();
    Iterator j = beansById.values().iterator();
    while (j.hasNext()) {
      KeyableBean bean = (KeyableBean) j.next();
      chunkedBeansById.put(bean.getId(), bean);
      // Because the map is cleared after each query, this only fires when it holds exactly
      // BEAN_LOAD_CHUNCK_SIZE entries.
      if (chunkedBeansById.size() % BEAN_LOAD_CHUNCK_SIZE == 0) {            
        // startRow is 0 and a throwaway counter is passed because the map keys are exactly this
        // chunk's IDs.
        QueryImpl q = buildRowsByIdQuery(
            chunkedBeansById.keySet(),
            0,
            BEAN_LOAD_CHUNCK_SIZE,
            new int[1]);
        deletedBeans.addAll(executeQueryAndPopulateBeans(q, chunkedBeansById.values()));
        chunkedBeansById.clear();             
      }
    }      
    if (chunkedBeansById.size() > 0) {            
      QueryImpl q = buildRowsByIdQuery(
          chunkedBeansById.keySet(),
          0,
          BEAN_LOAD_CHUNCK_SIZE,
          new int[1]);
      deletedBeans.addAll(executeQueryAndPopulateBeans(q, chunkedBeansById.values()));
    }              
  }
  
  public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo arrayInfo) {
    // Wraps the single key in a one-element set and takes its entry from the grouped result.
    return loadArrayIds(ImmutableSet.of(id), arrayInfo).get(id);
  }

  public Map<Key, Set<Key>> loadArrayIds(Set<Key> parentKeys, IArrayPropertyInfo arrayInfo) {
    return loadArrayIds(parentKeys, arrayInfo.getComponentEntityType(), arrayInfo.getAssociatedProperty(), setLoadVirtualArrayProperty(arrayInfo), LOAD_ARRAY_IDS);
  }

  public Set<Key> loadEffDatedArrayIds(EffDatedKey parentKey, IArrayPropertyInfo array) {
    return loadEffDatedArrayIds(ImmutableSet.of(parentKey), array).get(parentKey);
  }

  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys, IArrayPropertyInfo arrayInfo) {
    return loadArrayIds(parentKeys, arrayInfo.getComponentEntityType(), arrayInfo.getAssociatedProperty(), setLoadVirtualArrayProperty(arrayInfo), LOAD_EFFDATED_IDS);
  }

  public Set<Key> loadEffDatedIds(EffDatedKey key) {
    return loadEffDatedIds(ImmutableList.of(key)).get(key);
  }

  /**
   * All keys are treated as having the type of the first key's fixed ID, and that type's fixed-ID
   * property is the parent link. The identity function leaves the profiler frame without an array
   * name.
   */
  public Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> keys) {
    if (!keys.isEmpty()) {
      IEntityType type = keys.iterator().next().getFixedId().getType();
      return loadArrayIds(Sets.newHashSet(keys), type, EffDated.FIXEDID_DYNPROP.<Key>get(type), Functions.<ProfilerFrame>identity(), LOAD_EFFDATED_IDS);
    }
    return Collections.emptyMap();
  }

  /**
   * Common path for all ID loads. It pushes a profiler frame, lets the caller tag it, counts one
   * virtual array load per parent key, and delegates to the given loader with the lazily resolved
   * query helper.
   */
  private <T> Map<T,Set<Key>> loadArrayIds(Set<T> parentKeys, IEntityType componentType, ILinkPropertyInfo parentLink, Function<ProfilerFrame, ?> setFrameProperty, GroupedIdLoader<T> arrayLoader) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_VIRTUAL_ARRAY_KEY_LIST_TAG);
    try {
      setFrameProperty.apply(frame);
      this.getDatabaseStatistics().incNumVirtualArrayIDLoads(componentType, parentKeys.size());
      return arrayLoader.load(parentKeys, componentType, parentLink, getQueryHelper());
    }
    finally  {
      Profiler.pop(frame);
    }
  }

  private Function<ProfilerFrame, ProfilerFrame> setLoadVirtualArrayProperty(final IArrayPropertyInfo arrayInfo) {
    return new Function<ProfilerFrame, ProfilerFrame>() {
      public ProfilerFrame apply(ProfilerFrame frame)  {
        frame.setPropertyValue("LoadVirtualArray", arrayInfo.getName());
        return frame;
      }
    };
  }

  /**
   * Finds the single non-retired bean whose foreign key field equals the given ID. It reads and
   * updates the global bean cache, and turns a multiple-match result into
   * DuplicateUniqueForeignKeyException.
   */
  public KeyableBean loadBeanWithForeignKeyTo(Key idWhichBeanPointsTo, ILinkPropertyInfo fkFieldOnBean) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_BEANS_WITH_FK_TAG);
    try {
      frame.setPropertyValue("BeanName", fkFieldOnBean.getOwnersType().getRootType().getRelativeName());
      frame.setPropertyValue("FkName", fkFieldOnBean.getName());
      this.getDatabaseStatistics().incNumFKRelatedToLoads(fkFieldOnBean.getOwnersType());
      IEntityType type = fkFieldOnBean.getOwnersType();
      this.getDatabaseStatistics().incNumFKRelatedToLoads(type);
      Query fkQuery = new QueryImpl(type);
      Restriction restriction = fkQuery.getPrimaryTableObject().getRestriction();
      restriction.setFindRetiredBeans(false);
      restriction.compareEquals(fkFieldOnBean, idWhichBeanPointsTo, true);

      IQueryBeanResult processor = fkQuery.getProcessor();
      processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
      try {
        return (KeyableBean) processor.getOnlyResult();
      } catch(MultipleMatchesException ex) {
        throw new DuplicateUniqueForeignKeyException(idWhichBeanPointsTo, fkFieldOnBean);
      } 
    }
    finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Builds a query with all necessary restritctions for the given group of IDs
   * @param ids - IDs of beans to be loaded
   * @param startRow - starting offset
   * @param chunkSize - maximu number of items to process
   * @param numIdsProcessed - number of items processed by this query will be stored here
   * @return query that can be used to run a query by ID
   */
  private QueryImpl buildRowsByIdQuery(Collection ids,
                                       int startRow,
                                       int chunkSize,
                                       int[] numIdsProcessed) {
    // Walks ids from the start, skipping entries before startRow and stopping at startRow +
    // chunkSize (or at the end when chunkSize is -1).
    List<Key> idsToProcess = new ArrayList<Key>();
    //put all ids we can handle into array.
    DatabaseStatistics databaseStatistics = getDatabaseStatistics();
    IEntityType rootType = null;
    int maxSize = chunkSize == -1 ? ids.size() : Math.min(ids.size(),
                                                          startRow + chunkSize);                        
    int i = 0;
    Iterator iterator = ids.iterator();
    while (iterator.hasNext() && i < maxSize) {
      Key key = (Key) iterator.next();
      if (i >= startRow) {
        // The first key sets the query type. A later key of an unrelated type widens it to the
        // shared root type, so A and B under root R give a query on R. A key with a different root
        // ends the chunk there, and the next call resumes at that key.
        if (rootType == null) {
          rootType = key.getType();
        } else if (rootType != key.getType() &&
                   !rootType.isAssignableFrom(key.getType())) {
          if (key.getRootType() != rootType.getRootType()) {
            break;
          } else {
            rootType = key.getRootType();
          }
        }
        idsToProcess.add(key);
        databaseStatistics.incNumBeansLoaded(key.getType(), 1);
      }     
      i++;
    }
    // Nothing was taken at or after startRow, which tells loadBeans it has run out of IDs.
    if (i == startRow) {
      return null;
    }
    assert rootType != null;
    //save information about number of processed items
    numIdsProcessed[0] += (i - startRow);
    // Tags the frame already pushed by the calling public method, so this must run inside one of
    // them.
    Profiler.peek().setPropertyValue("BeanName", rootType.getRelativeName());
    QueryImpl q = new QueryImpl(rootType);
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(q.getQueryType().getIDProperty(),
                                             idsToProcess.toArray(new Key[idsToProcess.size()]));
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    return q;
  }

  private List<KeyableBean> executeQueryAndReturnBeans(QueryImpl q, int chunkAndFetchSize) {
    q.setRootName(getRootNameForBeanOrViewBeanQuery(q));
    QueryHelper queryHelper = getQueryHelper();
    try {
      // No ordering, starting at the first row, with the caller's size; -1 is passed for lists
      // longer than 20.
      return queryHelper.fetchBeansDirectly(q,
                                            new OrderByColumn[0], // No order by information
                                            0, // Start at the begin of the result set
                                            chunkAndFetchSize);
    } catch (DBException e) {
      // DBException passes through unchanged; any other exception is wrapped with the query type
      // for context.
      throw e;
    } catch (Exception e) {
      throw new RuntimeException("error trying to execute query of type " + q.getQueryType(), e);
    }
  }

  private Collection<KeyableBean> executeQueryAndPopulateBeans(QueryImpl q, Collection beans) {
    q.setRootName(getRootNameForBeanOrViewBeanQuery(q));
    QueryHelper queryHelper = getQueryHelper();
    try {
      return queryHelper.fetchAndPopulateBeans(q, beans);
    } catch (DBException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException("error trying to execute query of type " + q.getQueryType(), e);
    }
  }

  private String getRootNameForBeanOrViewBeanQuery(QueryImpl q) {
    // Chooses "bRoot" when the query returns its own entity type and "vbRoot" when the return type
    // differs.
    return q.getQueryType() == q.getReturnType() ? "b" + "Root" : "vb" + "Root";
  }

  /**
   * Resolved on first call when the no-argument constructor left it null; a value given to the
   * constructor is kept.
   */
  private DatabaseStatistics getDatabaseStatistics() {
    if (this._dbStats == null) {
      this._dbStats = DatabaseDependencies.getDatabaseStatistics();
    }
    return this._dbStats;
  }

  private QueryHelper getQueryHelper() {
    if (this._queryHelper == null) {
      this._queryHelper = PLDependencies.getQueryHelper();
    }
    return this._queryHelper;
  }
}
