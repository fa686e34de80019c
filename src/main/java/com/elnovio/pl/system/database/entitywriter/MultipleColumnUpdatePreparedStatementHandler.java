/*
 * Builds a single UPDATE statement covering many beans of one entity type, where each bean has its
 * own set of changed properties. Every changed column is assigned one CASE expression keyed on
 * bean ID, with the new values inlined as SQL literals. The WHERE clause comes from a query that
 * ORs together each bean's unique-column values, and only that clause has bound parameters. The
 * constructor builds everything; prepare() binds _preparedValues and getSqlParameterValues()
 * returns them.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinguisticDenormColumnPropertyInfoInternal;
import com.elnovio.commons.entity.type2.ISearchDenormPropertyInfoInternal;
import com.elnovio.commons.entity.type2.SearchDenormPropertyInfos;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class MultipleColumnUpdatePreparedStatementHandler extends AbstractPreparedSelectStatementHandler implements PreparedStatementHandler
{
  /**
   * Holds only the WHERE-restriction values, in their placeholder order. The SET clause has no
   * placeholders.
   */
  private List<ADTValuePair> _preparedValues;

  /**
   * The empty SQL passed to super is replaced by setSqlStatementText below.
   */
  public MultipleColumnUpdatePreparedStatementHandler( final IEntityType type, final Map<Bean, Collection<IEntityPropInfoInternal>> beans )
  {
    super( "", 1 );
    TableMetadata tableMetadata = TableMetadata.getTableMetadata( type );
    Query query = buildUniqueKeyQuery( tableMetadata, beans.keySet() );
    TableObjectImpl tableObject = (TableObjectImpl) query.getPrimaryTableObject();
    // Makes the restriction SQL use the table's own name as its alias, which is the name the
    // UPDATE targets.
    tableObject.setTableAliasOverride( tableMetadata.getTableName() );
    SQLDataHolder updateRestriction = RestrictionBuilder.getSQLClauses( DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(), (DBRestriction) query.getPrimaryTableObject().getRestriction() );
    setSqlStatementText( buildUpdateSQL( type, beans, updateRestriction ) );
    // The values come from the same SQLDataHolder whose text forms the WHERE clause, so their
    // order matches its placeholders.
    _preparedValues = updateRestriction.getValues();
  }

  /**
   * Constructs a prepared statement using the Connection provided and sets
   * the values of the update restriction as its parameters.
   *
   * @param conn The database connection to use to create the prepared
   *            statement.
   *
   * @return the prepared statement with its parameters set
   */
  @Override
  public PreparedStatement prepare( Connection conn )
  {

    PreparedStatement stmt = null;
    try
    {
      stmt = conn.prepareStatement( getSqlStatementText() );

      // Parameters are bound sequentially from index 1 in _preparedValues order.
      int paramIndex = 1;
      // build a valid set of statements from the given params
      for ( ADTValuePair adtValuePair : _preparedValues )
      {
        setValue( stmt, paramIndex, adtValuePair.getGWJdbcType(), adtValuePair.getGWJdbcValue() );
        paramIndex++;
      }

      // return the prepared statement
      return stmt;
    }
    catch ( SQLException sqle )
    {
      if ( stmt != null )
      {
        // Try to close the prepared statement so we don't leak JDBC cursors
        try
        {
          stmt.close();
        }
        catch ( Throwable e )
        {
          // ignore
        }
      }

      // wrap and rethrow the exception.
      throw new DBException( "Error preparing statement " + getSqlStatementText(), sqle );
    }
  }

  /* example update sql:
     UPDATE foo
     SET   bar = CASE
       WHEN ID = 2 THEN 'second'
       WHEN ID = 1 THEN 'first'
     WHERE ID = 2
        OR ID = 1
  */
  private String buildUpdateSQL( final IEntityType type, final Map<Bean, Collection<IEntityPropInfoInternal>> beans, SQLDataHolder updateRestriction )
  {
    // Inverts bean-to-properties into property-to-beans so each column is assigned once. For
    // example, bean 1 with {name} and bean 2 with {name, code} give name -> [1, 2] and code ->
    // [2]. The TreeMap orders the SET entries by the property keys' natural ordering.
    StringBuffer sb = new StringBuffer();
    TableMetadata tm = TableMetadata.getTableMetadata( type );

    //First, build the forward mapping of properties->change to a collection of beans that need it to be updated
    Map<IEntityPropInfoInternal, Collection<Bean>> propertyToBeanMap = new TreeMap<IEntityPropInfoInternal, Collection<Bean>>();
    for ( Map.Entry<Bean, Collection<IEntityPropInfoInternal>> entry : beans.entrySet() )
    {
      Bean bean = entry.getKey();
      Collection<IEntityPropInfoInternal> propertiesForBean = entry.getValue();
      for ( IEntityPropInfoInternal info : propertiesForBean )
      {
        Collection<Bean> beansFromFinalMap = propertyToBeanMap.get( info );
        if ( beansFromFinalMap == null )
        {
          beansFromFinalMap = new ArrayList<Bean>();
          propertyToBeanMap.put( info, beansFromFinalMap );
        }
        beansFromFinalMap.add( bean );
      }
    }

    sb.append( "UPDATE " ).append( tm.getTableName() );
    sb.append( " SET " );
    for ( Iterator<Map.Entry<IEntityPropInfoInternal, Collection<Bean>>> iterator = propertyToBeanMap.entrySet().iterator(); iterator.hasNext(); )
    {
      Map.Entry<IEntityPropInfoInternal, Collection<Bean>> entry = iterator.next();
      IEntityPropertyInfo propertyInfo = entry.getKey();
      Collection<Bean> beanForProperty = entry.getValue();
      // When the column supports linguistic search, its linguistic denorm column is set for the
      // same beans before the property itself. The trailing ", " is followed by the property's own
      // assignment.
      if ( InternalMethods.asIQueryablePropertyInfoInternal( propertyInfo ).isColumn() && InternalMethods.asIColumnPropInfoInternal( InternalMethods.asIEntityPropInfoInternal( propertyInfo ).asColumn() ).isSupportsLinguisticSearch() )
        //We also need to add the linguistic column to the update
      {
        appendColumnText( sb, InternalMethods.asIColumnPropInfoInternal( InternalMethods.asIEntityPropInfoInternal( propertyInfo ).asColumn() ).getLinguisticDenormColumn(), beanForProperty );
        sb.append( ", " );
      }

      appendColumnText( sb, propertyInfo, beanForProperty );
      // A comma separates entries only, so none follows the last assignment.
      if ( iterator.hasNext() )
      {
        sb.append( ", " );
      }
    }

    sb.append( " WHERE " ).append( updateRestriction.getSqlText() );

    return sb.toString();
  }

  /**
   * Appends "column = " followed by a searched CASE built from one (ID = n, literal) pair per
   * bean. Values are rendered with toSqlLiteral rather than bound, and each bean is cast to
   * KeyableBean for its ID.
   */
  private void appendColumnText( final StringBuffer sb, final IEntityPropertyInfo propertyInfo, final Collection<Bean> beanForProperty )
  {
    DBColumnMetadata column = DBColumnMetadata.getColumn( propertyInfo );
    sb.append( column.getColumnName() ).append( " = " );
    List<Pair> searchThenPairs = new ArrayList<Pair>();
    for ( Object aBeanForProperty : beanForProperty )
    {
      KeyableBean bean = (KeyableBean) aBeanForProperty;
      Object value;
      // Value sourcing mirrors the insert path: the source value for linguistic denorms, the
      // computed value for search denorms, and the raw value otherwise.
      if ( propertyInfo instanceof ILinguisticDenormColumnPropertyInfoInternal )
      {
        value = bean.getFieldValue( ((ILinguisticDenormColumnPropertyInfoInternal) propertyInfo).getSourceProperty() );
      }
      else if ( propertyInfo instanceof ISearchDenormPropertyInfoInternal )
      {
        ISearchDenormPropertyInfoInternal searchDenormProperty = (ISearchDenormPropertyInfoInternal) propertyInfo;
        value = SearchDenormPropertyInfos.getSourceValue( bean, searchDenormProperty );
      }
      else
      {
        value = InternalMethods.asKeyableBeanInternal( bean ).getRawFieldValue( propertyInfo );
      }

      // Only non-null values go through the rolling-upgrade write check, which may throw.
      if ( value != null )
      {
        DatabaseDependencies.getRollingUpgradeDatamodelChangesCache().throwIfCannotWrite( propertyInfo );
      }
      String sqlValue = column.getDataType().asPersistentDataType().toSqlLiteral( value );
      // A column that requires the linguistic transform has its literal wrapped in the
      // search-denorm function.
      if ( column.isScalar() && column.asScalar().requiresLinguisticTransform() )
      {
        sqlValue = getDBSupport().wrapWithSearchDenormFunction( sqlValue );
      }

      searchThenPairs.add( new Pair<String, String>( "ID = " + bean.getID().getValue(), sqlValue ) );

    }
    // The column name is passed along with the pairs to the database-specific CASE builder.
    String caseString = DatabaseDependencies.getDatabase().getDBSupport().buildSearchedCaseExpression( searchThenPairs, column.getColumnName() );
    sb.append( caseString );
  }

  /**
   * Builds a query on the table's root type. For every bean, an OR branch requires equality on
   * each unique column with that bean's raw value. The query only serves to generate the WHERE
   * text and its parameter values.
   */
  private Query buildUniqueKeyQuery( final TableMetadata type, final Collection<Bean> values )
  {
    Query q = new QueryImpl( type.getType().getRootType() );
    List<DBColumnMetadata> uniqueColumns = type.getUniqueColumns();
    for ( Bean bean : values )
    {
      //Create an OR restriction for each bean to ensure that it is unique for each bean
      Restriction orRestriction = q.getPrimaryTableObject().getRestriction().createOrRestriction();
      for ( DBColumnMetadata columnMetadata : uniqueColumns )
      {
        //TODO use query property instead of entity property for compareEquals below
        orRestriction.compareEquals( columnMetadata.getPropertyInfo( bean.getIntrinsicType() ), InternalMethods.asBeanInternal( bean ).getRawFieldValue( columnMetadata.getPropertyInfo( bean.getIntrinsicType() ) ), true );
      }
    }

    // Both flags are turned on so the restriction also covers retired rows and temporary branches.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans( true );
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches( true );
    return q;
  }

  @Override
  @NotNull
  public List<?> getSqlParameterValues()
  {
    // Returns the flat restriction value list itself rather than a per-row list or a copy.
    return _preparedValues;
  }
}
