package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.contact.ContactFinder;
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
import com.elnovio.pl.system.filters.ContactTagSecurityFilter;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;

import entity.Contact;
import entity.ContactContact;
import entity.ContactSearchCriteria;
import entity.KeyableBean;
import entity.ProximitySearchParameters;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import typekey.AutoSync;

/**
 * Contact finder for local queries, Address Book lookups and external searches; init registers the
 * single instance used through PLDependencies.
 */
public class ContactFinderImpl extends Finder implements ContactFinder {

  public static void init() {
    PLDependencies.setContactFinder(new ContactFinderImpl());
  }

  /**
   * Protected so instances come from init or from subclasses.
   */
  protected ContactFinderImpl() {
  }

  /**
   * Performs an external search. Results are filtered by the current user's permissions
   * (contact subtype and tag security filters) when searches are restricted to permitted items,
   * and copied into the given bundle.
   */
  @Override
  public IQueryBeanResult externalSearch(ContactSearchCriteria contactSearchCriteria, Bundle queryResultBundle) {
    ContactSearch search = new ContactSearchImpl();
    ExternalContactSearchResultSet adapterResult;

    // Plugin failures are rethrown as ExternalContactSearchException, so callers see a
    // contact-search error rather than a plugin error.
    try {
      adapterResult = search.searchContacts(contactSearchCriteria);
    }
    catch (PluginException e) {
      throw new ExternalContactSearchException(e);
    }

    ListQueryProcessor<Contact> result =
        new ListQueryProcessor<Contact>(
          Arrays.asList(convertAndFilterExternalSearchResults(
            adapterResult.results, queryResultBundle, contactSearchCriteria.getContactIntrinsicType())),
            Contact.TYPE.get());
    // Carries the adapter's moreResults flag so callers can tell that the list was truncated by
    // the external system.
    result.setResultsCapped(adapterResult.moreResults);
    return result;
  }

  @Override
  public Contact findAddressBookContactByAddressBookUID(String addressBookUID, ContactRelationshipLookupType lookupType, IEntityType rootType) {
    Contact contact = AddressBookPluginGateway.retrieveContact(addressBookUID, lookupType.toRelationshipSpec(rootType));
    if (contact != null) {
      // A SYNCABLE lookup marks every contact in the retrieved graph as in sync. Any other lookup
      // marks only the root contact.
      if (ContactRelationshipLookupType.SYNCABLE.equals(lookupType)) {
        calculateFingerprint(contact);
      } else {
        InternalMethods.asContactInternal(contact).markInSync();
      }
    }
    return contact;
  }

  /**
   * Searches the Address Book with the given criteria. The results are loaded lazily
   * into the given bundle through a remote query executor.
   */
  @Override
  public IQueryBeanResult findInAddressBook(ContactSearchCriteria contactSearchCriteria, Bundle queryResultBundle) {
    // If no max result count is set for a proximity search, use the configured default
    ProximitySearchParameters searchParameters = contactSearchCriteria.getProximitySearchParameters();
    // Only an unset count is filled in; an explicit value is kept. This writes the default into
    // the caller's criteria object.
    if ((searchParameters != null) && (searchParameters.getRadiusSearchMaxResults() == null)) {
      searchParameters.setRadiusSearchMaxResults(PLConfigParameters.ProximityRadiusSearchDefaultMaxResultCount.getValue());
    }
    AddressBookAdapterQuery adapterQuery = new AddressBookSearchQuery(contactSearchCriteria);
    AddressBookRemoteQueryExecutor results = new AddressBookRemoteQueryExecutor(adapterQuery, queryResultBundle);
    return new DelegatingQueryProcessor<Contact>(results, Contact.TYPE.get());
  }

  @Override
  public IQueryBeanResult findByCriteria(ContactSearchCriteria criteria) {
    if (criteria == null) {
      // No criteria: return an empty result rather than throwing
      return new EmptyQueryProcessor<Contact>(Contact.TYPE.get());
    }
    // The query is rooted at the criteria's intrinsic type, so only contacts of that type are
    // searched.
    Query<? extends Contact> query = new QueryImpl<Contact>(criteria.getContactIntrinsicType());
    TableObject contactTableObject = query.getPrimaryTableObject();
    // The criteria add their own restrictions to the contact table before the processor is built.
    InternalMethods.asContactSearchCriteriaInternal(criteria).addCriteria(contactTableObject);
    return query.getProcessor();
  }

  @Override
  public IQueryBeanResult findAutoSyncContactsByAddressBookUID(String addressBookUID, Key minExclusiveID, Key maxInclusiveID, boolean checkAutoSync) {
    if (addressBookUID == null) {
      // No address book UID: return an empty result rather than throwing
      return new EmptyQueryProcessor<Contact>(Contact.TYPE.get());
    }

    // The ID window is all or nothing: both bounds or neither.
    if ((minExclusiveID == null && maxInclusiveID != null) ||
        (minExclusiveID != null && maxInclusiveID == null)) {
      // minExclusiveID and maxInclusiveID must be set together
      throw new IllegalArgumentException("findAutoSyncContactsByAddressBookUID: startID and endID must be both null"
          + " or both not null.");
    }

    boolean applyRestriction = (minExclusiveID != null && maxInclusiveID != null);

    // Equal bounds pass this check. For example, 100 and 200 pass, while 200 and 100 throw.
    if (applyRestriction && minExclusiveID.getValue() > maxInclusiveID.getValue()) {
      throw new IllegalArgumentException("findAutoSyncContactsByAddressBookUID: startID must be less or equal to endID.");
    }

    Query<Contact> query = new QueryImpl<Contact>(Contact.TYPE.get());
    TableObject contactTableObject = query.getPrimaryTableObject();

    // AutoSync is restricted to 'allow'
    if (checkAutoSync) {
      contactTableObject.getRestriction().compareEquals(Contact.AUTOSYNC_PROP.get(), AutoSync.TC_ALLOW, false);
    }

    // AddressBookUID is restricted to addressBookUID
    contactTableObject.getRestriction().compareEquals(Contact.ADDRESSBOOKUID_PROP.get(), addressBookUID, true);

    // With no bounds, every contact with the matching UID is returned.
    if (applyRestriction) {
      // ID is restricted to the range between minExclusiveID and maxInclusiveID
      contactTableObject.getRestriction().compareBetween(Contact.ID_PROP.get(), minExclusiveID, maxInclusiveID, false);
    }

    // Order the results by contact id
    return (IQueryBeanResult) query.getProcessor().orderBy(Contact.ID_PROP.get());
  }

  /**
   * Filters the search results by searchContactRootType.  That is, if contacts are returned that
   * match an intrinsic type but aren't of searchContactRootType they are filtered out.  The
   * currently logged in user's credentials are also checked against permissions on the result
   * set, such as contact tag security filters. The remaining contacts are copied into the bundle.
   */
  private Contact[] convertAndFilterExternalSearchResults(Contact[] contacts,
                                                          Bundle queryResultBundle,
                                                          IEntityType searchContactRootType) {
    List<Contact> results = new ArrayList<Contact>();
    ContactSubtypeSecurityFilter subtypeSecurityFilter = null;
    ContactTagSecurityFilter tagSecurityFilter = null;
    // Only apply the security filters when searches are restricted to permitted items
    if (PLConfigParameters.RestrictSearchesToPermittedItems.getValue().booleanValue()) {
      User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();

      subtypeSecurityFilter = new ContactSubtypeSecurityFilter(searchContactRootType, currentUser);
      tagSecurityFilter = new ContactTagSecurityFilter(currentUser);
    }

    for (Contact contact : contacts) {
      // A contact is kept only if it passes both filters.
      boolean meetsSubtypeCriteria = subtypeSecurityFilter == null || subtypeSecurityFilter.applyFilter(contact);
      boolean meetsTagCriteria = tagSecurityFilter == null || tagSecurityFilter.applyFilter(contact);

      if (meetsSubtypeCriteria && meetsTagCriteria) {
        // The returned element is the bundle copy of the contact graph, not the adapter's
        // instance.
        results.add(BundleUtil.copyBeanGraphToBundle(contact, queryResultBundle));
      }
    }

    // An empty adapter result yields an empty array, not null.
    return results.toArray(new Contact[results.size()]);
  }

  // Marks every contact in the bean graph reachable from the root contact as in sync.
  private void calculateFingerprint(Contact rootContact) {
    ArgCheck.nonNull(rootContact, "contact");
    // Called for every bean reached from the root. Beans that are not contacts are skipped.
    BeanGraphTraverser traverser = new BeanGraphTraverser(rootContact) {
      @Override
      protected void traversed(KeyableBean bean) {
        if (bean instanceof Contact) {
          Contact contact = (Contact) bean;
          InternalMethods.asContactInternal(contact).markInSync();
        }
      }
    };
    traverser.traverseIncluding(Contact.TYPE.get(), ContactContact.TYPE.get());
  }
}
