package gw.plugin.geocode;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.NumberFormatUtil;

import entity.Address;

import gw.api.contact.DrivingDirections;
import gw.api.geocode.AbstractGeocodePlugin;
import gw.api.geocode.GeocodeUtils;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import typekey.Country;
import typekey.GeocodeStatus;
import typekey.State;
import typekey.UnitOfDistance;

/**
 * A gosu wrapper for an IGeocodePlugin implementation.
 */
@PublishInGosu
public class IGeocodePluginWrapperPlugin extends AbstractGeocodePlugin
{
  /**
   * Filled lazily on first use and then reused; only read and written inside the synchronized
   * getPlugin.
   */
  private IGeocodePlugin _plugin = null;

  /**
   * Synchronized so concurrent first calls resolve the plugin once. While no IGeocodePlugin is
   * enabled nothing is cached, so every call throws again.
   */
  private synchronized IGeocodePlugin getPlugin()
  {
    if (_plugin == null)
    {
      if (!PLDependencies.getPluginConfig().isPluginEnabled(IGeocodePlugin.class))
      {
        throw new IllegalStateException("No IGeocodePlugin configured, and one is necessary to use IGeocodePluginWrapperPlugin as your GeocodePlugin.");
      }
      Object plugin = PLDependencies.getPluginConfig().getPlugin(IGeocodePlugin.class);
      _plugin = (IGeocodePlugin) plugin;
    }
    return _plugin;
  }

  /**
   * Geocode a best-match address and return the corrected address.
   *
   * @return An Address with the geocoded and corrected data.
   */
  @Override
  protected Address _geocodeAddressBestMatch(Address address) throws RemoteException
  {
    IGeocodePlugin plugin = getPlugin();
    Map dataMapFromAddress = addressToMap(address);
    Map geocodedMap = plugin.geocodeAddress(dataMapFromAddress);

    return createCorrectedAddressFromMap(geocodedMap, address);
  }

  /**
   * Create an address using data from the map.
   *
   * @return An Address with the correct lat/long and other information in it.
   */
  private Address createCorrectedAddressFromMap(Map geocodeMap, Address address)
  {
    // The result is a new address in the caller's bundle, marked as not persisting; the input
    // address is only read, never changed.
    Address centerUsed = Address.TYPE.newInstance(address.getBundle());
    ((BeanProxy) centerUsed).markAsNotPersisting();
    // These three keys are removed, not just read, so the copy loop below does not treat them as
    // address fields.
    String lat = (String) geocodeMap.remove("Latitude");
    String lon = (String) geocodeMap.remove("Longitude");
    BigDecimal latitude = NumberFormatUtil.parse(lat);
    // Longitude is normalized; latitude is used exactly as parsed.
    BigDecimal longitude = GeodataUtils.normalizeLongitude(NumberFormatUtil.parse(lon));
    String code = (String) geocodeMap.remove("GeocodeStatus");
    GeocodeStatus status = GeocodeStatus.getTypeKey(code);

    // On a failure status only the status is set, and no fields or coordinates are copied to the
    // result.
    if (GeocodeUtils.isFailureStatus(status))
    {
      centerUsed.setGeocodeStatus(status);
    }
    else
    {
      copyCorrectionsToNewAddress(geocodeMap, address, centerUsed);
      centerUsed.setGeocodeFieldsFromLatLong(latitude, longitude);
      centerUsed.setGeocodeStatus(status);
    }
    return centerUsed;
  }

  /**
   * Copy any corrections (generally corrections to misspellings, or different forms of the address, such as extended
   * zips) from the geocodeMap into the newly created centerUsed object.
   *
   * @return Number of corrections in bean
   */
  private static int copyCorrectionsToNewAddress(Map geocodeMap, Address bean, Address centerUsed)
  {
    int numCorrections = 0;

    for (Iterator iterator = geocodeMap.keySet().iterator(); iterator.hasNext();)
    {
      String field = (String) iterator.next();
      String geocodedValue = (String) geocodeMap.get(field);
      // A field the geocoder returns null or blank is skipped, so it stays unset on centerUsed
      // even when the original has a value.
      if (geocodedValue != null) geocodedValue = geocodedValue.trim();
      Object fieldValue = bean.getFieldValue(field);

      if (geocodedValue != null && geocodedValue.length() > 0)
      {
        // An empty original field means any geocoded value counts as a correction.
        if (fieldValue == null)
        {
          numCorrections++;
          parseFieldValue(centerUsed, field, geocodedValue);
          PLLoggerCategory.GEODATA.debug("Setting new field '" + field + "' on bean (" + InternalMethods.asAddressInternal(bean).getStandardizedString() + ") to '" + geocodedValue + "'");
        }
        else
        {
          String fieldString = fieldValue.toString().trim();
          // A match keeps the original value in its original form: equal ignoring case, the same
          // state, the one accepted country alias, or a geocoded address line that is a prefix of
          // the original.
          if (geocodedValue.equalsIgnoreCase(fieldString) || isIdenticalState(field, fieldValue, geocodedValue) ||
              isIdenticalCountry(field, fieldString, geocodedValue) || isIdenticalAddress(field, fieldString, geocodedValue))
          {
            //Copy the field
            centerUsed.setFieldValue(field, fieldValue);
            PLLoggerCategory.GEODATA.debug("....Copying field '" + field + "' on bean (" + InternalMethods.asAddressInternal(bean).getStandardizedString() + ") from '" + fieldString.trim() + "'");
          }
          else
          {
            //The fields are different, so must be a Correction
            numCorrections++;
            parseFieldValue(centerUsed, field, geocodedValue.trim());
            PLLoggerCategory.GEODATA.debug(".Correcting field '" + field + "' on bean (" + InternalMethods.asAddressInternal(bean).getStandardizedString() + ") from '" + fieldValue.toString() + "'" +
                    "to '" + geocodedValue.trim() + "'");
          }
        }
      }
    }
    return numCorrections;
  }

  /**
   * Checks if two address countries are identical.  One exceptional case is when the geocoded country is
   * "united states" and the existing one is "united states of america".  Returns true for this case.
   *
   * @param field Based on this name if it's the Country field.
   * @return True if the country field holds "united states of america" and the geocoded value is "united states"
   */
  private static boolean isIdenticalCountry(String field, String fieldString, String geocodedValue)
  {
    // Only this direction is accepted. An original "united states" with a geocoded "united states
    // of america" still counts as a correction.
    if (field.equalsIgnoreCase("country") && geocodedValue.trim().equalsIgnoreCase("united states") && fieldString.equalsIgnoreCase("united states of america"))
    {
      PLLoggerCategory.GEODATA.debug("Ignoring: Geocoded Country = '" + geocodedValue + "' and existing country = '" + fieldString + "'");
      return true;
    }
    return false;
  }

  /**
   * To avoid calling something a correction when it's just a different way of specifying the same state,
   * check to see if it's really the same state.
   *
   * @return True if the geocode value is identical to the existing state (in this case, identical meaning it is a
   * different way of specifying that state).
   */
  private static boolean isIdenticalState(String field, Object fieldValue, String geocodedValue)
  {
    if (!field.equalsIgnoreCase("state")) return false;
    // The geocoded text may be a state name or a code; it is resolved to a State and compared with
    // the original typekey.
    State s = GeocodeUtils.getStateByNameOrCode(geocodedValue);
    if (s != null && s.equals(fieldValue))
    {
      PLLoggerCategory.GEODATA.debug("Ignoring: Geocoded State = '" + geocodedValue + "' and existing State = '" + fieldValue.toString() + "'");
      return true;
    }
    return false;
  }

  /**
   * If the geocoded address is the same as an existing portion of the address, the original should be copied.
   *
   * @return True if the geocode value is a prefix of the fieldString
   */
  private static boolean isIdenticalAddress(String field, String fieldString, String geocodedValue)
  {
    // The original must be strictly longer, because equal strings were already matched
    // case-insensitively. "100 Main St Apt 4" against a geocoded "100 Main St" counts as
    // identical.
    if ((field.equalsIgnoreCase("addressline1") || field.equalsIgnoreCase("addressline2")) &&
            (fieldString.length() > geocodedValue.length()) &&
            geocodedValue.equalsIgnoreCase(fieldString.substring(0, geocodedValue.length())))
    {
      PLLoggerCategory.GEODATA.debug("Ignoring: Geocoded addressline = '" + geocodedValue + "' is a substring of existing addressline = '" + fieldString + "'");
      return true;
    }
    return false;
  }

  /**
   * Parse the string value for the relevant field.  Special parsing is done for country and state.  If it is
   * anything besides country or state, centerUsed.setFieldValue is called with the string.
   *
   * @param centerUsed The address to set the field value on.
   * @param field The name of the field to set a value on.
   * @param s The String value to set on the field
   */
  private static void parseFieldValue(Address centerUsed, String field, String s)
  {
    // Country and state are stored as typekeys, so their text is converted before setting; other
    // fields are set as plain strings.
    if (field.equalsIgnoreCase("country"))
      centerUsed.setCountry(Country.getTypeKey(s));
    else if (field.equalsIgnoreCase("state"))
      centerUsed.setState(GeocodeUtils.getStateByNameOrCode(s));
    else
      centerUsed.setFieldValue(field, s);
  }

  /**
   * Generate driving directions.
   *
   * @param startAddress The starting address.
   * @param finishAddress The ending address.
   * @param unit The unit of distance you want the result (which will also be applied to the directions)
   * @return DrivingDirections with the total distance and time, map URLs and the individual hops, as far as
   * the plugin supplied them.
   */
  @Override
  @Scriptable
  protected DrivingDirections _getDrivingDirections(Address startAddress, Address finishAddress, UnitOfDistance unit) throws RemoteException
  {
    IGeocodePlugin plugin = getPlugin();
    Map startMap = addressToMap(startAddress);
    Map finishMap = addressToMap(finishAddress);
    Map resultMap = plugin.getTravelInformation(startMap, finishMap);
    // All results arrive as strings. Distances are whole millimeters and are converted to the
    // requested unit, and non-numeric text makes parseLong throw.
    String totalDistance = (String) resultMap.get("TotalDrivingDistance");
    String totalTime = (String) resultMap.get("TotalDrivingTime");
    DrivingDirections drivingDirections = DrivingDirections.createPreparedDrivingDirections(startAddress, finishAddress, unit);
    if (totalDistance != null)
    {
      long distanceInMillis = Long.parseLong(totalDistance);
      drivingDirections.setTotalDistance(GeodataUtils.convertExactDistanceFromMillimeters(unit, distanceInMillis));
    }
    if (totalTime != null)
    {
      drivingDirections.setTotalTime(new Integer(Integer.parseInt(totalTime)));
    }

    String[] mapUrlStrings = (String[]) resultMap.get("MapURL");
    if (mapUrlStrings != null)
    {
      for (int i = 0; i < mapUrlStrings.length; i++)
      {
        drivingDirections.addNewMapURL(mapUrlStrings[i]);
      }
    }

    String numHops = (String) resultMap.get("NumHops");
    // NumHops only marks that hops are present; its value is never read. The count comes from
    // HopText, so HopDistance and HopTime must be at least as long, and HopText must not be null.
    if (numHops != null)
    {
      String[] hopTexts = (String[]) resultMap.get("HopText");
      String[] hopDistances = (String[]) resultMap.get("HopDrivingDistance");
      String[] hopTimes = (String[]) resultMap.get("HopDrivingTime");
      for (int i = 0; i < hopTexts.length; i++)
      {
        String text = hopTexts[i];
        Integer time = Integer.valueOf(hopTimes[i]);
        long hopDistanceInMillis = Long.parseLong(hopDistances[i]);
        BigDecimal distance = GeodataUtils.convertExactDistanceFromMillimeters(unit, hopDistanceInMillis);
        drivingDirections.addNewElement(text, distance, time);
      }
    }
    return drivingDirections;
  }

  /**
   * Convert an address to a field->value map.
   *
   * @param address An address with data fields defined on it.
   * @return A map containing the non-GW-defined fields and the ID of the address, with values as strings
   * (null where the field is null).
   */
  private Map addressToMap(Address address)
  {
    // Only fields not defined by the platform are sent, plus ID, keyed by property name.
    IEntityTypeInternal type = (IEntityTypeInternal) address.getIntrinsicType();
    int numIndexedProperties = type.getNumIndexedProperties();
    Map data = new HashMap(numIndexedProperties);
    for (int i = 0; i < numIndexedProperties; i++)
    {
      IEntityPropInfoInternal property = type.getPropertyByIndex(i);
      if (!property.isGWDefinedField() || property.getName().equals("ID"))
      {
        String name = property.getName();
        Object fieldValue = address.getFieldValue(property);
        // Null field values are kept as null entries, so the key is still present.
        data.put(name, fieldValue != null ? fieldValue.toString() : null);
      }
    }
    return data;
  }
}
