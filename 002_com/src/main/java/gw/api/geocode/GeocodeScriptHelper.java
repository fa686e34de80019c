package gw.api.geocode;

import com.google.common.collect.Iterators;
import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.domain.contact.ContactFinder;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import entity.User;
import entity.UserSearchCriteria;
import entity.Address;
import entity.ContactSearchCriteria;
import typekey.Contact;
import typekey.GeocodeStatus;
import typekey.ProximitySearchStatus;
import typekey.UnitOfDistance;
import typekey.State;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.StaticInt;
import gw.rules.ExecutionSession;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.IteratorUtils;
import org.slf4j.Logger;

/**
 * Helper methods for geocoding and proximity searches, for use from scripts.
 */
@PublishInGosu
public class GeocodeScriptHelper {
  private static final Logger LOGGER = ExecutionSession.getContextualLogger();

  /**
   * @param searchCenter   an address
   * @param isDistanceBased true indicates distance based search, false indicates number of results
   * @param number how big the distance should be, or how many results to return, depending on which isDistanceBased is set to
   * @return a user search criteria object for users close to the search center
   */
  public static UserSearchCriteria setupUserProximitySearch( Address searchCenter, Boolean isDistanceBased, Integer number ) {
    // Uses the default unit of distance; the overload below takes an explicit one.
    return setupUserProximitySearch(searchCenter, isDistanceBased, number, GeocodeUtils.getDefaultUnitOfDistance());
  }

  public static UserSearchCriteria setupUserProximitySearch( Address searchCenter, Boolean isDistanceBased, Integer number, UnitOfDistance unitOfDistance ) {
    // Each call creates its own bundle, so the criteria is not tied to any caller's bundle.
    Bundle entityBundle = new EntityBundleImpl();
    UserSearchCriteria usc = (UserSearchCriteria)UserSearchCriteria.TYPE.newInstance(entityBundle);
    // Proximity settings are applied to the contact part of the user criteria.
    ContactSearchCriteria csc =  usc.getContact();
    csc.setupProximitySearch(searchCenter, isDistanceBased, number, unitOfDistance);
    return usc;
  }

  /**
   * @param subtypeCode the code of the contact subtype to search for
   * @param searchCenter an address
   * @param isDistanceBased true indicates distance based search, false indicates number of results
   * @param number how big the distance should be, or how many results to return, depending on which isDistanceBased is set to
   * @return a contact search criteria object for contacts close to the search center
   */
  public static ContactSearchCriteria setupContactCenterProximitySearch( String subtypeCode, Address searchCenter, Boolean isDistanceBased, Integer number ) {
    // The subtype code is resolved to a Contact typekey before delegating.
    return setupContactCenterProximitySearch( Contact.getTypeKey(subtypeCode), searchCenter, isDistanceBased, number, GeocodeUtils.getDefaultUnitOfDistance() );
  }

  public static ContactSearchCriteria setupContactCenterProximitySearch( Contact subtype, Address searchCenter, Boolean isDistanceBased, Integer number ) {
    return setupContactCenterProximitySearch( subtype, searchCenter, isDistanceBased, number, GeocodeUtils.getDefaultUnitOfDistance() );
  }

  public static ContactSearchCriteria setupContactCenterProximitySearch( Contact subtype, Address searchCenter, Boolean isDistanceBased, Integer number, UnitOfDistance unitOfDistance ) {
    Bundle entityBundle = new EntityBundleImpl();
    ContactSearchCriteria csc = (ContactSearchCriteria)ContactSearchCriteria.TYPE.newInstance(entityBundle);
    csc.setContactSubtype(subtype);

    csc.setupProximitySearch(searchCenter, isDistanceBased, number, unitOfDistance);
    return csc;
  }

  public static ContactSearchCriteria setupContactCenterProximitySearch( String subtypeCode, Address searchCenter, Boolean isDistanceBased, Integer number, UnitOfDistance unitOfDistance ) {
    return setupContactCenterProximitySearch( Contact.getTypeKey(subtypeCode), searchCenter, isDistanceBased, number, unitOfDistance );
  }

  /**
   * @param address the address to geocode
   * @return the final geocoded address
   */
  public static Address geocode(Address address){
    // A null address yields null instead of being geocoded.
    if(address == null){
      return null;
    }
    return address.geocodeSynchronouslyIfNecessary();
  }

  /**
   * Returns the number of contact center contacts matching the passed in ContactSearchCriteria.
   * @param criteria the contact search criteria describing the filter to apply to a given contact
   * @return the number of results in the result set
   */
  public static Integer getNumResultsFromContactCenter(ContactSearchCriteria criteria) {
    ContactFinder contactFinder = PLDependencies.getContactFinder();
    // Counting runs in a fresh bundle, separate from the criteria's own bundle.
    IQueryBeanResult inAddressBook = contactFinder.findInAddressBook( criteria, new EntityBundleImpl() );
    int numResults = inAddressBook.getCount();
    return StaticInt.get(numResults);
  }


  /**
   * Searches the given UserSearchCriteria for all records
   * @param usc user search criteria
   * @return all results of running the given usc
   */
  public static User[] getResultsFromUsers(UserSearchCriteria usc) {
    // Starts at row 0; -1 means no limit on the number of results.
    return getResultsFromUsers(usc, StaticInt.get(0), StaticInt.get(-1));
  }

  /**
   * Searches the given UserSearchCriteria for the given number of records
   * @param usc user search criteria
   * @param numResultsToReturn number of results to return, or a negative number for all
   * @return the requested results from the user search criteria
   */
  public static User[] getResultsFromUsers(UserSearchCriteria usc, Integer numResultsToReturn) {
    return getResultsFromUsers(usc, StaticInt.get(0), numResultsToReturn);
  }

  /**
   * @param usc user search criteria
   * @param startRow skips this many rows to start
   * @param numResultsToReturn number of results to return, or a negative number for all
   * @return the requested results from the user search criteria
   */
  public static User[] getResultsFromUsers(UserSearchCriteria usc, Integer startRow, Integer numResultsToReturn) {

    UserFinder userFinder = PLDependencies.getUserFinder();
    IQueryBeanResult uqp = userFinder.findByProximity(usc);
    Iterator iterator;
    // numResultsToReturn is unboxed here, so null throws a NullPointerException. Zero gives an
    // empty array.
    if (numResultsToReturn >= 0) {
      // Set before iterator() is called. Iterators.limit then caps the rows returned; for example,
      // startRow 10 with numResultsToReturn 5 returns at most rows 10 to 14.
      InternalMethods.asIQueryResultInternal(uqp).setChunkingProcessor(new ResultSetChunkingProcessor(numResultsToReturn));
      iterator = Iterators.limit(uqp.iterator(startRow), numResultsToReturn);
    }
    else {
      iterator = uqp.iterator(startRow);
    }
    List list = IteratorUtils.toList(iterator);
    // The array is created through the User type so the cast to User[] succeeds; a plain Object[]
    // would fail the cast.
    return (User[]) list.toArray((User[]) User.TYPE.get().makeArrayInstance(list.size()));
  }

  /**
   * Searches the given ContactSearchCriteria for all contact center records
   * @param criteria contact search criteria
   * @return all results of running the given criteria
   */
  public static entity.Contact[] getResultsFromContactCenter(ContactSearchCriteria criteria) {
    // Same defaults as the user search: start at row 0, -1 for all results.
    return getResultsFromContactCenter( criteria, 0, -1 );
  }

  /**
   * Searches the given ContactSearchCriteria for the given number of records
   * @param criteria contact search criteria
   * @param numResultsToReturn number of results to return, or a negative number for all
   * @return the requested results from the contact search criteria
   */
  public static entity.Contact[] getResultsFromContactCenter(ContactSearchCriteria criteria, Integer numResultsToReturn) {
    return getResultsFromContactCenter( criteria, 0, numResultsToReturn );
  }

  /**
   * @param criteria contact search criteria
   * @param startRow skips this many rows to start
   * @param numResultsToReturn number of results to return, or a negative number for all
   * @return the requested results from the contact search criteria
   */
  public static entity.Contact[] getResultsFromContactCenter(ContactSearchCriteria criteria, Integer startRow, Integer numResultsToReturn) {
    ContactFinder contactFinder = PLDependencies.getContactFinder();
    IQueryBeanResult<?> inAddressBook = contactFinder.findInAddressBook( criteria, new EntityBundleImpl() );

    // numResultsToReturn is unboxed here, so null throws a NullPointerException. Zero gives an
    // empty array.
    if (numResultsToReturn >= 0) {
      InternalMethods.asIQueryResultInternal(inAddressBook).setChunkingProcessor(new ResultSetChunkingProcessor(numResultsToReturn));
      Iterator iterator = Iterators.limit(inAddressBook.iterator(startRow), numResultsToReturn);
      // Iterators.toArray with the Contact class builds a typed array, so the cast holds.
      entity.Contact[] resultArray = (entity.Contact[]) Iterators.toArray(iterator, entity.Contact.class);
      return resultArray;
    }
    else {
      Iterator iterator = inAddressBook.iterator(startRow);
      List list = IteratorUtils.toList(iterator);
      // Sized to the list, so toArray fills and returns this same typed array.
      entity.Contact[] resultArray =  (entity.Contact[]) list.toArray(new entity.Contact[list.size()]);
      return resultArray;
    }
  }

  public static State getState( String typekey ) {
    State state = State.getTypeKey(typekey);
    return state;
  }

  public static UnitOfDistance getUnitOfDistance( String typekey ) {
    UnitOfDistance state = UnitOfDistance.getTypeKey(typekey);
    return state;
  }

  public static ProximitySearchStatus categorizeGeocodeStatus(GeocodeStatus status) {
    // EXACT, STREET, CITY and POSTALCODE map to searchable; NONE maps to not yet searchable.
    if (GeocodeStatus.TC_EXACT.get().equals(status) || 
        GeocodeStatus.TC_STREET.get().equals(status)|| 
        GeocodeStatus.TC_CITY.get().equals(status)||
        GeocodeStatus.TC_POSTALCODE.get().equals(status)) {
      return ProximitySearchStatus.TC_SEARCHABLE.get();
    }
    if (GeocodeStatus.TC_NONE.get().equals(status)) {
      return ProximitySearchStatus.TC_NOTYETSEARCHABLE.get();
    }
    // Every other status, including null, is reported as failed.
    return ProximitySearchStatus.TC_FAILED.get();
  }

  public static entity.Contact makeLocalContact(entity.Contact addressBookContact, BundleProvider context) {
    // Builds a new bean graph from the address-book contact in the context's bundle.
    return (entity.Contact) BundleUtil.createNewBeanGraph( addressBookContact, context.getBundle() );
  }

  public static String geocodeableToString(Address center) {
    if (center == null) {
      // A null center gives an empty string, unlike geocode, which returns null for a null
      // address.
      return "";
    }
    return InternalMethods.asAddressInternal(center).getStandardizedString();
  }

  public static UnitOfDistance getDefaultUnitOfDistance() {
    return GeocodeUtils.getDefaultUnitOfDistance();
  }

}
