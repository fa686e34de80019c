package gw.api.geocode;

import com.google.common.collect.Iterators;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.domain.contact.ContactFinder;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Address;
import entity.ContactSearchCriteria;
import entity.User;
import entity.UserSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;
import gw.pl.util.StaticInt;
import gw.rules.ExecutionSession;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.IteratorUtils;
import org.slf4j.Logger;

import typekey.Contact;
import typekey.GeocodeStatus;
import typekey.ProximitySearchStatus;
import typekey.State;
import typekey.UnitOfDistance;

/**
 * There are some convenience methods in here to make the geocode API easier to use.
 */
@PublishInGosu
public class GeocodeScriptHelper {

  /**
   * Logger taken from the rules execution session context when the class loads.
   */
  private static final Logger LOGGER = ExecutionSession.getContextualLogger();


  /**
   * Used to create user criteria to do a proximity search.
   * <p/>
   * Search against all users.
   * <p/>
   * Typical use: ((1) Setup a User Criteria for a proximity search. (2) Fill out the cached geocode for the search X
   * (3) Get an Iterator to all returned users.
   *
   * @param searchCenter    the search center. Must be a geocodeable.
   * @param distanceBased   if true, then perform a distance search;
   *                        otherwise, a straight-line distance search
   * @param numberOrMinutes the number to search for
   * @return the user criteria for doing a proximity search
   */
  public static UserSearchCriteria setupUserProximitySearch(Address searchCenter,
                                                            Boolean distanceBased,
                                                            Integer numberOrMinutes) {
    // Uses the same default unit as the overloads below.
    return setupUserProximitySearch(searchCenter, distanceBased, numberOrMinutes,
        GeocodeUtils.getDefaultUnitOfDistance());
  }

  /**
   * Used to create user criteria to do a proximity search.
   * <p/>
   * Search against all users.
   * <p/>
   * Typical use: ((1) Setup a User Criteria for a proximity search. (2) Fill out the cached geocode for the search X
   * (3) Get an Iterator to all returned users.
   *
   * @param searchCenter    the search center. Must be a geocodeable.
   * @param distanceBased   if true, then perform a distance search;
   *                        otherwise, a straight-line distance search
   * @param numberOrMinutes the number to search for
   * @param unitOfDistance  the units to use for the distance search
   * @return the user criteria for doing a proximity search
   */
  public static UserSearchCriteria setupUserProximitySearch(Address searchCenter,
                                                            Boolean distanceBased,
                                                            Integer numberOrMinutes,
                                                            UnitOfDistance unitOfDistance) {
    // The criteria lives in a bundle of its own, separate from any bundle the caller holds.
    Bundle entityBundle = new EntityBundleImpl();
    UserSearchCriteria usc = new UserSearchCriteria(entityBundle);
    // The proximity settings go on the contact criteria nested inside the user criteria, not on
    // the user criteria itself.
    ContactSearchCriteria csc = usc.getContact();
    csc.setupProximitySearch(searchCenter, distanceBased, numberOrMinutes, unitOfDistance);
    return usc;
  }

  /**
   * Used to create Contact Center criteria to do a proximity search.
   * <p/>
   * Search against all Contacts of the type passed in.
   * <p/>
   * Typical use: ((1) Setup a Contact Criteria for a proximity search. (2) Fill out the Geocodable for the search X
   * (3) Get an Iteratorgetresults to all returned Contacts.
   *
   * @param subtypeCode     the String name of the subtype of Contact to search for
   * @param searchCenter    the provider of center for the search X must be a geocodable
   * @param distanceBased   if true, then perform a distance search;
   *                        otherwise, a straight-line distance search
   * @param numberOrMinutes the number to search form
   * @return entity.Contact criteria to be used in a proximity search
   */
  public static ContactSearchCriteria setupContactCenterProximitySearch(
      String subtypeCode, Address searchCenter,
      Boolean distanceBased, Integer numberOrMinutes) {
    // The subtype code is resolved to a typekey before delegating, so both overload families share
    // one implementation.
    return setupContactCenterProximitySearch(
        Contact.getTypeKey(subtypeCode), searchCenter, distanceBased, numberOrMinutes, GeocodeUtils.getDefaultUnitOfDistance());
  }

  /**
   * Used to create Contact Center criteria to do a proximity search.
   * <p/>
   * Search against all Contacts of the type passed in.
   * <p/>
   * Typical use: ((1) Setup a Contact Criteria for a proximity search. (2) Fill out the Geocodable for the search X
   * (3) Get an Iteratorgetresults to all returned Contacts.
   *
   * @param subtype         the subtype of Contact to search for
   * @param searchCenter    the provider of center for the search X must be a geocodable
   * @param distanceBased   if true, then perform a distance search;
   *                        otherwise, a straight-line distance search
   * @param numberOrMinutes the number to search for
   * @return entity.ContactSearchCriteria to be used in a proximity search
   */
  public static ContactSearchCriteria setupContactCenterProximitySearch(
      Contact subtype, Address searchCenter,
      Boolean distanceBased, Integer numberOrMinutes) {
    return setupContactCenterProximitySearch(subtype, searchCenter, distanceBased,
        numberOrMinutes, GeocodeUtils.getDefaultUnitOfDistance());
  }

  /**
   * Used to create Contact Center criteria to do a proximity search.
   * <p/>
   * Search against all Contacts of the type passed in.
   * <p/>
   * Typical use: ((1) Setup a Contact Criteria for a proximity search. (2) Fill out the Geocodable for the search X
   * (3) Get an Iteratorgetresults to all returned Contacts.
   *
   * @param subtype         the subtype of Contact to search for
   * @param searchCenter    the provider of center for the search X must be a geocodable
   * @param distanceBased   if true, then perform a distance search;
   *                        otherwise, a straight-line distance search
   * @param numberOrMinutes the number to search for
   * @param unitOfDistance  the user units being used for the search.
   * @return entity.ContactSearchCriteria to be used in a proximity search
   */
  public static ContactSearchCriteria setupContactCenterProximitySearch(
      Contact subtype, Address searchCenter,
      Boolean distanceBased, Integer numberOrMinutes, UnitOfDistance unitOfDistance) {
    // Each call creates a new bundle, as for the user search above.
    Bundle entityBundle = new EntityBundleImpl();
    ContactSearchCriteria csc = new ContactSearchCriteria(entityBundle);
    csc.setContactSubtype(subtype);
    csc.setupProximitySearch(searchCenter, distanceBased, numberOrMinutes, unitOfDistance);
    return csc;
  }

  /**
   * Used to create Contact Center criteria to do a proximity search.
   * <p/>
   * Search against all Contacts of the type passed in.
   * <p/>
   * Typical use: ((1) Setup a Contact Criteria for a proximity search. (2) Fill out the Geocodable for the search X
   * (3) Get an Iteratorgetresults to all returned Contacts.
   *
   * @param subtypeCode     the String name of the subtype of Contact to search for
   * @param searchCenter    the provider of center for the search X must be a geocodable
   * @param distanceBased   if true, then perform a distance search;
   *                        otherwise, a straight-line distance search
   * @param numberOrMinutes the number to search form
   * @param unitOfDistance  the user units for the search.
   * @return entity.Contact criteria to be used in a proximity search
   */
  public static ContactSearchCriteria setupContactCenterProximitySearch(
      String subtypeCode, Address searchCenter,
      Boolean distanceBased, Integer numberOrMinutes, UnitOfDistance unitOfDistance) {
    return setupContactCenterProximitySearch(
        Contact.getTypeKey(subtypeCode), searchCenter, distanceBased, numberOrMinutes, unitOfDistance);
  }

  /**
   * Use this method to synchronously geocode a geocodeable.
   *
   * @param address  - the address to geocode
   * @return the geocoded address or null if no geocode could be found.
   */
  public static Address geocode(Address address) {
    // Null gives null without calling the geocoder. Otherwise the call runs synchronously on the
    // calling thread.
    if (address == null) {
      return null;
    } else return address.geocodeSynchronouslyIfNecessary();
  }

  /**
   * Used to count the number of results from a proximity Contact Center search.
   *
   * @param criteria the contact criteria for doing a proximity search
   * @return the number of results from the query before any limiting
   * X will return limited results.
   */
  public static Integer getNumResultsFromContactCenter(ContactSearchCriteria criteria) {
    ContactFinder contactFinder = PLDependencies.getContactFinder();
    // Counts the whole result set; no offset or limit is applied. A new bundle is used for the
    // query.
    IQueryBeanResult inAddressBook = contactFinder.findInAddressBook(criteria, new EntityBundleImpl());
    int numResults = inAddressBook.getCount();
    return StaticInt.get(numResults);
  }

  /**
   * Used by the Query program to run the proximity query passed in.
   *
   * @param usc the user criteria for doing a proximity search
   * @return the array of users from the query before any limiting
   * X will return limited results.
   */
  public static User[] getResultsFromUsers(UserSearchCriteria usc) {
    // Offset 0 with a count of -1: every result, with no limit.
    return getResultsFromUsers(usc, StaticInt.get(0), StaticInt.get(-1));
  }

  /**
   * Used by the Query program to run the proximity query passed in.
   *
   * @param usc                  the user criteria for doing a proximity search
   * @param numResultsToReturn the number of results to return.
   * @return the array of users from the query before any limiting
   * X will return limited results.
   */
  public static User[] getResultsFromUsers(UserSearchCriteria usc, Integer numResultsToReturn) {
    return getResultsFromUsers(usc, StaticInt.get(0), numResultsToReturn);
  }

  /**
   * Used by the Query program to run the proximity query passed in.
   *  @param usc                  the user criteria for doing a proximity search
   * @param offset               the starting index of the results to return
   * @param numResultsToReturn the number of results to return.
   * @return the array of users from the query starting at the given offset and returning the
   * requested or fewer results.
   */
  public static User[] getResultsFromUsers(UserSearchCriteria usc, Integer offset, Integer numResultsToReturn) {
    // Offset and count are unboxed, so a null for either throws NullPointerException.
    UserFinder userFinder = PLDependencies.getUserFinder();
    IQueryBeanResult uqp = userFinder.findByProximity(usc);
    final Iterator iterator;
    // A negative count means no limit, and 0 gives an empty array. The limit is applied both to
    // the result's chunking and to the iterator.
    if (numResultsToReturn >= 0) {
      InternalMethods.asIQueryResultInternal(uqp).setChunkingProcessor(new ResultSetChunkingProcessor(numResultsToReturn));
      iterator = Iterators.limit(uqp.iterator(offset), numResultsToReturn);
    }
    else {
      iterator = uqp.iterator(offset);
    }
    List list = IteratorUtils.toList(iterator);
    // The cast needs an array whose runtime type is User[]. A plain Object[] from toArray() would
    // fail it.
    return (User[]) list.toArray((User[]) User.TYPE.get().makeArrayInstance(list.size()));
  }

  /**
   * Used by the Query program to run the proximity query passed in and return the approriate
   * Contacts.
   *
   * @param criteria     the Contact criteria for doing a proximity search
   * @return the array of Contacts from the query before any limiting
   * X will return limited results.
   */
  public static entity.Contact[] getResultsFromContactCenter(ContactSearchCriteria criteria) {
    // Offset 0 and count -1 mean every result, as in getResultsFromUsers.
    return getResultsFromContactCenter(criteria, Integer.valueOf(0), Integer.valueOf(-1));
  }

  /**
   * Used by the Query program to run the proximity query passed in and return the approriate
   * Contacts.
   *
   * @param criteria     the Contact criteria for doing a proximity search
   * @param numResultsToReturn number of results to return.
   * @return the array of Contacts from the query before any limiting
   * X will return limited results.
   */
  public static entity.Contact[] getResultsFromContactCenter(
      ContactSearchCriteria criteria, Integer numResultsToReturn) {
    return getResultsFromContactCenter(criteria, Integer.valueOf(0), numResultsToReturn);
  }

  /**
   * Used by the Query program to run the proximity query passed in and return the appropriate
   * Contacts.
   *
   * @param criteria           the Contact criteria for doing a proximity search
   * @param offset               the starting index of the results to return
   * @param numResultsToReturn the number of results  to return.
   *
   * @return the array of Contacts from the query starting at the given offset and returning the
   * requested or fewer results.
   */
  public static entity.Contact[] getResultsFromContactCenter(
      ContactSearchCriteria criteria, Integer offset, Integer numResultsToReturn) {
    ContactFinder contactFinder = PLDependencies.getContactFinder();
    IQueryBeanResult<?> inAddressBook = contactFinder.findInAddressBook(criteria, new EntityBundleImpl());
    // Same count contract as getResultsFromUsers: a negative count means unbounded, 0 means empty,
    // and null throws on unboxing.
    if (numResultsToReturn >= 0) {
      InternalMethods.asIQueryResultInternal(inAddressBook).setChunkingProcessor(new ResultSetChunkingProcessor(numResultsToReturn));
      Iterator iterator = Iterators.limit(inAddressBook.iterator(offset), numResultsToReturn);
      // Passing Contact.class makes Iterators.toArray build a Contact[].
      return Iterators.toArray(iterator, entity.Contact.class);
    }
    else {
      Iterator iterator = inAddressBook.iterator(offset);
      List list = IteratorUtils.toList(iterator);
      // The array is typed as Contact[] so the cast holds, matching the limited branch above.
      return (entity.Contact[]) list.toArray(new entity.Contact[list.size()]);
    }
  }

  /**
   * Used by Gosu to get a state typekey.
   */
  public static State getState(String typekeyCode) {
    return State.getTypeKey(typekeyCode);
  }

  /**
   * Used by Gosu to get a unit of distance typekey.
   */
  public static UnitOfDistance getUnitOfDistance(String typekeyCode) {
    return UnitOfDistance.getTypeKey(typekeyCode);
  }

  /**
   * Actual geocoding status maps to simpler designations: searchable or not
   * SEARCHABLE: The status is exact, street, city or postalcode.
   * NOTYETSEARCHABLE: The search center has not been geocoded yet.
   * FAILED: Any other status.
   */
  public static ProximitySearchStatus categorizeGeocodeStatus(GeocodeStatus status) {
    //noinspection IfStatementWithTooManyBranches
    if (GeocodeStatus.TC_EXACT.get().equals(status)
        || GeocodeStatus.TC_STREET.get().equals(status)
        || GeocodeStatus.TC_CITY.get().equals(status)
        || GeocodeStatus.TC_POSTALCODE.get().equals(status)) {
      // Exact, street, city and postal code matches are the only statuses that can be searched.
      return ProximitySearchStatus.TC_SEARCHABLE.get();
    }
    // Only NONE means not yet geocoded. Null and every other status, including FAILURE, fall
    // through to FAILED. Calling equals on the constants means a null status does not throw.
    if (GeocodeStatus.TC_NONE.get().equals(status)) {
      return ProximitySearchStatus.TC_NOTYETSEARCHABLE.get();
    } else {
      return ProximitySearchStatus.TC_FAILED.get();
    }
  }

  /**
   * Creates a local contact from the supplied address book contact.
   * <p/>
   * The local contact should not be added to the AddressBook!
   */
  public static entity.Contact makeLocalContact(entity.Contact addressBookContact, BundleProvider context) {
    // The new graph is created in the bundle that context supplies.
    return (entity.Contact) BundleUtil.createNewBeanGraph(addressBookContact, context.getBundle());
  }  
 
  /**
   * Provides a canonical String for a geocodeable for use with a geocoding service.
   */
  public static String geocodeableToString(Address center) {
    // Null gives the empty string instead of throwing.
    if (center == null) {
      return "";
    }
    return InternalMethods.asAddressInternal(center).getStandardizedString();
  }
  
  /**
  * Gets the default unit of distance as an typekey.
  */
 public static UnitOfDistance getDefaultUnitOfDistance() {
   // The same default that AbstractGeocodePlugin applies when getDrivingDirections receives a null
   // unit.
   return GeocodeUtils.getDefaultUnitOfDistance();
 }
}
