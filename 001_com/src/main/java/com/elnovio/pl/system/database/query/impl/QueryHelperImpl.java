/*
 * Runs queries through the QueryExecuter held by DatabaseDependencies and turns its raw Object[]
 * rows into keys, beans or QueryRowImpl column rows. doGetKeys selects the ID column, plus a
 * subtype column when the root type has subtypes. The bean fetches resolve those keys through the
 * global cache or the entity source, then restore the key order. A column fetch that crosses a
 * non-unique array is split into three steps: a key query, a flat IN-clause query for the scalar
 * columns, and one extra query per array prefix, whose results are merged back into each row as
 * lists. Statistics counters are bumped only when a DatabaseStatistics instance is present.
 */
package com.elnovio.pl.system.database.query.impl;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseStatistics;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.IntersectQuery;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.QueryRowImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.util.Assert;

import gw.api.database.BeanCacheControl;
import gw.api.database.QueryRow;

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
   * Each call registers a new instance as the query helper in PLDependencies.
   */
  public static void init()
  {
    PLDependencies.setQueryHelper( new QueryHelperImpl() );
  }

  /**
   * Always requests ordered results; the private overload diverts to fetchKeyedColumns when any
   * column crosses a non-unique array.
   */
  public List fetchColumnsDirectly(Query query, QueryColumnBeanPath[] beanPaths, OrderByColumn[] obColumns, int startRow, int chunkSize )
  {
    return fetchColumnsDirectly( query, beanPaths, obColumns, startRow, true, chunkSize );
  }

  public KeyList fetchKeys(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize )
  {
    // Counts one ID query, then delegates to doGetKeys, which passes startRow and chunkSize
    // straight to the executer.
    if( getDatabaseStatistics() != null )
      getDatabaseStatistics().incNumIDQueries( query.getQueryType() );
    return doGetKeys( query, obColumns, startRow, chunkSize );
  }

  public List fetchKeyedColumns( Query query, QueryColumnBeanPath[] originalBeanPaths, OrderByColumn[] orderByColumns, int startRow, int chunkSize )
  {
    // First do the ID lookup query, then do a new query wrapping the IDs with an "IN" clause,
    // selecting an extra ID column so the rows can be cross-referenced back up to the original ID list.
    // Finally, re-order the columns based on the ID list.

    // First find the IDs
    KeyList ids = doGetKeys(query, orderByColumns, startRow, chunkSize);
    // An empty key page returns the shared immutable empty list, so no IN clause is ever built
    // with no values.
    if( ids.size() == 0 )
      return Collections.EMPTY_LIST;

    // Now that we have the ID list, create a new query.
    Query q = new QueryImpl(query.getPrimaryTableObject().getPrimaryObjectType());
    // The second query carries only the ID IN restriction, because the original filters already
    // decided which keys are in the list.
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(q.getPrimaryTableObject()
            .getPrimaryObjectType().getIDProperty(), ids.toArray());
    // Retired beans and temporary branches are admitted so that every key from the first query can
    // find its row; a key with no row would fail the assertion in reorderColumnsFromIdList.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans( true );
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches( true );

    // Now create a new set of QueryColumnPaths
    boolean foundPrimaryKey = false;
    // The default cross-reference column is the type's relative name plus ".ID", e.g. "Foo.ID". A
    // root-level id column the caller already selects replaces it, so no duplicate is added.
    String publicKeyColumn = query.getQueryType().getRelativeName() + ".ID";
    // Copied into an ArrayList because the list returned by Arrays.asList does not support
    // iterator.remove, and the caller's array must stay intact for the merge step below.
    List filteredBeanPaths = new ArrayList(Arrays.asList(originalBeanPaths));
    boolean processingSpecialColumns = false;
    for (Iterator iterator = filteredBeanPaths.iterator(); iterator.hasNext();)
    {
      QueryColumnBeanPath beanPath = (QueryColumnBeanPath) iterator.next();
      // Array columns are dropped from the flat query because a non-unique array would yield
      // several rows for one key.
      if (shouldProcessArrayForBeanPath(beanPath))
      {
        // remove array columns from the query
        iterator.remove();
        processingSpecialColumns = true;
      }
      else
      {
        // make sure we have an ID column in there
        if (query.getQueryType().isAssignableFrom(beanPath.getRootType())
                && (beanPath.getLinks().length == 0)
                && beanPath.getLeafProperty().getName().equalsIgnoreCase("id") )
        {
          // Only a root-level path (no links) whose leaf property is named id, ignoring case, on a
          // type assignable from the query type counts as the key column.
          foundPrimaryKey = true;
          publicKeyColumn = beanPath.getFullPath();
        }
      }
    }
    // The ID column is appended only when array columns were removed and none was selected; it
    // goes at the end, after the caller's columns.
    if (!foundPrimaryKey && processingSpecialColumns)
    {
      filteredBeanPaths.add(new QueryColumnBeanPath(publicKeyColumn));
    }
    QueryColumnBeanPath[] beanPaths = (QueryColumnBeanPath[]) filteredBeanPaths.toArray( new QueryColumnBeanPath[filteredBeanPaths.size()] );

    // Now we've got a query with just the ID filter, and no order by.  Do the fetch!
    List returnColumns = new ArrayList(fetchColumnsDirectly(q, beanPaths, orderByColumns, 0, false, -1));

    // re-order the rows based on the ID list
    returnColumns = reorderColumnsFromIdList(ids, returnColumns, publicKeyColumn);

    // Now, if we have any remaining array paths, fetch those too
    if (processingSpecialColumns)
    {
      // Groups the array columns by their path up to the first array link, so columns that share
      // an array are fetched in one query.
      Map specialColumnMap = generateSpecialColumnMap(query, originalBeanPaths);
      // Holds the results for each array prefix, so each prefix is queried once, whichever of its
      // columns is met first.
      Map arrayValueMap = new HashMap();

      // Walks the original array so that i is the column's position in the caller's order, which
      // is where mergeArrayPath inserts the list.
      for (int i = 0; i < originalBeanPaths.length; i++)
      {
        QueryColumnBeanPath beanPath = originalBeanPaths[i];
        if (shouldProcessArrayForBeanPath(beanPath))
        {
          // we've got array columns to fetch.  Grab the appropriate ArrayKey
          Map arrayValues = getOrGenerateArrayValuesForBeanPath(query, beanPath, specialColumnMap, arrayValueMap, ids);

          // now merge the data back into the return columns at this index
          mergeArrayPath(returnColumns, arrayValues, i, beanPath, publicKeyColumn);
        }
      }
    }
    return returnColumns;
  }

  /**
   * Wraps each EntityRow from fetchRows in a bean proxy without consulting the global cache; the
   * beans come back in the executer's row order.
   */
  public List fetchBeansDirectly(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize )
  {
    List rows = fetchRows( query, obColumns, startRow, chunkSize );
    List beans = new ArrayList( rows.size() );
    for ( int i = 0; i < rows.size(); i++ )
    {
      EntityRow row = (EntityRow) rows.get( i );
      Bean bean = BeanProxy.newBeanInstanceForRead( row );
      beans.add( bean );
    }
    return beans;
  }

  public Collection fetchAndPopulateBeans(Query query, Collection beans )
  {
    // Up to 20 beans sets the chunk size to the bean count; more beans passes -1. For example, 5
    // beans gives 5 and 50 beans gives -1.
    int chunkAndFetchSize = beans.size() <= 20 ? beans.size() :-1;
    List rows = fetchRows( query, new OrderByColumn[0], 0, chunkAndFetchSize );
    // Keyed by bean id; each matched row removes its bean, so whatever is left afterwards had no
    // row.
    Map beanMap = new HashMap( beans.size() * 2 );
    for( Iterator i = beans.iterator(); i.hasNext(); )
    {
      KeyableBean bean = (KeyableBean) i.next();
      beanMap.put( bean.getId(), bean );
    }
    for ( int i = 0; i < rows.size(); i++ )
    {
      EntityRow row = (EntityRow) rows.get( i );
      // A row whose id is not in the map throws. This also covers a second row for an id that was
      // already refreshed, unless that bean was retired and put back.
      KeyableBean bean = (KeyableBean) beanMap.remove( row.getId() );
      if ( bean == null ) {
        throw new IllegalArgumentException( "No bean with id " + row.getId().toString() + " exists in beans to be refreshed" );
      }
      ((BeanProxy)bean).refreshDataObject( row );

      // If we reloaded a retired bean, put it back in the map so that it gets returned.
      if ( bean.getEntityIntrinsicType().isRetireable() && ((EditableRetireableBean) bean).isRetired() ) {
        // Retired beans are re-added so that they are returned together with the beans that had no
        // row.
        beanMap.put(bean.getId(), bean);
      }
    }

    //get all beans that aren't in the database anymore (they were deleted), plus the retired ones
    if (!beanMap.isEmpty())
    {
      // Returns the HashMap's values view, in hash order rather than input order.
      return beanMap.values();
    }
    else
    {
      return Collections.EMPTY_LIST;
    }
  }

  public List fetchBeansByIds( Query query, OrderByColumn[] obColumns, int startRow, int chunkSize, BeanCacheControl cacheSettings )
  {

    // Counts one bean load for the query; the per-key cache path below also counts one load for
    // each key.
    if( getDatabaseStatistics() != null )
      getDatabaseStatistics().incNumBeanLoads( query.getQueryType() );
    KeyList ids = doGetKeys( query, obColumns, startRow, chunkSize );
    List retList;
    if( ids.size() == 0 )
      retList = Collections.EMPTY_LIST;
    else
    {
      GlobalCache globalCache = PLDependencies.getGlobalCache();
      // With no global cache, or for view entities, every key is loaded from the entity source.
      if( globalCache == null || query.getReturnType().isViewEntity() )
        retList = reorderBeans( ids, DatabaseDependencies.getEntitySource().loadBeans( ids ) );
      else
      {
        // This setting hands the whole key list to the global cache's entity source instead of
        // probing the cache key by key.
        if ( cacheSettings == BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE){
          retList = reorderBeans( ids, globalCache.getEntitySource().loadBeans( ids ) );
        } else {
          // Add all beans in the global cache to our list, and remove them from ids.
          List cacheBeans = new ArrayList();
          // A copy, so that removing cache hits leaves ids intact for the final ordering.
          KeyList myNewList = new KeyList( ids.getBeanType(), ids );
          for( Iterator iterator = myNewList.iterator(); iterator.hasNext(); )
          {
            Key key = (Key) iterator.next();
            if( getDatabaseStatistics() != null )
              getDatabaseStatistics().incNumBeanLoads( key.getType() );
            KeyableBean bean = globalCache.getBean( key );
            if( bean != null )
            {
              cacheBeans.add( bean );
              iterator.remove();
            }
          }

          // Only keys the cache missed reach the entity source, and the call is skipped when every
          // key hit.
          if( !myNewList.isEmpty() )
            cacheBeans.addAll( DatabaseDependencies.getEntitySource().loadBeans( myNewList ) );
          // Cache hits were collected first, so reorderBeans restores the key order.
          retList = reorderBeans( ids, cacheBeans );
        }
      }
    }

    return retList;

  }

  /**
   * Applies each QueryBasedQueryFilter in list order, each one working on the previous result; a
   * null list returns the query unchanged.
   */
  private Query filterQuery( Query query, List filterList )
  {
    if( filterList != null )
    {
      for( int i = 0; i < filterList.size(); ++i )
      {
        QueryBasedQueryFilter filter = (QueryBasedQueryFilter) filterList.get( i );
        query = applyFilter( query, filter );
      }
    }
    return query;
  }

  private Query applyFilter( Query query, QueryBasedQueryFilter filter )
  {
    // For an IntersectQuery only the left side is filtered, recursing through nested
    // intersections; the right side is kept as is.
    if( query instanceof IntersectQuery )
    {
      IntersectQuery intersectQuery = (IntersectQuery) query;
      Query lhs = applyFilter( intersectQuery.getLhs(), filter );
      return new IntersectQuery( lhs, intersectQuery.getRhs() );
    }
    else
    {
      return filter.filterQuery( query );
    }
  }



  /**
   * Works on a deep clone so that the filters never change the stored query; if a filter yields
   * null, the count is 0.
   */
  public int getNumRows( Query storedQuery, List filterList )
  {
    int result = 0;
    if( getDatabaseStatistics() != null )
      getDatabaseStatistics().incNumRowsQueries( storedQuery.getQueryType() );
    // The cast requires a QueryImpl; any other Query implementation throws ClassCastException.
    Query q = ((QueryImpl) storedQuery).deepClone();
    q = filterQuery( q, filterList );
    if( q != null )
    {
      QueryExecuter ex = getQueryExecuter();
      result = ex.getNumRows( q );
    }
    return result;
  }

  /**
   * Same clone-and-filter steps as getNumRows, but with no statistics counting; the limit goes
   * straight to the executer.
   */
  public int getNumRowsLimitedBy(Query storedQuery, List filters, int limit)
  {
    int result = 0;
    Query q = ((QueryImpl) storedQuery).deepClone();
    q = filterQuery( q, filters );
    if( q != null )
    {
      result = getQueryExecuter().getNumRowsLimitedBy(q,limit);
    }
    return result;
  }

  private QueryExecuter getQueryExecuter()
  {
    return DatabaseDependencies.getQueryExecuter();
  }

  private DatabaseStatistics getDatabaseStatistics()
  {
    return DatabaseDependencies.getDatabaseStatistics();
  }

  // Find a set of rows, create QueryRows for them, and return the rows without looking up beans.
  private List fetchRows(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize )
  {
    // The same QueryColumns object supplies the selected paths and turns each Object[] into a row,
    // which keeps values and paths aligned.
    QueryColumns columns = new QueryColumns(query);
    List rows = new ArrayList();
    if (query != null)
    {
      QueryExecuter ex = getQueryExecuter();
      List rowValues = ex.executeQuery( query, columns.getBeanPathList(), obColumns, startRow, chunkSize );
      for( Iterator iterator = rowValues.iterator(); iterator.hasNext(); )
      {
        Object[] columnValues = (Object[]) iterator.next();
        rows.add( columns.generateRow( columnValues ) );
      }
    }
    return rows;
  }

  private KeyList doGetKeys( Query query, OrderByColumn[] obColumns, int startRow, int chunkSize )
  {
    // The key list is typed by the return type; each result row adds one key, in executer order.
    KeyList l = new KeyList( query.getReturnType() );
    if( query != null )
    {
      QueryExecuter ex = getQueryExecuter();
      List<QueryColumnBeanPath> queryColumnBeanPaths = Lists.newArrayList();
      // Produces one or two columns; that count decides how each key is built below.
      addKeyColumns( queryColumnBeanPaths, query );
      QueryColumnBeanPath[] beanPaths = Iterables.toArray( queryColumnBeanPaths, QueryColumnBeanPath.class );
      List keys = ex.executeQuery( query, beanPaths, obColumns, startRow, chunkSize );
      for( Iterator iterator = keys.iterator(); iterator.hasNext(); )
      {
        Object[] objects = (Object[]) iterator.next();
        if( query.getReturnType().isViewEntity() )
        {
          // For a view entity the key is rebuilt with the return type, using only the value of the
          // ID column's key.
          l.add( new Key( query.getReturnType(), ((Key)objects[0]).getValue() ) );
        }
        else if( beanPaths.length == 2 )
        {
          // the second column holds the subtype, which determines the key's type
          l.add( new Key( ((SubtypeKey)objects[1]).getEntityIntrinsicType(), ((Key)objects[0]).getValue() ) );
        }
        else
        {
          // With only the ID column, its Key is used as the executer returned it.
          l.add( (Key) objects[0] );
        }
      }
    }
    return l;
  }

  /**
   * Always adds the ID column first. A subtype column follows only for non-view return types whose
   * root type has immediate subtypes; doGetKeys relies on this order, reading objects[0] as the ID
   * and objects[1] as the subtype.
   */
  public static void addKeyColumns( List<QueryColumnBeanPath> beanPaths, Query query )
  {
    beanPaths.add( new QueryColumnBeanPath( query.getQueryType().getIDProperty() ) );
    if( !query.getReturnType().isViewEntity() && !query.getReturnType().getRootType().getImmediateSubtypes().isEmpty() )
    {
      beanPaths.add( new QueryColumnBeanPath( Subtype.SUBTYPE_DYNPROP.get( query.getQueryType() ) ) );
    }
  }

  /**
   * Indexes the beans by id, then walks origOrder. Beans whose key is not in origOrder are
   * dropped, and a repeated key yields the same bean twice.
   */
  private List reorderBeans( KeyList origOrder, List beans )
  {
    Map beanMap = new HashMap();
    for( Iterator iterator = beans.iterator(); iterator.hasNext(); )
    {
      KeyableBean keyableBean = (KeyableBean) iterator.next();
      beanMap.put( keyableBean.getId(), keyableBean );
    }

    List retBeans = new ArrayList();
    for( Iterator iterator = origOrder.iterator(); iterator.hasNext(); )
    {
      Key key = (Key) iterator.next();
      Object bean = beanMap.get( key );
      // Assert.check receives null when the bean was found, and a message naming the key and its
      // type when it was missing.
      Assert.check( bean != null ? null : "Bean for id " + key + "(" + key.getType() + ") is null!" );
      retBeans.add( bean );
    }
    return retBeans;
  }

  private List fetchColumnsDirectly( Query query, QueryColumnBeanPath[] beanPaths, OrderByColumn[] obColumns, int startRow,
                                    boolean orderResults, int chunkSize )
  {
    // look for arrays in the query path...
    boolean foundArrayColumn = false;
    for (int i = 0; i < beanPaths.length; i++)
    {
      QueryColumnBeanPath path = beanPaths[i];
      if (shouldProcessArrayForBeanPath(path))
      {
        // A path with any ExpressionSQLFunction stays in the flat query even when it crosses an
        // array.
        if (isBeanPathExpressionSQLFunctionWithAggregate(path) == false)
        {
          foundArrayColumn = true;
          break;
        }
      }
    }

    // If we have any arrays in our query, jump into a special handling method
    if (foundArrayColumn)
    {
      // fetchKeyedColumns calls back here with its array paths removed, so the callback never
      // diverts again.
      return fetchKeyedColumns( query, beanPaths, obColumns, startRow, chunkSize );
    }
    
    // otherwise keep on keepin' on.
    List l = new ArrayList();
    if( getDatabaseStatistics() != null )
      getDatabaseStatistics().incNumColumnQueries( query.getQueryType() );
    QueryExecuter ex = getQueryExecuter();
    // When orderResults is false the ORDER BY is dropped, because fetchKeyedColumns reorders the
    // rows by its key list afterwards.
    List keys = ex.executeQuery( query, beanPaths, orderResults ? obColumns : null, startRow, chunkSize );
    for( Iterator iterator = keys.iterator(); iterator.hasNext(); )
    {
      Object[] objects = (Object[]) iterator.next();
      QueryRowImpl row = new QueryRowImpl();
      // objects[i] is stored under beanPaths[i], so the executer's values must follow the order of
      // the paths.
      for( int i = 0; i < beanPaths.length; i++ )
      {
        Object object = objects[ i ];
        row.addColumn( beanPaths[ i ].getFullPath(), object );
      }
      l.add( row );
    }
    return l;
  }

  private boolean isBeanPathExpressionSQLFunctionWithAggregate(QueryColumnBeanPath path)
  {
    // True for any ExpressionSQLFunction, whether or not it aggregates.
    return path.getSqlFunction() != null && path.getSqlFunction() instanceof ExpressionSQLFunction;
  }

  /**
   * For each key, linearly scans for the first row whose id column equals it; this costs keys
   * times rows, e.g. up to 10,000 comparisons for 100 of each. Rows that match no key are dropped.
   */
  private List reorderColumnsFromIdList(KeyList ids,
                                        List returnColumns,
                                        String idColumnName)
  {
    List retList = new ArrayList();
    for (Iterator iterator = ids.iterator(); iterator.hasNext();)
    {
      Key key = (Key) iterator.next();
      boolean found = false;
      for (Iterator columnIt = returnColumns.iterator(); columnIt.hasNext();)
      {
        QueryRowImpl queryRow = (QueryRowImpl) columnIt.next();
        if (queryRow.getColumn(idColumnName).equals(key))
        {
          retList.add(queryRow);
          found = true;
          break;
        }
      }
      Assert.check(found ? null : "Did not find row data for key " + key);
    }
    return retList;
  }

  private Map generateSpecialColumnMap(Query query, QueryColumnBeanPath[] beanPaths)
  {
    // create a map of the array columns that we need separate queries to fetch
    Map specialColumnMap = new HashMap();
    for (int i = 0; i < beanPaths.length; i++)
    {
      QueryColumnBeanPath beanPath = beanPaths[i];
      if (shouldProcessArrayForBeanPath(beanPath))
      {
        // find the first array node, and use that as the key
        String arrayPath = query.getQueryType().getRelativeName();
        // The prefix runs up to and including the first array link. For example, links a, b
        // (array), c on type Foo give "Foo.a.b".
        BeanPath.Link[] links = beanPath.getLinks();
        for (int j = 0; j < links.length; j++)
        {
          String fieldName = links[j].getLinkProperty().getName();
          arrayPath += "." + fieldName;
          if (links[j].isArrayLink())
            break;
        }

        // add this bean path to the list of items to be re-fetched alongside this array column
        List beanPathList = (List) specialColumnMap.get(arrayPath);
        if (beanPathList == null)
        {
          beanPathList = new ArrayList();
          specialColumnMap.put(arrayPath, beanPathList);
        }
        beanPathList.add( beanPath );
      }
    }
    return specialColumnMap;
  }

  private boolean shouldProcessArrayForBeanPath(QueryColumnBeanPath beanPath)
  {
    // A path needs the separate array handling only when it crosses a non-unique array and has no
    // aggregate function; an aggregate keeps it in the flat query.
    return beanPath.doesPathContainNonUniqueArray() &&
           (beanPath.getSqlFunction() == null || ! beanPath.getSqlFunction().isAggregate());
  }

  private Map getOrGenerateArrayValuesForBeanPath(Query query, QueryColumnBeanPath beanPath, Map arrayKeyMap, Map arrayValueMap, KeyList ids)
  {
    // Matches case-insensitively against the path without its function. It takes the first prefix
    // found in HashMap order, and returns null when no prefix matches.
    String fullPath = beanPath.getPathWithoutFunction().toLowerCase();
    Map arrayValues = null;
    for (Iterator arrayPathIt = arrayKeyMap.entrySet().iterator(); arrayPathIt.hasNext();)
    {
      Map.Entry entry = (Map.Entry) arrayPathIt.next();
      String arrayPath = (String) entry.getKey();
      if (fullPath.startsWith(arrayPath.toLowerCase()))
      {
        arrayValues = (Map) arrayValueMap.get(arrayPath);
        if (arrayValues == null)
        {
          // Only the first column of a prefix triggers the query; later columns with the same
          // prefix reuse the cached map.
          arrayValues = processArrayPath(query, (List)entry.getValue(), ids);
          arrayValueMap.put(arrayPath, arrayValues);
        }
        break;
      }
    }
    return arrayValues;
  }

  private void mergeArrayPath(Query query, List returnColumns, Map results, int i, QueryColumnBeanPath beanPath)
  {
    // Defaults the key column to the relative name plus ".ID"; fetchKeyedColumns calls the other
    // overload directly with its own key column.
    mergeArrayPath(returnColumns, results, i, beanPath, query.getQueryType().getRelativeName() + ".ID");
  }

  /**
   * For each row, looks up the sub-rows stored under its key and inserts the list of this column's
   * values at index i; a row with no sub-rows gets an empty list.
   */
  private void mergeArrayPath(List returnColumns, Map results, int i, QueryColumnBeanPath beanPath, String primaryKeyColumn)
  {
    for (Iterator iterator = returnColumns.iterator(); iterator.hasNext();)
    {
      QueryRowImpl row = (QueryRowImpl) iterator.next();
      Key id = (Key) row.getColumn(primaryKeyColumn);
      List valueList = new ArrayList();
      List queryRowList = (List) results.get(id);
      if (queryRowList != null)
      {
        for (Iterator valueIt = queryRowList.iterator(); valueIt.hasNext();)
        {
          QueryRow queryRow = (QueryRow) valueIt.next();
          valueList.add(queryRow.getColumn(beanPath.getFullPath()));
        }
      }
      row.addColumn(i, beanPath.getFullPath(), valueList);
    }
  }

  private Map processArrayPath(Query query, List beanPathAdditions, KeyList ids)
  {
    // Initialize a new array of QueryColumnBeanPaths based on the additions we've been passed, plus the pkey of the table
    QueryColumnBeanPath[] beanPaths = new QueryColumnBeanPath[beanPathAdditions.size() + 1];
    // The ID column takes slot 0, so every additional column's value sits one position later in
    // the result row.
    beanPaths[0] = new QueryColumnBeanPath(query.getQueryType().getRelativeName() + ".ID");
    for (int i = 0; i < beanPathAdditions.size(); i++)
    {
      QueryColumnBeanPath queryColumnBeanPath = (QueryColumnBeanPath) beanPathAdditions.get(i);
      beanPaths[i + 1] = queryColumnBeanPath;
    }

    // now do a fetch of the beans, coupled with the IDs
    Query q = new QueryImpl(query.getPrimaryTableObject().getPrimaryObjectType());
    ((QueryImpl) q).setForceInnerJoinWhenBuildingSelectList(true);
    // The IN restriction limits the fetch to the keys of the current page; it runs unordered, with
    // start 0 and chunk size -1.
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(q.getPrimaryTableObject().getPrimaryObjectType().getIDProperty(), ids.toArray() );

    // map of mainEntityKey to QueryRows describing one row each for that bean's related columns
    Map m = new HashMap();

    // query and populate the map
    QueryExecuter ex = getQueryExecuter();
    List keys = ex.executeQuery( q, beanPaths, null, 0, -1 );
    for( Iterator iterator = keys.iterator(); iterator.hasNext(); )
    {
      Object[] objects = (Object[]) iterator.next();

      // objects[0] is the key, because beanPaths[0] is the ID path; rows that share a key are
      // grouped into one list.
      Key id = (Key) objects[0];
      List values = (List) m.get(id);
      if (values == null)
      {
        values = new ArrayList();
        m.put(id, values);
      }

      QueryRowImpl row = new QueryRowImpl();
      for( int i = 0; i < beanPathAdditions.size(); i++ )
      {
        QueryColumnBeanPath queryColumnBeanPath = (QueryColumnBeanPath) beanPathAdditions.get(i);
        // The offset by one skips the ID value in slot 0.
        row.addColumn( queryColumnBeanPath.getFullPath(), objects[i + 1] );
      }

      values.add( row );
    }

    return m;
  }
}
