/*
 * Runs persistence-layer Query objects and shapes the results as rows of named columns, as key
 * lists or as beans. Most paths start in doGetKeys, which selects the ID column (and the subtype
 * column when the root type has subtypes) through the shared query executer and builds a KeyList.
 * fetchKeyedColumns and fetchBeansByIds then load data for those keys and put it back into key
 * order. Columns that cross a non-unique array are taken out of the main select, fetched in a
 * separate IN-restricted query per array prefix, and merged into each row as a list. Row counts
 * run on a deep clone of the stored query after the filters are applied.
 */
package com.elnovio.pl.system.database.query.impl;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.DelegateBasedQueryImpl;
import com.elnovio.pl.system.database.impl.IntersectQuery;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.QueryRowImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.DelegateKeyList;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQuery;
import gw.api.database.QueryRow;
import gw.api.filters.IQueryFilter;
import gw.api.util.TypeUtil;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryHelperImpl implements QueryHelper
{
  /**
   * Registers a new instance as the query helper; the class has no fields, so instances share no
   * state.
   */
  public static void init()
  {
    PLDependencies.setQueryHelper(new QueryHelperImpl());
  }

  @Override
  public List fetchColumnsDirectly(Query query, QueryColumnBeanPath[] beanPaths, OrderByColumn[] obColumns,
                            int startRow, int chunkSize)
  {
    // The public overload always applies the order-by columns; the private overload is called with
    // orderResults false when the key list will fix the row order instead.
    return fetchColumnsDirectly(query, beanPaths, obColumns, startRow, true, chunkSize);
  }

  @Override
  public KeyList fetchKeys(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize)
  {
    return doGetKeys(query, obColumns, startRow, chunkSize);
  }

  @Override
  public List fetchKeyedColumns(Query query, QueryColumnBeanPath[] originalBeanPaths,
                         OrderByColumn[] orderByColumns, int startRow, int chunkSize)
  {
    // Keys are fetched first with the caller's ordering and paging; the column query below has no
    // paging and is limited to these IDs, so this key list alone decides which rows come back and
    // in what order.
    KeyList ids = doGetKeys(query, orderByColumns, startRow, chunkSize);

    // Break here if no IDs...
    if (ids.size() == 0)
      return Collections.EMPTY_LIST;

    // The second query targets the primary entity type and is restricted by an IN clause on its ID
    // property to exactly the fetched keys.
    Query q = new QueryImpl(query.getPrimaryTableObject().getPrimaryObjectType());
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(
        InternalMethods.asIEntityTypeInternal(q.getPrimaryTableObject().getPrimaryObjectType()).getIDProperty(),
        ids.toArray());
    // Retired beans and temporary branches are included so this restriction does not drop rows for
    // keys the first query returned; reorderColumnsFromIdList asserts when a key has no row.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);

    // Make sure we add a select column for public ID if it's not already there,
    // so we can sort the original order from the keys list.  However, we need
    // to keep the original bean path list because we will need to know what columns
    // were array columns and which weren't.
    boolean foundPrimaryKey = false;
    // Default ID column path, e.g. a query type whose relative name is "Contact" gives
    // "Contact.ID"; it is replaced below when the caller already selects an ID column.
    String publicKeyColumn = query.getQueryType().getRelativeName() + ".ID";
    // A copy, so removing array paths leaves originalBeanPaths intact; its indices are reused
    // later as column positions for the merged lists.
    List filteredBeanPaths = new ArrayList(Arrays.asList(originalBeanPaths));
    boolean processingSpecialColumns = false;
    for (Iterator iterator = filteredBeanPaths.iterator(); iterator.hasNext(); /**/)
    {
      QueryColumnBeanPath beanPath = (QueryColumnBeanPath) iterator.next();

      // Array paths leave the main select and are fetched separately by processArrayPath, then
      // merged back as one list per row.
      if (shouldProcessArrayForBeanPath(beanPath))
      {
        iterator.remove();
        processingSpecialColumns = true;
      }
      else
      {
        // A path counts as the primary key only if its root type is assignable to the query type,
        // it has no links, and its leaf property is named id in any case.
        if (TypeUtil.isNominallyOrStructurallyAssignable(query.getQueryType(),beanPath.getRootType()) &&
            (beanPath.getLinks().length == 0) &&
            (beanPath.getLeafProperty().getName().equalsIgnoreCase("id")))
        {
          foundPrimaryKey = true;  // The reorder and the merge both look rows up by this column
          publicKeyColumn = beanPath.getFullPath();
        }
      }
    }
    // When array paths were removed and no ID column was selected, the default ID path is appended
    // so rows can be matched to keys and to array values.
    if (!foundPrimaryKey && processingSpecialColumns)
      filteredBeanPaths.add(new QueryColumnBeanPath(publicKeyColumn));
    QueryColumnBeanPath[] beanPaths = (QueryColumnBeanPath[]) filteredBeanPaths.toArray(
        new QueryColumnBeanPath[filteredBeanPaths.size()] );

    // Because array paths were removed, this call takes the non-array branch and does not recurse
    // back into fetchKeyedColumns; start 0 and chunk size -1 with orderResults false match the
    // other all-row fetches here, and the SQL order is discarded by the reorder on the next line.
    List returnColumns = new ArrayList(fetchColumnsDirectly(q, beanPaths, orderByColumns, 0, false, -1));
    returnColumns = reorderColumnsFromIdList(ids, returnColumns, publicKeyColumn);

    // Merge array columns into the list.
    if (processingSpecialColumns)
    {
      // Groups the array paths by their prefix up to the first array link, so several columns
      // under the same array share one query.
      Map specialColumnMap = generateSpecialColumnMap(query, originalBeanPaths);
      // Maps an array prefix to its per-ID row lists; filled lazily, at most once per prefix
      // within this call.
      Map arrayValueMap = new HashMap();
      for (int i = 0; i < originalBeanPaths.length; i++)
      {
        QueryColumnBeanPath beanPath = originalBeanPaths[i];
        if (shouldProcessArrayForBeanPath(beanPath))
        {
          // Cache the merged array values so we don't need to go back to the database for the same path more than once
          Map arrayValues = getOrGenerateArrayValuesForBeanPath(query, beanPath, specialColumnMap, arrayValueMap, ids);

          // Now merge those values into the results set
          mergeArrayPath(publicKeyColumn, returnColumns, arrayValues, i, beanPath);
        }
      }
    }

    return returnColumns;
  }

  @Override
  public List fetchBeansDirectly(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize)
  {
    // Each row holds the column set built by QueryColumns and is wrapped in a bean proxy for
    // reading.
    List rows = fetchRows(query, obColumns, startRow, chunkSize);
    List beans = new ArrayList(rows.size());
    for (Object row1 : rows) {
      EntityRow row = (EntityRow) row1;
      Bean bean = BeanProxy.newBeanInstanceForRead(row);
      beans.add(bean);
    }
    return beans;
  }

  @Override
  public Collection fetchAndPopulateBeans(Query query, Collection beans)
  {
    // For 20 or fewer beans the chunk size equals the bean count; above that -1 is passed, the
    // same value the all-row fetches here use.
    int chunkAndFetchSize = beans.size() <= 20 ? beans.size() : -1;
    List rows = fetchRows(query, new OrderByColumn[0], 0, chunkAndFetchSize);
    // Each matched row removes its bean from this map, so what remains afterwards are the beans
    // the query did not return.
    Map beanMap = new HashMap(beans.size() * 2);
    for (Object bean1 : beans) {
      KeyableBean bean = (KeyableBean) bean1;
      beanMap.put(bean.getID(), bean);
    }
    for (Object row1 : rows) {
      EntityRow row = (EntityRow) row1;
      KeyableBean bean = (KeyableBean) beanMap.remove(row.getId());
      // A row whose ID is not in the map throws, including a second row for an ID already removed.
      if (bean == null)
        throw new IllegalArgumentException("No bean with id " + row.getId().toString() + " exists in beans to be refreshed");
      InternalMethods.asBeanInternal(bean).refreshDataObject(row);
    }
    // Returns the beans left unrefreshed, or an empty list when every bean was matched.
    return beanMap.isEmpty() ? Collections.EMPTY_LIST : beanMap.values();
  }

  @Override
  public List fetchBeansByIds(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize, BeanCacheControl cacheSettings)
  {
    List<KeyableBean> retList;
    KeyList ids = doGetKeys(query, obColumns, startRow, chunkSize);
    if (ids.size() == 0)
    {
      retList = Collections.emptyList();
    }
    else
    {
      GlobalCache globalCache = PLDependencies.getGlobalCache();
      // Fetch bean data:
      // - For view entities or if there is no global cache, always load from the database.
      // - For non-view entities, check the global cache first and load the cache misses from the database.
      if (globalCache == null ||
          InternalMethods.asIEntityTypeInternal(query.getReturnType()).isViewEntity())
      {
        // Loads straight from the entity source; reorderBeans restores key order and drops keys
        // with no bean.
        retList = reorderBeans(ids, DatabaseDependencies.getEntitySource().loadBeans(ids) );
      }
      else if (cacheSettings == BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE)
      {
        // Loads through the global cache's entity source instead of the database entity source.
        retList = reorderBeans(ids, globalCache.getEntitySource().loadBeans(ids) );
      }
      else
      {
        List<KeyableBean> cacheBeans = new ArrayList<>();
        // Copy of the keys; cache hits are removed from it so only the misses are loaded from the
        // database.
        KeyList myNewList = new KeyList(ids.getBeanRootType(), ids);
        for (Iterator iterator = myNewList.iterator(); iterator.hasNext(); ) {
          Key key = (Key) iterator.next();
          KeyableBean bean = globalCache.getBean(key);
          if (bean != null)
          {
            cacheBeans.add(bean);
            iterator.remove();
          }
        }
        if (!myNewList.isEmpty())
        {
          cacheBeans.addAll(DatabaseDependencies.getEntitySource().loadBeans( myNewList ));
        }
        // Cache hits come first and loaded beans after, so reordering by the original key list is
        // required.
        retList = reorderBeans(ids, cacheBeans);
      }
    }
    return retList;
  }

  @Override
  public int getNumRows(final Query storedQuery, final List<? extends IQueryFilter> filterList, final List<QueryColumnBeanPath> selectColumns)
  {
    int result = 0;
    // Works on a deep clone so the filters applied next run against a copy, not the stored query.
    Query q = ( (QueryImpl) storedQuery ).deepClone();
    q = filterQuery(q, filterList);
    // When filtering yields null, no query runs and the count stays 0.
    if (q != null)
    {
      result = getQueryExecuter().getNumRows(q, selectColumns);
    }
    return result;
  }

  @Override
  public int getNumRowsLimitedBy(Query storedQuery, List<? extends IQueryFilter> filters, List<QueryColumnBeanPath> selectColumns, int limit)
  {
    int result = 0;
    Query q = ( (QueryImpl) storedQuery ).deepClone();
    q = filterQuery(q, filters);
    if( q != null )
    {
      // Same flow as getNumRows, but the executer is given the limit.
      result = getQueryExecuter().getNumRowsLimitedBy(q, selectColumns, limit);
    }
    return result;
  }

  private QueryExecuter getQueryExecuter()
  {
    return DatabaseDependencies.getQueryExecuter();
  }

  private List fetchRows(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize)
  {
    // QueryColumns supplies both the select paths and the builder for each row's values, so both
    // use the same column order.
    QueryColumns columns = new QueryColumns( query );
    List rows = new ArrayList();

    // A null query gives an empty list.
    if( query != null )
    {
      QueryExecuter ex = getQueryExecuter();
      List rowValues = ex.executeQuery(query, columns.getBeanPathList(), obColumns, startRow, chunkSize);

      for (Object rowValue : rowValues) {
        Object[] columnValues = (Object[]) rowValue;
        rows.add(columns.generateRow(columnValues));
      }
    }
    return rows;
  }

  /**
   * Applies the filters in list order, each one taking the previous result; a null list returns
   * the query unchanged. QueryBasedQueryFilter works on the raw Query, while other filters go
   * through the IQuery wrapper and come back via getRawQuery.
   */
  public static Query filterQuery(Query query, List<? extends IQueryFilter> filterList)
  {
    if (filterList != null) {
    for (IQueryFilter filter : filterList) {
      if (filter instanceof QueryBasedQueryFilter) {
        query = applyFilter(query, (QueryBasedQueryFilter) filter);
      } else {
        IQuery iQuery = gw.api.database.Query.fromRawQuery(query);
        query = filter.filterQuery(iQuery).getRawQuery();
      }
    }
    }
    return query;
  }

  /**
   * For an intersect query the filter is applied recursively to the left side only and a new
   * IntersectQuery is built, e.g. Intersect(Intersect(A,B),C) becomes
   * Intersect(Intersect(f(A),B),C).
   */
  private static Query applyFilter(Query query, QueryBasedQueryFilter filter) {
    if (query instanceof IntersectQuery) {
      IntersectQuery intersectQuery = (IntersectQuery) query;
      Query lhs = applyFilter(intersectQuery.getLhs(), filter);
      return new IntersectQuery(lhs, intersectQuery.getRhs());
    } else {
      return filter.filterQuery(query);
    }
  }

  private KeyList doGetKeys(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize) {
    KeyList retVal;
    if (query instanceof DelegateBasedQueryImpl) {
      retVal = doGetKeysForDelegateBasedQuery((DelegateBasedQueryImpl) query, obColumns, startRow, chunkSize);
    } else {
      retVal = new KeyList(query.getReturnType());
      QueryExecuter ex = getQueryExecuter();

      List<QueryColumnBeanPath> queryColumnBeanPaths = Lists.newArrayList();
      // The select holds the ID column at index 0, plus the subtype column at index 1 when the
      // root type has subtypes.
      addKeyColumns(queryColumnBeanPaths, query);
      QueryColumnBeanPath[] beanPaths = Iterables.toArray(queryColumnBeanPaths, QueryColumnBeanPath.class);

      QueryImpl keyQuery;
      // If root is a persistent entity (not view) set hint to key table
      if (InternalMethods.asIEntityTypeInternal(query.getReturnType()).isPersistent()) {
        keyQuery = ((QueryImpl) query).deepClone();
        keyQuery.setActiveORMCall();
        keyQuery.addComment("KeyTable:" + TableMetadata.getTableName(keyQuery.getReturnType()));
      } else {
        keyQuery = (QueryImpl) query;
      }

      List keys = ex.executeQuery(keyQuery, beanPaths, obColumns, startRow, chunkSize);
      for (Object key : keys) {
        Object[] objects = (Object[]) key;
        // For view entities the key is rebuilt with the query's return type.
        if (InternalMethods.asIEntityTypeInternal(keyQuery.getReturnType()).isViewEntity()) {
          retVal.add(new Key(keyQuery.getReturnType(), ((Key) objects[0]).getValue()));
        } else if (beanPaths.length == 2) {
          retVal.add(new Key(((TypeKey) objects[1]).getEntityType(), ((Key) objects[0]).getValue()));
        } else {
          // Otherwise the ID column value is already a Key and is used as is.
          retVal.add((Key) objects[0]);
        }
      }
    }
    return retVal;
  }


  private DelegateKeyList doGetKeysForDelegateBasedQuery(DelegateBasedQueryImpl query,
                                                               OrderByColumn[] obColumns, int startRow, int chunkSize)
  {
    // Delegate-based queries select only the ID dynamic property, with no subtype column, and take
    // the Key from column 0.
    DelegateKeyList retVal = new DelegateKeyList(query.getReturnType());
    QueryColumnBeanPath[] selectPaths = new QueryColumnBeanPath[1];
    selectPaths[0] = new QueryColumnBeanPath(KeyableBean.ID_DYNPROP);
    List keys = getQueryExecuter().executeQuery(query,selectPaths,obColumns,startRow,chunkSize);
    keys.forEach((keyHolder)-> {
      Object[] resultSet = (Object[])keyHolder;
      Key key = (Key)resultSet[0];
      retVal.add(key);
    });
    return retVal;
  }

  /**
   * Column order matters to callers: the ID always comes first, and the subtype column second only
   * for non-view types whose root type has subtypes.
   */
  public static void addKeyColumns( List<QueryColumnBeanPath> beanPaths, Query query)
  {
    beanPaths.add(new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(query.getQueryType()).getIDProperty()));
    if (!InternalMethods.asIEntityTypeInternal(query.getReturnType()).isViewEntity() && !query.getReturnType().getRootType().getImmediateSubtypes().isEmpty())
    {
      beanPaths.add(new QueryColumnBeanPath(Subtype.SUBTYPE_DYNPROP.get(query.getQueryType())));
    }
  }


  /**
   * Maps beans by ID, then walks the key list so the result follows key order; keys without a bean
   * are logged at debug and skipped, so the result can be shorter than the key list.
   */
  private List<KeyableBean> reorderBeans( KeyList origOrder, List<KeyableBean> beans)
  {
    Map<Key,KeyableBean> beanMap = new HashMap<>();
    for (KeyableBean keyableBean : beans) {
      beanMap.put(keyableBean.getID(), keyableBean);
    }

    List<KeyableBean> retBeans = new ArrayList<>();
    for (Key key : origOrder) {
      KeyableBean bean = beanMap.get(key);
      if (bean == null)
      {
        PLLoggerCategory.SERVER_DATABASE.debug("Fetching beans for key list " + origOrder + ": Bean for id " + key + "("+key.getType()+") is null.");
        continue;
      }
      retBeans.add(bean);
    }
    return retBeans;
  }

  private List fetchColumnsDirectly(Query query, QueryColumnBeanPath[] beanPaths, OrderByColumn[] obColumns, int startRow, boolean orderResults, int chunkSize) {
    boolean foundArrayColumn = false;
    for( QueryColumnBeanPath path : beanPaths ) {
      // Array paths whose SQL function is an ExpressionSQLFunction do not switch to the keyed
      // path.
      if( shouldProcessArrayForBeanPath( path ) && !isBeanPathExpressionSQLFunctionWithAggregate( path ) ) {
        foundArrayColumn = true;
      }
    }
    if( foundArrayColumn ) {
      // Delegates with the same paging; orderResults is not passed on.
      return fetchKeyedColumns( query, beanPaths, obColumns, startRow, chunkSize );
    } else {
      List l = new ArrayList();
      QueryExecuter ex = getQueryExecuter();
      // When orderResults is false, null is passed in place of the order-by columns.
      List keys = ex.executeQuery(query, beanPaths, orderResults ? obColumns : null, startRow, chunkSize);
      for (Object key : keys) {
        Object[] objects = (Object[]) key;
        QueryRowImpl row = new QueryRowImpl();
        // Result column i pairs with beanPaths[i] and is stored under that path's query row key.
        for (int i = 0; i < beanPaths.length; i++) {
          Object object = objects[i];
          row.addColumn( beanPaths[i].getQueryRowKey(), object);
        }
        l.add(row);
      }
      return( l );
    }
  }

  private boolean isBeanPathExpressionSQLFunctionWithAggregate( QueryColumnBeanPath path )
  {
    return path.getSqlFunction() != null && path.getSqlFunction() instanceof ExpressionSQLFunction;
  }

  /**
   * For each key, a linear scan finds the first row whose ID column equals it, so the cost is keys
   * times rows; Assert.check is given null when a row was found and a message otherwise.
   */
  private List reorderColumnsFromIdList( KeyList ids, List returnColumns, String idColumnName )
  {
    // Put the rows into the order of the key list, matching on the id column.
    List retList = new ArrayList();
    for (Object id : ids) {
      Key key = (Key) id;
      boolean found = false;
      for (Object returnColumn : returnColumns) {
        QueryRowImpl queryRow = (QueryRowImpl) returnColumn;
        if (queryRow.getColumn(idColumnName).equals(key)) {
          retList.add(queryRow);
          found = true;
          break;
        }
      }

      Assert.check(found ? null : "Did not find row data for key " + key);
    }

    return retList;
  }

  private Map generateSpecialColumnMap( Query query, QueryColumnBeanPath[] beanPaths )
  {
    Map specialColumnMap = new HashMap();
    for( QueryColumnBeanPath beanPath : beanPaths )
    {
      if( shouldProcessArrayForBeanPath( beanPath ) )
      {
        // The key is the query type name followed by link property names up to and including the
        // first array link, e.g. type Foo with links Addresses (array) then City gives
        // "Foo.Addresses".
        String arrayPath = query.getQueryType().getRelativeName();
        BeanPath.Link[] links = beanPath.getLinks();
        for (BeanPath.Link link : links) {
          String fieldName = link.getLinkProperty().getName();
          arrayPath += "." + fieldName;
          if (link.isArrayLink()) {
            break;
          }
        }

        List beanPathList = (List) specialColumnMap.get( arrayPath );
        if( beanPathList == null )
        {
          beanPathList = new ArrayList();
          specialColumnMap.put( arrayPath, beanPathList );
        }
        beanPathList.add( beanPath );
      }
    }

    return specialColumnMap;
  }

  /**
   * A path needs separate array handling when it crosses a non-unique array and has no aggregate
   * function; an aggregate over the array stays in the main select.
   */
  private boolean shouldProcessArrayForBeanPath( QueryColumnBeanPath beanPath )
  {
    return ( beanPath.doesPathContainNonUniqueArray() &&
             ( ( beanPath.getSqlFunction() == null ) || !( beanPath.getSqlFunction() instanceof AggregateFunction ) ) );
  }

  /**
   * Uses the first prefix the path starts with, compared case-insensitively, and runs
   * processArrayPath for it only when arrayValueMap has no entry yet; returns null if no prefix
   * matches.
   */
  private Map getOrGenerateArrayValuesForBeanPath( Query query, QueryColumnBeanPath beanPath, Map arrayKeyMap, Map arrayValueMap, KeyList ids )
  {
    String fullPath = beanPath.getPathWithoutFunction().toLowerCase();
    Map arrayValues = null;
    for (Object o : arrayKeyMap.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      String arrayPath = (String) entry.getKey();
      if (fullPath.startsWith(arrayPath.toLowerCase())) {
        arrayValues = (Map) arrayValueMap.get(arrayPath);
        if (arrayValues == null) {
          arrayValues = processArrayPath(query, (List) entry.getValue(), ids);
          arrayValueMap.put(arrayPath, arrayValues);
        }
        break;
      }
    }
    return arrayValues;
  }

  /**
   * For each row, gathers this path's values from the array rows with the same ID; a row with no
   * array entries gets an empty list, inserted at index i.
   */
  private void mergeArrayPath( String primaryKeyColumn, List returnColumns, Map results, int i, QueryColumnBeanPath beanPath )
  {
    for (Object returnColumn : returnColumns) {
      QueryRowImpl row = (QueryRowImpl) returnColumn;
      Key id = (Key) row.getColumn(primaryKeyColumn);
      List valueList = new ArrayList();

      List queryRowList = (List) results.get(id);
      // There may be no results for this id.
      if (queryRowList != null) {
        for (Object aQueryRowList : queryRowList) {
          QueryRow queryRow = (QueryRow) aQueryRowList;
          valueList.add(queryRow.getColumn(beanPath.getFullPath()));
        }
      }

      row.addColumn( i, beanPath.getFullPath(), valueList );
    }
  }

  private Map processArrayPath( Query query, List beanPathAdditions, KeyList ids )
  {
    // Column 0 is the ID and columns 1 to n are the grouped array paths, so objects[i+1] pairs
    // with beanPathAdditions[i].
    QueryColumnBeanPath[] beanPaths = new QueryColumnBeanPath[beanPathAdditions.size() + 1];
    beanPaths[0] = new QueryColumnBeanPath(query.getQueryType().getRelativeName() + ".ID");
    for( int i = 0; i < beanPathAdditions.size(); i++ )
    {
      QueryColumnBeanPath queryColumnBeanPath = (QueryColumnBeanPath) beanPathAdditions.get( i );
      beanPaths[i+1] = queryColumnBeanPath;
    }

    Query q = new QueryImpl(query.getPrimaryTableObject().getPrimaryObjectType());
    // Force INNER JOINs for the select list; this query is restricted to the given primary keys with an IN (...) clause.
    ( (QueryImpl) q ).setForceInnerJoinWhenBuildingSelectList( true );
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(
        InternalMethods.asIEntityTypeInternal(q.getPrimaryTableObject().getPrimaryObjectType()).getIDProperty(),
        ids.toArray());
    Map m = new HashMap();
    QueryExecuter ex = getQueryExecuter();
    // No ordering and no paging: every row for every key is returned, and each ID may produce
    // several rows, one per array element, collected into a list under that ID.
    List keys = ex.executeQuery(q, beanPaths, null, 0, -1);
    for (Object key : keys) {
      Object[] objects = (Object[]) key;
      Key id = (Key) objects[0];
      List values = (List) m.get(id);
      if (values == null) {
        values = new ArrayList();
        m.put(id, values);
      }

      QueryRowImpl row = new QueryRowImpl();
      for (int i = 0; i < beanPathAdditions.size(); i++) {
        QueryColumnBeanPath queryColumnBeanPath = (QueryColumnBeanPath) beanPathAdditions.get(i);
        row.addColumn(queryColumnBeanPath.getFullPath(), objects[i + 1]);
      }
      values.add(row);
    }

    return m;
  }
}
