/*
 * Maps each supported unit of distance to a multiplier into millimeters, a factor in meters, or an
 * upper-case name. All three methods accept mile, kilometer, meter and foot and throw
 * IllegalArgumentException for any other unit. A null unit fails on the equals call with a
 * NullPointerException.
 */
package com.elnovio.pl.domain.geodata.util;

import java.math.BigDecimal;
import java.math.MathContext;

import typekey.UnitOfDistance;

public class DistanceUtils {
  /**
   * Multiplies by the unit's length in millimeters; for example, 2.5 kilometers times 1,000,000
   * gives 2500000.0 millimeters.
   */
  public static BigDecimal getDistanceInMillimeters(BigDecimal distance, UnitOfDistance unitOfDistance) {
    if (unitOfDistance.equals(UnitOfDistance.TC_MILE)) {
      return distance.multiply(GeodataConstants.INTERNATIONAL_STATUTE_MILE_IN_MILLIMETERS);
    } else if (unitOfDistance.equals(UnitOfDistance.TC_KILOMETER)) {
      return distance.multiply(new BigDecimal(1000 * 1000));
    } else if (unitOfDistance.equals(UnitOfDistance.TC_METER)) {
      return distance.multiply(new BigDecimal(1000));
    } else if (unitOfDistance.equals(UnitOfDistance.TC_FOOT)) {
      return distance.multiply(GeodataConstants.FOOT_IN_MILLIMETERS);
    } else {
      throw new IllegalArgumentException("Unknown unit of distance: " + unitOfDistance);
    }
  }

  /**
   * Returns how many meters one unit spans.
   */
  public static BigDecimal getDistanceConversionFactor(UnitOfDistance unitOfDistance) {
    double conversionFactor;
    if (unitOfDistance.equals(UnitOfDistance.TC_MILE)) {
      conversionFactor = 1609.344;
    } else if (unitOfDistance.equals(UnitOfDistance.TC_KILOMETER)) {
      conversionFactor = 1000;
    } else if (unitOfDistance.equals(UnitOfDistance.TC_METER)) {
      conversionFactor = 1;
    } else if (unitOfDistance.equals(UnitOfDistance.TC_FOOT)) {
      conversionFactor = 0.3048;
    } else {
      throw new IllegalArgumentException("Unknown unit of distance: " + unitOfDistance);
    }

    // The double is rounded to six significant digits, so the mile factor 1609.344 comes back as
    // 1609.34 and the foot factor as 0.304800.
    return new BigDecimal(conversionFactor, new MathContext(6));
  }

  /**
   * Returns a fixed upper-case name for each of the four units.
   */
  public static String getUnitOfDistanceAsString(UnitOfDistance unitOfDistance) {
    if (unitOfDistance.equals(UnitOfDistance.TC_MILE)) {
      return "MILE";
    } else if (unitOfDistance.equals(UnitOfDistance.TC_KILOMETER)) {
      return "KILOMETER";
    } else if (unitOfDistance.equals(UnitOfDistance.TC_METER)) {
      return "METER";
    } else if (unitOfDistance.equals(UnitOfDistance.TC_FOOT)) {
      return "FOOT";
    } else {
      throw new IllegalArgumentException("Unknown unit of distance: " + unitOfDistance);
    }
  }
}
