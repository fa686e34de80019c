package gw.api.contact;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.ProximitySearchParameters;
import com.elnovio.pl.web.addressbook.AddressBookContactSourceImpl;

import gw.api.web.PageHelper;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Assorted methods and helpers for addressbook.*
 */
@PublishInGosu
@gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
public final class AddressBookPageHelper implements PageHelper{
  
  /**
   * Created once in the constructor and never reassigned. Every instance method delegates to it,
   * so calls through one helper share whatever state it holds, such as its driving directions
   * cache.
   */
  ProximitySearchPageHelper _psph = null;
  
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  public AddressBookPageHelper() {
    _psph = new ProximitySearchPageHelper();
  }
  
  @gw.lang.Deprecated("This is no longer necessary.")
  @Scriptable(ScriptabilityModifier.ALL)
  public void nullSetter(Object foo){
    
  }
  
  /** 
   * @return A new instance of the standard address book contact source
   * @deprecated USE INSTEAD:   AddressBookUtil.newAddressBookContactSource()
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @gw.lang.Deprecated(value="USE INSTEAD:   AddressBookUtil.newAddressBookContactSource()")
  public ExternalContactSource newAddressBookContactSource() {
    // Returns a new source on every call, the same as AddressBookUtil.newAddressBookContactSource.
    return new AddressBookContactSourceImpl();
  }


  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public ProximitySearchParameters[] proximitySearchParameterRange(int[] numbers, String[] unitOfDistanceTypeKeys,
      final Boolean[] isDistanceBased, final Bean bean) {
    // The arrays are passed through unchanged. Any rule about their lengths or nulls is enforced
    // by ProximitySearchPageHelper, not here.
    return _psph.proximitySearchParameterRange(numbers, unitOfDistanceTypeKeys, isDistanceBased, bean);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  public ProximitySearchPageHelper.ProximitySearchParameterHelper paramsFor(Bean bean) {
    // Returns the delegate's result as is; no parameter helper is built or cached here.
    return _psph.paramsFor(bean);
  }

  /** Should directions/distance columns be included in the Address Book search results listview?
   *  @gw.api.web.ProximitySearchPageHelper
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  public boolean displayDirectionsColumns(ContactSearchCriteriaBase searchCriteria) {
    return _psph.displayDirectionsColumns(searchCriteria);
  }

  /**
   * Has the driving directions cache member already got driving directions 
   * from the proximity search center to the destination Contact in cache?
   * @return Whether destinationContact's directions are already in the cache.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  public boolean haveCachedDrivingDirections(ContactSearchCriteriaBase searchCriteria,
      Contact destinationContact) {
    // The cache is keyed by the search center and the contact's primary address. A null
    // searchCriteria or destinationContact throws NullPointerException here, before the cache is
    // consulted.
    return _psph.getDrivingDirectionsCache().haveCached(
        searchCriteria.getProximitySearchCenter(), destinationContact.getPrimaryAddress());
  }

  /**
   * Has the driving directions cache member already got driving directions 
   * from the originAddress to the destinationAddress in cache?
   * Note that the following generics are checked in the handling
   * allowing the method call as well with arguments of sub classes. 
   * @gw.generic <TAB extends AddressBase>
   * @gw.as <TAB>
   * @return Whether destinationAddress's directions are already in the cache.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  public boolean haveCachedDrivingDirections(AddressBase originAddress,
      AddressBase destinationAddress) {
    return _psph.getDrivingDirectionsCache().haveCached(originAddress, destinationAddress);
  }

  /**
   * Get the presumed cached (most likely previously obtained) driving
   * directions from the origin address on the ContactSearchCriteria to some
   * destination contact.<br>
   * @return the directions most likely just obtained for destinationContact or null.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public DrivingDirections getCachedDrivingDirections(ContactSearchCriteriaBase searchCriteria,
      Contact destinationContact) {
    // Routes through the address overload, which reads only the cache and never calls the
    // geocoding service.
    return getCachedDrivingDirections(searchCriteria.getProximitySearchCenter(),
        destinationContact.getPrimaryAddress());
  }

  /**
   * Get cached driving directions from origin address to destination address.<br>
   * Note we may only have limited direction pieces e.g. just distance or just points.
   * @return null if our cache does not already have the data
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public DrivingDirections getCachedDrivingDirections(AddressBase originAddress,
      AddressBase destinationAddress) {
    // cachedOnly is true, so no remote call is made and nothing needs localizing. The bundle
    // provider is null, which the four-argument overload documents as using a default.
    return getDrivingDirections(originAddress, destinationAddress, true, null); 
  }

  /**
   * Get the driving directions from the origin address to the destination address.
   * The driving directions may already be in cache, in which case no geocoding is required.
   * @param originContact      the address the trip starts from
   * @param destinationAddress the address the trip goes to
   * @param bundleProvider     the bundleProvider that is used to localize exceptions
   * @return may be null
   * @throws RemoteCallFailure if the remote call to the geocoding service fails,
   *         e.g. because of time-out or missing network.
   * @throws IllegalArgumentException if geocoding the origin or destination address fails,
   *         e.g. because the Geocoding provider cannot find the geographical point for the address.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public DrivingDirections getDrivingDirections(AddressBase originContact,
      AddressBase destinationAddress, BundleProvider bundleProvider) {
    // cachedOnly is false, so this may call the geocoding service. It can throw RemoteCallFailure
    // or IllegalArgumentException as documented.
    return getDrivingDirections(originContact, destinationAddress, false, bundleProvider);
  }
  
  /**
   * Method to combine the 'cached only' or 'really obtain' (driving) directions from an address
   * to an address. The directions are provided in lower or higher detail,
   * depending on what is known.<br>
   * Note that the following generics are checked in the handling
   * allowing the method call as well with arguments of sub classes. 
   *
   * @gw.generic  <TA extends AddressBase, TB extends AddressBase>
   * @gw.as <TA> <TB>
   * @param originAddress the address we fetch directions from
   * @param destinationAddress the address we fetch directions to
   * @param cachedOnly whether we want only cached directions
   * @param bundleProvider the bundleProvider that is used to localize exceptions
   *      (may be null, in which case a default is used)
   * @return the driving direction (which may be in a completely invalid state) populated
   *      with what we currently got in cache or the data obtained via geocoding webservice call
   * @throws RemoteCallFailure if the remote call to the geocoding service fails,
   *         e.g. because of time-out or missing network.
   * @throws IllegalArgumentException if geocoding the origin or destination address fails,
   *         e.g. because the Geocoding provider cannot find the geographical point for the address.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public DrivingDirections getDrivingDirections(AddressBase originAddress,
      AddressBase destinationAddress, boolean cachedOnly, BundleProvider bundleProvider) {
    // All driving directions overloads end here, so this is the only place the cache is asked for
    // directions.
    return _psph.getDrivingDirectionsCache().getDirections(originAddress, destinationAddress, cachedOnly, bundleProvider);
  }

  /**
   * Get driving directions for all selected contacts to the address on the ContactSearchCriteria.
   * This connotes a one-way distance measurement from the point in <b>origin</b>
   * to the point of each <b>destination</b>.
   *
   * @param previouslySelectedContacts  the contacts that were previously selected and thus
   *        were or may have not been part of the display and where thus not yet collected.
   * @param searchCriteria              dest of all trips and tells us whether something was really selected.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public void getSelectedDrivingDirections(Contact[] previouslySelectedContacts,
      ContactSearchCriteriaBase searchCriteria) {
    // Returns nothing. Any effect is on the cache reached through _psph; the three overloads
    // differ only in the array type passed on.
    _psph.getDrivingDirectionsCache().getSelectedDirections(previouslySelectedContacts, searchCriteria);
  }

  /**
   * Get driving directions for all selected user's contacts to the address on the ContactSearchCriteria.
   *
   * @param previouslySelectedUsers  the users/contacts that were previously selected and thus
   *        were or may have not been part of the display and where thus not yet collected.
   * @param searchCriteria           dest of all trips and tells us whether something was really selected.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public void getSelectedDrivingDirections(GroupUser[] previouslySelectedUsers,
      ContactSearchCriteriaBase searchCriteria) {
    // Same as the Contact[] overload, but takes group users.
    _psph.getDrivingDirectionsCache().getSelectedDirections(previouslySelectedUsers, searchCriteria);
  }

  /**
   * Get driving directions for all selected user's contacts to the address on the ContactSearchCriteria.
   *
   * @param previouslySelectedUsers  the users/contacts that were previously selected and thus
   *        were or may have not been part of the display and where thus not yet collected.
   * @param searchCriteria           dest of all trips and tells us whether something was really selected.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public void getSelectedDrivingDirections(UserBase[] previouslySelectedUsers,
      ContactSearchCriteriaBase searchCriteria) {
    // Same as the Contact[] overload, but takes users.
    _psph.getDrivingDirectionsCache().getSelectedDirections(previouslySelectedUsers, searchCriteria);
  }

  /**
   * Convert an address to its standardized string, or an empty string for no address.
   * @param addr to be formatted into a nice presentation for the UI.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public String geocodeableToString(AddressBase addr) {
    // A null address gives an empty string rather than null, so UI code can display the result
    // without a null check.
    if (addr == null)  return "";
    return addr.getStandardizedString();
  }

  /**
   * Whether distances should be shown in metric units, as a Boolean
   * such that the Gosu side of things can dispatch on it (e.g. in a switch statement).
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public static Boolean useMetricDistance() {
    // Static, so it never touches _psph and works without an instance. It returns a boxed Boolean
    // so that Gosu can switch on it.
    return ProximitySearchPageHelper.useMetricDistance();
  }
  
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public static Boolean useGeocodeUIinAddressBook() {
    // Static delegate; it does not depend on this helper's state.
    return ProximitySearchPageHelper.useGeocodeUIinAddressBook();
  }

  /**
   * Indicates whether the driving directions or geocoding UI should be local or remote.
   * @return true for local (client) computations. Returns false for remote (server) computations.
   * @gw.api.web.ProximitySearchPageHelper
   */
  @gw.lang.Deprecated("This class has been replaced with ProximitySearchPageHelper and should not be used except temporarily while updating to the new APIs.")
  @Scriptable(ScriptabilityModifier.ALL)
  public static Boolean useGeocodeUILocally() {
    // Static delegate. True means local (client) computation and false means remote (server)
    // computation.
    return ProximitySearchPageHelper.useGeocodeUILocally();
  }
}
