/*
 * Holds the parameters of a proximity (radius) search on a spatial column: the centre point, a
 * radius normalised to a two-decimal BigDecimal, and the unit the radius is measured in. The
 * column and bean path are passed on to the spatial search base class.
 */
package com.elnovio.pl.system.database.spatial;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;

import typekey.UnitOfDistance;

public class ProximitySearchData extends SpatialSearchData {

  private final SpatialPoint _center;
  private final BigDecimal _radius;
  private final UnitOfDistance _unitOfDistance;

  public ProximitySearchData(DBColumnData column, String beanPath, SpatialPoint center, Number radius, UnitOfDistance unitOfDistance) {
    super(column, beanPath);
    this._center = center;
    // Rounds the radius to two decimal places with half-up rounding, so a radius of 2.345 is
    // stored as 2.35 and 7 is stored as 7.00.
    this._radius = NumberUtil.toBigDecimal(radius).setScale(2, BigDecimal.ROUND_HALF_UP);
    this._unitOfDistance = unitOfDistance;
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
