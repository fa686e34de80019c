package com.elnovio.pl.domain.geodata.util;

import entity.Address;

import gw.api.database.spatial.SpatialPoint;
import gw.api.geocode.GeocodeUtils;
import gw.api.system.PLConfigParameters;

import java.math.BigDecimal;

import org.apache.commons.math.util.MathUtils;

import typekey.UnitOfDistance;

public class GeodataUtils {
  /**
   * Configured maximum in millimeters plus 1 mm. Example: 300 km gives 300,000,001 mm.
   */
  private static long getMaxRadiusInMillimeters() {
    // intValue drops any fraction of the configured value.
    long max = PLConfigParameters.ProximitySearchOrdinalMaxDistance.getValue().intValue();
    // Checked only with assertions enabled.
    assert max > 1;

    if (GeocodeUtils.useMetricDistance()) {
      return (max * GeodataConstants.KILOMETER_IN_MILLIMETERS.longValue() + 1);
    } else {
      return (max * GeodataConstants.INTERNATIONAL_STATUTE_MILE_IN_MILLIMETERS.longValue() + 1);
    }
  }

  /**
   * Returns the string representation of the ProximitySearchOrdinalMaxDistance config parameter, converted to the default unit of distance
   */
  public static String getMaxRadiusString() {
    UnitOfDistance unit = GeocodeUtils.getDefaultUnitOfDistance();
    // The extra millimeter does not show: 300,000,001 mm becomes 300.1 km and is then truncated to
    // 300.
    BigDecimal dist = BigDecimal.valueOf(convertDistanceFromMillimeters(unit, getMaxRadiusInMillimeters()));
    return GeocodeUtils.distanceToString(dist, unit);
  }

  /**
   * Converts a long measurement of absolute distance from millimeters to a measurement of absolute distance in the given unit.
   */
  public static int convertDistanceFromMillimeters(UnitOfDistance unit, long distanceInMillis) {
    // intValue drops the fraction, so 300.1 becomes 300.
    return convertExactDistanceFromMillimeters(unit, distanceInMillis).intValue();
  }

  public static BigDecimal getUnitOfDistanceInMilimeters(UnitOfDistance unit) {
    if (UnitOfDistance.TC_MILE.get().equals(unit)) {
      return GeodataConstants.INTERNATIONAL_STATUTE_MILE_IN_MILLIMETERS;
    } else if (UnitOfDistance.TC_KILOMETER.get().equals(unit)) {
      return GeodataConstants.KILOMETER_IN_MILLIMETERS;
    } else if (UnitOfDistance.TC_METER.get().equals(unit)) {
      return GeodataConstants.METER_IN_MILLIMETERS;
    } else if (UnitOfDistance.TC_FOOT.get().equals(unit)) {
      return GeodataConstants.FOOT_IN_MILLIMETERS;
    } else {
      throw new IllegalArgumentException(unit + " is not a recognized unit of distance");
    }
  }

  /**
   * Converts a long measurement of absolute distance from millimeters to a measurement of absolute distance in the given unit.
   */
  public static BigDecimal convertExactDistanceFromMillimeters(UnitOfDistance unit, long distanceInMillis) {
    if (unit == null) {
      throw new IllegalArgumentException("Unit of distance cannot be null.");
    }

    BigDecimal convertedDistance = BigDecimal.valueOf(distanceInMillis);
    BigDecimal conversionFactor = getUnitOfDistanceInMilimeters(unit);

    // Scale 1 with rounding mode 0 (ROUND_UP) rounds away from zero at the tenth. In meters, 1500
    // mm gives 1.5 and 1501 mm gives 1.6.
    convertedDistance = convertedDistance.divide(conversionFactor, 1, 0);

    return convertedDistance;
  }

  public static long convertDistanceToMillimeters(UnitOfDistance unit, BigDecimal distance) {
    if (unit == null) {
      throw new IllegalArgumentException("Unit of distance cannot be null.");
    }

    BigDecimal conversionFactor = getUnitOfDistanceInMilimeters(unit);
    BigDecimal distanceInMillimeters = distance.multiply(conversionFactor);
    // longValue truncates toward zero, dropping any fraction of a millimeter.
    return distanceInMillimeters.longValue();
  }

  /**
   * Returns the spherical distance between two entities based on their lat/long in millimeters.
   */
  public static long getGCDistanceInMillimeters(Address origin, Address destination) {
    // Arguments go in the order lat1, lat2, lon1, lon2, not as latitude/longitude pairs.
    return getGCDistanceInMillimeters(origin.getLatitude(), destination.getLatitude(), origin.getLongitude(), destination.getLongitude());
  }

  /**
   * This algorithm uses the haversine formula to calculate the great-circle distance between two points.
   * These points are specified using their latitudes and longitudes in degrees.
   */
  public static long getGCDistanceInMillimeters(BigDecimal latitude1, BigDecimal latitude2, BigDecimal longitude1, BigDecimal longitude2) {
    double lat1 = latitude1.doubleValue(),
        lat2 = latitude2.doubleValue(),
        dLat = lat1 - lat2,
        halfDLat = dLat / 2,
        dLong = longitude1.doubleValue() - longitude2.doubleValue(),
        halfDLong = dLong / 2;

    double haversinDLat = square(sinInDegrees(halfDLat));
    double haversinDLon = square(sinInDegrees(halfDLong));
    double cosLat1 = cosInDegrees(lat1);
    double cosLat2 = cosInDegrees(lat2);

    // a is the haversine of the central angle between the two points.
    double a = haversinDLat + (cosLat1 * cosLat2 * haversinDLon);

    // The following line is an optimized form of the following original formula:
    //      double c = 2 * atan2( sqrt(a), sqrt(1-a) );
    // The min() keeps the argument of asin within its proper range of [-1,1]
    double c = 2 * Math.asin(Math.min(1, Math.sqrt(a)));

    // Radians times the earth radius, cast to long. One degree (0.0174533 rad) gives about
    // 111,226,263 mm.
    return convertDistanceFromRadiansToMillimeters(c);
  }

  private static double sinInDegrees(double degrees) {
    return Math.sin(convertDegreesToRadians(degrees));
  }

  private static double square(double x) {
    return x * x;
  }

  private static double cosInDegrees(double degrees) {
    return Math.cos(convertDegreesToRadians(degrees));
  }

  private static double convertDegreesToRadians(double degrees) {
    // Multiplies by pi/180. The literal has more digits than a double keeps.
    return degrees * .0174532925199432957692222225;
  }

  /**
   * This method assumes a spherical earth.
   */
  private static long convertDistanceFromRadiansToMillimeters(double distanceInRadians) {
    // Multiply by the earth's radius in millimeters
    return (long) (distanceInRadians * 6372795478.0);
  }

  /*
  * For testing purposes, surfaces a geographic point at a specified distance and true course from a center geographic point.
  *
  * Both the lat and long values are rounded to the number of passed-in decimal places.
  *
  * Both the lat and long values can be rounded towards the origin or away from it.
  */
  public static SpatialPoint getPointAtGivenDistanceAndAngleFromCenterPointForTests(double latOfCenter, double lonOfCenter, double trueCourse,
     long distanceInMillis, int numDecimalPlacesForLatAndLong, boolean roundTowardsCenter) {
    // Spherical destination-point formula: from a center, a true course in degrees and a distance,
    // it finds the end point.
    double distanceInRadians = convertDistanceFromMillimetersToRadians(distanceInMillis);
    // Calculate lat
    double lat = convertRadiansToDegrees(Math.asin(sinInDegrees(latOfCenter) * Math.cos(distanceInRadians) +
        cosInDegrees(latOfCenter) * Math.sin(distanceInRadians) * cosInDegrees(trueCourse)));

    // Calculate lon
    double dlon = convertRadiansToDegrees(Math.atan2(sinInDegrees(trueCourse) * Math.sin(distanceInRadians) * cosInDegrees(latOfCenter),
        Math.cos(distanceInRadians) - sinInDegrees(latOfCenter) * sinInDegrees(lat)));
    double lon = normalizeLongitudeDouble(lonOfCenter - dlon);

    // round and return
    double roundedLat = MathUtils.round(lat, numDecimalPlacesForLatAndLong, (((roundTowardsCenter) == (lat > latOfCenter))) ? BigDecimal.ROUND_FLOOR : BigDecimal.ROUND_CEILING);
    // Same rule as for latitude. FLOOR is used when rounding toward the center and the value lies
    // above it, or when rounding away and it lies below; otherwise CEILING.
    double roundedLon = MathUtils.round(lon, numDecimalPlacesForLatAndLong, (((roundTowardsCenter) == (lon > lonOfCenter))) ? BigDecimal.ROUND_FLOOR : BigDecimal.ROUND_CEILING);
    // SpatialPoint takes longitude first, then latitude.
    return new SpatialPoint(roundedLon, roundedLat);
  }

  /**
   * This method assumes a spherical earth.
   */
  private static double convertDistanceFromMillimetersToRadians(long distanceInMillimeters) {
    // Divide by the earth's radius in millimeters
    return distanceInMillimeters / 6372795478.0;
  }

  private static double convertRadiansToDegrees(double radians) {
    return radians / .0174532925199432957692222225;
  }

  /*
  * For testing purposes.
  *
  * Brings the longitude into the range (-180, 180].
  */
  private static double normalizeLongitudeDouble(double v) {
    // Example: -540 steps to -180 and then to 180, while 190 becomes -170.
    for (; v <= -180; v += 360);
    for (; v > 180; v -= 360);
    return v;
  }
}
