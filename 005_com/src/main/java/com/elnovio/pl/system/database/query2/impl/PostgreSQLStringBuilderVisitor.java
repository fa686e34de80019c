/*
 * Renders query trees as PostgreSQL SQL, overriding the generic visitor for paging, spatial
 * predicates and collated columns. Each visit writes SQL text and bind values into the inherited
 * sqlStringBuilder. Every "?" written must be matched by one appendData call in the same order. So
 * a parameter is appended only after any child expression that may add its own parameters has been
 * visited.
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
import com.elnovio.pl.system.database.sql.PolygonSearchPredicate;
import com.elnovio.pl.system.database.sql.ProximitySearchPredicate;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.ValueExpression;

import gw.api.locale.DisplayKey;

import java.math.BigDecimal;

/**
 * PostgreSQL-specific SQL visitor
 */
public class PostgreSQLStringBuilderVisitor extends SQLStringBuilderVisitor {
  @Override
  public void visit(SelectQuery selectQuery) {
    int startRow = getStartRow(selectQuery);
    int chunkSize = getChunkSize(selectQuery);
    // An offset is rejected when an ORDER BY clause is present but holds no expressions; a null
    // clause passes this check.
    if (startRow > 0 && selectQuery.getOrderByClause() != null && selectQuery.getOrderByClause().getOrderExpressions().isEmpty()) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Database.Query.Chunking.OrderByRequiredOnSqlServer"));
    }

    // Paging is appended after the whole base query, so its parameters come last in the data list.
    super.visit(selectQuery);
    // A chunk size of -1 means no LIMIT; for startRow 20 and chunkSize 10 the suffix is " LIMIT ?
    // OFFSET ?" with data values 10 then 20.
    if (chunkSize != -1) {
      sqlStringBuilder.append(" LIMIT ?");
      sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.integer(), chunkSize));
    }
    if (startRow > 0) {
      sqlStringBuilder.append(" OFFSET ?");
      sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.integer(), startRow));
    }
  }

  @Override
  public void visit(PolygonSearchPredicate polygonSearchPredicate) {
    ValueExpression columnExpression = polygonSearchPredicate.getColumnExpression();
    PolygonSearchData polygonSearchData = polygonSearchPredicate.getPolygonSearchData();
    // Produces [NOT ]ST_Intersects([ST_Buffer(]col[, ?)], ?::geography); a findIn of false negates
    // the whole test.
    if (!polygonSearchData.isFindIn()) {
      sqlStringBuilder.append("NOT ");
    }
    sqlStringBuilder.append("ST_Intersects(");
    if (polygonSearchData.isBuffer()) {
      assert polygonSearchData.getPolygon() != null;
      sqlStringBuilder.append("ST_Buffer(");
    }
    // The column is visited before any parameter is added, so its own bind values stay ahead of
    // the buffer distance and the geometry.
    columnExpression.accept(this);
    if (polygonSearchData.isBuffer()) {
      sqlStringBuilder.append(", ?)");
      // The distance is converted by the unit's factor and rounded half-up to two decimals, e.g. a
      // product of 12.345 becomes 12.35.
      BigDecimal distance = DistanceUtils.getDistanceConversionFactor(polygonSearchData.getUnitOfDistance())
          .multiply(polygonSearchData.getDistance()).setScale(2, BigDecimal.ROUND_HALF_UP);
      sqlStringBuilder.appendData(new ADTValuePair(GeodataConstants.DISTANCE_DATATYPE, distance));
    }
    sqlStringBuilder.append(", ?::geography)");
    // A point takes precedence over a polygon as the geometry to intersect.
    if (polygonSearchData.getPoint() != null) {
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
    sqlStringBuilder.append(", ?::geography");
    // Both placeholders follow the point expression, so the center is bound before the converted
    // radius, matching their order in the text.
    sqlStringBuilder.append(") <= ?");
    sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpoint(), proximitySearchData.getCenter()));
    BigDecimal distanceConversionFactor = DistanceUtils.getDistanceConversionFactor(proximitySearchData.getUnitOfDistance());
    sqlStringBuilder.appendData(new ADTValuePair(
        GeodataConstants.DISTANCE_DATATYPE,
        proximitySearchData.getRadius().multiply(distanceConversionFactor).setScale(2, BigDecimal.ROUND_HALF_UP)));
  }

  @Override
  public void visit(ColumnReference columnReference) {
    sqlStringBuilder.append(columnReference.getColumnReference());
    if (columnReference.getCollationName() != null) {
      // The collation name is wrapped in double quotes, making it a quoted identifier in
      // PostgreSQL.
      sqlStringBuilder.append(" COLLATE \"").append(columnReference.getCollationName()).append("\"");
    }
  }

  @Override
  public void visit(DerivedColumn derivedColumn) {
    derivedColumn.getColumnExpression().accept(this);
    if (derivedColumn.getCollationName() != null) {
      sqlStringBuilder.append(" COLLATE \"").append(derivedColumn.getCollationName()).append("\"");
    }
    // Appended after the collation, so the output reads expr COLLATE "name" alias.
    if (derivedColumn.getAlias() != null) {
      sqlStringBuilder.append(" ").append(derivedColumn.getAlias());
    }
  }
}
