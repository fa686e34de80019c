/*
 * Renders SQL nodes in PostgreSQL form. It covers paging through LIMIT and OFFSET, an "=
 * ANY(ARRAY(...))" form for IN subqueries, PostGIS ST_Intersects and ST_Distance spatial tests,
 * and COLLATE clauses on columns. Each "?" placeholder is written with append, and its bound value
 * is added with appendData in the same order. Every bound value must line up with the placeholders
 * in the finished text.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.domain.geodata.util.DistanceUtils;
import com.elnovio.pl.domain.geodata.util.GeodataConstants;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.spatial.PolygonSearchData;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.DerivedColumn;
import com.elnovio.pl.system.database.sql.InSubqueryPredicate;
import com.elnovio.pl.system.database.sql.PolygonSearchPredicate;
import com.elnovio.pl.system.database.sql.ProximitySearchPredicate;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.ValueExpression;

import gw.api.database.SubselectOption;
import gw.api.locale.DisplayKey;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PostgreSQLStringBuilderVisitor extends SQLStringBuilderVisitor {

  @Override
  public void visit(SelectQuery selectQuery) {
    final int startRow = getStartRow(selectQuery);
    final int chunkSize = getChunkSize(selectQuery);

    // a start row requires an ORDER BY clause with at least one expression
    if (startRow > 0 &&
      selectQuery.getOrderByClause() != null &&
      selectQuery.getOrderByClause().getOrderExpressions().isEmpty()) {
      // This throws only when an ORDER BY clause exists but holds no expressions. A null clause
      // passes this check.
      throw new IllegalArgumentException(DisplayKey.get("Java.Database.Query.Chunking.OrderByRequiredOnSqlServer"));
    }
    // turn "chunkSize" into a "LIMIT ?" clause and "startRow" into an
    // "OFFSET ?" clause, appended after the rest of the query
    super.visit(selectQuery);
    // A chunk size of -1 means no LIMIT. Both clauses are added after super.visit, so their bound
    // values follow every value of the query body. For example, chunkSize 50 and startRow 100 give
    // " LIMIT ? OFFSET ?" bound to 50, then 100.
    if (chunkSize != -1) {
      this.sqlStringBuilder.append(" LIMIT ?");
      this.sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.integer(), Integer.valueOf(chunkSize)));
    }
    if (startRow > 0) {
      this.sqlStringBuilder.append(" OFFSET ?");
      this.sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.integer(), Integer.valueOf(startRow)));
    }
  }

  @Override
  public void visit(InSubqueryPredicate inSubqueryPredicate) {
    // Without the PostgreSQL_ANY_ARRAY option, the generic IN rendering is used. With it, the
    // output is "left = ANY(ARRAY(subquery))".
    if (!inSubqueryPredicate.getOptions().contains(SubselectOption.PostgreSQL_ANY_ARRAY)) {
      super.visit(inSubqueryPredicate);
      return;
    }

    inSubqueryPredicate.getLeft().accept(this);
    this.sqlStringBuilder.append(" ")
      .append("=")
      .append(" ")
      .append("ANY").append("(")
      .append("ARRAY").append("(");
    inSubqueryPredicate.getQuery().accept(this);
    this.sqlStringBuilder.append(")").append(")");
  }

  @Override
  public void visit(PolygonSearchPredicate polygonSearchPredicate) {
    ValueExpression columnExpression = polygonSearchPredicate.getColumnExpression();
    PolygonSearchData polygonSearchData = polygonSearchPredicate.getPolygonSearchData();

    // The full form is "[NOT ]ST_Intersects([ST_Buffer(]col[, ?)], ?::geography)". When buffering,
    // the distance is bound before the shape, matching the placeholder order.
    if (!polygonSearchData.isFindIn()) {
      sqlStringBuilder.append("NOT ");
    }
    sqlStringBuilder.append("ST_Intersects(");
    if (polygonSearchData.isBuffer()) {
      assert polygonSearchData.getPolygon() != null;
      sqlStringBuilder.append("ST_Buffer(");
    }
    columnExpression.accept(this);
    if (polygonSearchData.isBuffer()) {
      sqlStringBuilder.append(", ?)");
      // The distance is multiplied by the unit's conversion factor and rounded HALF_UP to two
      // decimals. For example, a product of 1.005 becomes 1.01.
      final BigDecimal distance = DistanceUtils.getDistanceConversionFactor(polygonSearchData.getUnitOfDistance()).multiply(polygonSearchData.getDistance()).setScale(2, RoundingMode.HALF_UP);
      sqlStringBuilder.appendData(new ADTValuePair(GeodataConstants.DISTANCE_DATATYPE, distance));
    }
    sqlStringBuilder.append(", ?::geography)");
    // either the point or the polygon is expected to be set
    if (polygonSearchData.getPoint() != null) {
      // The point is used whenever it is set; the polygon is bound only when the point is null.
      sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpoint(), polygonSearchData.getPoint()));
    } else {
      assert polygonSearchData.getPolygon() != null;
      sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon()));
    }
  }

  @Override
  public void visit(ProximitySearchPredicate proximitySearchPredicate) {
    ValueExpression spatialPointExpression = proximitySearchPredicate.getSpatialPointExpression();
    ProximitySearchData proximitySearchData = proximitySearchPredicate.getProximitySearchData();
    sqlStringBuilder.append("ST_Distance(");
    spatialPointExpression.accept(this);
    // This produces "ST_Distance(col, ?::geography) <= ?". The center is bound first, then the
    // converted radius.
    sqlStringBuilder.append(", ?::geography) <= ?");

    sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpoint(), proximitySearchData.getCenter()));
    BigDecimal distanceConversionFactor = DistanceUtils.getDistanceConversionFactor(proximitySearchData.getUnitOfDistance());
    // The radius is multiplied by the unit's conversion factor and rounded HALF_UP to two
    // decimals.
    sqlStringBuilder.appendData(new ADTValuePair(GeodataConstants.DISTANCE_DATATYPE, proximitySearchData.getRadius().multiply(distanceConversionFactor).setScale(2, RoundingMode.HALF_UP))); // we want two decimal places.
  }

  @Override
  public void visit(ColumnReference columnReference) {
    sqlStringBuilder.append(columnReference.getColumnReference());
    if (columnReference.getCollationName() != null) {
      // The collation name goes inside double quotes after the column text, for example col
      // COLLATE "name".
      sqlStringBuilder.append(" COLLATE \"").append(columnReference.getCollationName()).append("\"");
    }
  }

  @Override
  public void visit(DerivedColumn derivedColumn) {
    derivedColumn.getColumnExpression().accept(this);
    if (derivedColumn.getCollationName() != null) {
      sqlStringBuilder.append(" COLLATE \"").append(derivedColumn.getCollationName()).append("\"");
    }
    // The alias follows after a single space, with no AS keyword.
    if (derivedColumn.getAlias() != null) {
      sqlStringBuilder.append(" ").append(derivedColumn.getAlias());
    }
  }
}
