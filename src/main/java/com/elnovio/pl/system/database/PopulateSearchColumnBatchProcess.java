/*
 * Brings denormalized search columns back in line with the source values they copy through a
 * foreign key. setup walks every entity type, groups that type's search-denorm properties by their
 * source link, and turns each group into batch actions, which are passed to wrapInTransaction. On
 * keyable types, a column whose physical type fits an int column, or a long-enough varchar column,
 * of TmpSearchColumns gets its own action. That action stages only the rows that differ in the
 * temp table, updates from it, then empties it. All other columns, and every column of a
 * non-keyable type, use one direct correlated update per link.
 */
package com.elnovio.pl.system.database;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.elnovio.commons.entity.type2.ISearchDenormPropertyInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.batchprocessing.MultiPhaseBatchProcess;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.database.query.InsertSelectBuilder;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import gw.api.database.BooleanExpression;
import gw.api.database.IDeleteBuilder;
import gw.api.database.IInsertSelectBuilder;
import gw.api.database.IQueryBuilder;
import gw.api.database.IUpdateBuilder;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.api.database.Table;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.datatype.IPersistentDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import typekey.BatchProcessType;
import entity.KeyableBean;
import entity.TmpSearchColumns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PopulateSearchColumnBatchProcess extends MultiPhaseBatchProcess
{
  public PopulateSearchColumnBatchProcess()
  {
    super( BatchProcessType.TC_POPULATESEARCHCOLUMNS.get() );
  }

  protected List<BatchProcessAction> setup() throws Exception
  {
    return wrapInTransaction( updateColumnActions() );
  }

  private List<BatchProcessAction> updateColumnActions()
  {
    List<BatchProcessAction> actions = Lists.newArrayList();
    for ( IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() )
    {
      Map<ILinkPropertyInfo, Collection<ISearchDenormPropertyInfoInternal>> searchColumnsMap = findSearchColumnsForType( type ).asMap();
      // Only keyable types guard against an empty map; for the others an empty map yields no
      // actions anyway, since the loop in getAllUpdateSearchColumnActionsForType has nothing to
      // iterate.
      if ( InternalMethods.asIEntityTypeInternal( type ).isKeyable() )
      {
        if ( !searchColumnsMap.isEmpty() )
        {
          actions.addAll( getAllUpdateSearchColumnActionsViaTempTableIfPossibleForType( type, searchColumnsMap ) );
        }
      }
      else
      {
        actions.addAll( getAllUpdateSearchColumnActionsForType( searchColumnsMap ) );
      }
    }
    return actions;
  }

  /**
   * Re-reads the temp table's physical columns on every call. Matching JDBC type alone is enough
   * for the int column. The varchar column also needs the length to fit: a varchar of length 30
   * fits a temp column of length 60, but one of length 100 does not. Null means no temp column
   * fits, and the caller then uses the direct update.
   */
  private IColumnPropertyInfo getPersistentTypeMatchedColumnInTmpSearchColumn( IPersistentDataType searchColumnPersistentType )
  {
    DBTable tmpTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable( TmpSearchColumns.TYPE.get() );
    IPersistentDataType intPersistentType = tmpTable.getPhysicalColumn( TmpSearchColumns.INTVALUE_PROP.get().getName() ).getDataType().asPersistentDataType();
    IPersistentDataType varcharPersistentType = tmpTable.getPhysicalColumn( TmpSearchColumns.VARCHARVALUE_PROP.get().getName() ).getDataType().asPersistentDataType();
    if ( searchColumnPersistentType.getJdbcType() == intPersistentType.getJdbcType() )
    {
      return TmpSearchColumns.INTVALUE_PROP.get();
    }
    else if ( ( searchColumnPersistentType.getJdbcType() == varcharPersistentType.getJdbcType() ) &&
            (searchColumnPersistentType.getLength() <= varcharPersistentType.getLength() ) )
    {
      return TmpSearchColumns.VARCHARVALUE_PROP.get();
    }
    else
    {
      return null;
    }
  }

  /**
   * The column's type is read from this type's own table by the search column's name. For each
   * link, the fitting columns get one temp-table action each, added in iteration order. The
   * remaining columns of that link are gathered into a single direct-update action, added after
   * them.
   */
  private Collection<BatchProcessAction> getAllUpdateSearchColumnActionsViaTempTableIfPossibleForType( final IEntityType type, Map<ILinkPropertyInfo, Collection<ISearchDenormPropertyInfoInternal>> searchColumnsMap )
  {
    List<BatchProcessAction> actions = Lists.newArrayList();
    DBTable dbTabe = DatabaseDependencies.getDatabase().getDataModel().getDBTable( type );
    for ( Map.Entry<ILinkPropertyInfo, Collection<ISearchDenormPropertyInfoInternal>> entry : searchColumnsMap.entrySet() )
    {
      Collection<ISearchDenormPropertyInfoInternal> unHandledEntry = new ArrayList<ISearchDenormPropertyInfoInternal>();
      for (ISearchDenormPropertyInfoInternal searchColumnPropertyInfo  : entry.getValue() )
      {
        IPersistentDataType searchColumnPersistentType = dbTabe.getPhysicalColumn( searchColumnPropertyInfo.getName() ).getDataType().asPersistentDataType();
        IColumnPropertyInfo matchedColumnInTmpSearchColumn = getPersistentTypeMatchedColumnInTmpSearchColumn( searchColumnPersistentType );
        if ( matchedColumnInTmpSearchColumn != null ) 
        {
          actions.add( new UpdateOneSearchColumnThroughTempTableAction( type, entry.getKey(), searchColumnPropertyInfo, matchedColumnInTmpSearchColumn ) );
        }
        else
        {
          unHandledEntry.add( searchColumnPropertyInfo );
        }
      }
      
      // Skipping an empty group avoids a direct-update action with no columns.
      if ( !unHandledEntry.isEmpty() )
      {
        actions.add( new UpdateSearchColumnAction( entry.getKey(), unHandledEntry ) );
      }
    }
    return actions;
  }

  private Collection<BatchProcessAction> getAllUpdateSearchColumnActionsForType( Map<ILinkPropertyInfo, Collection<ISearchDenormPropertyInfoInternal>> searchColumnsMap )
  {
    List<BatchProcessAction> actions = Lists.newArrayList();
    for ( Map.Entry<ILinkPropertyInfo, Collection<ISearchDenormPropertyInfoInternal>> entry : searchColumnsMap.entrySet() )
    {
      actions.add( new UpdateSearchColumnAction( entry.getKey(), entry.getValue() ) );
    }
    return actions;
  }

  /**
   * The source object property is cast to ILinkPropertyInfo, so a search column whose source is
   * not a link fails here with a ClassCastException. HashMultimap stores a duplicate link/column
   * pair once and gives no fixed order to links or columns.
   */
  private Multimap<ILinkPropertyInfo, ISearchDenormPropertyInfoInternal> findSearchColumnsForType( IEntityType type )
  {
    Multimap<ILinkPropertyInfo, ISearchDenormPropertyInfoInternal> searchColumns = HashMultimap.create();
    for ( IPropertyInfo propertyInfo : type.getTypeInfo().getProperties() )
    {
      if ( propertyInfo instanceof ISearchDenormPropertyInfoInternal )
      {
        ISearchDenormPropertyInfoInternal searchColumn = (ISearchDenormPropertyInfoInternal) propertyInfo;
        searchColumns.put( (ILinkPropertyInfo) searchColumn.getSourceObjectProperty(), searchColumn );
      }
    }
    return searchColumns;
  }

  /**
   * Handles one search column on one keyable type through the shared TmpSearchColumns table. act
   * inserts rows, updates from them, and then deletes every row of that table, not only its own.
   */
  private static class UpdateOneSearchColumnThroughTempTableAction implements BatchProcessAction
  {
    private final IEntityType _type;
    private final ILinkPropertyInfo _link;
    private final ISearchDenormPropertyInfoInternal _searchColumnPropertyInfo;
    private final IColumnPropertyInfo _tmpTableColumnPropertyInfo;

    public UpdateOneSearchColumnThroughTempTableAction( IEntityType type, ILinkPropertyInfo key, ISearchDenormPropertyInfoInternal searchColumnPropertyInfo, IColumnPropertyInfo tmpTableColumnPropertyInfo )
    {
      _type = type;
      _link = key;
      _searchColumnPropertyInfo = searchColumnPropertyInfo;
      _tmpTableColumnPropertyInfo = tmpTableColumnPropertyInfo;
    }

    public void act()
    {
      
      final IInsertSelectBuilder insertSelectBuilder = new InsertSelectBuilder( TmpSearchColumns.TYPE.get(), _type );
      // The parallel-DML parameter is read again before each of the insert, update and delete
      // builders are set up.
      if ( PLConfigParameters.BatchProcessPopulateSearchColumnsParallelDML.getValue().booleanValue() )
      {
        insertSelectBuilder.withParallelDml(true);
      }
      final IQueryBuilder sourceQuery = insertSelectBuilder.getSourceQuery();
      // Joins each row of _type to the entity its link points to, so the source property can be
      // compared and copied.
      final Table linkTable = sourceQuery.join( _link );
      final IEntityPropertyInfo searchColumnSourceProperty = _searchColumnPropertyInfo.getSourceProperty();
      // Selects a row when the search column differs from the source value, or when exactly one of
      // them is null. The null branches are needed because a SQL not-equal comparison is not true
      // when either side is null. For example, a search column holding 'A' against a null source
      // is caught only by the first null branch.
      sourceQuery.or( new BooleanExpression()
      {
        public void execute( Restriction restriction )
        {
          restriction.compare( _searchColumnPropertyInfo, Relop.NotEquals, linkTable.getColumnRef( searchColumnSourceProperty ) );
          restriction.and( new BooleanExpression()
          {
            public void execute( Restriction restriction )
            {
              restriction.compare( _searchColumnPropertyInfo, Relop.NotEquals, null );
              restriction.compare( linkTable.getColumnRef( searchColumnSourceProperty ), Relop.Equals, null );
            }
          } );
          restriction.and( new BooleanExpression()
          {
            public void execute( Restriction restriction )
            {
              restriction.compare( _searchColumnPropertyInfo, Relop.Equals, null );
              restriction.compare( linkTable.getColumnRef( searchColumnSourceProperty ), Relop.NotEquals, null );
            }
          } );
        }
      } );
      
      // Each staged row holds the new source value in the matched temp column and the entity's ID,
      // which the update joins back on.
      insertSelectBuilder.mapColumn( _tmpTableColumnPropertyInfo, linkTable.getColumnRef( searchColumnSourceProperty ) );
      insertSelectBuilder.mapColumn( TmpSearchColumns.ID_PROP.get(), KeyableBean.ID_DYNPROP.get( _type ) );

      insertSelectBuilder.withLogSQL( InitTab.isRunningTests() );
      try 
      {
        // When no row differs, no update is issued, but the finally block still clears the temp
        // table.
        int rows = insertSelectBuilder.execute();
        if ( rows > 0 )
        {
          IUpdateBuilder updateBuilder = new UpdateBuilder( _type );
          if ( PLConfigParameters.BatchProcessPopulateSearchColumnsParallelDML.getValue().booleanValue() )
          {
            updateBuilder.withParallelDml(true);
          }
          final Query<TmpSearchColumns> query = Queries.createQuery( TmpSearchColumns.TYPE.get() ) ;
          // Correlated subquery: each updated row takes the value from the temp row that has its
          // own ID.
          query.compare( KeyableBean.ID_DYNPROP.get( TmpSearchColumns.TYPE.get() ), Relop.Equals, updateBuilder.getQuery().getColumnRef( KeyableBean.ID_DYNPROP.get( _type ) ) );
          updateBuilder.set( _searchColumnPropertyInfo, query, query.getColumnRef( _tmpTableColumnPropertyInfo ) );
          Query<TmpSearchColumns> querySubselect = Queries.createQuery( TmpSearchColumns.TYPE.get() );
          // Limits the update to IDs present in the temp table. Without it, rows that were already
          // correct would also be written, from a subquery that finds no temp row for them.
          updateBuilder.getQuery().subselect( KeyableBean.ID_DYNPROP.get( _type ), InOperation.CompareIn, querySubselect, TmpSearchColumns.ID_PROP.get() );
          updateBuilder.withLogSQL( InitTab.isRunningTests() ).withEvictFromGlobalCache( false );
          updateBuilder.execute();
        }
      }
      finally
      {
        // The delete has no restriction, so it empties the whole temp table even when the insert
        // or update threw, leaving it empty for the next action.
        IDeleteBuilder deleteBuilder = new DeleteBuilder( TmpSearchColumns.TYPE.get() );
        if ( PLConfigParameters.BatchProcessPopulateSearchColumnsParallelDML.getValue().booleanValue() )
        {
          deleteBuilder.withParallelDml(true);
        }
        deleteBuilder.execute();
      }
    }

    public String getDescription()
    {
      return "Update one search column " + _searchColumnPropertyInfo.getName() + " on " + _type.getDisplayName() + " which populates via temporary table";
    }

    /**
     * Gives the temp-table path a profiler tag separate from the one the direct-update path uses.
     */
    public ProfilerTag getProfilerTag()
    {
      return ProfilerTag.SEARCH_COLUMN_DENORM_TEMP_TABLE;
    }
  }

  /**
   * Updates every given column that is fed by one link, with one UPDATE statement per column.
   * There is no filter on differing values, so every row of the owning table is written.
   */
  private static class UpdateSearchColumnAction implements BatchProcessAction
  {
    private final ILinkPropertyInfo _link;
    private final Collection<ISearchDenormPropertyInfoInternal> _columns;

    public UpdateSearchColumnAction( ILinkPropertyInfo link, Collection<ISearchDenormPropertyInfoInternal> columns )
    {
      _link = link;
      _columns = columns;
    }

    public void act()
    {
      for ( ISearchDenormPropertyInfoInternal columnPropertyInfo : _columns )
      {
        // Target and source types are the same for every column of one link, but they are
        // recomputed on each pass.
        IEntityType targetType = columnPropertyInfo.getOwnersType();
        IEntityType sourceType = (IEntityType) _link.getFeatureType();
        IUpdateBuilder updateBuilder = new UpdateBuilder( targetType );
        final Query<KeyableBean> query = Queries.createQuery( sourceType );
        // Correlates the subquery on the link's foreign-key column, so each target row reads the
        // source row it references.
        query.compare( KeyableBean.ID_DYNPROP.get( sourceType ), Relop.Equals, updateBuilder.getQuery().getColumnRef( _link ) );
        updateBuilder.set( columnPropertyInfo, query, query.getColumnRef( columnPropertyInfo.getSourceProperty() ) );
        updateBuilder.withLogSQL( InitTab.isRunningTests() ).withEvictFromGlobalCache( false );
        updateBuilder.execute();
      }
    }

    public String getDescription()
    {
      // Names the owning type of the link, which is the table this action updates.
      return "Update search columns on " + _link.getOwnersType() + " which are populated via the " + _link.getName() + " foreign key";
    }

    public ProfilerTag getProfilerTag()
    {
      return ProfilerTag.SEARCH_COLUMN_DENORM;
    }
  }
}
