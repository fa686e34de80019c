/*
 * Renders queries for SQL Server. Select, combined-select and delegate-based queries all pass
 * through one paging step, which adds either a TOP (n) limit or an OFFSET/FETCH clause around the
 * parent's rendering. Columns and derived columns get a COLLATE suffix when a collation name is
 * set. Search-denorm expressions get the linguistic search collation when it differs from the
 * database collation. Spatial predicates are written as geography method calls whose placeholders
 * are bound in order, and after-query hints are reported as deferred whenever an offset is
 * rendered.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.domain.geodata.util.DistanceUtils;
import com.elnovio.pl.domain.geodata.util.GeodataConstants;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.spatial.PolygonSearchData;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.CombinedSelectQuery;
import com.elnovio.pl.system.database.sql.DerivedColumn;
import com.elnovio.pl.system.database.sql.GroupedJoinTable;
import com.elnovio.pl.system.database.sql.OrderByClause;
import com.elnovio.pl.system.database.sql.PolygonSearchPredicate;
import com.elnovio.pl.system.database.sql.ProximitySearchPredicate;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.SearchDenormFunction;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.impl.DelegateBasedSelectQueryImpl;
import com.elnovio.pl.system.database.support.MicrosoftSupport;

import gw.api.database.QueryHint;
import gw.api.locale.DisplayKey;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Consumer;

public class MSDBSQLStringBuilderVisitor extends SQLStringBuilderVisitor
{
    @Override
    public void visit(SelectQuery selectQuery)
    {
      // The parent's rendering is passed in as the callback, so the paging step decides what comes
      // before and after it.
      wrapQueryWithChunking( selectQuery, selectQuery.getOrderByClause(), selectQuery1 -> super.visit( selectQuery1 ) );
    }

    private <T extends QueryExpression> void wrapQueryWithChunking( T query, OrderByClause orderByClause, Consumer<T> visit )
    {
      // A start row above zero selects OFFSET paging, and a chunk size of -1 means no row limit.
      int startRow = getStartRow( query );
      int chunkSize = getChunkSize( query );
      // For example, startRow 10 with no ORDER BY, or an empty one, fails before any text is
      // written for this query.
      if( startRow > 0 && ( orderByClause == null || orderByClause.getOrderExpressions().isEmpty() ) )
      {
        // Offset is allowed only in conjunction with ORDER BY
        throw new IllegalArgumentException( DisplayKey.get( "Java.Database.Query.Chunking.OrderByRequiredOnSqlServer" ) );
      }
      // For example, startRow 100 and chunkSize 25 render the query and then " OFFSET ? ROWS FETCH
      // NEXT ? ROWS ONLY", binding 100 and then 25. With chunkSize -1, only the OFFSET part is
      // added.
      if( startRow > 0 )
      {
        // if offset is more than 0, we simply append OFFSET x ROWS FETCH NEXT y ROWS ONLY clause at the end of the query
        // visit the query
        visit.accept( query );
        // and then add offset
        sqlStringBuilder.append( " OFFSET ? ROWS" );
        sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.integer(), startRow ) );
        if( chunkSize != -1 )
        {
          sqlStringBuilder.append( " FETCH NEXT ? ROWS ONLY" );
          sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.integer(), chunkSize ) );
        }
      }
      else
      {
        // With no offset, a chunk size of 50 sets topClause to "TOP (50)" before the visit. The
        // number is written into the text rather than bound as a parameter.
        if( chunkSize != -1 )
        {
          //Wrap the query with TOP(x) clause to return only first x records
          topClause = "TOP (".concat( Integer.toString( chunkSize ) ).concat( ")" );
          visit.accept( query );
        }
        else
        {
          visit.accept( query );
        }
      }
    }

    @Override
    protected boolean deferApplyingAfterQueryHints( SelectQuery selectQuery)
    {
      // The OFFSET/FETCH text is appended only after the visited query, and SQL Server requires an
      // OPTION clause to follow OFFSET/FETCH. So with an offset, the first hint that appends after
      // the query makes this return true. Without an offset it is always false.
      if( getStartRow( selectQuery ) > 0 )
      {
        for(QueryHint queryHint : selectQuery.getQueryHints()) {
            if(queryHint.shouldAppendAfterQuery()) {
              return true;
            }
        }
      }
      return false;
    }

    @Override
    public void visit( CombinedSelectQuery combinedSelectQuery )
    {
      // Combined queries take their ORDER BY from the inherited helper rather than from the query
      // object.
      wrapQueryWithChunking( combinedSelectQuery, getOrderByClause( combinedSelectQuery ), combinedSelectQuery1 -> super.visit( combinedSelectQuery1 ) );
    }

  @Override
  public void visit( DelegateBasedSelectQueryImpl selectQuery )
  {
    wrapQueryWithChunking( selectQuery, selectQuery.getOrderByClause(), selectQuery1 -> super.visit( selectQuery1 ) );
  }

  @Override
    public void visit(ColumnReference columnReference)
    {
        // The raw reference text is written as is, followed by an optional COLLATE suffix.
        sqlStringBuilder.append(columnReference.getColumnReference());
        if (columnReference.getCollationName() != null)
        {
            sqlStringBuilder.append(" COLLATE ").append(columnReference.getCollationName());
        }
    }

    @Override
    public void visit(DerivedColumn derivedColumn)
    {
        // The output order is expression, COLLATE, then alias; for example, "x COLLATE c a".
        derivedColumn.getColumnExpression().accept(this);
        if (derivedColumn.getCollationName() != null)
        {
            sqlStringBuilder.append(" COLLATE ").append(derivedColumn.getCollationName());
        }
        if (derivedColumn.getAlias() != null)
        {
            sqlStringBuilder.append(" ").append(derivedColumn.getAlias());
        }
    }

    @Override
    public void visit(GroupedJoinTable groupedJoinTable )
    {
        sqlStringBuilder.append(getJoinTypeWithJoinHintIfAny(groupedJoinTable)).append(" ");

        // Relations are joined with single spaces and, unlike the H2 visitor, never wrapped in
        // parentheses.
        visitAndJoinOn( groupedJoinTable.getRelations(), sqlStringBuilder, " " );

        appendTableHintIfAny(groupedJoinTable);
        sqlStringBuilder.append( " " ).append( "ON" ).append( " " );
        groupedJoinTable.getJoinCondition().accept( this );
    }

    @Override
    public void visit(SearchDenormFunction searchDenormFunction)
    {
        searchDenormFunction.getExpression().accept( this );
      // This casts the database support to MicrosoftSupport, so it requires that support type.
      if( !( (MicrosoftSupport) getDBSupport() ).isLinguisticSearchCollationSameAsDatabaseCollation() )
      {
        sqlStringBuilder.append(" COLLATE ").append(((MicrosoftSupport) getDBSupport()).getLinguisticSearchCollationName());
      }
    }

    @Override
    public void visit( PolygonSearchPredicate polygonSearchPredicate )
    {
        ValueExpression columnExpression = polygonSearchPredicate.getColumnExpression();
        PolygonSearchData polygonSearchData = polygonSearchPredicate.getPolygonSearchData();

        // Note: The polygonSearchData.isFindIn() flag is rendered as 1 or 0
        //       (corresponding to true or false).
        columnExpression.accept( this );

        // The result has the form col.STIntersects(arg) = 1 or 0, and the flag picks which.
        this.sqlStringBuilder.append( ".STIntersects(" );
        if( polygonSearchData.isBuffer() )
        {
            // The polygon is bound first, then the buffer distance. The distance is the unit's
            // conversion factor times the given distance, rounded half-up to 2 places; for
            // example, 1.005 becomes 1.01.
            this.sqlStringBuilder.append( "CAST(? AS geography).STBuffer(?)" );
            this.sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon()));
            BigDecimal distance = DistanceUtils.getDistanceConversionFactor( polygonSearchData.getUnitOfDistance() ).multiply( polygonSearchData.getDistance() ).setScale( 2, RoundingMode.HALF_UP );
            this.sqlStringBuilder.appendData(new ADTValuePair(GeodataConstants.DISTANCE_DATATYPE, distance ));
        }
        else
        {
            this.sqlStringBuilder.append("?");
            // A point, when present, is bound in preference to the polygon.
            if( polygonSearchData.getPoint() != null )
            {
                this.sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.spatialpoint(), polygonSearchData.getPoint() ) );
            }
            else
            {
                assert polygonSearchData.getPolygon() != null;

                this.sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon() ) );
            }
        }
        // Find-in compares with 1, meaning the shapes intersect, and otherwise with 0.
        this.sqlStringBuilder.append( ") = " ).append( polygonSearchData.isFindIn() ? "1" : "0" );
    }

    @Override
    public void visit( ProximitySearchPredicate proximitySearchPredicate )
    {
        ValueExpression spatialPointExpression = proximitySearchPredicate.getSpatialPointExpression();
        ProximitySearchData proximitySearchData = proximitySearchPredicate.getProximitySearchData();

        spatialPointExpression.accept(this );

        // Two placeholders are bound in order: the center point, then the radius.
        this.sqlStringBuilder.append( ".STDistance(?) <= ?" );

        this.sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.spatialpoint(), proximitySearchData.getCenter() ) );

        BigDecimal distanceConversionFactor = DistanceUtils.getDistanceConversionFactor( proximitySearchData.getUnitOfDistance() );
        // The radius is multiplied by the unit's conversion factor and rounded half-up to 2
        // decimal places.
        this.sqlStringBuilder.appendData( new ADTValuePair( GeodataConstants.DISTANCE_DATATYPE, proximitySearchData.getRadius().multiply( distanceConversionFactor ).setScale( 2, RoundingMode.HALF_UP ) ) );
    }
}
