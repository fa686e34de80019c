package com.elnovio.pl.system.database.spatial;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;

import java.math.BigDecimal;

import typekey.UnitOfDistance;

/**
 * Search on a spatial column against a polygon, or against a single point. It can be buffered by a
 * distance.
 */
public class PolygonSearchData extends SpatialSearchData {

  private final boolean _findIn;
  private final SpatialPoint _point;
  private final SpatialPolygon _polygon;
  private final boolean _isBuffer;
  private final BigDecimal _distance;
  private final UnitOfDistance _unitOfDistance;

  /**
   * Creates polygon search data for an exact shape search.
   *
   * @param column The spatial column to search on.
   * @param beanPath The path (for query logs, query details)
   * @param findIn {@code true} for >> In <<, {@code false} for >> Not In <<
   * @param point The point to check, if this is a point check. Mutually exclusive with polygon.
   * @param polygon The polygon used for the search or to find a point in.
   */
  public PolygonSearchData(DBColumnData column, String beanPath, boolean findIn, SpatialPoint point, SpatialPolygon polygon) {
    // An exact-shape search: no buffer, so the distance and unit stay null.
    this(column, beanPath, findIn, point, polygon, false, null, null);
  }

  /**
   * Creates polygon search data for a search with a buffer.
   *
   * @param column The spatial column to search on.
   * @param beanPath The path (for query logs, query details)
   * @param findIn {@code true} for >> In <<, {@code false} for >> Not In <<
   * @param point The point to check, if this is a point check. Mutually exclusive with polygon.
   * @param polygon The polygon used for the search or to find a point in.
   * @param distance The buffer distance for a buffered search.
   * @param unitOfDistance The unit the buffer is measured in.
   */
  public PolygonSearchData(DBColumnData column, String beanPath, boolean findIn, SpatialPoint point, SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance) {
    // isBuffer is true here even when distance is null. In that case getDistance() returns null.
    this(column, beanPath, findIn, point, polygon, true, distance, unitOfDistance);
  }

  private PolygonSearchData(DBColumnData column, String beanPath, boolean findIn, SpatialPoint point, SpatialPolygon polygon, boolean isBuffer, Number distance, UnitOfDistance unitOfDistance) {
    super(column, beanPath);
    // Exactly one of point and polygon must be non-null. This is checked only when assertions are
    // enabled.
    assert (point != null || polygon != null) && (point == null || polygon == null) : "Cannot provide both point and polygon";
    this._findIn = findIn;
    this._point = point;
    this._polygon = polygon;
    this._isBuffer = isBuffer;
    if (distance == null) {
      this._distance = null;
    } else {
      // Rounded to two decimals, half up: 1.005 becomes 1.01 and 2.344 becomes 2.34.
      this._distance = NumberUtil.toBigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP);
    }
    this._unitOfDistance = unitOfDistance;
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

  public BigDecimal getDistance() {
    return _distance;
  }

  public UnitOfDistance getUnitOfDistance() {
    return _unitOfDistance;
  }
}
