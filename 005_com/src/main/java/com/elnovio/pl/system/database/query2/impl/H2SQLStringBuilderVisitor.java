/*
 * Renders query parts as SQL text for H2, overriding how joins and spatial predicates are written.
 * Each visit appends text to the shared sqlStringBuilder and visits child nodes through this same
 * visitor, so nested parts are rendered by the H2 rules too. Bound values are added with
 * appendData right after their placeholders, so the order of data matches the order of "?" marks
 * in the text. Both spatial visits log a warning each time they run.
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

/**
 * H2 DB SQLBuilder
 */
public class H2SQLStringBuilderVisitor extends SQLStringBuilderVisitor {

  @Override
  public void visit(JoinedTable joinedTable) {
    sqlStringBuilder.append(getJoinTypeWithJoinHintIfAny(joinedTable)).append(" ");

    Relation right = joinedTable.getRight();

    // An inline view, or a base table whose name contains "tl_", is written bare. Any other
    // right-hand relation, such as a nested join, is wrapped in parentheses.
    boolean mustParenthesize = ! (right instanceof InlineView ||
        right instanceof BaseTable && ((BaseTable)right).getName().contains("tl_"));

    if (mustParenthesize) {
      sqlStringBuilder.append("(");
    }

    // The relation is visited through this visitor, so any join nested inside it is rendered by
    // these same rules.
    right.accept(this);

    if (mustParenthesize) {
      sqlStringBuilder.append(")");
    }

    appendTableHintIfAny(joinedTable);

    sqlStringBuilder.append(" ").append("ON").append(" ");

    joinedTable.getJoinCondition().accept(this);
  }

  @Override
  public void visit(GroupedJoinTable groupedJoinTable) {
    sqlStringBuilder.append(getJoinTypeWithJoinHintIfAny(groupedJoinTable)).append(" ");

    // Only the first relation decides whether to open a parenthesis, and the close after the loop
    // wraps every relation. For relations A then B, where A is a base table without "tl_", the
    // output is "(A B)". An empty list appends nothing before " ON ".
    boolean getFirst = false;
    boolean hasLeftParenthesis = false;
    for (Relation relation : groupedJoinTable.getRelations()) {
      if (! getFirst) {
        getFirst = true;

        hasLeftParenthesis = ! (relation instanceof InlineView ||
            relation instanceof BaseTable && ((BaseTable)relation).getName().contains("tl_"));

        if (hasLeftParenthesis) {
          sqlStringBuilder.append("(");
        }
      } else {
        // Later relations are only separated by a space, because each one renders its own join
        // keyword.
        sqlStringBuilder.append(" ");
      }

      relation.accept(this);
    }

    if (hasLeftParenthesis) {
      sqlStringBuilder.append(")");
    }

    appendTableHintIfAny(groupedJoinTable);

    sqlStringBuilder.append(" ").append("ON").append(" ");

    groupedJoinTable.getJoinCondition().accept(this);
  }

  @Override
  public void visit(PolygonSearchPredicate polygonSearchPredicate) {
    PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.Spatial.H2.DoesNotWork"));

    ValueExpression columnExpression = polygonSearchPredicate.getColumnExpression();
    PolygonSearchData polygonSearchData = polygonSearchPredicate.getPolygonSearchData();

    // The NOT prefix turns the test into an exclusion when isFindIn is false.
    sqlStringBuilder.append(polygonSearchData.isFindIn() ? "" : "NOT ");
    sqlStringBuilder.append("ST_WITHIN_POLYGON").append("(");
    if (polygonSearchData.isBuffer()) {
      // Buffered polygon searches are rejected here. By this point "ST_WITHIN_POLYGON(" has
      // already been appended to the builder.
      throw new RuntimeException("BUFFER function is not implemented for H2");
    } else {
      // With a point, the point placeholder comes first and the column second. With a polygon, the
      // column comes first, so the one bound value always sits at the position its "?" names.
      if (polygonSearchData.getPoint() != null) {
        sqlStringBuilder.append("?, ");
        columnExpression.accept(this);
        sqlStringBuilder.append(")");
        sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpoint(), polygonSearchData.getPoint()));
      } else {
        columnExpression.accept(this);
        sqlStringBuilder.append(", ?)");
        sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon()));
      }
    }
  }

  @Override
  public void visit(ProximitySearchPredicate proximitySearchPredicate) {
    PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.Spatial.H2.DoesNotWork"));

    ValueExpression spatialPointExpression = proximitySearchPredicate.getSpatialPointExpression();
    ProximitySearchData proximitySearchData = proximitySearchPredicate.getProximitySearchData();

    sqlStringBuilder.append("ST_DISTANCE").append("(");
    spatialPointExpression.accept(this);
    // Three placeholders are bound in order: latitude, longitude, then radius.
    sqlStringBuilder.append(", ?, ?) <= ?");
    SpatialPoint center = proximitySearchData.getCenter();
    // Coordinates are rounded half-up to 12 decimal places; a value of 1.0000000000005 becomes
    // 1.000000000001.
    sqlStringBuilder.appendData(
        new ADTValuePair(GeodataConstants.LATITUDE_LONGITUDE_DATATYPE,
            center.getLatitude().setScale(12,
            RoundingMode.HALF_UP)));
    sqlStringBuilder.appendData(
        new ADTValuePair(GeodataConstants.LATITUDE_LONGITUDE_DATATYPE,
            center.getLongitude().setScale(12,
            RoundingMode.HALF_UP)));
    // The radius is converted to millimetres and rounded half-up to 2 places, so 1234.565 is bound
    // as 1234.57.
    BigDecimal radiusOfSearchInMillimeters =
        DistanceUtils.getDistanceInMillimeters(proximitySearchData.getRadius(), proximitySearchData.getUnitOfDistance());
    sqlStringBuilder.appendData(
        new ADTValuePair(GeodataConstants.DISTANCE_DATATYPE,
            radiusOfSearchInMillimeters.setScale(2,
                BigDecimal.ROUND_HALF_UP)));

  }
}
