package com.elnovio.pl.domain.geodata.util;

import static com.elnovio.pl.domain.geodata.util.GeodataConstants.*;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.domain.geodata.proximitysearch.ContactExtractor;
import com.elnovio.pl.domain.geodata.proximitysearch.ProximitySearchQueryUtils;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.geocode.GeocodeUtils;
import gw.api.system.PLConfigParameters;

import java.math.BigDecimal;

import org.apache.commons.math.util.MathUtils;

/**
 * Great-circle distance, unit conversion and HTM radius-search helpers. All distances are long
 * millimeters.
 */
@SuppressWarnings("PMD.AvoidPrintStackTrace")
public class GeodataUtils {
	/**
	 * One shared HTMIndexUtils instance, also returned by getHTMIndexUtils.
	 */
	private static final HTMIndexUtils filter = new HTMIndexUtils();

	/**
	 * This method is used to determine an approximation of the minimum distance that provides enough data (at least the desired number of results) for
	 * an ordinal search.  The algorithm starts with a radius of 2 km and multiplies the radius by the square root of two each time until at least the desired number
	 * of  results is returned as passing the HTMID filter and the radius filter.
	 * @param query The query on the contact table appropriate for the contact type, filtering on the searchable range
	 * @param desiredNumberOfResults The desired number of results for the proximity search (if fewer than this, the radius is expanded)
	 * @param latitude The latitude of the center of the proximity search
	 * @param longitude The longitude of the center of the proximity search
	 * @param maxRadius The maximum radius for search -- if this would exceed this value, than this value is used
	 * @return the radius in millimeters that yields enough results, or maxRadius
	 */
	public static long approximateFilterByRadiusForOrdinalSearch(QueryImpl query, int desiredNumberOfResults, BigDecimal latitude, BigDecimal longitude, ContactExtractor _contactExtractor, long maxRadius) {
		// The radius goes 2,000,000 mm, 2,828,428, 4,000,002 and so on: each pass multiplies by
		// the square root of two and adds one. The first pass runs at 2 km even when maxRadius is
		// smaller, and a success there returns 2 km.
		long radius = KILOMETER_IN_MILLIMETERS.longValue() * 2;
		do {
			// Each pass builds its filter on a new clone of the caller's query, never on the query
			// itself.
			DBQueryProcessor processor = query.deepClone().getProcessor();
			filter.approximateFilterByRadius(radius, latitude, longitude, processor, _contactExtractor);

			//First check if the HTM filter has a sufficient number of results
			int numResults = processor.getCountLimitedBy(desiredNumberOfResults + 1);
			if (PLLoggerCategory.GEODATA.isDebugEnabled()) {
				PLLoggerCategory.GEODATA.debug("GEODATA: Radius = " + (radius / 1000000) + " km\n"
						+ "GEODATA: Got " + numResults + " of  "
						+ desiredNumberOfResults + " results by HTMID filter");
			}
			// The count above is capped at desiredNumberOfResults + 1, so a large candidate set is
			// not fully counted. The exact distance check runs only when the coarse HTM filter
			// already yields enough rows. It counts rows from that same processor, so it cannot
			// find more.
			if (numResults >= desiredNumberOfResults) {
				//Next check if the radius filter has a sufficient number of results
				numResults = filterResultsOutsideRadius(latitude, longitude, processor, radius, _contactExtractor);
				if (PLLoggerCategory.GEODATA.isDebugEnabled()) {
					PLLoggerCategory.GEODATA.debug("GEODATA: Radius = " + (radius / 1000000) + " km\n"
							+ "GEODATA: Got " + numResults + " of  "
							+ desiredNumberOfResults + " results by radius filter");
				}

				if (numResults >= desiredNumberOfResults) {
					return radius;
				}
			}
			radius = (long) (radius * ROOT_TWO) + 1; // i.e., double the area if still not enough
		} while (radius < maxRadius);
		// Reached when every radius below maxRadius gave too few matches.
		return maxRadius;
	}

	/**
	 * Counts the results that lie within the radius around the center
	 * @param centerLatitude
	 * @param centerLongitude
	 * @param processor
	 * @return the number that are remaining after filtering
	 */
	private static int filterResultsOutsideRadius(BigDecimal centerLatitude, BigDecimal centerLongitude, DBQueryProcessor processor, long radius, ContactExtractor contactExtractor) {
		@SuppressWarnings("rawtypes")
		IQueryResult<KeyableBean, QueryRow> qp = processor.select(contactExtractor.getProximitySearchColumns());
		// Rows with a null latitude or longitude are never counted.
		int count = 0;
		for (Object item : qp) {
			@SuppressWarnings("rawtypes")
			QueryRow queryRow = (QueryRow) item;
			BigDecimal latitude = (BigDecimal) queryRow.getColumn(contactExtractor.getLatitudePath());
			BigDecimal longitude = (BigDecimal) queryRow.getColumn(contactExtractor.getLongitudePath());
			if (ProximitySearchQueryUtils.processForProximitySearch(centerLatitude, centerLongitude, latitude, longitude, radius)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Valid maximum radius as a defaulted based on system setting
	 * @return the maximum radius in millimeters
	 */
	public static long getMaxRadiusInMillimeters() {
		// The setting is read as an int and taken as kilometers or statute miles, depending on
		// useMetricDistance. Example: 50 miles gives 50 × 1,609,344 + 1 = 80,467,201 mm.
		long max = PLConfigParameters.ProximitySearchOrdinalMaxDistance.getValue().intValue();
		assert (max > 1);
		//Add one mm to avoid a situation where by exact distance measurement, a point exactly at a distance measured later may be outside this (round-off error)
		if (GeocodeUtils.useMetricDistance()) {
			return max * KILOMETER_IN_MILLIMETERS.longValue() + 1;
		} else {
			return max * INTERNATIONAL_STATUTE_MILE_IN_MILLIMETERS.longValue() + 1;
		}
	}    

	public static String getMaxRadiusString() {
		UnitOfDistance unit = GeocodeUtils.getDefaultUnitOfDistance();
		// Example: 80,467,201 mm is 50.00000062 miles. That is rounded up to 50.1, then truncated
		// to 50.
		BigDecimal dist = BigDecimal.valueOf(convertDistanceFromMillimeters(unit, getMaxRadiusInMillimeters()));
		return GeocodeUtils.distanceToString(dist, unit);
	}

	/**
	 * Truncates the rounded-up value toward zero: 1,900,000 mm is 1.9 km and returns 1.
	 */
	public static int convertDistanceFromMillimeters(UnitOfDistance unit, long distanceInMillis) {
		return convertExactDistanceFromMillimeters(unit, distanceInMillis).intValue();
	}

	/**
	 * Only mile, kilometer, meter and foot are known. Any other unit, including null, throws
	 * IllegalArgumentException.
	 */
	public static BigDecimal getUnitOfDistanceInMilimeters(UnitOfDistance unit) {
		if (UnitOfDistance.TC_MILE.get().equals(unit))
		{
			return INTERNATIONAL_STATUTE_MILE_IN_MILLIMETERS;
		} else if (UnitOfDistance.TC_KILOMETER.get().equals(unit)) {
			return KILOMETER_IN_MILLIMETERS;    
		} else if (UnitOfDistance.TC_METER.get().equals(unit)) {
			return METER_IN_MILLIMETERS;    
		} else if (UnitOfDistance.TC_FOOT.get().equals(unit)) {
			return FOOT_IN_MILLIMETERS;
		} else {
			throw new IllegalArgumentException(unit + " is not a recognized unit of distance");
		}
	}

	public static BigDecimal convertExactDistanceFromMillimeters(UnitOfDistance unit, long distanceInMillis) {
		if (unit == null) {
			throw new IllegalArgumentException("Unit of distance cannot be null.");
		}

		BigDecimal convertedDistance = BigDecimal.valueOf(distanceInMillis);
		BigDecimal conversionFactor = getUnitOfDistanceInMilimeters(unit);
		// ROUND_UP rounds away from zero at one decimal place: 1,000,001 mm in kilometers is
		// 1.000001 and is returned as 1.1.
		convertedDistance = convertedDistance.divide(conversionFactor, 1, BigDecimal.ROUND_UP);
		return convertedDistance;
	}

	public static long convertDistanceToMillimeters(UnitOfDistance unit, BigDecimal distance) {
		if (unit == null) {
			throw new IllegalArgumentException("Unit of distance cannot be null.");
		}

		BigDecimal conversionFactor = getUnitOfDistanceInMilimeters(unit);
		BigDecimal distanceInMillimeters = distance.multiply(conversionFactor);
		// longValue drops the fraction: 1.5 feet is 457.2 mm and returns 457. distance must not be
		// null.
		return distanceInMillimeters.longValue();
	}

	/**
	 * Calculates the "great circle" distance in millimeters between two points on the earth, using the Haversine formula.
	 * Make sure to match arguments in proper order (i.e. don't mix latitude of one with longitude of the other!)
	 *    a = sin(dLat/2)^2+cos(lat1)*cos(lat2)*sin(dLong/2)^2
	 *    c = 2*arcsin(min(1,sqrt(a))
	 */
	public static long getGCDistanceInMillimeters(AddressBase origin, AddressBase destination) {
		// Both addresses need coordinates; a null latitude or longitude throws
		// NullPointerException.
		return getGCDistanceInMillimeters(origin.getLatitude(), destination.getLatitude(), origin.getLongitude(), destination.getLongitude());
	}

	/**
	 * The arguments are both latitudes, then both longitudes, not two lat/long pairs. Swapping
	 * them gives a wrong distance with no error.
	 */
	public static long getGCDistanceInMillimeters(BigDecimal latitude1, BigDecimal latitude2, BigDecimal longitude1, BigDecimal longitude2) {
		final double lat1 = latitude1.doubleValue();
		final double lat2 = latitude2.doubleValue();
		final double dLat = lat1 - lat2;
		final double halfDLat = dLat / 2.0;
		final double dLong = longitude1.doubleValue() - longitude2.doubleValue();
		final double halfDLong = dLong / 2.0;
		final double sinHalfDLat = sinInDegrees(halfDLat);
		final double haversinDLat = square(sinHalfDLat);
		final double sinHalfDLong = sinInDegrees(halfDLong);
		final double haversinDLong = square(sinHalfDLong);
		final double cosLat1 = cosInDegrees(lat1);
		final double cosLat2 = cosInDegrees(lat2);
		final double cosLat1TimesCosLat2 = cosLat1 * cosLat2;
		final double a = (haversinDLat + (cosLat1TimesCosLat2 * haversinDLong));
		// Rounding can push sqrt(a) slightly above 1, where Math.asin returns NaN; the min clamps
		// it. Antipodal points give pi radians, about 20,020 km.
		final double distanceInRadians = 2.0 * Math.asin(Math.min(1.0, Math.sqrt(a)));
		return convertDistanceFromRadiansToMillimeters(distanceInRadians);
	}

	private static double sinInDegrees(final double degrees) {
		return Math.sin(convertDegreesToRadians(degrees));
	}

	private static double square(final double x) {
		return x * x;
	}

	private static double cosInDegrees(final double degrees) {
		return Math.cos(convertDegreesToRadians(degrees));
	}

	private static double convertDegreesToRadians(final double degrees) {
		return degrees * DEGREES_TO_RADIANS;
	}

	private static long convertDistanceFromRadiansToMillimeters(final double distanceInRadians) {
		// The cast truncates toward zero, so distances are whole millimeters rounded down.
		return (long) (distanceInRadians * RADIUS_OF_THE_EARTH_IN_MILLIMETERS);
	}

	/**
	 * Test helper that finds the point at a given distance and true course (in degrees) from a
	 * center. It returns {lat, lon}, each rounded to the given number of decimal places. The
	 * longitude is the center minus the atan2 offset, then wrapped.
	 */
	public static double[] getPointAtGivenDistanceAndAngleFromCenterPointForTests(
			final double latOfCenter, final double lonOfCenter, final double trueCourse, final long distanceInMillis,
			int numDecimalPlacesForLatAndLong, boolean roundTowardsCenter) {
		double distanceInRadians = convertDistanceFromMillimetersToRadians(distanceInMillis);
		final double lat = convertRadiansToDegrees(Math.asin(
				sinInDegrees(latOfCenter) * Math.cos(distanceInRadians)
						+ (cosInDegrees(latOfCenter) * Math.sin(distanceInRadians) * cosInDegrees(trueCourse))));
		final double dlon = convertRadiansToDegrees(Math.atan2(
				sinInDegrees(trueCourse) * Math.sin(distanceInRadians) * cosInDegrees(latOfCenter),
				Math.cos(distanceInRadians) - sinInDegrees(latOfCenter) * sinInDegrees(lat)));
		double lon = normalizeLongitudeDouble(lonOfCenter - dlon);
		// The ceiling/floor choice moves each rounded coordinate toward the center when
		// roundTowardsCenter is true, and away from it otherwise. Example: lat 40.123 north of a
		// 40.0 center rounds to 40.12 toward the center, or 40.13 away from it.
		double roundedLat = MathUtils.round(lat, numDecimalPlacesForLatAndLong,
				(((roundTowardsCenter != (lat > latOfCenter))) ? BigDecimal.ROUND_CEILING : BigDecimal.ROUND_FLOOR));
		double roundedLon = MathUtils.round(lon, numDecimalPlacesForLatAndLong,
				(((roundTowardsCenter != (lon > lonOfCenter))) ? BigDecimal.ROUND_CEILING : BigDecimal.ROUND_FLOOR));
		return new double[]{roundedLat, roundedLon};
	}

	private static double convertDistanceFromMillimetersToRadians(final long distanceInMillimeters) {
		return distanceInMillimeters / (double) RADIUS_OF_THE_EARTH_IN_MILLIMETERS;
	}

	private static double convertRadiansToDegrees(final double radians) {
		return radians / DEGREES_TO_RADIANS;
	}

	/**
	 * Wraps into (-180, 180]: -180 becomes 180 and 190 becomes -170.
	 */
	private static double normalizeLongitudeDouble(double v) {
		while (v <= -180) {
			v = v + 360;
		}
		while (v > 180) {
			v = v - 360;
		}
		return v;
	}

	public static HTMIndexUtils getHTMIndexUtils() {
		return filter;
	}

	public static BigDecimal getUpperBoundForDistanceMeasuredInDegreesOfLongitude(
			BigDecimal distanceInDegreesOfLatitude, BigDecimal minimumAbsoluteLatitudeOfMeasurement) {
		final double cos = cosInDegrees(minimumAbsoluteLatitudeOfMeasurement.doubleValue());
		// A distance spans more degrees of longitude than of latitude, by a factor of
		// 1/cos(latitude): at 60° one degree of latitude spans two of longitude. The result is
		// capped at 360, which also bounds it near the poles, where cos nears zero.
		final BigDecimal distanceInDegreesOfLongitude = new BigDecimal(distanceInDegreesOfLatitude.doubleValue() / cos);
		return distanceInDegreesOfLongitude.min(THREE_SIXTY);
	}

	public static BigDecimal millimetersToDegreesOfLatitude(long distanceInMillimeters) {
		// One degree is the circumference divided by 360, about 111,226,264 mm.
		final BigDecimal distanceInDegreesOfLatitude = new BigDecimal((distanceInMillimeters * (360.0)) / CIRCUMFERENCE_OF_THE_EARTH_IN_MILLIMETERS);
		return distanceInDegreesOfLatitude;
	}


	/**
	 * Null passes through as null. The result is built from a double, so it carries that double's
	 * full binary expansion rather than the input's scale.
	 */
	public static BigDecimal normalizeLongitude(BigDecimal longitude) {
		if (longitude == null) {
			return null;
		}
		final double v = normalizeLongitudeDouble(longitude.doubleValue());
		return new BigDecimal(v);
	}

}
