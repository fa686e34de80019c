/*
 * Renders queries as Oracle SQL. Select and combined queries are written by the inherited
 * rendering, then followed by OFFSET/FETCH chunking. It also writes spatial predicates with SDO
 * functions, sorts by collation with NLSSORT, and wraps search-denorm expressions in the DB
 * support's function. INSERT ... SELECT statements are built by hand, and their select part goes
 * back through this visitor, so it gets the same chunking. Text goes into the shared
 * sqlStringBuilder, and each bound value follows its placeholder in order.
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

public class OracleSQLStringBuilderVisitor extends SQLStringBuilderVisitor {

  @Override
  public void visit(SelectQuery selectQuery) {
    visitQueryExpression(selectQuery);
  }

  @Override
  public void visit(CombinedSelectQuery combinedSelectQuery) {
    visitQueryExpression(combinedSelectQuery);
  }

  @Override
  public void visit(SearchDenormFunction searchDenormFunction) {
    sqlStringBuilder.append(getDBSupport().getSearchDenormFunction()).append("(");
    searchDenormFunction.getExpression().accept(this);
    sqlStringBuilder.append(")");
  }

  /**
   * Both query visits call this method. It calls the inherited visit by casting to the concrete
   * type, which avoids recursing into this class's overrides.
   */
  private void visitQueryExpression(QueryExpression queryExpression) {
    int startRow = getStartRow(queryExpression);
    int maxResults = getChunkSize(queryExpression);

    if (queryExpression instanceof SelectQuery) {
      super.visit((SelectQuery) queryExpression);

    } else if (queryExpression instanceof CombinedSelectQuery) {
      super.visit((CombinedSelectQuery) queryExpression);

    } else {
      throw new UnexpectedSelectQueryItemException("Unexpected QueryExpression: " + queryExpression);
    }

    // Chunking is appended after the query as OFFSET / FETCH NEXT clauses
    if (startRow > 0) {
      sqlStringBuilder.append(" OFFSET ? ROWS");
      sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.integer(), startRow));
    }

    if (maxResults != -1) {
      sqlStringBuilder.append(" FETCH NEXT ? ROWS ONLY");
      sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.integer(), maxResults));
    }
  }

  @Override
  public void visit(ProximitySearchPredicate proximitySearchPredicate) {
    ValueExpression spatialPointExpression = proximitySearchPredicate.getSpatialPointExpression();
    ProximitySearchData proximitySearchData = proximitySearchPredicate.getProximitySearchData();

    sqlStringBuilder.append("SDO_NN").append("(");
    spatialPointExpression.accept(this);
    // 3rd param is a comma-less, quote-less string of series of key=value, space-delimited, we send as a single param
    sqlStringBuilder.append(", ?, 'SDO_BATCH_SIZE=0 DISTANCE=' || CAST(? AS VARCHAR2(100)) || ' UNIT=")
        .append(DistanceUtils.getUnitOfDistanceAsString(proximitySearchData.getUnitOfDistance()))
        .append("', 1) = 'TRUE'");

    SpatialPoint center = proximitySearchData.getCenter();
    // The centre point is bound first, then the radius, matching the two placeholders. The radius
    // is bound unrounded and unconverted.
    sqlStringBuilder.appendData(
        new ADTValuePair(PLDataTypes.spatialpoint(), center));
    sqlStringBuilder.appendData(
        new ADTValuePair(GeodataConstants.DISTANCE_DATATYPE,
            proximitySearchData.getRadius()));
  }

  @Override
  public void visit(SortColumn sortColumn) {
    // The collation name is written inline into the NLS_SORT string, so an entry with a collation
    // gives "NLSSORT(col, 'NLS_SORT = name')".
    if (sortColumn.getCollationName() != null) {
      sqlStringBuilder.append("NLSSORT(")
          .append(sortColumn.getColumnReference())
          .append(", 'NLS_SORT = ")
          .append(sortColumn.getCollationName())
          .append("')");

    } else {
      sqlStringBuilder.append(sortColumn.getColumnReference());
    }
  }

  @Override
  public void visit(PolygonSearchPredicate polygonSearchPredicate) {
    ValueExpression columnExpression = polygonSearchPredicate.getColumnExpression();
    PolygonSearchData polygonSearchData = polygonSearchPredicate.getPolygonSearchData();

    // Renders "SDO_ANYINTERACT(column, arg) = 'TRUE'" for find-in searches and "<> 'TRUE'" for
    // exclusions.
    sqlStringBuilder.append("SDO_ANYINTERACT(");
    columnExpression.accept(this);
    sqlStringBuilder.append(", ");
    if (polygonSearchData.isBuffer()) {
      // Binds the polygon and then the raw distance. The tolerance literal and the unit are
      // written inline, and the distance is not converted, since the unit travels with it.
      sqlStringBuilder.append("SDO_GEOM.SDO_BUFFER(?, ?, ").append("0.05").append(", 'UNIT=")
          .append(DistanceUtils.getUnitOfDistanceAsString(polygonSearchData.getUnitOfDistance())).append("')");
      sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon()));
      sqlStringBuilder.appendData(new ADTValuePair(GeodataConstants.DISTANCE_DATATYPE,
          polygonSearchData.getDistance()));

    } else {
      sqlStringBuilder.append("?");
      if (polygonSearchData.getPoint() != null) {
        sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpoint(), polygonSearchData.getPoint()));
      } else {
        assert polygonSearchData.getPolygon() != null;
        sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon()));
      }
    }
    sqlStringBuilder.append(") ").append(polygonSearchData.isFindIn() ? "=" : "<>").append(" 'TRUE'");
  }

  @Override
  public void visit(InsertBySelectQuery insertBySelectQuery) {
    SelectQuery selectQuery = insertBySelectQuery.getSelectQuery();

    // A non-empty ORDER BY is rejected before any text is appended.
    if (hasOrderByClause(selectQuery.getOrderByClause())) {
      throw new IllegalStateException("Illegal Query created from InsertSelectBuilder: OrderByClause " +
          "(must be empty)");
    }

    sqlStringBuilder.append("INSERT").append(" ");

    if (insertBySelectQuery.isMayAddInsertHint()) {
      sqlStringBuilder.append(getDBSupport().getAppendHintForInsert()).append(" ");
    }

    // Column names are joined with ", " inside parentheses, so columns a and b give "(a, b)" and
    // an empty list gives "()".
    sqlStringBuilder.append("INTO").append(" ").append(insertBySelectQuery.getTableName()).append(" ")
        .append("(").append(Joiner.on(", ").join(insertBySelectQuery.getColumnNames())).append(")").append(" ");

    // The select part goes through this visitor's own visit, so any start row or chunk size adds
    // OFFSET/FETCH after it.
    selectQuery.accept(this);
  }


}
