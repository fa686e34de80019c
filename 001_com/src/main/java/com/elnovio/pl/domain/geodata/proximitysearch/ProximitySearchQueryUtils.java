package com.elnovio.pl.domain.geodata.proximitysearch;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.ProximitySearchParameters;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.search.CommonContactSearchCriteria;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.contact.DrivingDirections;
import gw.api.database.IQueryBeanResult;
import gw.api.geocode.GeocodeUtils;
import gw.plugin.geocode.GeocodePlugin;

import java.math.BigDecimal;
import java.rmi.RemoteException;

/**
 * Helpers that add a proximity filter to a contact query and fetch driving directions between two
 * addresses.
 */
public class ProximitySearchQueryUtils {
	/**
	 * Logged by tryToGeocodePSC when the center already has a geocode but the parameters do not.
	 * The center's text is appended after the last line.
	 */
	static final String WARN_PRECOMPUTED_GEOCODE = 
"*************************************\n"
+ " A proximity search is being performed with a previously geocoded Proximity Search Center,\n"
+ " but the Geocode fields on the Proximity Search Parameters were not set. This is not supported, so the address is being re-Geocoding to avoid errors."
+ "  If you're certain that the geocodes are correct, edit your scripts to copy the geocodes to the Proximity Search Parameters."
+ "*************************************\n"
+ "The address is: ";

	public static DrivingDirections populateDrivingInfo(AddressBase startAddress, AddressBase endAddress, BundleProvider bundleProvider) {
		return populateDrivingInfo(startAddress, endAddress, GeocodeUtils.getDefaultUnitOfDistance(), bundleProvider);
	}

	/**
	 * Returns null when no geocode plugin is configured or the plugin throws RemoteException. Both
	 * addresses are geocoded first even without a plugin, so neither may be null.
	 */
	public static DrivingDirections populateDrivingInfo(AddressBase startAddress, AddressBase endAddress, UnitOfDistance unit, BundleProvider bundleProvider) {
		DrivingDirections directions = null;
		GeocodePlugin plugin = GeocodeUtils.getCurrentGeocodePlugin();

		AddressBase corrStartAddress = startAddress;
		AddressBase corrEndAddress = endAddress;

		AddressBase geocodedStartAddress = startAddress.geocodeSynchronouslyIfNecessary();
		if (geocodedStartAddress != null) { //if null, keep the original address
			corrStartAddress = geocodedStartAddress;
		}

		AddressBase  geocodedEndAddress = endAddress.geocodeSynchronouslyIfNecessary();
		if (geocodedEndAddress != null) { //if null, keep the original address
			corrEndAddress = geocodedEndAddress;
		}

		if (plugin != null) {
			try {
				PLLoggerCategory.GEODATA.debug("Getting driving directions from " + corrStartAddress + " to " + corrEndAddress);
				directions = plugin.getDrivingDirections(corrStartAddress, corrEndAddress, unit);
			} catch (RemoteException ignore) {
				// directions stay null
			}
		}
		return directions;
	}

	/**
	 * Called to determine if a given lat\long within the bounding parameters supplied by the search should be included or 
	 * excluded based on a proximity search as defined by the search parameters
	 * @param originLat
	 * @param originLon
	 * @param latitude
	 * @param longitude
	 * @param maxDistanceInMillimeters
	 * @return true if the lat\long is within the distance defined by the search parameters, otherwise false.
	 */
	public static boolean processForProximitySearch(BigDecimal originLat, BigDecimal originLon, BigDecimal latitude, BigDecimal longitude, long maxDistanceInMillimeters) {
		// Points lacking a latitude or longitude never match. The bound is inclusive: a point
		// exactly maxDistanceInMillimeters away is kept. The origin coordinates must not be null.
		if (latitude != null && longitude != null) {
			long greatCircleDistanceInMillimetersFromCenterOfSearch = GeodataUtils.getGCDistanceInMillimeters(latitude, originLat, longitude, originLon);
			return greatCircleDistanceInMillimetersFromCenterOfSearch <= maxDistanceInMillimeters;
		} else {
			return false;    
		}
	}

	/**
	 * Order matters. Missing or invalid parameters give the plain query with no proximity filter.
	 * Otherwise a missing geocode on the parameters is filled from the center, and a missing or
	 * incomplete center is a user error. The parameters may be changed as a side effect.
	 */
	public static IQueryBeanResult doProximitySearchIfNecessary(Query query, CommonContactSearchCriteria csc, ContactExtractor contactExtractor) {
		ProximitySearchParameters psp = csc.getProximitySearchParameters();
		if ((psp == null) || (!psp.isSearchValid())) { //Check for valid params
			return query.getProcessor();
		}

		AddressBase psc = csc.getProximitySearchCenter();
		if (!psp.containsValidGeocodeForSearch()) {
			if ((psc != null) && psc.isSufficientlyCompleteToGeocode()) {
				tryToGeocodePSC(psp, psc);
			} else { //There is NO way to accurately find a proximity search without a valid geocode, so throw a message.
				throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_InsufficientInformation.localize());
			}
		}
		// An empty string stands in when there is no center; this text is only handed on to the
		// processor.
		String pscStr = psc != null ? psc.toString() : "";
		return doProximitySearchIfNecessary(query, psp, pscStr, contactExtractor);
	}

	public static IQueryBeanResult doProximitySearchIfNecessary(Query query, ProximitySearchParameters psp, String pscStr, ContactExtractor contactExtractor) {
		if ((psp == null) || (!psp.isSearchValid())) { //Check for valid params
			return query.getProcessor();
		}
		// The query must be a QueryImpl, or this cast throws ClassCastException.
		return new ProximitySearchQueryProcessor<>((QueryImpl) query, psp, pscStr, contactExtractor);
	}

	/**
	 * Any RuntimeException from geocoding, or a failure status afterwards, becomes a
	 * UserDisplayableException, so a center without a usable geocode never reaches the search.
	 */
	private static void tryToGeocodePSC(ProximitySearchParameters psp, AddressBase psc) {
		//Warn when an already geocoded center is geocoded again
		if (!psc.isNeverGeocoded()) {
			PLLoggerCategory.GEODATA.warn(WARN_PRECOMPUTED_GEOCODE + psc.toString());
		}
		try {
			psc.geocodeSynchronously();
		} catch (RuntimeException ex) {
			PLLoggerCategory.GEODATA.info(PLDisplayKeys.Java_AddressBook_Error_Geocode_Generic.localize(), ex);
			throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_Generic);
		}
		//If geocoding the center failed, bail gracefully with a proper exception for the user.
		if (psc.isFailureGeocoding()) {
			throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_BadCenter);
		}
		//Copy the new geocode onto the search parameters.
		psp.setHTMID(psc.getHTMID());
		psp.setLatitude(psc.getLatitude());
		psp.setLongitude(psc.getLongitude());
		psp.setGeocodeStatus(psc.getGeocodeStatus());
		assert(psp.containsValidGeocodeForSearch());        
	}
}
