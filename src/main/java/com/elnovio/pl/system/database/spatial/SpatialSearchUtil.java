/*
 * Spatial query helpers. One converts the configured default proximity-search radius into a
 * requested unit. The other computes the bounding rectangle of every spatial point that a query
 * matches, using one aggregate SQL statement built from that query's own FROM clause.
 */
package com.elnovio.pl.system.database.spatial;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.query.QueryDebugUtil;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.Query;
import gw.api.database.spatial.SpatialPoint;
import gw.api.system.PLConfigParameters;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import typekey.UnitOfDistance;

public class SpatialSearchUtil {

  private SpatialSearchUtil() {
  }

  /**
   * The configured ordinal radius is read as kilometres when metric distances are the default and
   * as miles otherwise. It is then converted to the requested unit. For example, with an ordinal
   * value of 10 and the non-metric default, TC_KILOMETER gives 16.09344 and TC_FOOT gives 52800.0.
   * A unit outside the four handled ones throws IllegalArgumentException, and a null unit throws
   * NullPointerException at the first equals call.
   */
  public static double getDefaultMaxRadiusForProximitySearchInUnit(UnitOfDistance unitOfDistance) {
    int ordinalRadius = PLConfigParameters.ProximitySearchOrdinalMaxDistance.getValue();
    if (PLConfigParameters.UseMetricDistancesByDefault.getValue()) {
      if (unitOfDistance.equals(UnitOfDistance.TC_KILOMETER.get())) {
        return ordinalRadius;
      } else if (unitOfDistance.equals(UnitOfDistance.TC_METER.get())) {
        return ordinalRadius * 1000.0;
      } else if (unitOfDistance.equals(UnitOfDistance.TC_MILE.get())) {
        return ordinalRadius * 0.6213712;
      } else if (unitOfDistance.equals(UnitOfDistance.TC_FOOT.get())) {
        return ordinalRadius * 3280.84;
      } else {
        throw new IllegalArgumentException("Unknown unit of distance: " + unitOfDistance);
      }
    } else {
      if (unitOfDistance.equals(UnitOfDistance.TC_MILE.get())) {
        return ordinalRadius;
      } else if (unitOfDistance.equals(UnitOfDistance.TC_KILOMETER.get())) {
        return ordinalRadius * 1.609344;
      } else if (unitOfDistance.equals(UnitOfDistance.TC_METER.get())) {
        return ordinalRadius * 1.609344 * 1000.0;
      } else if (unitOfDistance.equals(UnitOfDistance.TC_FOOT.get())) {
        return ordinalRadius * 5280.0;
      } else {
        throw new IllegalArgumentException("Unknown unit of distance: " + unitOfDistance);
      }
    }
  }

  /**
   * Returns two points. The first is built from the minimum longitude and maximum latitude, and
   * the second from the maximum longitude and minimum latitude.
   */
  public static SpatialPoint[] getMinimumBoundingRectangle(Query q, IEntityPropertyInfo spatialPoint) {
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    String minLongitudeSQL = dbSupport.getMinLongitudeSQL(InternalMethods.asIEntityPropInfoInternal(spatialPoint).getColumnName());
    String maxLongitudeSQL = dbSupport.getMaxLongitudeSQL(InternalMethods.asIEntityPropInfoInternal(spatialPoint).getColumnName());
    String minLatitudeSQL = dbSupport.getMinLatitudeSQL(InternalMethods.asIEntityPropInfoInternal(spatialPoint).getColumnName());
    String maxLatitudeSQL = dbSupport.getMaxLatitudeSQL(InternalMethods.asIEntityPropInfoInternal(spatialPoint).getColumnName());

    // Find the corners of the minimum bounding rectangle in a single query,
    // reusing the FROM part of the source query.
    StringBuilder sqlText = new StringBuilder("SELECT ");
    // The select-list order matters: the row indexes used below to build the two points depend on
    // it.
    sqlText.append(minLongitudeSQL).append(", ").append(maxLatitudeSQL).append(", ").append(maxLongitudeSQL).append(", ").append(minLatitudeSQL).append(" ");
    SQLDataHolder sourceQuery = q.getRawQuery().generateSQL(Collections.emptyList(), Collections.emptyList(), false, false);
    String sourceQueryText = sourceQuery.getSqlText().toString();
    assert (sourceQueryText.startsWith("SELECT "));
    // Everything from the first " FROM " onward is kept, including any WHERE clause. The source
    // query's bound values can therefore be passed unchanged to the new statement.
    int start = sourceQueryText.indexOf(" FROM ");
    sqlText.append(sourceQueryText.substring(start));
    QueryDebugUtil.logSQL(q.isLogSQL(), sqlText, Collections.emptyList());
    // Each of the four aggregate columns is read as DECIMAL, which is why the values are cast to
    // BigDecimal below.
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(
        new GWJdbcType[]{GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL},
        new PreparedSelectByADTValuePairListHandler(sqlText.toString(), sourceQuery.getValues(), 0)
    );
    // The aggregate select has no GROUP BY, so exactly one row with four columns is expected.
    assert (rows.size() == 1);
    Object[] row = rows.get(0);
    assert (row.length == 4);
    SpatialPoint upperLeft = new SpatialPoint((BigDecimal) row[0], (BigDecimal) row[1]);
    SpatialPoint lowerRight = new SpatialPoint((BigDecimal) row[2], (BigDecimal) row[3]);
    return new SpatialPoint[]{upperLeft, lowerRight};
  }

}
