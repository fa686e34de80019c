package gw.api.geocode;

import entity.Address;

import gw.api.contact.DrivingDirections;
import gw.api.contact.MapImageUrl;
import gw.api.plugin.StartablePluginBase;
import gw.api.startable.StartablePluginCallbackHandler;
import gw.api.startable.StartablePluginState;
import gw.api.system.PLLoggerCategory;
import gw.lang.PublishInGosu;
import gw.plugin.geocode.GeocodePlugin;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import typekey.Country;
import typekey.GeocodeStatus;
import typekey.State;
import typekey.UnitOfDistance;

/**
 * <p/>
 * Base class for geocode plugins, with default implementations for geocoding individual addresses, finding
 * addresses from geocoded points and getting driving directions.
 * <p/>
 */
@PublishInGosu
public abstract class AbstractGeocodePlugin extends StartablePluginBase implements GeocodePlugin {
  /**
   * A point that counts as valid only when both coordinates are present. No range check is made on
   * either value.
   */
  public static class LatLong {
    public BigDecimal _latitude = null;
    public BigDecimal _longitude = null;
    
    public LatLong(BigDecimal latitude, BigDecimal longitude) {
      _latitude = latitude;
      _longitude = longitude;
    }
    
    public boolean isValid() {
      return _latitude != null && _longitude != null;
    }
  }
  /**
   * Property names are read from the Address entity metadata when the class initialises.
   */
  public static final String ADDRESS_LINE1_PROP = Address.ADDRESSLINE1_PROP.get().getName();
  public static final String ADDRESS_LINE2_PROP = Address.ADDRESSLINE2_PROP.get().getName();
  public static final String ADDRESS_LINE3_PROP = Address.ADDRESSLINE3_PROP.get().getName();
  public static final String CITY_PROP = Address.CITY_PROP.get().getName();
  public static final String COUNTRY_PROP = Address.COUNTRY_PROP.get().getName();
  public static final String COUNTY_PROP = Address.COUNTY_PROP.get().getName();
  public static final String POSTAL_CODE_PROP = Address.POSTALCODE_PROP.get().getName();
  public static final String STATE_PROP = Address.STATE_PROP.get().getName();
  /**
   * Unlocalized typecode names, so comparisons do not depend on the user's locale.
   */
  public static final String NEVER_GEOCODED = GeocodeStatus.TC_NONE.getUnlocalizedName();
  public static final String CITY_MATCH = GeocodeStatus.TC_CITY.getUnlocalizedName();
  public static final String EXACT_MATCH = GeocodeStatus.TC_EXACT.getUnlocalizedName();
  public static final String POSTAL_CODE_MATCH = GeocodeStatus.TC_POSTALCODE.getUnlocalizedName();
  @SuppressWarnings("unused")
  public static final String STATUS_FAILURE = GeocodeStatus.TC_FAILURE.getUnlocalizedName();
  public static final String STREET_MATCH = GeocodeStatus.TC_STREET.getUnlocalizedName();
  /**
   * getUsefulCountryName maps some of these display names to their typecodes by exact,
   * case-sensitive match.
   */
  public static final String AUSTRALIA_TYPECODE = "AU";
  public static final String AUSTRALIA_LONG = "Australia, Commonwealth of";
  public static final String AUSTRALIA_SHORT = "Australia";
  public static final String UK_LONG = "United Kingdom of Great Britain and N. Ireland";
  public static final String UK_MEDIUM = "United Kingdom";
  public static final String UK_SHORT = "UK";
  public static final String UK_TYPECODE = "GB";
  public static final String DE_SHORT = "Deutschland";
  public static final String DE_TYPECODE = "DE";
  public static final String USA_LONG = "United States of America";
  public static final String USA_MEDIUM = "United States";
  public static final String USA_SHORT = "USA";
  public static final String USA_TYPECODE = "US";
  public static final String CANADA_TYPECODE = "CA";

  @SuppressWarnings("FieldCanBeLocal")
  private static final String pluginName = "GeocodePlugin";

  @Override
  public String getPluginName() {
    return pluginName;
  }

  // default if not set properly.
  protected static int DRIVING_DIRECTION_TEXT_MAX_LENGTH = 100;
  /**
   * Geocodes an address.
   *
   * @param address - the address to geocode
   * @return the geocoded address or null if the address could not be geocoded
   * @throws RemoteException When something goes wrong
   */
  @Override
  public Address geocodeAddressBestMatch(Address address) throws RemoteException {
    // Null stops here, so subclasses implementing _geocodeAddressBestMatch never receive null.
    if (address == null) {
      return null;
    } else {
      return _geocodeAddressBestMatch(address);
    }
  }

  /**
   * Implement in a subclass. It is expected that <code>address</code> is a non-null <code>Address</code>.
   *
   * @param address the address to geocode
   * @return the geocoded address or <code>null</code> if no match found
   * @throws RemoteException When something goes wrong
   */
  protected abstract Address _geocodeAddressBestMatch(Address address) throws RemoteException;

  /**
   * Finds possible corrections for the provided address.
   *
   * @param address - the address used to locate corrections
   * @return a list holding the best match for the address
   * @throws RemoteException When something goes wrong
   */
  @Override
  public List<Address> geocodeAddressWithCorrections(Address address)
      throws RemoteException {
    // -1 stands for no limit. The base overload below ignores maxResults anyway.
    return geocodeAddressWithCorrections(address, -1);
  }

  /**
   * Finds possible corrections for the provided address.
   *
   * @param address - the address used to locate corrections
   * @return a list holding the best match for the address
   * @throws RemoteException When something goes wrong
   */
  @Override
  public List<Address> geocodeAddressWithCorrections (Address address, int maxResults)
      throws RemoteException {
    // The list always holds one element, which is null when nothing matched. It is never empty.
    ArrayList<Address> arrayList = new ArrayList<>(1);
    arrayList.add(geocodeAddressBestMatch(address));
    return arrayList;
  }

  /**
   * Gets a map for the specified address. The result will contain the URL location of a map image. If a map cannot
   * be found then this method will return null.
   *
   * @param address the address used to locate corrections
   * @param unit    not used in many implementations.
   * @return the map image url
   * @throws RemoteException When something goes wrong
   */
  @Override
  public MapImageUrl getMapForAddress(Address address, UnitOfDistance unit) throws RemoteException {
    return null; // place holder implementation.
  }

  /**
   * Gets a map for the specified address. The result will contain the URL location of a map image. If a map cannot
   * be found then this method will return null.
   *
   * @param address the address used to locate corrections
   * @param unit    not used in many implementations.
   * @param options Specifies combinations of options.
   * @return the map image url
   * @throws RemoteException When something goes wrong
   */
  @Override
  public MapImageUrl getMapForAddress(Address address, UnitOfDistance unit, String options) throws RemoteException {
    // Options are ignored and the call goes to the two-argument overload.
    return getMapForAddress(address, unit);  // place holder implementation.
  }

  /**
   * Gets the driving instructions between two addresses. Pass in the distance units for the units used in the driving instructions.
   *
   * @param startAddress    - the start address to use
   * @param finishAddress   - the end address to use
   * @param unitOfDistance  - the units of distance being used
   * @return the driving direction object or null if no directions are found
   * @throws RemoteException When something goes wrong
   */
  @Override
  public DrivingDirections getDrivingDirections(Address startAddress, Address finishAddress, UnitOfDistance unitOfDistance)
      throws RemoteException {
    // Addresses without both coordinates are geocoded first. Either variable may then refer to the
    // geocoder's result instead of the caller's object.
    startAddress = tryGetValidAddress(startAddress);
    finishAddress = tryGetValidAddress(finishAddress);
    if (isValidLatLong(startAddress) && isValidLatLong(finishAddress)) {
      // The unit is defaulted only once both points are usable.
      if (unitOfDistance == null) {
        unitOfDistance = GeocodeScriptHelper.getDefaultUnitOfDistance();
      }
      return _getDrivingDirections(startAddress, finishAddress, unitOfDistance);
    } else {
      // An address that still lacks coordinates after geocoding gives null, not an exception.
      PLLoggerCategory.GEODATA.warn("you've called getDrivingDirections with an ungeocoded address.");
      return null; // can't proceed.
    }
  }

  protected abstract DrivingDirections _getDrivingDirections(Address startAddress, Address finishAddress, UnitOfDistance unitOfDistance) throws RemoteException;
  /**
   * Needs a non-null address. The input is returned unchanged when both coordinates exist;
   * otherwise the best-match result, which may be null, is returned.
   */
  protected Address tryGetValidAddress(Address address) throws RemoteException {
    Address returnAddress = address;
    LatLong latLong = new LatLong(returnAddress.getLatitude(), returnAddress.getLongitude());
    if (!latLong.isValid()) {
      returnAddress = geocodeAddressBestMatch(returnAddress); // try to resolve address.
    }
    return returnAddress;
  }
  protected boolean isValidLatLong(Address address) throws RemoteException {
    if (address == null) {
      return false;
    }
    LatLong latLong = getLatLongFromAddress(address);
    return latLong.isValid();
  }
  /**
   * Overridable hook; isValidLatLong reads coordinates only through this method.
   */
  protected LatLong getLatLongFromAddress(Address address) throws RemoteException {
    return new LatLong(address.getLatitude(), address.getLongitude());
  }
  /**
   * Gets the address based on a latitude and longitude.
   */
  @Override
  public List<Address> getAddressByGeocode(BigDecimal latitude, BigDecimal longitude)
      throws RemoteException {
    // -1 stands for no limit, and the base overload ignores it.
    return getAddressByGeocode(latitude, longitude, -1);
  }
  
  /**
   * Gets up to maxResults addresses based on a latitude and longitude.
   * <p/>
   * Even if the underlying plugin supports only finding the "best" match, this method should work, simply returning an
   * array with one item in it.
   */
  @Override
  public List<Address> getAddressByGeocode(BigDecimal latitude, BigDecimal longitude, int maxResults) throws RemoteException {
    // Always a one-element list. With the base best match below, that element is null.
    ArrayList<Address> arrayList = new ArrayList<>(1);
    arrayList.add(getAddressByGeocodeBestMatch(latitude, longitude));
    return arrayList;
  }
  
  /**
   * Get and address from a geocoded point for the longitude and latitude. If the point has an exact match
   * then this method will return the address.
   */
  @Override
  public Address getAddressByGeocodeBestMatch(BigDecimal latitude, BigDecimal longitude) throws RemoteException {
    // Subclasses that support find-by-geocode must override this, or every lookup yields null.
    return null;
  }
  
  /**
   * Every capability flag defaults to false; a subclass overrides each one it actually supports.
   */
  @Override
  public boolean pluginSupportsCorrections () {
    return false;  // place holder.
  }
  
  @Override
  public boolean pluginSupportsDrivingDirections () {
    return false; // place holder.
  }
  
  @Override
  public boolean pluginSupportsMappingByAddress () {
    return false; // place holder.
  }
  
  @Override
  public boolean pluginSupportsMultipleCorrections () {
    return false;  // place holder.
  }
  
  @Override
  public boolean pluginSupportsFindByGeocode () {
    return false;  // place holder.
  }
  
  @Override
  public boolean pluginSupportsFindByGeocodeMultiple () {
    return false; // place holder.
  }
  @Override
  public boolean pluginReturnsStepByStepMapsWithDrivingDirections() {
    return false; // place holder.
  }
  @Override
  public boolean pluginReturnsOverviewMapWithDrivingDirections () {
    return false;  // place holder.
  }

  /**
   * Needs a non-null address. It must have a non-blank postal code, or a non-blank city plus a
   * state or a country. For example, a city of "Springfield" with no state and no country gives
   * false, and a postal code of "  " alone gives false.
   */
  @Override
  public  boolean isSufficientlyCompleteToGeocode (Address address) {
    return ((address.getPostalCode() != null && address.getPostalCode().trim().length() > 0)
        || (address.getCity() != null && address.getCity().trim().length() >0 && (address.getState() != null || address.getCountry() != null )));
  }
  public State getStateByNameOrCode(String stateName) {
    return GeocodeUtils.getStateByNameOrCode(stateName);
  }
  
  /**
   * Looks the name up as given first, then retries with its mapped typecode. For example, "United
   * States" misses, maps to "US", and then matches.
   */
  public Country getCountryTypeCodeByName(String countryName) {
    if (countryName==null)
      return null;
    Country c = GeocodeUtils.getCountryByNameOrCode(countryName);
    if (c == null)
      c = GeocodeUtils.getCountryByNameOrCode(getUsefulCountryName(countryName));
    return c;
  }
  
  /**
   * Names that are not listed come back unchanged, so "usa" stays "usa" because matching is
   * case-sensitive. A null name gives null.
   */
  public static String getUsefulCountryName(String country) {
    if (country==null)
      return null;
    if (country.equals(USA_LONG))
      return USA_TYPECODE;
    if (country.equals(USA_MEDIUM))
      return USA_TYPECODE;
    if (country.equals(USA_SHORT))
      return USA_TYPECODE;
    if (country.equals(UK_LONG))
      return UK_TYPECODE;
    if (country.equals(UK_SHORT))
      return UK_TYPECODE;
    if (country.equals(AUSTRALIA_LONG))
      return AUSTRALIA_TYPECODE;
    if (country.equals(AUSTRALIA_SHORT))
      return AUSTRALIA_TYPECODE;
    return country;
  }
  public String replaceNull(String s) {
    // Null becomes the empty string; any other value comes back unchanged.
    return s==null?"":s;
  }
  
  @Override
  public void start (StartablePluginCallbackHandler pluginCallbackHandler, boolean serverStarting) {
    super.start (pluginCallbackHandler, serverStarting);
  }
  
  @Override
  public void stop (boolean serverShuttingDown) {
    super.stop (serverShuttingDown);
  }
  
  @Override
  public StartablePluginState getState () {
    return super.getState ();
  }

  /**
   * Cuts instructions longer than the limit (100 unless reassigned) to their first 100 characters.
   * A null instruction throws NullPointerException.
   */
  protected String formatDrivingInstruction(String drivingInstruction) {
    String formattedInstruction = drivingInstruction;
    if(formattedInstruction.length() > DRIVING_DIRECTION_TEXT_MAX_LENGTH) {
      formattedInstruction = formattedInstruction.substring(0, DRIVING_DIRECTION_TEXT_MAX_LENGTH);
    }
    return formattedInstruction;
  }
}
