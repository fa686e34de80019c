/*
 * Holds the inputs of a spatial search that matches a column against either a point or a polygon,
 * with findIn carried as given. The two public constructors feed one private constructor. One
 * builds a plain search with no buffer. The other marks the search as buffered and adds a distance
 * and unit. All state is final and read back through getters.
 */
package com.elnovio.pl.system.database.spatial;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;

import java.math.BigDecimal;
import java.math.RoundingMode;

import typekey.UnitOfDistance;

public class PolygonSearchData extends SpatialSearchData {

  private final boolean _findIn;
  private final SpatialPoint _point;
  private final SpatialPolygon _polygon;
  private final boolean _isBuffer;
  private final BigDecimal _distance;
  private final UnitOfDistance _unitOfDistance;

  public PolygonSearchData(DBColumnData column,
                           String beanPath,
                           boolean findIn,
                           SpatialPoint point,
                           SpatialPolygon polygon) {
    // A plain search sets isBuffer to false and passes a null distance and unit.
    this(column, beanPath, findIn, point, polygon, false, null, null);
  }

  public PolygonSearchData(DBColumnData column,
                           String beanPath,
                           boolean findIn,
                           SpatialPoint point,
                           SpatialPolygon polygon,
                           Number distance,
                           UnitOfDistance unitOfDistance) {
    // Passing a distance always marks the search as buffered, even if the distance is null.
    this(column, beanPath, findIn, point, polygon, true, distance, unitOfDistance);
  }

  private PolygonSearchData(DBColumnData column,
                            String beanPath,
                            boolean findIn,
                            SpatialPoint point,
                            SpatialPolygon polygon,
                            boolean isBuffer,
                            Number distance,
                            UnitOfDistance unitOfDistance) {
    super(column, beanPath);
    // Exactly one of point and polygon must be non-null. This is checked only when assertions are
    // enabled.
    assert (point != null || polygon != null) &&
        (point == null || polygon == null) : "Cannot provide both point and polygon";

    _findIn = findIn;
    _point = point;
    _polygon = polygon;
    _isBuffer = isBuffer;
    if (distance == null){
      _distance = null;
    } else{
      // The distance is stored at two decimal places, rounded half-up, so a BigDecimal of 2.345
      // becomes 2.35 and 2.344 becomes 2.34.
      _distance = NumberUtil.toBigDecimal(distance).setScale(2, RoundingMode.HALF_UP);
    }
    _unitOfDistance = unitOfDistance;
  }

  public boolean isFindIn() {
    return _findIn;
  }

  public SpatialPoint getPoint() {
    return _point;
  }

  public SpatialPolygon getPolygon() {
    return _polygon;
  }

  public boolean isBuffer() {
    return _isBuffer;
  }

  public BigDecimal getDistance(){
    return _distance;
  }

  public UnitOfDistance getUnitOfDistance(){
    return _unitOfDistance;
  }
}
