package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Address;
import entity.AddressCorrection;

import gw.api.admin.BaseAdminUtil;
import gw.api.contact.MapImageUrl;
import gw.api.database.spatial.SpatialPoint;
import gw.api.geocode.GeocodeUtils;
import gw.api.locale.DisplayKey;
import gw.pl.persistence.core.Bundle;
import gw.plugin.geocode.GeocodePlugin;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import typekey.Country;
import typekey.GeocodeStatus;
import typekey.State;
import typekey.UnitOfDistance;

/**
 * Entity behaviour for Address. As an insert and update callback, it clears stale geocode data
 * whenever a geocodable field is edited without the geocode fields being set in the same change.
 */
public class AddressImpl
    extends AbstractEditableRetireableBeanProxy
    implements UpdateCallback, InsertCallback, AddressInternalMethods
{
  // [begin] constructors

  public AddressImpl(Address owner)
  {
    super(owner);
  }

  // [end] constructors

  // [begin] convenience methods

  protected Address getOwner()
  {
    return (Address) super.getOwner();
  }

  public void initNew()
  {
    super.initNew();
    // Every new address starts with the admin default country, so Country is not null on a fresh
    // address unless a caller clears it.
    getOwner().setCountry(BaseAdminUtil.getDefaultCountry());
  }

  public String getCityStateZip()
  {
    // Blank parts and their separators are skipped. For example, city "Springfield", state "IL"
    // and postal "62701" give "Springfield, IL 62701", and a blank city gives "IL 62701".
    StringBuilder sb = new StringBuilder();
    if(!StringUtils.isBlank(getOwner().getCity()))
    {
      sb.append(getOwner().getCity());
    }

    if(getOwner().getState() != null)
    {
      if(!StringUtils.isBlank(getOwner().getCity()))
      {
        sb.append(", ");
      }
      sb.append(getOwner().getState().getCode());
    }

    if(!StringUtils.isBlank(getOwner().getPostalCode()))
    {
      if(getOwner().getState() != null || !StringUtils.isBlank(getOwner().getCity()))
      {
        sb.append(" ");
      }
      sb.append(getOwner().getPostalCode());
    }
    return sb.toString();
  }

  /**
   * Sets the spatial point and marks the geocode status as exact.
   */
  public void setGeocodeFieldsFromSpatialPoint(SpatialPoint spatialPoint)
  {
    getOwner().setSpatialPoint(spatialPoint);
    // The status is always EXACT here, whatever produced the point.
    getOwner().setGeocodeStatus(GeocodeStatus.TC_EXACT.get());
  }

  /**
   * Sets the geocode fields from a latitude and longitude; both must be given.
   */
  public void setGeocodeFieldsFromLatLong(BigDecimal latitude, BigDecimal longitude)
  {
    if(latitude == null || longitude == null)
     throw new IllegalArgumentException("setGeocodeFieldsFromLatLong() called without both Latitude and Longitude being set");

    // SpatialPoint takes longitude first and latitude second. The call goes through the owner so
    // that setGeocodeFieldsFromSpatialPoint also sets the status.
    getOwner().setGeocodeFieldsFromSpatialPoint(new SpatialPoint(longitude, latitude));
  }


  /**
   * Gets map image url using specified unit of distance using the current geocode plugin
   *
   * @param unit - Unit to use to draw rings
   * @return the map image url
   * @throws RemoteException
   */
  public MapImageUrl getMap(UnitOfDistance unit) throws RemoteException
  {
    // The plugin is looked up on every call, so the plugin current at call time draws the map.
    return GeocodeUtils.getCurrentGeocodePlugin().getMapForAddress(getOwner(), unit);
  }

  /**
   * Gets map image url using the default unit of distance
   *
   * @return the map image url
   * @throws RemoteException
   */
  public MapImageUrl getMap() throws RemoteException
  {
    // This routes through the owner rather than calling getMap(unit) here directly.
    return getOwner().getMap(GeocodeUtils.getDefaultUnitOfDistance());
  }

  public String getDistanceFromAsString(Address origin, UnitOfDistance unit)
  {
    // These asserts only run when assertions are enabled; otherwise a null origin fails later
    // inside the call.
    assert origin != null;
    assert unit != null;

    if(getOwner().hasLocationInformation() && origin.hasLocationInformation())
    {
      // The distance is in millimetres and is converted to the requested unit only for display.
      long distInMilis = getOwner().getDistanceFrom(origin);
      BigDecimal distance = GeodataUtils.convertExactDistanceFromMillimeters(unit, distInMilis);
      return GeocodeUtils.distanceToString(distance, unit);
    }
    // Returns an empty string, not an error, when either address lacks a successful geocode.
    return "";
  }

  public String getDistanceFromAsString(Address origin)
  {
    return getOwner().getDistanceFromAsString(origin, GeocodeUtils.getDefaultUnitOfDistance());
  }

  public String getDistanceFromAsString(BigDecimal latitude, BigDecimal longitude, UnitOfDistance unit)
  {
    assert unit != null;

    // Only this address is checked; the given coordinates are assumed usable.
    if(!getOwner().hasLocationInformation())
      return "";

    long distInMilis = getOwner().getDistanceFrom(latitude, longitude);
    BigDecimal distance = GeodataUtils.convertExactDistanceFromMillimeters(unit, distInMilis);
    return GeocodeUtils.distanceToString(distance, unit);
  }

  public String getDistanceFromAsString(BigDecimal latitude, BigDecimal longitude)
  {
    return getOwner().getDistanceFromAsString(latitude, longitude, GeocodeUtils.getDefaultUnitOfDistance());
  }

  public long getDistanceFrom(Address origin)
  {
    assert origin != null;

    if(getOwner().hasLocationInformation() && origin.hasLocationInformation())
      return GeodataUtils.getGCDistanceInMillimeters(origin, getOwner());
    // Long.MIN_VALUE is the sentinel for "no distance"; callers must test for it before comparing
    // distances.
    return Long.MIN_VALUE;
  }

  public long getDistanceFrom(BigDecimal latitude, BigDecimal longitude)
  {
    assert latitude != null;
    assert longitude != null;

    if(!getOwner().hasLocationInformation())
      return Long.MIN_VALUE;
    // The argument order is this latitude, given latitude, this longitude, given longitude.
    return GeodataUtils.getGCDistanceInMillimeters(getOwner().getLatitude(), latitude, getOwner().getLongitude(), longitude);
  }

  /**
   * Indicate whether there is sufficient information in this contact to give accurate
   * return values for distance-from calculations and proximity searches.
   * @return true if this address is geocoded successfully and has populated latitude and longitude
   */
  public Boolean hasLocationInformation()
  {
    // A success status alone is not enough; both coordinates must also be present.
    return getOwner().isSuccessfullyGeocoded()
        && getOwner().getLongitude() != null
        && getOwner().getLatitude() != null;
  }

  // [end] convenience methods

  // [begin] methods declared in the application-specified interface

  /**
   * Handles geocode status for a new address.
   */
  public void beforeInsert()
  {
    handleUpdateOrEdit();
  }


  /**
   * Handles geocode status for a modified address.
   */
  public void beforeUpdate()
  {
    handleUpdateOrEdit();
  }


  /**
   * This method handles geocoding updates for both updating and editing
   */
  private void handleUpdateOrEdit()
  {
    // The order of checks matters. If the geocode fields were already set in this change, they are
    // kept even when address fields changed too; only after that are geocodable edits allowed to
    // reset them.
    GeocodeStatus geocodeStatus = getOwner().getGeocodeStatus();

    // Nothing to reset if the address has no geocode status yet
    if(geocodeStatus == null || geocodeStatus.equals(GeocodeStatus.TC_NONE.get()))
      return;

    if(!getOwner().isChanged())
    {
      // Theoretically we shouldn't ever get here ... there shouldn't be a situation where we're updating or
      // inserting without having something to update or insert.. but we may as well check to be safe.
      return;
    }

    // If we're already setting the geocode fields, then assume the entity knows what it's doing.
    if(getOwner().isFieldChanged("GeocodeStatus") || getOwner().isFieldChanged("SpatialPoint"))
    {
      PLLoggerCategory.GEODATA.debug("Geocode fields changed; skipping.");
      return;
    }

    // If any of the geocodable values changed, then reset the status to NONE and clear the spatial point
    if(getOwner().isFieldChanged("AddressLine1") ||
       getOwner().isFieldChanged("AddressLine2") ||
       getOwner().isFieldChanged("City") ||
       getOwner().isFieldChanged("County") ||
       getOwner().isFieldChanged("PostalCode") ||
       getOwner().isFieldChanged("State") ||
       getOwner().isFieldChanged("Country"))
    {
      PLLoggerCategory.GEODATA.debug("Geocodable fields changed; RESETTING GeocodeStatus to NONE.");
      // The status goes back to NONE and the point is cleared, so the address reads as never
      // geocoded until it is geocoded again.
      resetGeocodeStatus();
    }
  }


  /**
   * Clears the geocode status and spatial point.
   */
  private void resetGeocodeStatus()
  {
    getOwner().setGeocodeStatus(GeocodeStatus.TC_NONE.get());
    getOwner().setSpatialPoint(null);
  }


  /**
   * Determines whether the only fields changed for this entity are the 'dependent fields'
   * for Geocoding or not.
   *
   * @return true if change only happened on a "dependent field"; otherwise false
   */
  public boolean onlyGeocodeFieldsChanged()
  {
    // If any other property is being changed, see if it's a property we care about
    Set changed = getOwner().getChangedFields();
    // An unchanged entity counts as a geocode-only change.
    if(changed.isEmpty())
      return true;

    for(Object aChanged : changed)
    {
      String cf = (String) aChanged;

      // Null field names are ignored rather than counted as other changes.
      if(cf != null)
      {
        if(cf.equalsIgnoreCase("GeocodeStatus"))
        {
          continue;
        }
        if(cf.equalsIgnoreCase("SpatialPoint"))
          continue;

        // If there is any changed field other than the Geocoded fields and the GeocodeStatus, then it's not
        // 100% a "this is a Geocode change only".
        return false;
      }
    }
    return true;
  }


  /**
   * If never Geocoded, geocodes this address. Otherwise noops.
   *
   * @return the address returned by geocodeSynchronously() if geocoding was needed, otherwise this address
   */
  public Address geocodeSynchronouslyIfNecessary()
  {
    // Addresses that already have a success or failure status are returned as they are, without
    // calling the plugin.
    if(getOwner().isNeverGeocoded())
      return getOwner().geocodeSynchronously();
    else
      return getOwner();
  }


  /**
   * Geocodes this address synchronously through the current geocoding plugin. On success the spatial point
   * and geocode status are copied onto this address; on a failed match only the geocode status is copied.
   *
   * @return the (non-persisted) Address returned by the plugin, or this address if no plugin is enabled.
   */
  public Address geocodeSynchronously()
  {
    if(!GeocodeUtils.isPluginEnabled())
      return getOwner(); // If there's no geocoding plugin, just return the entity.
    GeocodePlugin plugin = GeocodeUtils.getCurrentGeocodePlugin();

    PLLoggerCategory.GEODATA.debug("Address before geocoding = '" + getOwner() + "'");

    // Incomplete addresses are rejected before any plugin call, with a message the user can see.
    if(!isSufficientlyCompleteToGeocode(plugin))
    {
      throw new UserDisplayableException(DisplayKey.get("Java.AddressBook.Error.Geocode.InsufficientInformation"));
    }

    Address centerUsed = null;
    try
    {
      centerUsed = plugin.geocodeAddressBestMatch(getOwner());
      // The plugin result is marked not to persist, so it is never saved with the bundle; only its
      // point and status are copied onto this address.
      InternalMethods.asAddressInternal(centerUsed).markAsNotPersisting();
    }
    catch(RemoteException e)
    {
      throw new RuntimeException("Unable to geocode address: '" + getOwner() + "'", e);
    }

    // If the status is neither success nor failure, this address's geocode fields are left
    // unchanged.
    if(centerUsed.isSuccessfullyGeocoded())
    {
      // If there was a successful match
      setGeocodeFieldsOnBean(centerUsed);
    }
    else
    {
      // We weren't successful, but set status as failed
      if(centerUsed.isFailureGeocoding())
        getOwner().setGeocodeStatus(centerUsed.getGeocodeStatus());
    }

    PLLoggerCategory.GEODATA.debug("Search Center after geocoding = '" + getOwner() + "'");
    return centerUsed;
  }


  /**
   * Gets the correction list from the external geocoding plugin.
   *
   * @return a list of (un-persisted) Address beans where their Geocode fields are filled in, a list holding only
   *         this address if no plugin is enabled, or null if no matches were found.
   */
  public List<Address> getCorrectionsFromGeocodingPlugin()
  {
    // -1 means no limit on the number of corrections.
    return getOwner().getCorrectionsFromGeocodingPlugin(-1);
  }

  /**
   * Gets the correction list from the external geocoding plugin.
   *
   * @param maxResults int that represents the maximum number of corrections to get from the geocoding plug-in
   *                   (-1 for no max)
   * @return a list of (un-persisted) Address beans where their Geocode fields are filled in, a list holding only
   *         this address if no plugin is enabled, or null if no matches were found.
   */
  public List<Address> getCorrectionsFromGeocodingPlugin(int maxResults)
  {
    if(!GeocodeUtils.isPluginEnabled())
    {
      // No plugin, use just this address itself.
      return Collections.singletonList(getOwner());
    }
    GeocodePlugin plugin = GeocodeUtils.getCurrentGeocodePlugin();

    PLLoggerCategory.GEODATA.debug("Address before geocoding = '" + getOwner() + "'");

    // A plugin without corrections fails hard. A plugin with only single corrections still runs,
    // with a warning.
    if(!GeocodeUtils.currentPluginSupportsCorrections())
      throw new RuntimeException("Current Geocode Plugin does not support corrections.");

    if(!GeocodeUtils.currentPluginSupportsMultipleCorrections())
    {
      PLLoggerCategory.GEODATA.warn("getCorrectionsFromGeocodingPlugin called with a plugin " +
            "that only supports single corrections; use geocodeSynchronously() instead.");

    }

    List<Address> list = null;
    try
    {
      list = plugin.geocodeAddressWithCorrections(getOwner(), maxResults);
    }
    catch(RemoteException e)
    {
      throw new RuntimeException("Unable to geocode address: '" + getOwner() + "'", e);
    }

    // Null, an empty list and a list holding a single null all become null. In a longer list, null
    // entries stay in place and are only skipped for marking.
    if(list == null || list.size() == 0 || (list.size() == 1 && list.get(0) == null))
      return null;

    for(Address addr : list)
    {
      if(addr == null)
        continue;
      InternalMethods.asAddressInternal(addr).markAsNotPersisting();
    }

    return list;
  }


  /**
   * Indicates whether the geocode status shows that no geocoding attempt has been made.
   *
   * @return true if the status is a never-geocoded status.
   */
  public boolean isNeverGeocoded()
  {
    return GeocodeUtils.isNeverGeocodedStatus(getOwner().getGeocodeStatus());
  }


  /**
   * Indicates if the address is in a state that indicates a geocode was attempted and the plugin failed, either due to an unresolvable address,
   * or due to a failure of the geocoding plugin to respond.
   *
   * @return true if a geocoding attempt was made but the plugin failed or couldn't respond.
   */
  public boolean isFailureGeocoding()
  {
    return GeocodeUtils.isFailureStatus(getOwner().getGeocodeStatus());
  }


  /**
   * Checks to see if an address successfully returned a valid geocode value from a geocoding plug-in.
   *
   * @return true if an exact or inexact valid geocode match.
   */
  public boolean isSuccessfullyGeocoded()
  {
    return GeocodeUtils.isSuccessStatus(getOwner().getGeocodeStatus());
  }


  /**
   * Returns a string with only address line 1, address line 2, city, stateCode, postalCode, and country
   * concatenated. placing only postalCode after stateCode and separation postalCode by a whitespace instead of 
   * a comma.
   */
  public String getStandardizedString()
  {
    // Parts are joined with ", " except the postal code, which follows with a space. For example:
    // "1 Main St, Apt 2, Springfield, IL 62701, US".
    StringBuilder sb = new StringBuilder();
    String s;

    s = getOwner().getAddressLine1();
    if(s != null && s.trim().length() > 0) sb.append(s);

    s = getOwner().getAddressLine2();
    if(s != null && s.trim().length() > 0)
    {
      if(sb.length() > 0) sb.append(", ");
      sb.append(s);
    }

    s = getOwner().getCity();
    if(s != null && s.trim().length() > 0)
    {
      if(sb.length() > 0) sb.append(", ");
      sb.append(s);
    }

    State st = getOwner().getState();
    if(st != null)
    {
      s = st.getCode();
      if(s != null && s.trim().length() > 0)
      {
        if(sb.length() > 0) sb.append(", ");
        sb.append(s);
      }
    }

    s = getOwner().getPostalCode();
    if(s != null && s.trim().length() > 0)
    {
      if(sb.length() > 0) sb.append(" ");
      sb.append(s);
    }

    Country c = getOwner().getCountry();
    if(c != null)
    {
      s = c.getCode();
      if(s != null && s.trim().length() > 0)
      {
        if(sb.length() > 0) sb.append(", ");
        sb.append(s);
      }
    }

    return sb.toString();
  }


  /**
   * Fills in the geocode fields for this address from supplied address.
   *
   * @param corrected an address with the geocode fields filled in from a geocoding plugin.
   * @return the address that was passed in
   */
  private Address setGeocodeFieldsOnBean(Address corrected)
  {
    // Copy the spatial point and geocode status that the plugin returned
    getOwner().setSpatialPoint(corrected.getSpatialPoint());
    // The point and status are copied before corrections are counted, so they are set even if
    // correction logging fails.
    getOwner().setGeocodeStatus(corrected.getGeocodeStatus());

    // Do some logging
    return createAndLogCenterUsed(corrected);
  }

  /**
   * Log information about the geocoded address for future analysis
   */
  private Address createAndLogCenterUsed(Address corrected)
  {
    // If corrections are not supported...
    if(!GeocodeUtils.currentPluginSupportsCorrections())
      return corrected;

    Bundle bundle = getOwner().getBundle();
    assert bundle != null;

    int numCorrections = countAndLogCorrections(corrected);

    if(numCorrections > 0)
    {
      // Only log the correction if there's a bundle to insert it into; this prevents
      // non-persisting address objects from hanging out in the database
      if(!InternalMethods.asBundleInternal(bundle).canPersist()
          || isTemporary())
      {
        PLLoggerCategory.ADDRESS_CORRECTION.info("Address corrections on address " + getOwner().getPublicID()
          + " not logged (nonpersistent address). Total corrections: " + numCorrections);
      }
      else
      {
        // A failure to create the correction record must not stop geocoding
        try
        {
          // Any exception is printed and swallowed, and the "logged" message below still follows.
          createCorrection(corrected);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }

        PLLoggerCategory.ADDRESS_CORRECTION.info("Address corrections on address " + getOwner().getPublicID()
          + " logged. Total corrections: " + numCorrections);
      }
    }
    PLLoggerCategory.GEODATA.debug("Returning corrected address: " + corrected);
    return corrected;
  }

  /**
   * Compares the returned address properties with the original address properties and logs the differences
   * at debug level.
   *
   * @param centerUsed the address returned by the geocoding plugin
   * @return number of corrections done
   */
  private int countAndLogCorrections(Address centerUsed)
  {

    int numCorrections = 0;
    String field;
    // Only fields the plugin marked as changed on its result are compared.
    for(Object o : centerUsed.getChangedFields())
    {
      field = (String) o;

      Object geocodedValue = centerUsed.getFieldValue(field);
      Object fieldValue = getOwner().getFieldValue(field);

      // Only log the field if it's populated
      if(geocodedValue == null)
        continue;

      String geocodedString = geocodedValue.toString().trim();
      if(geocodedString.length() == 0)
        continue;

      // If the original field is empty, the plugin supplied a new value
      if(fieldValue == null)
      {
        numCorrections++;

        PLLoggerCategory.ADDRESS_CORRECTION.debug("==> Correction : NEW FIELD '" + field + "' on address (" + getOwner() + ") set to '" + geocodedString + "'");

        continue;
      }

      // Get the string value of the non-null field.  This may have whitespace
      String fieldString = fieldValue.toString().trim();
      // Values that are equal, or that match after trimming and ignoring case, are not
      // corrections. For example, "main st" versus "Main St" is not counted.
      if(fieldValue.equals(geocodedValue) || fieldString.equalsIgnoreCase(geocodedValue.toString().trim()))
        continue;

      ++numCorrections;
      PLLoggerCategory.ADDRESS_CORRECTION.debug("==> Correction : CHANGED '" + field + "' on address (" + getOwner() + ") from '" + fieldString + "'to '" + geocodedString + "'");

    }

    return numCorrections;
  }

  /**
   * Inserts the attributes of the corrected address, and the original address, into an Address Correction object.
   * The object is created in this address's bundle and is committed with the rest of that bundle.
   *
   * @param corrected presumed to be the same data (address) post-correction, as was passed into the geocoding plugin.
   */
  private void createCorrection(Address corrected)
  {
    // The record is created in this address's bundle, so it commits or rolls back with it.
    AddressCorrection corr = new AddressCorrection(getOwner().getBundle());

    corr.setAddressLine1(getOwner().getAddressLine1());
    corr.setAddressLine2(getOwner().getAddressLine2());
    corr.setCity(getOwner().getCity());
    corr.setCountry(getOwner().getCountry());
    corr.setCounty(getOwner().getCounty());
    corr.setPostalCode(getOwner().getPostalCode());
    corr.setState(getOwner().getState());

    corr.setCorrectedAddressLine1(corrected.getAddressLine1());
    corr.setCorrectedAddressLine2(corrected.getAddressLine2());
    String s = corrected.getCity();
    corr.setCorrectedCity(s);
    // The corrected country and state are stored as their string forms, while the originals keep
    // their typekeys.
    if(corrected.getCountry() != null)
      corr.setCorrectedCountry(corrected.getCountry().toString());
    corr.setCorrectedCounty(corrected.getCounty());
    corr.setCorrectedPostalCode(corrected.getPostalCode());
    if(corrected.getState() != null)
      corr.setCorrectedState(corrected.getState().toString());
    // Links the correction record back to this address.
    InternalMethods.asAddressCorrectionInternal(corr).setReference(getOwner());
  }


  /**
   * Returns true if no geocoding plugin is enabled; otherwise asks the current plugin.
   */
  public boolean isSufficientlyCompleteToGeocode()
  {
    // With no plugin there is nothing to check against, so every address passes.
    if(!GeocodeUtils.isPluginEnabled())
      return true; // At this point, what we have is sufficient

    GeocodePlugin plugin = GeocodeUtils.getCurrentGeocodePlugin();
    return isSufficientlyCompleteToGeocode(plugin);
  }


  /**
   * Asks the given plugin whether this address is complete enough to geocode.
   *
   * @param plugin the geocoding plugin to ask
   * @return the plugin's determination
   */
  boolean isSufficientlyCompleteToGeocode(GeocodePlugin plugin)
  {
    return plugin.isSufficientlyCompleteToGeocode(getOwner());
  }


  /**
   * Gets the latitude from this address's spatial point.
   *
   * @return the latitude, or null if there is no spatial point.
   */
  public BigDecimal getLatitude()
  {
    SpatialPoint spatialPoint = getOwner().getSpatialPoint();
    return (spatialPoint == null ? null : spatialPoint.getLatitude());
  }


  /**
   * Gets the longitude from this address's spatial point.
   *
   * @return the longitude, or null if there is no spatial point.
   */
  public BigDecimal getLongitude()
  {
    SpatialPoint spatialPoint = getOwner().getSpatialPoint();
    return (spatialPoint == null ? null : spatialPoint.getLongitude());
  }


  /**
   * Used for proximity searches to ensure that the enclosing address has been geocoded and the corresponding
   * geocode fields have been set.
   */
  public void geocodeForProximitySearch()
  {
    // Incomplete addresses fail before any plugin call, with the same user message that
    // geocodeSynchronously uses.
    if(!isSufficientlyCompleteToGeocode())
      throw new UserDisplayableException(DisplayKey.get("Java.AddressBook.Error.Geocode.InsufficientInformation"));

    // Previously geocoded centres are still re-geocoded; this only warns.
    if(!getOwner().isNeverGeocoded())
    {
      // A previously geocoded search center is re-geocoded anyway
      PLLoggerCategory.GEODATA.warn
        ("*************************************\n"
        + " A proximity search is being performed with a previously geocoded Proximity Search Center,\n"
        + " but the Geocode fields on the Proximity Search Parameters were not set. This is not supported, so the address is being re-Geocoded"
        + " to avoid errors.  If you're certain that the geocodes are correct, edit your scripts to copy"
        + " the geocodes to the Proximity Search Parameters."
        + "*************************************\n"
        + "The address is: " + getOwner().toString());
    }

    // Synchronously geocode the ProximitySearchCenter
    try
    {
      // Any runtime failure, including a plugin RemoteException wrapped by geocodeSynchronously,
      // is reported to the user as the generic geocode error.
      getOwner().geocodeSynchronously();
    }
    catch(RuntimeException e)
    {
      // Log the failure and report a generic geocoding error
      PLLoggerCategory.GEODATA.info(DisplayKey.get("Java.AddressBook.Error.Geocode.Generic"), e);
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.AddressBook.Error.Geocode.Generic"));
    }

    // A resolved but failed match is reported as a bad search centre.
    if(getOwner().isFailureGeocoding())
    {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.AddressBook.Error.Geocode.BadCenter"));
    }


    // Finally, just some assertions to ensure that the ProximitySearchCenter wasn't left in a weird state.
    GeocodeStatus geocodeStatus = getOwner().getGeocodeStatus();
    // This is checked only when assertions are enabled; it expects a success status and a non-null
    // point.
    assert geocodeStatus != null && GeocodeUtils.isSuccessStatus(geocodeStatus) && getOwner().getSpatialPoint() != null;
  }

  // [end] methods declared in the application-specified interface
}
