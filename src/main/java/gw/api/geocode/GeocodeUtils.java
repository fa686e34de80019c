package gw.api.geocode;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import edu.jhu.htm.core.HTMException;
import edu.jhu.htm.core.HTMindexImp;

import entity.Address;

import gw.api.system.PLConfigParameters;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.plugin.geocode.GeocodePlugin;
import gw.util.CaseInsensitiveHashMap;
import gw.util.Pair;
import gw.util.concurrent.LazyVar;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import typekey.Country;
import typekey.GeocodeStatus;
import typekey.State;
import typekey.UnitOfDistance;

/**
 * This class provides some Gosu helpers for the geocode plugin
 */
@PublishInGosu
public class GeocodeUtils {
  /**
   * When set, this plugin is returned directly and the plugin configuration is never consulted,
   * not even its enabled flag.
   */
  protected static GeocodePlugin _plugin = null;
  private static final Object LOCK = new Object();
  private static StateTypelistToMappointUtil stateTypelistToMappointUtil = new StateTypelistToMappointUtil();
  private static CountryTypelistToMappointUtil countryTypelistToMappointUtil = new CountryTypelistToMappointUtil();

  // Case-insensitive lookup of states by their Mappoint name, built on first use
  private static LazyVar<Map<String, State>> _statesByName = new LazyVar<Map<String, State>>() {
    // LazyVar runs init once, on the first get, so the typelist is read only when a state lookup
    // first happens.
    @Override
    protected Map<String, State> init() {
      List<State> states = State.TYPE.get().getTypeKeys(false);
      Map<String, State> statesByName = new CaseInsensitiveHashMap<String, State>(states.size());
      for (State state : states) {
        String mappointName = stateTypelistToMappointUtil.getMappointName(state);
        // States without a Mappoint name are left out of the map. They can then be found only by
        // typecode in getStateByNameOrCode.
        if ((mappointName != null) && (mappointName.length() > 0)) {
          statesByName.put(mappointName, state);
        }
      }

      return statesByName;
    }
  };

  private static Map<String, Country> _countriesByName = null;

  /**
   * Returns the HierarchicalTriangularMesh (HTM) index for a given latitude and longitude.
   *
   * @param latitude  latitude coordinate
   * @param longitude longitude coordinate
   * @return HTM index, or null if either coordinate is null
   */
  /** 12 levels deep, as the HTM ids stored on addresses. */
  private static final HTMindexImp HTM_INDEX = new HTMindexImp(12, 5);

  @Scriptable(ScriptabilityModifier.ALL)
  public static BigDecimal getHTMIDforLatLong(BigDecimal latitude, BigDecimal longitude) {
    // Both coordinates must be present. Either one null gives null instead of an index.
    if ((latitude != null) && (longitude != null)) {
      try {
        // The library takes longitude first, then latitude.
        return new BigDecimal(HTM_INDEX.lookupId(longitude.doubleValue(), latitude.doubleValue()));
      } catch (HTMException e) {
        throw new RuntimeException(e);
      }
    }

    return null;
  }

  /**
   * Does the current geocode plugin support manual correction of addresses that could not be geocoded.
   *
   * @return True if the plugin supports manual correction of addresses that could not be geocoded, false otherwise.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean currentPluginSupportsCorrections() {
    // Precondition: the plugin is enabled or _plugin is set. Otherwise getCurrentGeocodePlugin
    // returns null and this throws a NullPointerException. The same holds for the other
    // currentPluginSupports and currentPluginReturns methods.
    return getCurrentGeocodePlugin().pluginSupportsCorrections();
  }

  /**
   * Does the current geocode plugin support multiple manual corrections.
   *
   * @return True if the plugin supports multiple manual corrections, false otherwise.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean currentPluginSupportsMultipleCorrections() {
    return getCurrentGeocodePlugin().pluginSupportsMultipleCorrections();
  }

  /**
   * Does the current geocode plugin support calculation and display of driving directions.
   *
   * @return True if the plugin supports calculation and display of driving directions, false otherwise.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean currentPluginSupportsDrivingDirections() {
    return getCurrentGeocodePlugin().pluginSupportsDrivingDirections();
  }

  /**
   * Does the current geocode plugin support mapping by address.
   *
   * @return True if the plugin supports mapping by address, false otherwise.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean currentPluginSupportsMappingByAddress() {
    return getCurrentGeocodePlugin().pluginSupportsMappingByAddress();
  }

  /**
   * Does the current geocode plugin support finding an address by geocode.
   *
   * @return True if the plugin supports finding an address by geocode, false otherwise.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean currentPluginSupportsFindByGeocode() {
    return getCurrentGeocodePlugin().pluginSupportsFindByGeocode();
  }

  /**
   * Does the current geocode plugin support multiple lookup addresses by geocode.
   *
   * @return True if the plugin supports multiple lookup addresses by geocode, false otherwise.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean currentPluginSupportsFindByGeocodeMultiple() {
    return getCurrentGeocodePlugin().pluginSupportsFindByGeocodeMultiple();
  }

  /**
   * Does the current geocode plugin return an overview map with driving directions.
   *
   * @return True if the plugin returns an overview map with driving directions, false otherwise.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean currentPluginReturnsOverviewMapWithDrivingDirections() {
    return getCurrentGeocodePlugin().pluginReturnsOverviewMapWithDrivingDirections();
  }

  /**
   * Does the current geocode plugin return step-by-step maps with the driving directions.
   *
   * @return True if plugin returns step-by-step maps with the driving directions.
   */
  public static boolean currentPluginReturnsStepByStepMapsWithDrivingDirections() {
    return getCurrentGeocodePlugin().pluginReturnsStepByStepMapsWithDrivingDirections();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isSuccessStatus(GeocodeStatus status) {
    // Null, and any status other than failure or none, counts as success. Callers that need a real
    // geocode must check for null themselves.
    return !isFailureStatus(status) && !isNeverGeocodedStatus(status);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isFailureStatus(GeocodeStatus status) {
    // equals is called on the typelist constant, so a null status gives false instead of throwing.
    return GeocodeStatus.TC_FAILURE.get().equals(status);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isNeverGeocodedStatus(GeocodeStatus initialGeocodeStatus) {
    return GeocodeStatus.TC_NONE.get().equals(initialGeocodeStatus);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isPluginEnabled() {
    return PLDependencies.getPluginConfig().isPluginEnabled(GeocodePlugin.class);
  }

  /**
   * Gets the current geocode plugin
   *
   * @return geocode plugin if plugin is enabled
   *         null if plugin is disabled
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static GeocodePlugin getCurrentGeocodePlugin() {
    if (_plugin != null) {
      return _plugin;
    }
    else {
      // The enabled check is repeated on every call. The plugin instance is not cached here.
      if (PLDependencies.getPluginConfig().isPluginEnabled(GeocodePlugin.class)) {
        return PLDependencies.getPluginConfig().getPlugin(GeocodePlugin.class);
      }
      else {
        return null;
      }
    }
  }

  /**
   * Provides default UnitOfDistance settings based on the global units default.
   *
   * @return unit of distance from global default
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static UnitOfDistance getDefaultUnitOfDistance() {
    // Kilometres when the metric default is on, miles otherwise. Meters and feet are never chosen
    // as the default.
    if (useMetricDistance()) {
      return UnitOfDistance.TC_KILOMETER.get();
    }
    else {
      return UnitOfDistance.TC_MILE.get();
    }
  }

  /**
   * Uses the system default as to whether metric measurements should be used.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static boolean useMetricDistance() {
    return PLConfigParameters.UseMetricDistancesByDefault.getValue().booleanValue();
  }

  /**
   * The address with the given geocode.
   *
   * @param latitude
   * @param longitude
   * @return address with given geocode
   */
  public static List<Address> getAddressByGeocode(BigDecimal latitude, BigDecimal longitude) throws RemoteException {
    // The null check must come first, because currentPluginSupportsFindByGeocode dereferences the
    // plugin without checking it.
    if ((getCurrentGeocodePlugin() != null) && currentPluginSupportsFindByGeocode()) {
      List<Address> list = getCurrentGeocodePlugin().getAddressByGeocode(latitude, longitude);
      // A null list, an empty list and a one-element list holding only null all come back as null,
      // never as an empty list. A longer list that contains nulls is not caught here.
      if (checkForEmptyListOfAddresses(list)) {
        return null;
      }

      // Returns a new ArrayList in the plugin's order, holding the same address objects, each
      // marked as not persisting.
      return markListOfAddressesAsNonPersistent(list);
    }
    else {
      return null;
    }
  }

  /**
   * The addresses around the given geocode, up to the given number of results.
   *
   * @param latitude
   * @param longitude
   * @param maxResults
   * @return up to maxResults addresses around the given geocode
   */
  public static List<Address> getAddressByGeocode(BigDecimal latitude, BigDecimal longitude, int maxResults) throws RemoteException {
    if ((getCurrentGeocodePlugin() != null) && currentPluginSupportsFindByGeocode()) {
      // maxResults is passed to the plugin unchecked.
      List<Address> list = getCurrentGeocodePlugin().getAddressByGeocode(latitude, longitude, maxResults);
      if (checkForEmptyListOfAddresses(list)) {
        return null;
      }

      return markListOfAddressesAsNonPersistent(list);
    }
    else {
      return null;
    }
  }

  /**
   * The address that best matches the given geocode.
   *
   * @param latitude
   * @param longitude
   * @return address that best matches the given geocode.
   */
  public static Address getAddressByGeocodeBestMatch(BigDecimal latitude, BigDecimal longitude) throws RemoteException {
    if ((getCurrentGeocodePlugin() != null) && currentPluginSupportsFindByGeocode()) {
      Address addr = getCurrentGeocodePlugin().getAddressByGeocodeBestMatch(latitude, longitude);
      // A null best match is returned as null without the cast.
      if (addr != null) {
        InternalMethods.asBeanInternal(addr).markAsNotPersisting();
      }
      return addr;
    }
    else {
      return null;
    }
  }

  /**
   * The String representation of a distance, to one decimal place, with units (if provided).
   *
   * @param distance
   * @param unit     of distance, to be appended to distance String
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String distanceToString(BigDecimal distance, UnitOfDistance unit) {
    // This uses the default locale's pattern, so grouping separators and the decimal mark follow
    // that locale. Rounding is half-even. In a US locale, 1234.56 gives "1,234.6", 0.25 gives
    // "0.2" and 0.04 gives "0.0".
    DecimalFormat nf = new DecimalFormat();
    nf.setMinimumIntegerDigits(1);
    nf.setMinimumFractionDigits(1);
    nf.setMaximumFractionDigits(1);

    // A null distance throws here, and the BigDecimal is reduced to a double before formatting.
    String distanceString = nf.format(distance.doubleValue());
    if (unit == null) {
      return distanceString;
    }
    else {
      // The unit label comes from getUnitsString, which throws for any code it does not know.
      return distanceString + " " + getUnitsString(unit);
    }
  }

  /**
   * Look up a state or province based on either abbreviation or name.
   *
   * @param stateName Either full name or abbreviation for the state.
   * @return The matching state, or null if no match is found.
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public static State getStateByNameOrCode(String stateName) {
    // These asserts run only when assertions are enabled. Otherwise a null name goes straight to
    // the lookup.
    assert stateName != null;
    assert _statesByName.get() != null;

    // Names are tried first, case-insensitively, and then the typecode. For example, "ohio"
    // resolves through the name map, while "OH" misses it and falls back to State.getTypeKey.
    State state = _statesByName.get().get(stateName);
    if (state == null) state = State.getTypeKey(stateName);

    if (state != null)
      PLLoggerCategory.GEODATA.debug("getStateByNameOrCode(): '" + stateName + "'='" + state.toString() + "'");
    else
      PLLoggerCategory.GEODATA.debug("getStateByNameOrCode(): '" + stateName + "'= null");

    return state;
  }

  /**
   * Look up a country based on either abbreviation or name.
   *
   * @param countryName The name to look up, be it a fullname or code
   * @return The matching country, or null if no match is found
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public static Country getCountryByNameOrCode(String countryName) {
    assert countryName != null;

    createCountryNameMapIfNecessary();

    assert _countriesByName != null;

    // This read happens outside LOCK, after the map has been built.
    Country country = _countriesByName.get(countryName);
    // Same order as the state lookup: Mappoint or override names first, then the typecode.
    if (country == null) country = Country.getTypeKey(countryName);

    if (country != null)
      PLLoggerCategory.GEODATA.debug("getCountryByNameOrCode(): '" + countryName + "'='" + country.getCode() + "'");
    else
      PLLoggerCategory.GEODATA.debug("getCountryByNameOrCode(): '" + countryName + "'= null");

    return country;
  }

  // Adds an extra name that resolves to the given country
  @Scriptable(ScriptabilityModifier.RULES)
  public static void addCountryNameOverride(Country country, String nameOverride) {
    // Builds the default map before adding the override, so the override replaces any default
    // mapping of the same name and is not dropped by a later build.
    synchronized (LOCK) {
      createCountryNameMapIfNecessary();
      mapNameToCountry(country, nameOverride);
    }
  }

  /**
   * All reads and writes of _countriesByName that go through this method and mapNameToCountry hold
   * LOCK. The map is built only once, and later calls return at once.
   */
  private static void createCountryNameMapIfNecessary() {
    synchronized (LOCK) {
      if (_countriesByName != null) return;

      List<Country> countries = Country.TYPE.get().getTypeKeys(false);
      // Sized for about two names per country, a long and a short one.
      _countriesByName = new CaseInsensitiveHashMap<String, Country>(countries.size() * 2);

      for (Country country : countries) {
        String longName = countryTypelistToMappointUtil.getMappointLongName(country);
        if ((longName != null) && (longName.length() > 0)) {
          mapNameToCountry(country, longName);
          int commaAt = longName.indexOf(',');

          // Also map the short name: the configured one if it differs from the long name,
          // otherwise the part of the long name before the first comma
          String shortName = countryTypelistToMappointUtil.getMappointShortName(country);
          // Every entry in the shown table has identical long and short names, so the short name
          // normally comes from the comma split. For example, "France, French Republic" also maps
          // "France", while "Canada" has no comma and maps only itself.
          if (!longName.equals(shortName)) {
            mapNameToCountry(country, shortName);
          }
          else if (commaAt > 0) {
            shortName = longName.substring(0, commaAt);
            mapNameToCountry(country, shortName);
          }

          // Common alternative names
          if (country.getCode().equals("US")) {
            mapNameToCountry(country, "United States");
            mapNameToCountry(country, "USA");
          }

          if (country.getCode().equals("DE")) {
            mapNameToCountry(country, "Deutschland");
          }

          if (country.getCode().equals("GB")) {
            mapNameToCountry(country, "UK");
            mapNameToCountry(country, "United Kingdom");
          }
        }
      }
    }
  }

  private static void mapNameToCountry(Country country, String name) {
    synchronized (LOCK) {
      // A duplicate name is only logged at debug level. The later country always wins.
      if (_countriesByName.containsKey(name)) {
        PLLoggerCategory.GEODATA.debug("Duplicate call to mapNameToCountry(): '" + name + "'= " + country.getCode() + "... previously mapped to " + _countriesByName.get(name).getCode());
      }
      else {
        PLLoggerCategory.GEODATA.debug("mapNameToCountry(): '" + name + "'= " + country.getCode());
      }

      // If the name previously mapped, this will overwrite.
      _countriesByName.put(name, country);
    }
  }


  private static List<Address> markListOfAddressesAsNonPersistent(List<Address> list) {
    // Pre-sized to the input, so the copy never grows.
    List<Address> outlist = new ArrayList<Address>(list.size());
    for (Address addr : list) {
      InternalMethods.asBeanInternal(addr).markAsNotPersisting();
      outlist.add(addr);
    }

    return outlist;
  }

  private static boolean checkForEmptyListOfAddresses(List<Address> list) {
    return ((list == null)
            || (list.size() == 0)
            || ((list.size() == 1)
                && (list.get(0) == null)));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String getUnitsString(UnitOfDistance unit) {
    // Matches the exact typelist codes Mile, Kilometer, Meter and Foot. Any other unit throws, and
    // a null unit throws a NullPointerException.
    if (unit.getCode().equals("Mile")) {
      return PLDisplayKeys.Java_AddressBook_Directions_Miles.localize();
    }
    else if (unit.getCode().equals("Kilometer")) {
      return PLDisplayKeys.Java_AddressBook_Directions_Kilometers.localize();
    }
    else if (unit.getCode().equals("Meter")) {
      return PLDisplayKeys.Java_AddressBook_Directions_Meters.localize();
    }
    else if (unit.getCode().equals("Foot")) {
      return PLDisplayKeys.Java_AddressBook_Directions_Feet.localize();
    }
    else // DO NOT LOCALIZE
    {
      throw new RuntimeException("Unknown unit of distance: " + unit);
    }
  }

  /**
   * Thrown when geocoding is asked for while no geocode plugin is enabled.
   */
  public static class GeocodePluginNotEnabledException extends RuntimeException {
    public GeocodePluginNotEnabledException(String message) {
      super(message);
    }
  }

  /**
   * Thrown when geocoding is asked for while the enabled geocode plugin is not started.
   */
  public static class GeocodePluginNotStartedException extends RuntimeException {
    public GeocodePluginNotStartedException(String message) {
      super(message);
    }
  }

  /**
   * This class provides the Mappoint names for the North American states and provinces.
   */
  private static class StateTypelistToMappointUtil {
    private Map<State, String> map = new HashMap<State, String>();

    StateTypelistToMappointUtil() {
    map.put(State.getTypeKey("AK"), "Alaska");
    map.put(State.getTypeKey("AL"), "Alabama");
    map.put(State.getTypeKey("AR"), "Arkansas");
    map.put(State.getTypeKey("AZ"), "Arizona");
    map.put(State.getTypeKey("CA"), "California");
    map.put(State.getTypeKey("CO"), "Colorado");
    map.put(State.getTypeKey("CT"), "Connecticut");
    map.put(State.getTypeKey("DC"), "District of Columbia");
    map.put(State.getTypeKey("DE"), "Delaware");
    map.put(State.getTypeKey("FL"), "Florida");
    map.put(State.getTypeKey("GA"), "Georgia");
    map.put(State.getTypeKey("HI"), "Hawaii");
    map.put(State.getTypeKey("IA"), "Iowa");
    map.put(State.getTypeKey("ID"), "Idaho");
    map.put(State.getTypeKey("IL"), "Illinois");
    map.put(State.getTypeKey("IN"), "Indiana");
    map.put(State.getTypeKey("KS"), "Kansas");
    map.put(State.getTypeKey("KY"), "Kentucky");
    map.put(State.getTypeKey("LA"), "Louisiana");
    map.put(State.getTypeKey("MA"), "Massachusetts");
    map.put(State.getTypeKey("MD"), "Maryland");
    map.put(State.getTypeKey("ME"), "Maine");
    map.put(State.getTypeKey("MI"), "Michigan");
    map.put(State.getTypeKey("MN"), "Minnesota");
    map.put(State.getTypeKey("MO"), "Missouri");
    map.put(State.getTypeKey("MS"), "Mississippi");
    map.put(State.getTypeKey("MT"), "Montana");
    map.put(State.getTypeKey("NC"), "North Carolina");
    map.put(State.getTypeKey("ND"), "North Dakota");
    map.put(State.getTypeKey("NE"), "Nebraska");
    map.put(State.getTypeKey("NH"), "New Hampshire");
    map.put(State.getTypeKey("NJ"), "New Jersey");
    map.put(State.getTypeKey("NM"), "New Mexico");
    map.put(State.getTypeKey("NV"), "Nevada");
    map.put(State.getTypeKey("NY"), "New York");
    map.put(State.getTypeKey("OH"), "Ohio");
    map.put(State.getTypeKey("OK"), "Oklahoma");
    map.put(State.getTypeKey("OR"), "Oregon");
    map.put(State.getTypeKey("PA"), "Pennsylvania");
    map.put(State.getTypeKey("PR"), "Puerto Rico");
    map.put(State.getTypeKey("RI"), "Rhode Island");
    map.put(State.getTypeKey("SC"), "South Carolina");
    map.put(State.getTypeKey("SD"), "South Dakota");
    map.put(State.getTypeKey("TN"), "Tennessee");
    map.put(State.getTypeKey("TX"), "Texas");
    map.put(State.getTypeKey("UT"), "Utah");
    map.put(State.getTypeKey("VA"), "Virginia");
    map.put(State.getTypeKey("VT"), "Vermont");
    map.put(State.getTypeKey("WA"), "Washington");
    map.put(State.getTypeKey("WI"), "Wisconsin");
    map.put(State.getTypeKey("WV"), "West Virginia");
    map.put(State.getTypeKey("WY"), "Wyoming");

    // Canadian provinces and territories
    map.put(State.getTypeKey("AB"), "Alberta");
    map.put(State.getTypeKey("BC"), "British Columbia");
    map.put(State.getTypeKey("MB"), "Manitoba");
    map.put(State.getTypeKey("NB"), "New Brunswick");
    map.put(State.getTypeKey("NL"), "Newfoundland and Labrador");
    map.put(State.getTypeKey("NT"), "Northwest Territories");
    map.put(State.getTypeKey("NS"), "Nova Scotia");
    map.put(State.getTypeKey("NU"), "Nunavut");
    map.put(State.getTypeKey("ON"), "Ontario");
    map.put(State.getTypeKey("PE"), "Prince Edward Island");
    map.put(State.getTypeKey("QC"), "Quebec");
    map.put(State.getTypeKey("SK"), "Saskatchewan");
    map.put(State.getTypeKey("YT"), "Yukon");
    }

    /**
     * Returns null for any state not listed above, including every state outside the United States
     * and Canada.
     */
    public String getMappointName(State state) {
      return map.get(state);
    }
  }

  /**
   * For each country typelist code, provides a long and a short Mappoint name, held as a Pair.
   */
  private static class CountryTypelistToMappointUtil {
    /**
     * The first element of each Pair is the long name and the second is the short name.
     */
    private Map<Country, Pair<String, String>> map = new HashMap<Country, Pair<String, String>>();

    CountryTypelistToMappointUtil() {
      map.put(Country.getTypeKey("AU"), Pair.make("Australia, Commonwealth of", "Australia, Commonwealth of"));
      map.put(Country.getTypeKey("BR"), Pair.make("Brazil, Federative Republic of", "Brazil, Federative Republic of"));
      map.put(Country.getTypeKey("CA"), Pair.make("Canada", "Canada"));
      map.put(Country.getTypeKey("DE"), Pair.make("Germany", "Germany"));
      map.put(Country.getTypeKey("FR"), Pair.make("France, French Republic", "France, French Republic"));
      map.put(Country.getTypeKey("GB"), Pair.make("United Kingdom of Great Britain and N. Ireland", "United Kingdom of Great Britain and N. Ireland"));
      map.put(Country.getTypeKey("HK"), Pair.make("Hong Kong, Special Administrative Region of China", "Hong Kong, Special Administrative Region of China"));
      map.put(Country.getTypeKey("MX"), Pair.make("Mexico, United Mexican States", "Mexico, United Mexican States"));
      map.put(Country.getTypeKey("MY"), Pair.make("Malaysia", "Malaysia"));
      map.put(Country.getTypeKey("NZ"), Pair.make("New Zealand", "New Zealand"));
      map.put(Country.getTypeKey("PR"), Pair.make("Puerto Rico", "Puerto Rico"));
      map.put(Country.getTypeKey("SG"), Pair.make("Singapore, Republic of", "Singapore, Republic of"));
      map.put(Country.getTypeKey("TW"), Pair.make("Taiwan, Province of China", "Taiwan, Province of China"));
      map.put(Country.getTypeKey("US"), Pair.make("United States of America", "United States of America"));
    }

    /**
     * A null here means the country has no table entry, and createCountryNameMapIfNecessary then
     * maps no name at all for it.
     */
    public String getMappointLongName(Country country) {
      Pair<String, String> pair = map.get(country);
      if (pair != null)
        return pair.getFirst();
      else
        return null;
    }

    public String getMappointShortName(Country country) {
      Pair<String, String> pair = map.get(country);
      if (pair != null)
        return pair.getSecond();
      else
        return null;
    }
}
}
