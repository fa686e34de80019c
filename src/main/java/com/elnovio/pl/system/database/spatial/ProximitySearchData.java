/*
 * Holds the inputs of a proximity search on a spatial column: a center point, a radius and its
 * unit, kept final.
 */
package com.elnovio.pl.system.database.spatial;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;
import java.math.RoundingMode;

import typekey.UnitOfDistance;

public class ProximitySearchData extends SpatialSearchData {

  private final SpatialPoint _center;
  private final BigDecimal _radius;
  private final UnitOfDistance _unitOfDistance;

  public ProximitySearchData(DBColumnData column, String beanPath, SpatialPoint center, Number radius, UnitOfDistance unitOfDistance) {
    super(column, beanPath);
    _center = center;
    // The radius is stored at two decimal places, rounded half-up, so 0.125 becomes 0.13.
    _radius = NumberUtil.toBigDecimal(radius).setScale(2, RoundingMode.HALF_UP);
    _unitOfDistance = unitOfDistance;
  }

  public SpatialPoint getCenter() {
    return _center;
  }

  public BigDecimal getRadius() {
    return _radius;
  }

  public UnitOfDistance getUnitOfDistance() {
    return _unitOfDistance;
  }
}
