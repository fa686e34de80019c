package com.elnovio.pl.system.database.checker;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SELECT of one consistency check: its tables, selected columns, where clause, and
 * optional GROUP BY and HAVING. Use a new builder for each check.
 */
public class CheckerSelectBuilder
{
  private final CheckerSQLBuilder _builder;
  private final List<TableName> _tables = new ArrayList<TableName>();
  private final List<String> _selectColumns = new ArrayList<String>();
  private final List<String> _groupByColumns = new ArrayList<String>();
  private final List<String> _havingPredicates = new ArrayList<String>();
  private final CheckerWhereClauseBuilder _whereClauseBuilder = new CheckerWhereClauseBuilder();

  public CheckerSelectBuilder( CheckerSQLBuilder builder )
  {
    _builder = builder;
  }

  /**
   * Adds the table of the given type to the FROM list under the given exposed name.
   */
  public TableName addTable( IEntityType type, String exposedName )
  {
    TableName tableName = new TableName( _builder, type, exposedName );
    _tables.add( tableName );
    return tableName;
  }

  public void addSelectColumn( TableName tableName, IEntityPropertyInfo column )
  {
    _selectColumns.add( tableName.buildQualifiedName( column ) );
  }

  /**
   * Adds an already qualified column (or other expression) to the select list.
   */
  public void addSelectColumn( String column )
  {
    _selectColumns.add( column );
  }

  public void addGroupByColumn( TableName tableName, IEntityPropertyInfo column )
  {
    _groupByColumns.add( tableName.buildQualifiedName( column ) );
  }

  public void addHavingPredicate( String predicate )
  {
    _havingPredicates.add( predicate );
  }

  public CheckerWhereClauseBuilder getWhereClauseBuilder()
  {
    return _whereClauseBuilder;
  }

  public String getSQL()
  {
    StringBuilder sb = new StringBuilder( "SELECT " );
    join( sb, _selectColumns, ", " );
    sb.append( _builder.buildFromList( _tables.toArray( new TableName[_tables.size()] ) ) );
    sb.append( _whereClauseBuilder.getSQL() );
    if( !_groupByColumns.isEmpty() )
    {
      sb.append( " GROUP BY " );
      join( sb, _groupByColumns, ", " );
    }
    if( !_havingPredicates.isEmpty() )
    {
      sb.append( " HAVING " );
      join( sb, _havingPredicates, " AND " );
    }
    return sb.toString();
  }

  private static void join( StringBuilder sb, List<String> parts, String separator )
  {
    for( int ctr = 0; ctr < parts.size(); ctr++ )
    {
      if( ctr > 0 )
      {
        sb.append( separator );
      }
      sb.append( parts.get( ctr ) );
    }
  }
}
