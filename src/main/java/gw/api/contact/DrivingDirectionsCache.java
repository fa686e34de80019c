package gw.api.contact;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.search.CommonContactSearchCriteria;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Address;
import entity.CommonContact;
import entity.GroupUser;
import entity.User;

import gw.api.geocode.GeocodeUtils;
import gw.api.locale.DisplayKey;
import org.apache.commons.collections.map.LRUMap;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.BundleProvider;
import gw.plugin.geocode.GeocodePlugin;

import java.rmi.RemoteException;
import java.util.Map;

import typekey.UnitOfDistance;

/**
 * A simple driving directions caching class
 */
@PublishInGosu
public class DrivingDirectionsCache{
	/**
	 * Holds at most 30 entries; the least recently used one is dropped when a new one is added.
	 */
	private Map _drivingDirectionsCache = new LRUMap(30); // an LRU Map

	/**
	 * Default constructor
	 */
	public DrivingDirectionsCache(){
		super();
	}

	public boolean haveCached(Address origin, Address destination){
		return getCached(origin, destination) != null;
	}

	public DrivingDirections getCached(Address origin, Address destination){
		// With cachedOnly true the plugin is never called, so haveCached never starts a lookup.
		return getDirections(origin, destination, true, null);//bundleless

	}

	/**
	 * Get a DD object.  Returns null when there is a failure. Uses the default unit of distance.
	 * @return a set of directions
	 */
	public DrivingDirections getDirections(Address origin, Address destination, BundleProvider bundleProvider){
		return getDirections(origin, destination, false, GeocodeUtils.getDefaultUnitOfDistance(), bundleProvider);
	}

	/**
	 * Get a DD object using the default unit of distance.
	 * @return a set of directions
	 */
	public DrivingDirections getDirections(Address origin, Address destination, boolean cachedOnly, BundleProvider bundleProvider){
		return getDirections(origin, destination, cachedOnly, GeocodeUtils.getDefaultUnitOfDistance(), bundleProvider);
	}

	/**
	 * Get a DD object.  Returns null when there is a failure.
	 * @return a set of directions
	 */
	public DrivingDirections getDirections(Address origin, Address destination, boolean cachedOnly, UnitOfDistance unit, BundleProvider bundleProvider){

		DrivingDirections dd = null;
		// The key covers both addresses with origin first, so a reversed trip is a separate entry.
		// The unit is not in the key, so a hit comes back in whatever unit it was first fetched
		// with.
		String dirKey = mergeAddresses(destination, origin);
		if(_drivingDirectionsCache.containsKey(dirKey)){
			dd = (DrivingDirections) _drivingDirectionsCache.get(dirKey);
			return dd;
		}else if(cachedOnly){
			return dd;
		}else{
			dd = populateDrivingInfo(origin, destination, unit);
			// Failed lookups are not cached, so a later call asks the plugin again.
			if(dd == null){
				return dd;
			}
			_drivingDirectionsCache.put(dirKey, dd);

		}
		return dd;
	}

	public void getSelectedDirections(CommonContact[] contacts, CommonContactSearchCriteria csc){
		getSelectedDirections(contacts, csc, GeocodeUtils.getDefaultUnitOfDistance());
	}

	/*
	 * Populate the directions cache for a selection, using a given a distance unit
	 */
	public void getSelectedDirections(CommonContact[] contacts, CommonContactSearchCriteria csc, UnitOfDistance unit){

		//return if no need to get directions.
		if(csc.getProximitySearchCenter()==null){
			return;
		}

		// A failing contact is logged and the loop goes on, so every other contact still gets
		// cached. One exception is raised only after all have been tried.
		boolean failure = false;

		for(CommonContact contact : contacts){
			try {
				getDirections(csc.getProximitySearchCenter(), InternalMethods.asCommonContactInternal(contact).getPrimaryCommonAddress(), false, unit, csc);
			} catch (Exception e) {
            	PLLoggerCategory.GEODATA.warn(DisplayKey.get("Java.AddressBook.Error.Geocode.BadDirections"), e);
            	failure = true;
			}
		}
		if(failure){
			throw new UserDisplayableException(DisplayKey.get("Java.AddressBook.Error.Geocode.BadDirections"));
		}
	}

	public void getSelectedDirections(GroupUser[] gUsers, CommonContactSearchCriteria csc){
		getSelectedDirections(gUsers, csc, GeocodeUtils.getDefaultUnitOfDistance());

	}

	/*
	 * Populate the directions cache for a selection
	 */
	public void getSelectedDirections(GroupUser[] gUsers, CommonContactSearchCriteria csc, UnitOfDistance unit){

		//return if no need to get directions.
		if(csc.getProximitySearchCenter()==null){
			return;
		}
		// Same per-entry failure handling as the CommonContact version.
		boolean failure = false;
		for(GroupUser gUser : gUsers){
			CommonContact contact = gUser.getUser().getContact();
			try {
				getDirections(csc.getProximitySearchCenter(), InternalMethods.asCommonContactInternal(contact).getPrimaryCommonAddress(), false, unit, csc);
			} catch (Exception e) {
            	PLLoggerCategory.GEODATA.warn(DisplayKey.get("Java.AddressBook.Error.Geocode.BadDirections"), e);
            	failure = true;
			}
		}
		if(failure){
			throw new UserDisplayableException(DisplayKey.get("Java.AddressBook.Error.Geocode.BadDirections"));
		}
	}

	public void getSelectedDirections(User[] users, CommonContactSearchCriteria csc){
		getSelectedDirections(users, csc, GeocodeUtils.getDefaultUnitOfDistance());
	}

	/*
	 * Populate the directions cache for a selection
	 */
	public void getSelectedDirections(User[] users, CommonContactSearchCriteria csc, UnitOfDistance unit){
		//return if no need to get directions.
		if(csc.getProximitySearchCenter()==null){
			return;
		}
		// Same per-entry failure handling as the CommonContact version.
		boolean failure = false;
		for(User user : users){
			CommonContact contact = user.getContact();
			try {
				getDirections(csc.getProximitySearchCenter(), InternalMethods.asCommonContactInternal(contact).getPrimaryCommonAddress(), false, unit, csc);
			} catch (Exception e) {
            	PLLoggerCategory.GEODATA.warn(DisplayKey.get("Java.AddressBook.Error.Geocode.BadDirections"), e);
            	failure=true;
			}
		}
		if(failure){
			throw new UserDisplayableException(DisplayKey.get("Java.AddressBook.Error.Geocode.BadDirections"));
		}
	}

	public boolean isEmpty(){
		return _drivingDirectionsCache.isEmpty();
	}

	private DrivingDirections populateDrivingInfo(Address startAddress, Address endAddress, UnitOfDistance unit){
		DrivingDirections directions = null;
		GeocodePlugin plugin = GeocodeUtils.getCurrentGeocodePlugin();

		// Geocodes only when needed; a null result falls back to the address as given.
		Address corrStartAddress = startAddress.geocodeSynchronouslyIfNecessary();
		if (corrStartAddress == null) {
			corrStartAddress = startAddress;
		}
		Address corrEndAddress = endAddress.geocodeSynchronouslyIfNecessary();
		if (corrEndAddress == null) {
			corrEndAddress = endAddress;
		}

		try{
			PLLoggerCategory.GEODATA.debug("Getting driving directions from " + corrStartAddress  + " to " + corrEndAddress);
			directions = plugin.getDrivingDirections(corrStartAddress, corrEndAddress, unit);
		} catch (RemoteException e) {
			//return null
		}
		return directions;
	}

	/**
	 * Makes a string representation of the addresses for use in hashing.
	 */
	private static String mergeAddresses(Address destination, Address origin) {
		// Parameters come destination first, but the key reads "from:<origin> / to:<destination>".
		String originString = InternalMethods.asAddressInternal(origin).getStandardizedString();
		String destinationString = InternalMethods.asAddressInternal(destination).getStandardizedString();

		return new StringBuffer("from:").append(originString).append(" / to:").append(destinationString).toString();
	}

}
