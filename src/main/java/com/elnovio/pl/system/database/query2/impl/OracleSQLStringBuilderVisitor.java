/*
 * Renders query trees as Oracle SQL text plus bind values, building on a generic SQL-building
 * visitor. Select and combined queries are rendered by the parent visitor and then get OFFSET /
 * FETCH NEXT paging clauses. Spatial predicates become Oracle Spatial operator calls, sort columns
 * may be wrapped in NLSSORT, and insert-by-select writes an INSERT header before visiting its
 * select through this same visitor. Each "?" written into sqlStringBuilder is paired with an
 * appendData call made in the same textual order, so any change to the SQL text must keep that
 * pairing or values bind to the wrong placeholders.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.domain.geodata.util.DistanceUtils;
import com.elnovio.pl.domain.geodata.util.GeodataConstants;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.spatial.PolygonSearchData;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sql.CombinedSelectQuery;
import com.elnovio.pl.system.database.sql.InsertBySelectQuery;
import com.elnovio.pl.system.database.sql.PolygonSearchPredicate;
import com.elnovio.pl.system.database.sql.ProximitySearchPredicate;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.SearchDenormFunction;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.SortColumn;
import com.elnovio.pl.system.database.sql.ValueExpression;

import gw.api.database.spatial.SpatialPoint;

public class OracleSQLStringBuilderVisitor extends SQLStringBuilderVisitor
{
  @Override
  public void visit( SelectQuery selectQuery )
  {
    // Routing through visitQueryExpression is what adds the paging clauses; calling super.visit
    // directly would leave them out.
    visitQueryExpression( selectQuery );
  }

  @Override
  public void visit( CombinedSelectQuery combinedSelectQuery )
  {
    visitQueryExpression( combinedSelectQuery );
  }

  @Override
  public void visit( SearchDenormFunction searchDenormFunction )
  {
    // The function name comes from the database support object, and the inner expression is
    // rendered by this same visitor, so any binds it carries fall between the parentheses in
    // order.
    sqlStringBuilder.append( getDBSupport().getSearchDenormFunction() ).append( "(" );
    searchDenormFunction.getExpression().accept( this );
    sqlStringBuilder.append( ")" );
  }

  // Common logic to both select queries and combined select queries
  private void visitQueryExpression( QueryExpression queryExpression )
  {
    // Read before rendering; a startRow of 0 or less adds no OFFSET, and a chunkSize of -1 adds no
    // FETCH clause.
    int startRow = getStartRow( queryExpression );
    int chunkSize = getChunkSize( queryExpression );

    if( queryExpression instanceof SelectQuery )
    {
      super.visit( ((SelectQuery)queryExpression) );
    }
    else if( queryExpression instanceof CombinedSelectQuery )
    {
      super.visit( ((CombinedSelectQuery)queryExpression) );
    }
    else
    {
      // Nothing has been appended by this method when it throws.
      throw new UnexpectedSelectQueryItemException( "Unexpected QueryExpression: " + queryExpression );
    }

    // Paging via bound OFFSET / FETCH NEXT clauses; -1 means no row limit
    if( startRow > 0 )
    {
      // Paging follows everything the parent rendered, and its binds follow the query's own binds,
      // matching their position at the end of the text. Example: startRow 20 and chunkSize 10 give
      // "... OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", bound to 20 then 10.
      sqlStringBuilder.append( " OFFSET" ).append( " " ).append( "?" ).append( " " ).append( "ROWS" );
      sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.integer(), startRow ) );
    }
    if( chunkSize != -1 )
    {
      sqlStringBuilder.append( " FETCH NEXT" ).append( " " ).append( "?" ).append( " " ).append( "ROWS ONLY" );
      sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.integer(), chunkSize ) );
    }
  }

  // WHERE SDO_NN(<geographical_info_table>.<geo_column>, ?, 'SDO_BATCH_SIZE=0 DISTANCE=' || CAST(? AS VARCHAR2(100)) || ' UNIT=<unit>', 1) = 'TRUE'
  //
  // <geographical_info_table>.<geo_column>, latlong of ? = center.
  @Override
  public void visit( ProximitySearchPredicate proximitySearchPredicate )
  {
    ValueExpression spatialPointExpression = proximitySearchPredicate.getSpatialPointExpression();
    ProximitySearchData proximitySearchData = proximitySearchPredicate.getProximitySearchData();

    // The text holds two placeholders, the center and then the distance; the distance is cast to
    // VARCHAR2 and concatenated into the parameter string, while the unit is written in as literal
    // text.
    sqlStringBuilder.append( "SDO_NN" ).append( "(" );
    spatialPointExpression.accept( this ); // geoTable.<geodata>, not ?
    sqlStringBuilder.append( ", ?, 'SDO_BATCH_SIZE=0 DISTANCE=' || CAST(? AS VARCHAR2(100)) || ' " ).
      append( "UNIT=" ).append( DistanceUtils.getUnitOfDistanceAsString( proximitySearchData.getUnitOfDistance() ) ).
      append( "'" ).append( ", 1" ).append( ")" ).append( " " ).append( "=" ).append( " " ).append( "'TRUE'" );

    // Append bind variables for the SDO_NN( ..., center, ... ) location point.
    SpatialPoint center = proximitySearchData.getCenter(); // spatial-point format
    // The center is bound before the radius because its "?" comes first in the text; swapping
    // these two calls would misbind both values.
    sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.spatialpoint(), center ) );

    // Append bind variable for distance.
    sqlStringBuilder.appendData( new ADTValuePair( GeodataConstants.DISTANCE_DATATYPE, proximitySearchData.getRadius() ) );
  }

  @Override
  public void visit( SortColumn sortColumn )
  {
    // With a collation name such as GERMAN, a column t.Name renders as NLSSORT(t.Name, 'NLS_SORT =
    // GERMAN'); the name is written into the literal, not bound.
    if( sortColumn.getCollationName() != null )
    {
      sqlStringBuilder.append( "NLSSORT(" ).append(sortColumn.getColumnReference()).append(", 'NLS_SORT = ").append(sortColumn.getCollationName()).append("')");
    }
    else
    {
      sqlStringBuilder.append( sortColumn.getColumnReference() );
    }
  }

  @Override
  public void visit( PolygonSearchPredicate polygonSearchPredicate )
  {
    ValueExpression columnExpression = polygonSearchPredicate.getColumnExpression();
    PolygonSearchData polygonSearchData = polygonSearchPredicate.getPolygonSearchData();

    // WHERE SDO_ANYINTERACT(<geographical_info_table>.<geo_column>, ...) = 'TRUE'
    sqlStringBuilder.append( "SDO_ANYINTERACT" ).append( "(" );
    columnExpression.accept( this ); // geoTable.<geodata>, not ?
    sqlStringBuilder.append( "," ).append( " " );

    // Buffer mode writes two placeholders, bound polygon first and distance second, with a fixed
    // tolerance of 0.05 as SDO_BUFFER's third argument.
    if( polygonSearchData.isBuffer() )
    {
      // SDO_GEOM.SDO_BUFFER( ?, ?, 0.05, 'UNIT=<unit>' )
      sqlStringBuilder.append( "SDO_GEOM.SDO_BUFFER" ).append( "(" );
      sqlStringBuilder.append( "?, ?" ).append( ", " );
      sqlStringBuilder.append( "0.05" ).append( ", " );
      sqlStringBuilder.append( "'UNIT=" ).append( DistanceUtils.getUnitOfDistanceAsString( polygonSearchData.getUnitOfDistance() ) ).append( "'" );
      sqlStringBuilder.append( ")" );

      sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon() ) );
      sqlStringBuilder.appendData( new ADTValuePair( GeodataConstants.DISTANCE_DATATYPE, polygonSearchData.getDistance() ) );
    }
    else
    {
      // The same predicate form serves both a point and a polygon
      sqlStringBuilder.append( "?" );
      // A non-null point takes precedence even if a polygon is also set; the polygon is bound only
      // when there is no point.
      if( polygonSearchData.getPoint() != null )
      {
        sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.spatialpoint(), polygonSearchData.getPoint() ) );
      }
      else
      {
        assert polygonSearchData.getPolygon() != null;
        sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon() ) );
      }
    }

    // isFindIn true keeps rows whose SDO_ANYINTERACT result is 'TRUE'; false keeps rows where it
    // is not.
    sqlStringBuilder.append( ")" ).append( " " ).append( polygonSearchData.isFindIn() ? "=" : "<>" ).
      append( " " ).append( "'TRUE'" );
  }

  @Override
  public void visit( InsertBySelectQuery insertBySelectQuery )
  {
    SelectQuery selectQuery = insertBySelectQuery.getSelectQuery();
    // An ORDER BY is rejected before anything is written, so the builder is left untouched on
    // failure.
    if( hasOrderByClause( selectQuery.getOrderByClause() ) )
    {
      throw new IllegalStateException( "Illegal Query created from InsertSelectBuilder: OrderByClause (must be empty)" );
    }

    // INSERT INTO foo (bar, ghk...) SELECT ...
    sqlStringBuilder.append( "INSERT" ).append( " " );
    if( insertBySelectQuery.isMayAddInsertHint() )
    {
      sqlStringBuilder.append( getDBSupport().getAppendHintForInsert() ).append( " " );
    }

    sqlStringBuilder.append( "INTO" ).append( " " );
    sqlStringBuilder.append( insertBySelectQuery.getTableName() ).append( " " );
    // Column names are joined with ", ", so columns [A, B] on table T give "INSERT INTO T (A, B) "
    // followed by the select.
    sqlStringBuilder.append( "(" ).append( Joiner.on( ", " ).join( insertBySelectQuery.getColumnNames() ) ).append( ")" ).append( " " );

    // Dispatches back to visit(SelectQuery), so the select also gets paging clauses if its start
    // row or chunk size is set.
    selectQuery.accept( this );
  }
}
