/*
 * Base class for geocoding plugins that supplies defaults, so a subclass only has to implement the
 * best-match geocode and the driving-directions lookup. Public entry points check their inputs and
 * then call the protected abstract methods whose names start with an underscore.
 * geocodeAddressBestMatch screens out null before it calls _geocodeAddressBestMatch.
 * getDrivingDirections first geocodes, through that same path, any address that lacks coordinates,
 * and only then calls _getDrivingDirections. Every capability flag reports false, and the map and
 * coordinate-to-address defaults return null. Shared constants expose address property names,
 * geocode status names and country spellings to scripts, and getUsefulCountryName maps some of
 * those spellings to typecodes.
 */
package gw.api.geocode;

import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

import gw.api.contact.DrivingDirections;
import gw.api.contact.MapImageUrl;
import gw.api.util.Logger;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.plugin.geocode.GeocodePlugin;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

@PublishInGosu
public abstract class AbstractGeocodePlugin implements GeocodePlugin {
    
    /**
     * Property names are read from AddressBase's property metadata when the class loads, so
     * scripts can refer to address fields by these constants instead of literal strings.
     */
    @Scriptable
    public static final String ADDRESS_LINE1_PROP = AddressBase.ADDRESSLINE1_PROP.get().getName();

    @Scriptable
    public static final String ADDRESS_LINE2_PROP = AddressBase.ADDRESSLINE2_PROP.get().getName();

    @Scriptable
    public static final String ADDRESS_LINE3_PROP = AddressBase.ADDRESSLINE3_PROP.get().getName();

    @Scriptable
    public static final String CITY_PROP = AddressBase.CITY_PROP.get().getName();

    @Scriptable
    public static final String COUNTRY_PROP = AddressBase.COUNTRY_PROP.get().getName();

    @Scriptable
    public static final String COUNTY_PROP = AddressBase.COUNTY_PROP.get().getName();

    @Scriptable
    public static final String POSTAL_CODE_PROP = AddressBase.POSTALCODE_PROP.get().getName();

    @Scriptable
    public static final String STATE_PROP = AddressBase.STATE_PROP.get().getName();

    /**
     * The status constants hold the unlocalized names of the GeocodeStatus typecodes, so scripts
     * can compare against status names.
     */
    @Scriptable
    public static final String NEVER_GEOCODED = GeocodeStatus.TC_NONE.get().getUnlocalizedName();

    @Scriptable
    public static final String CITY_MATCH = GeocodeStatus.TC_CITY.get().getUnlocalizedName();

    @Scriptable
    public static final String EXACT_MATCH = GeocodeStatus.TC_EXACT.get().getUnlocalizedName();

    @Scriptable
    public static final String POSTAL_CODE_MATCH = GeocodeStatus.TC_POSTALCODE.get().getUnlocalizedName();

    @Scriptable
    public static final String STATUS_FAILURE = GeocodeStatus.TC_FAILURE.get().getUnlocalizedName();

    @Scriptable
    public static final String STREET_MATCH = GeocodeStatus.TC_STREET.get().getUnlocalizedName();

    /**
     * getUsefulCountryName compares against the USA, UK and Australia spellings below and returns
     * the matching typecode.
     */
    @Scriptable
    public static final String AUSTRALIA_TYPECODE = "AU";

    @Scriptable
    public static final String AUSTRALIA_LONG = "Australia, Commonwealth of";

    @Scriptable
    public static final String AUSTRALIA_SHORT = "Australia";

    @Scriptable
    public static final String UK_LONG = "United Kingdom of Great Britain and N. Ireland";

    @Scriptable
    public static final String UK_MEDIUM = "United Kingdom";

    @Scriptable
    public static final String UK_SHORT = "UK";

    @Scriptable
    public static final String UK_TYPECODE = "GB";
    
    @Scriptable public static final String DE_SHORT = "Deutschland";
    @Scriptable public static final String DE_TYPECODE = "DE";

    @Scriptable
    public static final String USA_LONG = "United States of America";

    @Scriptable
    public static final String USA_MEDIUM = "United States";
    
    @Scriptable
    public static final String USA_SHORT = "USA";

    @Scriptable
    public static final String USA_TYPECODE = "US";

    @Scriptable
    public static final String CANADA_TYPECODE = "CA";

    /**
     * Upper bound used by formatDrivingInstruction. Because it is static and not final, a change
     * made here or by any subclass applies to every plugin in the hierarchy.
     */
    protected static int DRIVING_DIRECTION_TEXT_MAX_LENGTH = 100;

    /**
     * Pair of coordinates used only to test whether both are present; if either is null, the pair
     * is invalid.
     */
    protected class LatLong {
          
        public BigDecimal _latitude = null;
        public BigDecimal _longitude = null;
        
        public LatLong(BigDecimal latitude, BigDecimal longitude) {
            _latitude = latitude;
            _longitude = longitude;
        }
        
        public boolean isValid() {
            return (this._latitude != null) && (this._longitude != null);            
        }
    }
    
    /**
     * A null address returns null without calling the subclass, so _geocodeAddressBestMatch never
     * receives null through this path.
     */
    public AddressBase geocodeAddressBestMatch(AddressBase address) throws RemoteException {
        AddressBase returnVal = null;
        if (address == null) {
            return returnVal;
        }
            
        returnVal = _geocodeAddressBestMatch(address);
        return returnVal;
    }

    protected abstract AddressBase _geocodeAddressBestMatch(AddressBase address) throws RemoteException;
    
    public List<AddressBase> geocodeAddressWithCorrections(AddressBase address) throws RemoteException {
    	return geocodeAddressWithCorrections(address, -1);
    }

    /**
     * Wraps the single best match in a one-element list, whatever maxResults is. When the best
     * match is null, for example for a null address, the list holds one null element rather than
     * being empty.
     */
    public List<AddressBase> geocodeAddressWithCorrections(AddressBase address, int maxResults) throws RemoteException {
        ArrayList<AddressBase> arrayList = new ArrayList<AddressBase>(1);
        arrayList.add(geocodeAddressBestMatch(address));
        return arrayList;
    }

    /**
     * The default has no map support and returns null. The three-argument overload discards
     * options and falls back to this method, so overriding this one covers both.
     */
    public MapImageUrl getMapForAddress(AddressBase address, UnitOfDistance unit) throws RemoteException {
        return null;
    }
        
    public MapImageUrl getMapForAddress(AddressBase address, UnitOfDistance unit, String options) throws RemoteException {
        return getMapForAddress(address, unit);
    }
      
    /**
     * Any address without both coordinates is geocoded first. Directions are requested only when
     * both addresses end up with latitude and longitude; otherwise a warning is logged and null is
     * returned. A null unit is replaced with the configured default before the subclass call. For
     * example, a start address that already has coordinates and a finish address whose geocode
     * yields no longitude produce null without ever reaching _getDrivingDirections.
     */
    public DrivingDirections getDrivingDirections(AddressBase startAddress, AddressBase finishAddress, UnitOfDistance unitOfDistance) throws RemoteException {

        startAddress = tryGetValidAddress(startAddress);
        finishAddress = tryGetValidAddress(finishAddress);
        
        // check to make sure we're not trying to get directions on addresses that we can't geocode
        if(isValidLatLong(startAddress) && isValidLatLong(finishAddress)) {

        	if(unitOfDistance == null) {
        		unitOfDistance = GeocodeScriptHelper.getDefaultUnitOfDistance();
        	}
        	
            return _getDrivingDirections(startAddress, finishAddress, unitOfDistance);
        } 

        Logger.GEODATA.warn("you've called getDrivingDirections with an ungeocoded address.");
        return null;
        
    }
    
    protected abstract DrivingDirections _getDrivingDirections(AddressBase startAddress, AddressBase finishAddress, UnitOfDistance unitOfDistance) throws RemoteException;
    
    /**
     * Returns the input unchanged if it already has both coordinates. Otherwise it returns what
     * geocodeAddressBestMatch produces, which may be a different object or null, so callers
     * recheck the result as getDrivingDirections does.
     */
    protected AddressBase tryGetValidAddress(AddressBase address) throws RemoteException {

    	AddressBase returnAddress = address;
    	
        LatLong latLong = new LatLong(returnAddress.getLatitude(), returnAddress.getLongitude());
        if(!latLong.isValid()) {
            returnAddress = geocodeAddressBestMatch(returnAddress);
        }
        
        return returnAddress;
    }

    /**
     * Null counts as not geocoded, which covers a geocode that returned nothing in
     * tryGetValidAddress.
     */
    protected boolean isValidLatLong(AddressBase address) throws RemoteException {
        if (address == null) {
            return false;
        }
        LatLong latLong = getLatLongFromAddress(address);
        return latLong.isValid();
    }
    
    /**
     * isValidLatLong goes through this method, while tryGetValidAddress reads the address fields
     * directly.
     */
    protected LatLong getLatLongFromAddress(AddressBase address) throws RemoteException {
        return new LatLong(address.getLatitude(), address.getLongitude());
    }

    public List<AddressBase> getAddressByGeocode(BigDecimal latitude,
            BigDecimal longitude) throws RemoteException {
    	return getAddressByGeocode(latitude, longitude, -1);
    }

    /**
     * Wraps the result of getAddressByGeocodeBestMatch in a one-element list; with the default
     * below, that element is null.
     */
    public List<AddressBase> getAddressByGeocode(BigDecimal latitude,
			BigDecimal longitude, int maxResults) throws RemoteException {
        ArrayList<AddressBase> arrayList = new ArrayList<AddressBase>(1);
        arrayList.add(getAddressByGeocodeBestMatch(latitude, longitude));
        return arrayList;
	}

    public AddressBase getAddressByGeocodeBestMatch(BigDecimal latitude,
            BigDecimal longitude) throws RemoteException {
        return null;
    }

    /**
     * All capability flags default to false, and a subclass overrides the ones that match the
     * features it implements.
     */
    public boolean pluginSupportsCorrections() {
        return false;
    }

    public boolean pluginSupportsDrivingDirections() {
        return false;
    }

    public boolean pluginSupportsMappingByAddress() {
        return false;
    }

	public boolean pluginSupportsFindByGeocode() {
		return false;
	}

	public boolean pluginSupportsFindByGeocodeMultiple() {
		return false;
	}
	
    public boolean pluginSupportsMultipleCorrections() {
		return false;
	}

    public boolean pluginReturnsStepByStepMapsWithDrivingDirections() {
		return false;
	}

    public boolean pluginReturnsOverviewMapWithDrivingDirections() {
		return false;
	}

    /**
     * True when the postal code has non-whitespace text, or when the city has non-whitespace text
     * and either state or country is set. For example, postal code "   " with city "Springfield"
     * and a state gives true. An empty postal code with a city but no state and no country gives
     * false.
     */
    public boolean isSufficientlyCompleteToGeocode(AddressBase address) {
        return (((address.getPostalCode() != null) && (address.getPostalCode().trim().length() > 0)) || ((address.getCity() != null) && (address.getCity().trim().length() > 0) && ((address.getState() != null) || (address.getCountry() != null))));
    }

	public State getStateByNameOrCode(String stateName) {
		return GeocodeUtils.getStateByNameOrCode(stateName);
    }

    /**
     * Looks up the name as given first. Only if that finds nothing does it retry with the typecode
     * from getUsefulCountryName, so "United States of America" resolves through "US".
     */
    public Country getCountryTypeCodeByName(String countryName) {
        if (countryName == null) {
            return null;
        }
          
        Country c = GeocodeUtils.getCountryByNameOrCode(countryName);
        if (c == null) {
        	c = GeocodeUtils.getCountryByNameOrCode(getUsefulCountryName(countryName));
        }
        
        return c;
    }
    
    /**
     * Matches are exact and case-sensitive: "USA" becomes "US", while "usa" or any spelling not
     * tested here comes back unchanged for the caller to look up as it is.
     */
    public static String getUsefulCountryName(String country) { 
        if (country == null) {
            return null;
        }

        if (country.equals(USA_LONG)) {
            return USA_TYPECODE;
        }

        if (country.equals(USA_MEDIUM)) {
            return USA_TYPECODE;
        }

        if (country.equals(USA_SHORT)) {
        	return USA_TYPECODE;
        }

        if (country.equals(UK_LONG)) {
            return UK_TYPECODE;
        }

        if (country.equals(UK_SHORT)) {
            return UK_TYPECODE;
        }

        if (country.equals(AUSTRALIA_LONG)) {
            return AUSTRALIA_TYPECODE;
        }

        if (country.equals(AUSTRALIA_SHORT)) {
            return AUSTRALIA_TYPECODE;
        }

        return country;
    }

    /**
     * Turns null into an empty string and returns any other value unchanged.
     */
    public String replaceNull(String s) {
        return s==null?"":s;
    }

    /**
     * Cuts the text to the first DRIVING_DIRECTION_TEXT_MAX_LENGTH characters. With the limit of
     * 100, a 130-character instruction keeps characters 0 to 99, and a shorter one is returned as
     * is.
     */
    protected String formatDrivingInstruction(String drivingInstruction) {
    	String formattedInstruction = drivingInstruction;
        if (formattedInstruction.length() > DRIVING_DIRECTION_TEXT_MAX_LENGTH) {
        	formattedInstruction = formattedInstruction.substring(0, DRIVING_DIRECTION_TEXT_MAX_LENGTH);
        }
        
        return formattedInstruction;
    }
    
}
