/*
 * Renders queries as SQL Server text. It adds row chunking, COLLATE clauses, collation for
 * search-denorm expressions, and spatial tests written as geography method calls. The three query
 * visits send select, combined and delegate-based queries through one chunking wrapper. That
 * wrapper first checks the start row and ORDER BY, then either sets topClause or appends
 * OFFSET/FETCH around a call to the inherited visit. All SQL goes into the shared
 * sqlStringBuilder, and each bound value follows its placeholder in order.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.domain.geodata.util.DistanceUtils;
import com.elnovio.pl.domain.geodata.util.GeodataConstants;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.QueryHintBase;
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

import gw.api.locale.DisplayKey;

import java.math.BigDecimal;
import java.util.function.Consumer;

public class MSDBSQLStringBuilderVisitor extends SQLStringBuilderVisitor {
  @Override
  public void visit(SelectQuery selectQuery) {
    // The lambda calls super.visit, so the inherited rendering runs. Calling visit on this object
    // would loop back into this override.
    wrapQueryWithChunking(selectQuery, selectQuery.getOrderByClause(), expression -> super.visit(expression));
  }

  /**
   * Applies chunking to the query: OFFSET/FETCH when a start row is given, otherwise a TOP clause
   * when only a chunk size is given. An ORDER BY is required when using OFFSET.
   */
  private <T extends QueryExpression> void wrapQueryWithChunking(T queryExpression, OrderByClause orderByClause,
                                                                 Consumer<T> visit) {
    // A chunk size of -1 is treated as no limit, and a start row of 0 or less as no offset.
    int startRow = getStartRow(queryExpression);
    int chunkSize = getChunkSize(queryExpression);

    // OFFSET needs a non-empty ORDER BY
    boolean orderBy;
    if (orderByClause != null) {
      orderBy = !orderByClause.getOrderExpressions().isEmpty();
    } else {
      orderBy = false;
    }
    // This check runs before anything is appended, so a rejected query leaves the builder
    // untouched.
    if (startRow > 0 && !orderBy) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Database.Query.Chunking.OrderByRequiredOnSqlServer"));
    }

    // For start row 20 and chunk size 10, the query is followed by " OFFSET ? ROWS FETCH NEXT ?
    // ROWS ONLY" with 20 and 10 bound in that order. With start row 20 and no chunk size, only the
    // OFFSET part is added.
    if (startRow > 0) {
      visit.accept(queryExpression);
      sqlStringBuilder.append(" OFFSET ? ROWS");
      sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.integer(), startRow));
      if (chunkSize != -1) {
        sqlStringBuilder.append(" FETCH NEXT ? ROWS ONLY");
        sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.integer(), chunkSize));
      }
    } else if (chunkSize != -1) {
      // topClause is set before the delegated visit runs. The size is written inline rather than
      // bound, so a chunk size of 10 gives "TOP (10)".
      topClause = "TOP (" + Integer.toString(chunkSize) + ")";
      visit.accept(queryExpression);
    } else {
      visit.accept(queryExpression);
    }
  }

  /**
   * After-query hints are deferred when the query uses an offset.
   */
  @Override
  protected boolean deferApplyingAfterQueryHints(SelectQuery selectQuery) {
    // Hints are never deferred without an offset. With one, a single hint that appends after the
    // query is enough to return true.
    if (getStartRow(selectQuery) <= 0)
      return false;
    for (QueryHintBase queryHint : selectQuery.getQueryHints()) {
      if (queryHint.shouldAppendAfterQuery()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void visit(CombinedSelectQuery combinedSelectQuery) {
    wrapQueryWithChunking(combinedSelectQuery, getOrderByClause(combinedSelectQuery), exp -> super.visit(exp));
  }

  @Override
  public void visit(DelegateBasedSelectQueryImpl selectQuery) {
    wrapQueryWithChunking(selectQuery, selectQuery.getOrderByClause(), exp -> super.visit(exp));
  }
  
  @Override
  public void visit(ColumnReference columnReference) {
    // The column reference text is appended as it stands; only the collation adds to it.
    sqlStringBuilder.append(columnReference.getColumnReference());

    if (columnReference.getCollationName() != null) {
      sqlStringBuilder.append(" COLLATE ").append(columnReference.getCollationName());
    }
  }

  @Override
  public void visit(DerivedColumn derivedColumn) {
    // COLLATE goes right after the expression and before the alias, so the collation applies to
    // the value rather than to the alias name.
    derivedColumn.getColumnExpression().accept(this);

    if (derivedColumn.getCollationName() != null) {
      sqlStringBuilder.append(" COLLATE ").append(derivedColumn.getCollationName());
    }

    if (derivedColumn.getAlias() != null) {
      sqlStringBuilder.append(" ").append(derivedColumn.getAlias());
    }
  }

  @Override
  public void visit(GroupedJoinTable groupedJoinTable) {
    sqlStringBuilder.append(getJoinTypeWithJoinHintIfAny(groupedJoinTable)).append(" ");

    // The relations are joined by single spaces and are never parenthesized here, unlike the H2
    // rendering.
    visitAndJoinOn(groupedJoinTable.getRelations(), sqlStringBuilder, " ");

    appendTableHintIfAny(groupedJoinTable);

    sqlStringBuilder.append(" ").append("ON").append(" ");

    groupedJoinTable.getJoinCondition().accept(this);
  }

  @Override
  public void visit(SearchDenormFunction searchDenormFunction) {
    searchDenormFunction.getExpression().accept(this);

    // The cast assumes the DB support is a MicrosoftSupport; any other type fails with
    // ClassCastException.
    MicrosoftSupport msdbSupport = (MicrosoftSupport) getDBSupport();
    // A COLLATE clause is added only when the linguistic-search collation differs from the
    // database collation.
    if (!msdbSupport.isLinguisticSearchCollationSameAsDatabaseCollation()) {
      sqlStringBuilder.append(" COLLATE ").append(msdbSupport.getLinguisticSearchCollationName());
    }
  }

  @Override
  public void visit(PolygonSearchPredicate polygonSearchPredicate) {
    ValueExpression columnExpression = polygonSearchPredicate.getColumnExpression();
    PolygonSearchData polygonSearchData = polygonSearchPredicate.getPolygonSearchData();

    // Renders "column.STIntersects(arg) = 1" for find-in searches and "= 0" for exclusions.
    columnExpression.accept(this);
    sqlStringBuilder.append(".STIntersects(");

    if (polygonSearchData.isBuffer()) {
      // The polygon parameter is cast to geography and buffered by the converted distance.
      sqlStringBuilder.append("CAST(? AS geography).STBuffer(?)");

      sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon()));
      // The buffer distance is the unit's conversion factor times the distance, rounded half-up to
      // 2 places. For example, a factor of 1.5 and a distance of 2.333 give 3.4995, which is bound
      // as 3.50.
      BigDecimal distance = DistanceUtils.getDistanceConversionFactor(polygonSearchData.getUnitOfDistance())
          .multiply(polygonSearchData.getDistance())
          .setScale(2, BigDecimal.ROUND_HALF_UP);
      sqlStringBuilder.appendData(new ADTValuePair(GeodataConstants.DISTANCE_DATATYPE, distance));

    } else {
      sqlStringBuilder.append("?");
      if (polygonSearchData.getPoint() != null) {
        sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpoint(), polygonSearchData.getPoint()));
      } else {
        // When assertions are off, a null polygon is still bound as the value.
        assert polygonSearchData.getPolygon() != null;
        sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpolygon(), polygonSearchData.getPolygon()));
      }
    }
    sqlStringBuilder.append(") = ").append(polygonSearchData.isFindIn() ? "1" : "0");
  }

  @Override
  public void visit(ProximitySearchPredicate proximitySearchPredicate) {
    ValueExpression spatialPointExpression = proximitySearchPredicate.getSpatialPointExpression();
    ProximitySearchData proximitySearchData = proximitySearchPredicate.getProximitySearchData();

    spatialPointExpression.accept(this);
    // Binds the centre point, then the radius times the unit's conversion factor, rounded half-up
    // to 2 places.
    sqlStringBuilder.append(".STDistance(?) <= ?");
    sqlStringBuilder.appendData(new ADTValuePair(PLDataTypes.spatialpoint(), proximitySearchData.getCenter()));
    BigDecimal distanceConversionFactor =
        DistanceUtils.getDistanceConversionFactor(proximitySearchData.getUnitOfDistance());
    sqlStringBuilder.appendData(
        new ADTValuePair(GeodataConstants.DISTANCE_DATATYPE,
            proximitySearchData.getRadius().multiply(distanceConversionFactor)
                .setScale(2, BigDecimal.ROUND_HALF_UP)));
  }
}
