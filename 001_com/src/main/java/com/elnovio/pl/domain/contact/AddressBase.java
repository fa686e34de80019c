package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.AddressBaseStubI;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;

import gw.api.contact.MapImageUrl;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Address contract published to Gosu. Scriptability differs per member (ALL, UI or HIDDEN), so
 * check a member's modifier before calling it from a new context.
 */
@PublishInGosu
public interface AddressBase extends AddressBaseStubI {

  /**
   * Marked ALL, unlike the string distance overloads below, which are UI only.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public abstract String getCityStateZip();

  /**
   * Distance to another address as display text in the given unit. This form is UI only; the
   * numeric getDistanceFrom is marked ALL.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public abstract String getDistanceFromAsString(AddressBase addressBase,
                                                 UnitOfDistance unit);

  /**
   * Same as the overload above, but takes no unit argument.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public abstract String getDistanceFromAsString(AddressBase addressBase);

  /**
   * Measures to a raw latitude and longitude pair instead of to another address.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public abstract String getDistanceFromAsString(BigDecimal pLatitude,
                                                 BigDecimal pLongitude, UnitOfDistance unit);

  @Scriptable(ScriptabilityModifier.UI)
  public abstract String getDistanceFromAsString(BigDecimal pLatitude,
                                                 BigDecimal pLongitude);

  /**
   * Returned as a long, so any fractional distance cannot be represented. No unit is passed to
   * this method.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public abstract long getDistanceFrom(AddressBase addressBase);

  @Scriptable(ScriptabilityModifier.ALL)
  public abstract long getDistanceFrom(BigDecimal pLatitude,
                                       BigDecimal pLongitude);

  /**
   * Boxed Boolean, so the return type permits null. Unboxing it without a check can throw.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  abstract public Boolean hasLocationInformation();

  /**
   * Geocodes this address synchronously if its lat/long may be out of date.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AddressBase geocodeSynchronouslyIfNecessary();

  /**
   * Forces the address to be geo-coded again.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AddressBase geocodeSynchronously();

  /**
   * Returns true if this address has never been sent to the geo-code service.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  abstract public boolean isNeverGeocoded();

  /**
   * Returns true if this address has been sent to the geo-code service and failed.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  abstract public boolean isFailureGeocoding();

  /**
   * Returns true if this address has been sent to the geo-code service and was successfully geocoded.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  abstract public boolean isSuccessfullyGeocoded();

  /**
   * Gets the standardized string representation of this address.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  abstract public String getStandardizedString();

  /**
   *  @return
   *    <code>false</code> if this address simply does not have enough information to warrant a call
   *    to the geo-code service.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public abstract boolean isSufficientlyCompleteToGeocode();

  /**
   * Sets the latitude and longitude fields.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public abstract void setGeocodeFieldsFromLatLong(
      BigDecimal pLatitude, BigDecimal pLongitude);

  /**
   * Calculates the HTMID for this address based on the current latitude and longitude
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public abstract void calculateHTMID();

  /**
   * @return A map image appropriate to the geocoded location.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public MapImageUrl getMap(UnitOfDistance unitOfDistance) throws RemoteException;

  // same thing as above, with the default unit of distance
  @Scriptable(ScriptabilityModifier.ALL)
  public MapImageUrl getMap() throws RemoteException;

  /**
   * Retrieves a list of possible corrections for this address.
   *
   * @return a list of AddressBase instances, which represent a list of addresses that are
   * close to the given address.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<AddressBase> getCorrectionsFromGeocodingPlugin();

  /**
     * Retrieves a list of possible corrections for this address.
     *
     * @param scoreLimit - the geocoding plugin "score", which is a measure of the similarity of this return
     * and the address that was inputted
     *
     * @return a list of AddressBase instances, which represent a list of addresses that are
     * close to the given address.
     */
    @Scriptable(ScriptabilityModifier.ALL)
  public List<AddressBase> getCorrectionsFromGeocodingPlugin(int scoreLimit);


}
