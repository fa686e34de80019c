/*
 * Renders join tables and spatial predicates for H2 as SQL text plus bound parameters, overriding
 * the shared string-building visitor. A joined relation is wrapped in parentheses unless it is an
 * inline view or a base table whose name contains "tl_". The spatial predicates log a warning each
 * time they are rendered. They then write H2 function calls, and each "?" placeholder is matched
 * by an appendData call in the order the placeholders appear.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.domain.geodata.util.DistanceUtils;
import com.elnovio.pl.domain.geodata.util.GeodataConstants;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.spatial.PolygonSearchData;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sql.BaseTable;
import com.elnovio.pl.system.database.sql.GroupedJoinTable;
import com.elnovio.pl.system.database.sql.InlineView;
import com.elnovio.pl.system.database.sql.JoinedTable;
import com.elnovio.pl.system.database.sql.PolygonSearchPredicate;
import com.elnovio.pl.system.database.sql.ProximitySearchPredicate;
import com.elnovio.pl.system.database.sql.Relation;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.spatial.SpatialPoint;
import gw.api.locale.DisplayKey;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class H2SQLStringBuilderVisitor extends SQLStringBuilderVisitor
{

    @Override
    public void visit( JoinedTable joinedTable )
    {
        sqlStringBuilder.append(getJoinTypeWithJoinHintIfAny(joinedTable)).append(" ");

        Relation right = joinedTable.getRight();
        // The same test is repeated after the visit so that an opening parenthesis always gets its
        // closing one.
        if( !(right instanceof InlineView) && !( right instanceof BaseTable && ((BaseTable)right).getName().contains("tl_")) ) {
            sqlStringBuilder.append( "(" );
        }
        right.accept( this );
        if( !(right instanceof InlineView) && !( right instanceof BaseTable && ((BaseTable)right).getName().contains("tl_")) ) {
            sqlStringBuilder.append( ")" );
        }
        // The table hint follows the closing parenthesis and comes before ON and the join
        // condition.
        appendTableHintIfAny(joinedTable);
        sqlStringBuilder.append( " " ).append( "ON" ).append( " " );
        joinedTable.getJoinCondition().accept( this );
    }

    @Override
    public void visit( GroupedJoinTable groupedJoinTable )
    {
        sqlStringBuilder.append(getJoinTypeWithJoinHintIfAny(groupedJoinTable)).append(" ");

        // getFirst records that the first relation has been seen. hasLeftParenthesis remembers
        // whether it opened a parenthesis that must be closed after the loop.
        boolean getFirst = false;
        boolean hasLeftParenthesis = false;
        for(Relation relation : groupedJoinTable.getRelations()) {
            if( !getFirst ) {
                getFirst = true;
                // Only the first relation decides the parentheses for the whole group. For
                // relations A, a base table without "tl_" in its name, and then B, the output is
                // "(A B)". If A is an inline view, no parentheses are written.
                if( !(relation instanceof InlineView) && !( relation instanceof BaseTable && ((BaseTable)relation).getName().contains("tl_")) ) {
                    sqlStringBuilder.append( "(" );
                    hasLeftParenthesis = true;
                }
            } else {
                // Each later relation is separated from the previous one by a single space.
                sqlStringBuilder.append(" ");
            }
            relation.accept( this );
        }
        if( hasLeftParenthesis ) {
            sqlStringBuilder.append( ")" );
        }
        appendTableHintIfAny(groupedJoinTable);
        sqlStringBuilder.append( " " ).append( "ON" ).append( " " );
        groupedJoinTable.getJoinCondition().accept( this );
    }

    @Override
    public void visit( PolygonSearchPredicate polygonSearchPredicate )
    {
        PLLoggerCategory.SERVER_DATABASE.warn( DisplayKey.get( "Java.Database.Spatial.H2.DoesNotWork" ) );

        ValueExpression columnExpression = polygonSearchPredicate.getColumnExpression();
        PolygonSearchData polygonSearchData = polygonSearchPredicate.getPolygonSearchData();

        // When the search is not find-in, "NOT " negates the whole function call.
        this.sqlStringBuilder.append( polygonSearchData.isFindIn() ? "" : "NOT " );

        this.sqlStringBuilder.append( "ST_WITHIN_POLYGON" ).append( "(" );

        if( polygonSearchData.isBuffer() )
        {
            // "NOT " and the function name are already in the builder when this is thrown.
            throw new RuntimeException( "BUFFER function is not implemented for H2" );
        }
        if( polygonSearchData.getPoint() != null )
        {
            // In the point form the placeholder comes first and the column second. With find-in
            // false this gives "NOT ST_WITHIN_POLYGON(?, col)", and the point is then bound to the
            // placeholder.
            this.sqlStringBuilder.append( "?, " );
            columnExpression.accept( this );
            this.sqlStringBuilder.append( ")" );
            this.sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.spatialpoint(), polygonSearchData.getPoint() ) );
        }
        else
        {
            // In the polygon form the order is reversed: the column first, then the bound polygon
            // placeholder.
            columnExpression.accept( this );
            this.sqlStringBuilder.append( ", ?)" );
            this.sqlStringBuilder.appendData( new ADTValuePair( PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon() ) );
        }
    }

    @Override
    public void visit( ProximitySearchPredicate proximitySearchPredicate )
    {
        PLLoggerCategory.SERVER_DATABASE.warn( DisplayKey.get( "Java.Database.Spatial.H2.DoesNotWork" ) );

        ValueExpression spatialPointExpression = proximitySearchPredicate.getSpatialPointExpression();
        ProximitySearchData proximitySearchData = proximitySearchPredicate.getProximitySearchData();

        this.sqlStringBuilder.append( "ST_DISTANCE(" );
        spatialPointExpression.accept( this );
        // The three placeholders are bound below in this order: latitude, longitude, then radius.
        this.sqlStringBuilder.append( ", ?, ?) <= ?" );

        SpatialPoint center = proximitySearchData.getCenter();

        // Coordinates are rounded half-up to 12 decimal places. For example, 1.23456789012345
        // becomes 1.234567890123.
        this.sqlStringBuilder.appendData( new ADTValuePair( GeodataConstants.LATITUDE_LONGITUDE_DATATYPE, center.getLatitude().setScale( 12, RoundingMode.HALF_UP ) ) );

        this.sqlStringBuilder.appendData( new ADTValuePair( GeodataConstants.LATITUDE_LONGITUDE_DATATYPE, center.getLongitude().setScale( 12, RoundingMode.HALF_UP ) ) );

        // The radius is converted from its unit into millimeters before binding and is then
        // rounded half-up to 2 places.
        BigDecimal radiusOfSearchInMillimeters = DistanceUtils.getDistanceInMillimeters( proximitySearchData.getRadius(), proximitySearchData.getUnitOfDistance() );

        this.sqlStringBuilder.appendData( new ADTValuePair( GeodataConstants.DISTANCE_DATATYPE, radiusOfSearchInMillimeters.setScale( 2, RoundingMode.HALF_UP ) ) );
    }
}
