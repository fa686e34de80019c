package com.elnovio.pl.domain.geodata.util;

import entity.Address;

import gw.api.database.spatial.SpatialPoint;
import gw.api.geocode.GeocodeUtils;
import gw.api.system.PLConfigParameters;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.math.util.MathUtils;

import typekey.UnitOfDistance;

/**
 * Class with public static helper methods for distance calculations.
 */
public class GeodataUtils
{
    /**
     * Getter method.  Returns the max distance for ordinal proximity lookups in millimeters.
     *
     * @return longs representing max dist for ordinal proximity lookups in mms.
     */
    private static long getMaxRadiusInMillimeters ()
    {
        // The configured maximum is a whole number of kilometers or miles. It is widened to long
        // before multiplying, so large settings do not overflow int.
        long maxRadius = (long) PLConfigParameters.ProximitySearchOrdinalMaxDistance.getValue().intValue();

        // This is checked only when assertions are enabled; otherwise a value of 1 or less passes
        // through.
        assert ( maxRadius > 1 );

        if ( GeocodeUtils.useMetricDistance() )
        {
            // One extra millimeter puts the radius just past the configured whole units; for
            // example, 50 km gives 50,000,001 mm.
            maxRadius = (maxRadius * GeodataConstants.KILOMETER_IN_MILLIMETERS.longValue()) + 1;
        }
        else
        {
            // The same rule applies in statute miles: 50 miles gives 50 * 1,609,344 + 1 =
            // 80,467,201 mm.
            maxRadius = (maxRadius * GeodataConstants.INTERNATIONAL_STATUTE_MILE_IN_MILLIMETERS.longValue()) + 1;
        }
        return maxRadius;
    }
    public static String getMaxRadiusString()
    {
      UnitOfDistance unit = GeocodeUtils.getDefaultUnitOfDistance();
      // The conversion rounds the extra millimeter up to a tenth and then truncates it. So
      // 50,000,001 mm shown in kilometers becomes 50.1 and then 50, matching the configured value.
      BigDecimal dist = BigDecimal.valueOf(convertDistanceFromMillimeters(unit,getMaxRadiusInMillimeters()));
      return GeocodeUtils.distanceToString(dist,unit);
    }
  /**
   * Convert the given distance in millimeters into the given target unit of distance.
   * See <code>convertExactDistanceFromMillimeters(UnitOfDistance,long)</code> for a conversion returning a BigDecimal
   *
   * @param  targetUnit the distance units to convert to
   * @param  distanceInMillis the distance, in millimeters, to convert
   * @return the distance in the specified target distance units
   */
  public static int convertDistanceFromMillimeters (UnitOfDistance targetUnit, long distanceInMillis)
  {
    // intValue drops the single decimal kept by the exact conversion, truncating toward zero; for
    // example, 50.1 becomes 50.
    return convertExactDistanceFromMillimeters(targetUnit,distanceInMillis).intValue();
  }

    /**
     * Method to get the unit of distance in millimeters.
     *
     * @return <code> BigDecimal </code> conversion for that type.
     */
    public static BigDecimal getUnitOfDistanceInMilimeters( UnitOfDistance targetUnitOfDistance )
    {

        // Each branch matches one typekey, and null or any other unit falls through to the
        // exception.
        if ( UnitOfDistance.TC_MILE.get().equals( targetUnitOfDistance ))
        {
            return GeodataConstants.INTERNATIONAL_STATUTE_MILE_IN_MILLIMETERS;
        }
        else if ( UnitOfDistance.TC_KILOMETER.get().equals( targetUnitOfDistance ) )
        {
            return GeodataConstants.KILOMETER_IN_MILLIMETERS;
        }
        else if ( UnitOfDistance.TC_METER.get().equals( targetUnitOfDistance ) )
        {
            return GeodataConstants.METER_IN_MILLIMETERS;
        }
        else if ( UnitOfDistance.TC_FOOT.get().equals( targetUnitOfDistance ) )
        {
            return GeodataConstants.FOOT_IN_MILLIMETERS;
        }
        else
        {
            throw new IllegalArgumentException ( targetUnitOfDistance + " is not a recognized unit of distance" );
        }

    }

    /**
     * Convert the given distance in millimeters into the given target unit of distance.
     *
     * @param targetUnitOfDistance distance units to convert to
     * @param distanceInMillis     distance
     * @return distance in specified units
     */
    public static BigDecimal convertExactDistanceFromMillimeters ( UnitOfDistance targetUnitOfDistance, long distanceInMillis )
    {
        if ( targetUnitOfDistance == null )
        {
            throw new IllegalArgumentException( "Unit of distance cannot be null." );
        }

        // The quotient below keeps one decimal and rounds away from zero, so any leftover
        // millimeters raise the tenth. For example, 1 mm in meters is 0.1, -1 mm is -0.1, and 0 mm
        // is 0.0.
        BigDecimal convertedDistance = BigDecimal.valueOf(distanceInMillis);

        // We must now convert into the other unit of distance
        BigDecimal conversionFactor = getUnitOfDistanceInMilimeters ( targetUnitOfDistance );

        // Convert and round
        convertedDistance = convertedDistance.divide( conversionFactor, 1, RoundingMode.UP );

        return convertedDistance;
    }

    /**
     * Converts a BigDecimal distance (representing a distance in
     * specified units) to millimeters.
     *
     * @param targetUnitOfDistance the distances units that distance is expressed
     * in.
     * @param distance    the distance in units targetUnitOfDistance
     * @return distance in millimeters
     */
    public static long convertDistanceToMillimeters(UnitOfDistance targetUnitOfDistance,
                                                    BigDecimal distance)
    {
        if (targetUnitOfDistance == null)
        {
            throw new IllegalArgumentException("Unit of distance cannot be null.");
        }

        BigDecimal conversionFactor = getUnitOfDistanceInMilimeters ( targetUnitOfDistance );
        BigDecimal distanceInMillimeters = distance.multiply ( conversionFactor );
        // longValue drops fractional millimeters toward zero; for example, 0.1 foot is 30.48 mm
        // and returns 30. A null distance throws NullPointerException at the multiply.
        return distanceInMillimeters.longValue();
    }

  /**
   * Computes the Great Circle distance (as measured on a sphere) between two <tt>Address</tt>es.
   *
   * @param addr1 the origin address
   * @param addr2 the destination address
   * @return long Distance in millimeters
   */
  public static long getGCDistanceInMillimeters(Address addr1, Address addr2)
  {
    // Both coordinates must be set on each address; a null coordinate fails when the overload
    // converts it to double.
    BigDecimal lat1 = addr1.getLatitude();
    BigDecimal lat2 = addr2.getLatitude();
    BigDecimal long1 = addr1.getLongitude();
    BigDecimal long2 = addr2.getLongitude();

    // The overload takes both latitudes first, then both longitudes.
    return getGCDistanceInMillimeters ( lat1, lat2, long1, long2 );

  }

    /**
     * Compute the distance between two sets of latitudes and longitudes.
     *
     * @param latitude1 first latitude.
     * @param latitude2 second latitude.
     * @param longitude1 first longitude.
     * @param longitude2 second longitude.
     * @return distance computed.
     */
    public static long getGCDistanceInMillimeters( final BigDecimal latitude1, final BigDecimal latitude2 , final BigDecimal longitude1, final BigDecimal longitude2 )
    {
        final double lat1 = latitude1.doubleValue();
        final double lat2 = latitude2.doubleValue();

        // This is the haversine form. Halving each difference gives the half angles, still in
        // degrees, that are passed to sinInDegrees.
        final double centralAngleLatDiff = lat1 - lat2;
        final double centralAngleLatDiffInDegrees = centralAngleLatDiff / 2.0;
        final double centralAngleLongDiff = longitude1.doubleValue() - longitude2.doubleValue();
        final double centralAngleLongDiffInDegrees = centralAngleLongDiff / 2.0;

        final double sinOfHalfOfCentralAngleSquaredLatDiff = square ( sinInDegrees ( centralAngleLatDiffInDegrees ) );
        final double sinOfHalfOfCentralAngleSquaredLongDiff = square ( sinInDegrees ( centralAngleLongDiffInDegrees ));

        // Rounding can push the square root of a slightly past 1, where asin yields NaN; that is
        // why the value is clamped with min below.
        final double cosLat1TimesCosLat2 = cosInDegrees(lat1) * cosInDegrees(lat2);

        // a is the square of half the chord length between the points
        final double a = sinOfHalfOfCentralAngleSquaredLatDiff + ( cosLat1TimesCosLat2 * sinOfHalfOfCentralAngleSquaredLongDiff);

        // Great circle distance in radians = 2*asin(min(1,sqrt(a)))
        final double  greatCircleDistanceInRadians = 2.0 * Math.asin ( Math.min ( 1, Math.sqrt ( a )) );

        // The result is truncated to whole millimeters. One degree of longitude along the equator
        // gives about 111.23 km.
        return convertDistanceFromRadiansToMillimeters ( greatCircleDistanceInRadians );
    }

    /**
     * Private helper method.
     *
     * @param inDegrees the double to take the sin of.
     * @return sin
     */
    private static double sinInDegrees ( double inDegrees )
    {
        return Math.sin(convertDegreesToRadians(inDegrees));
    }

    /**
     * Private helper method.  Returns the square of a double
     *
     * @param square number to square
     * @return returns the square of a double
     */
    private static double square ( double square )
    {
        return square * square;
    }

    /**
     * Private helper method that takes the cosine of an angle given in degrees.
     *
     * @param cosThis double to cos
     * @return cosine
     */
    private static double cosInDegrees ( double cosThis )
    {
        return Math.cos(convertDegreesToRadians(cosThis));
    }

    /**
     * Helper method.  Takes a double representing degrees and converts it into radians.
     * 180 degrees = PI radians.
     *
     * @param degrees double to convert from degree to radian
     * @return equivalent radians
     */
    private static double convertDegreesToRadians ( double degrees )
    {
        return degrees * (Math.PI / 180) ;
    }

    /**
     * Helper function to convert a central angle in radians into the number of millimeters the
     * distance represents on the earth's surface.
     *
     * @param distanceInRadians double of a radianAngle to convert
     * @return equivalent mms distance
     */
    private static long convertDistanceFromRadiansToMillimeters ( double distanceInRadians )
    {
        // This is the sphere radius in millimeters, about 6372.8 km. It must match the divisor in
        // convertDistanceFromMillimetersToRadians so the two conversions invert each other.
        return (long) (distanceInRadians * 6.372795478E09);
    }

  /**
   * Computes the coordinates of a point from a given other point, a true course, and a distance.
   *
   * @param lat1            the latitude of a point
   * @param long1           the longitude of that point
   * @param course          the true course in degrees
   * @param distance        the distance in millimeters
   * @param decimalPlaces the number of decimal places in the result
   * @param roundTowardZero whether to round the result towards the given point
   * @return a point in degrees
   */
  public static SpatialPoint getPointAtGivenDistanceAndAngleFromCenterPointForTests(final double lat1,
                                                                        final double long1,
                                                                        final double course,
                                                                        final long distance,
                                                                        int decimalPlaces,
                                                                        boolean roundTowardZero)
  {
    // This is the spherical destination-point formula: latitude from the start latitude, course
    // and angular distance, then the longitude offset through atan2, which stays defined for every
    // course.
    double distanceInRadians = convertDistanceFromMillimetersToRadians(distance);
    double lat = convertRadiansToDegrees(Math.asin(sinInDegrees(lat1) * Math.cos(distanceInRadians)
            + cosInDegrees(lat1) * Math.sin(distanceInRadians) * cosInDegrees(course)));

    double dlon = convertRadiansToDegrees(Math.atan2(sinInDegrees(course) * Math.sin(distanceInRadians) * cosInDegrees(lat1)
            , Math.cos(distanceInRadians) - sinInDegrees(lat1) * sinInDegrees(lat)));

    double lon = normalizeLongitudeDouble(long1 - dlon);

    // round towards or away from the given point
    lat = MathUtils.round(lat, decimalPlaces, roundTowardZero != (lat > lat1) ?
        BigDecimal.ROUND_CEILING : BigDecimal.ROUND_FLOOR);
    // With roundTowardZero, values above the start round down and values at or below it round up,
    // so the result moves toward the given point; without it the directions swap. For example,
    // start 10 and computed 10.123 at two places give 10.12 toward and 10.13 away.
    lon = MathUtils.round(lon, decimalPlaces, roundTowardZero != (lon > long1) ?
        BigDecimal.ROUND_CEILING : BigDecimal.ROUND_FLOOR);

    // SpatialPoint takes longitude first, then latitude.
    return new SpatialPoint(lon, lat);
  }

  /**
   * Converts a distance expressed in millimeters into a distance expressed as a radian angle.
   *
   * @param distanceInMillimeters a distance in millimeters (an integral value)
   * @return a radian angle
   */
  private static double convertDistanceFromMillimetersToRadians(long distanceInMillimeters)
  {
    return (double) distanceInMillimeters / 6.372795478E09;
  }

  /**
   * Converts a radian angle into a geographical degree.
   *
   * @param radians a measure in radians (a positive or negative value, or 0)
   * @return the measure in degrees
   */
  private static double convertRadiansToDegrees(double radians)
  {
    // This is the inverse of convertDegreesToRadians, and the sign is kept.
    return radians / (Math.PI / 180);
  }

  /**
   * Normalizes a longitude into the range (-180, 180].
   *
   * @param longitude a longitude in degrees
   * @return the Longitude normalized into the range (-180, 180].
   */
  private static double normalizeLongitudeDouble(double longitude)
  {
    // Shifts by whole turns: -180 becomes 180, 190 becomes -170, and 540 becomes 180. NaN enters
    // neither loop and is returned unchanged.
    while (longitude <= -180)
    {
      longitude += 360;
    }
    while (longitude > 180)
    {
      longitude -= 360;
    }
    return longitude;
  }

  /**
   * Normalizes a longitude into the range (-180, 180]; null gives null.
   *
   * @param longitude a longitude in degrees
   * @return the Longitude normalized into the range (-180, 180].
   */
  public static BigDecimal normalizeLongitude(BigDecimal longitude)
  {
    if (longitude == null)
    {
      return null;
    }
    return new BigDecimal(normalizeLongitudeDouble(longitude.doubleValue()));
  }
}
