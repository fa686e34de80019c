package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.autosync.tl.AutoSync;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.ContactFinder;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.ExternalContactSearchException;
import com.elnovio.pl.domain.contact.ExternalContactSearchResultSet;
import com.elnovio.pl.system.bundle.BeanGraphTraverser;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.DelegatingQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.ContactSubtypeSecurityFilter;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.util.ArgCheck;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Implementation of ContactFinder that searches local contacts, external contact sources and the address book.
 *
 */
public class ContactFinderImpl extends Finder implements ContactFinder
{
  /* ***************************************************
  *
  *     Constructors
  *
  * ***************************************************/

  /**
   * Initialize a contact finder and register it to the dependencies.
   * 
   */
  public static void init()
  {
    // Every call registers a new finder, replacing the one registered before.
    PLDependencies.setContactFinder(new ContactFinderImpl());
  }

  protected ContactFinderImpl()
  {
  }

  /* ***************************************************
   *
   *     Extension Methods
   *
   * ***************************************************/

  /**
   * Creates a {@link ContactSearch} instance, passes it the search parameters and invoke {@link ContactSearch#searchContacts(ContactSearchCriteriaBase)}.
   * Returns a query result over the {@link Contact} objects contained in
   * {@link com.elnovio.pl.domain.contact.ExternalContactSearchResultSet#results}. The totalResultCount and moreResults fields of the
   * ExternalContactSearchResultSet are added to the IQueryBeanResult as the uncappedResultCount and isResultsCapped attributes.<p>
   * Contacts are copied into the given results bundle. When 'RestrictSearchesToPermittedItems' is true, contacts whose subtype the
   * current user may not see are left out.
   *
   * @throws com.elnovio.pl.domain.contact.ExternalContactSearchException if the search plugin fails
   */
  @Override
  public IQueryBeanResult externalSearch(ContactSearchCriteriaBase criteria, EntityBundle resultsBundle)
  {
    // A new search object is made for each call.
    ContactSearch contactSearch = new ContactSearchImpl();
    ExternalContactSearchResultSet adapterResult;
    try {
      adapterResult = contactSearch.searchContacts(criteria);
    }
    catch (PluginException e) {
      // Plugin failures are rethrown as ExternalContactSearchException, with the cause wrapped.
      throw new ExternalContactSearchException(e);
    }

    // Results are filtered and copied into resultsBundle before they are wrapped. Filtered-out
    // contacts leave the list but still count in the totals below.
    ListQueryProcessor<Contact> result = new ListQueryProcessor<Contact>(
            Arrays.asList(convertAndFilterExternalSearchResults(adapterResult.results, resultsBundle, criteria.getContactIntrinsicType())),
            Contact.TYPE.get());

    // The cap flag and total come from the adapter, not from the filtered list. For example, with
    // 40 total and 25 returned, 5 of them filtered, the list holds 20 and the uncapped count is
    // 40.
    result.setResultsCapped(adapterResult.moreResults);
    result.setUncappedResultCount(StaticInt.get(adapterResult.totalResultCount));
    return result;
  }

  /**
   * Retrieves a contact from the address book through {@link AddressBookPluginGateway} using the relationship spec
   * built from the given lookup type and contact type. A found contact is marked in sync; for SYNCABLE lookups all
   * contacts of the retrieved graph are marked in sync.
   *
   * @param addressBookUid address book UID of the contact to retrieve
   * @param lookupType {@link ContactRelationshipLookupType} deciding which relationships are retrieved
   * @param contactType {@link gw.entity.IEntityType} of Contact
   * @return the retrieved {@link Contact}, or null if none was found
   */
  @Override
  public Contact findAddressBookContactByAddressBookUID(String addressBookUid,
                                                        ContactRelationshipLookupType lookupType,
                                                        IEntityType contactType)
  {
    // lookupType must not be null, because it is dereferenced before the lookup.
    Contact contact = AddressBookPluginGateway.retrieveContact(addressBookUid, lookupType.toRelationshipSpec(contactType));
    if (contact != null) {
      // For SYNCABLE, every Contact reached in the retrieved graph is marked in sync. Other lookup
      // types mark only the returned contact.
      if (ContactRelationshipLookupType.SYNCABLE.equals(lookupType)) {
        calculateFingerprint(contact);
      } else {
        contact.markInSync();
      }
    }
    return contact;
  }

  /**
   * Fills in the default radius search result limit if proximity parameters lack one, then creates an
   * {@link AddressBookSearchQuery} with the criteria and an {@link AddressBookRemoteQueryExecutor} with that query and
   * EntityBundle. Returns a DelegatingQueryProcessor backed by that executor.
   * @param criteria ContactSearchCriteriaBase to query address book
   * @param resultsBundle EntityBundle to store results from Address Book
   */
  @Override
  public IQueryBeanResult findInAddressBook(ContactSearchCriteriaBase criteria, EntityBundle resultsBundle) {
    // Fills in the default only when the radius limit is missing. This changes the caller's
    // criteria object.
    if (criteria.getProximitySearchParameters() != null && criteria.getProximitySearchParameters().getRadiusSearchMaxResults() == null)
    {
      criteria.getProximitySearchParameters().setRadiusSearchMaxResults(PLConfigParameters.ProximityRadiusSearchDefaultMaxResultCount.getValue());
    }

    AddressBookAdapterQuery adapterQuery = new AddressBookSearchQuery(criteria);
    AddressBookRemoteQueryExecutor remoteQueryExecutor = new AddressBookRemoteQueryExecutor(adapterQuery, resultsBundle);
    DelegatingQueryProcessor<Contact> processor = new DelegatingQueryProcessor<Contact>(remoteQueryExecutor, Contact.TYPE.get());
    return processor;
  }

  @Override
  public IQueryBeanResult findByCriteria(ContactSearchCriteriaBase criteria) {
    // A null criteria gives an empty result, not an exception.
    if (criteria == null) {
      return new EmptyQueryProcessor<Contact>(Contact.TYPE.get());
    }
    // Queries the criteria's own intrinsic contact type, not always the Contact root.
    Query query = new QueryImpl<Contact>(criteria.getContactIntrinsicType());
    TableObject contact = query.getPrimaryTableObject();
    criteria.addCriteria(contact);
    return query.getProcessor();
  }

  @Override
  public IQueryBeanResult findAutoSyncContactsByAddressBookUID(String addressBookUid, Key startID, Key endID) {
    // A null UID gives an empty result instead of querying for contacts with no UID.
    if (addressBookUid == null) {
      return new EmptyQueryProcessor<Contact>(Contact.TYPE.get());
    }

    // The ID bounds must be given together or not at all.
    if ((startID == null && endID != null) || (startID != null && endID == null)) {
      throw new IllegalArgumentException("findAutoSyncContactsByAddressBookUID: startID and endID must be both null or both not null.");
    }

    boolean doCompare = (startID != null) && (endID != null);
    // Equal bounds are allowed, giving a single-ID range.
    if (doCompare && startID.getValue() > endID.getValue()) {
      throw new IllegalArgumentException("findAutoSyncContactsByAddressBookUID: startID must be less or equal to endID.");
    }

    Query query = new QueryImpl<Contact>(Contact.TYPE.get());
    TableObject contact = query.getPrimaryTableObject();
    contact.getRestriction().compareEquals(Contact.AUTOSYNC_PROP.get(), AutoSync.TC_ALLOW.get(), false);
    contact.getRestriction().compareEquals(Contact.ADDRESSBOOKUID_PROP.get(), addressBookUid, true);
    if (doCompare) {
      // Without bounds, every contact matching the AutoSync and UID restrictions is returned.
      contact.getRestriction().compareBetween(Contact.ID_PROP.get(), startID, endID, false);
    }
    return query.getProcessor();
  }

  /* ***************************************************
   *
   *     Internal Helpers
   *
   * ***************************************************/

  /**
   * Copies the search results into the results bundle. When config parameter 'RestrictSearchesToPermittedItems' is true,
   * only contacts that pass the current user's contact subtype security filter are kept.
   */
  private Contact[] convertAndFilterExternalSearchResults(Contact[] results, EntityBundle resultsBundle,
                                                          IEntityType searchContactRootType)
  {
    List<Contact> contactsList = new ArrayList<Contact>();

    // Filter by permitted contact subtypes only if config parameter 'RestrictSearchesToPermittedItems' is true
    ContactSubtypeSecurityFilter contactSubtypeFilter = null;
    // The filter is built once per call for the current user. When the parameter is false, every
    // result is kept.
    if (PLConfigParameters.RestrictSearchesToPermittedItems.getValue()) {
      contactSubtypeFilter = new ContactSubtypeSecurityFilter(searchContactRootType, PLDependencies.getCommonDependencies().getCurrentUser());
    }

    // Skip contacts whose subtype the filter rejects
    for (int i = 0; i < results.length; i++) {
      if (contactSubtypeFilter != null) {
        if (!contactSubtypeFilter.applyFilter(results[i])) {
          continue;
        }
      }

      // Each result's bean graph is copied into resultsBundle. The returned array holds the
      // copies, in input order.
      contactsList.add((Contact)BundleUtil.copyBeanGraphToBundle(results[i], resultsBundle));
    }

    // Construct Contact Array for the return value
    return contactsList.toArray(new Contact[contactsList.size()]);
  }

  /**
   * Computes no value: it only marks as in sync each Contact the traversal reaches from the given
   * one.
   */
  private void calculateFingerprint(Contact contact) {
    ArgCheck.nonNull(contact, "contact");

    Collection typePredicate = new HashSet();
    typePredicate.add(Contact.TYPE.get());
    typePredicate.add(ContactContact.TYPE.get());

    BeanGraphTraverser traverser = new BeanGraphTraverser(contact) {
      // Only Contacts are marked; other beans the traversal visits are left unchanged.
      protected void traversed(KeyableBean bean) {
        if (bean instanceof Contact) {
          Contact contact = (Contact)bean;
          contact.markInSync();
        }
      }
    };
    traverser.traverseIncluding((IEntityType[]) typePredicate.toArray(new IEntityType[typePredicate.size()]));
  }

}
