/*
 * Finds contacts in three ways: an external plugin search, a deferred address book search, and
 * local database queries. The external search keeps only the results the current user may see,
 * copies them into a bundle the caller supplies, and wraps them in a list processor. The address
 * book search mutates the criteria for radius searches and hands a remote executor to a delegating
 * processor. The database queries are built either from search criteria or from an address book
 * UID with an optional ID range. init registers a new instance with PLDependencies. Retrieval by
 * UID marks the returned contacts as in sync.
 */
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
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.pl.util.StaticInt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import typekey.AutoSync;

public class ContactFinderImpl extends Finder implements ContactFinder {
    public static void init() {
        PLDependencies.setContactFinder(new ContactFinderImpl());
    }

    protected ContactFinderImpl() {
    }

    /**
     * Runs ContactSearchImpl.searchContacts on the criteria and rethrows a PluginException wrapped
     * in ExternalContactSearchException. The permitted results become a list processor typed as
     * Contact.
     */
    public IQueryBeanResult externalSearch(ContactSearchCriteria criteria, Bundle resultsBundle) {
        ContactSearch contactSearch = new ContactSearchImpl();
        ExternalContactSearchResultSet adapterResult;
        try {
            adapterResult = contactSearch.searchContacts(criteria);
        } catch (PluginException e) {
            throw new ExternalContactSearchException(e);
        }
        // Permitted results are copied into the results bundle one by one before being wrapped.
        ListQueryProcessor result =
                new ListQueryProcessor(Arrays.asList(convertAndFilterExternalSearchResults(
                        adapterResult.results, resultsBundle, criteria.getContactIntrinsicType())),
                        Contact.TYPE.get());

        // Paging figures come from the adapter, not the filtered list. For example, 50 returned
        // contacts with totalResultCount 200 and moreResults true produce at most 50 rows (fewer
        // if filtered), reported as capped with an uncapped count of 200.
        result.setResultsCapped(adapterResult.moreResults);
        result.setUncappedResultCount(StaticInt.get(adapterResult.totalResultCount));

        return  result;
    }

    /**
     * A null retrieval is returned unchanged. The relationship spec sent to the gateway is derived
     * from both lookupType and contactType.
     */
    public Contact findAddressBookContactByAddressBookUID(String addressBookUid,
                                                          ContactRelationshipLookupType lookupType,
                                                          IEntityType contactType) {
        Contact contact = AddressBookPluginGateway.retrieveContact(addressBookUid, lookupType.toRelationshipSpec(contactType));
        if (contact != null) {
            // mark fingerprint as current.
            if (ContactRelationshipLookupType.SYNCABLE.equals(lookupType)) {
                calculateFingerprint(contact);
            } else {
                InternalMethods.asContactInternal(contact).markInSync();
            }
        }
        return contact;
    }

    public IQueryBeanResult findInAddressBook(ContactSearchCriteria criteria, Bundle resultsBundle) {
        // Mutates the caller's criteria: the configured default cap is applied only when proximity
        // parameters exist and no radius maximum was set. No remote call is made in this method.
        if (criteria.getProximitySearchParameters() != null
            && criteria.getProximitySearchParameters().getRadiusSearchMaxResults() == null) {
          criteria.getProximitySearchParameters().setRadiusSearchMaxResults(
                  PLConfigParameters.ProximityRadiusSearchDefaultMaxResultCount.getValue());
        }
        AddressBookAdapterQuery adapterQuery = new AddressBookSearchQuery(criteria);
        AddressBookRemoteQueryExecutor remoteQueryExecutor =
                new AddressBookRemoteQueryExecutor(adapterQuery, resultsBundle);
        DelegatingQueryProcessor processor = new DelegatingQueryProcessor(remoteQueryExecutor, Contact.TYPE.get());
        return processor;
    }

    public IQueryBeanResult findByCriteria(ContactSearchCriteria criteria) {
        // A null criteria yields an empty processor instead of an exception.
        if (criteria == null) {
            return new EmptyQueryProcessor(Contact.TYPE.get());
        }
        // The query is rooted on the criteria's intrinsic contact type, and the criteria add their
        // own restrictions to that primary table.
        Query query = new QueryImpl(criteria.getContactIntrinsicType());
        TableObject contact = query.getPrimaryTableObject();
        InternalMethods.asContactSearchCriteriaInternal(criteria).addCriteria(contact);

        return query.getProcessor();
    }

  /**
   * A null UID returns an empty processor. startID and endID must be both null or both set, and
   * when set startID must not exceed endID; for example, 10 and 5 throw IllegalArgumentException.
   */
  public IQueryBeanResult findAutoSyncContactsByAddressBookUID(String addressBookUid, Key startID, Key endID, boolean shouldFilterByAutoSyncEnabled) {
      if (addressBookUid == null) {
          return new EmptyQueryProcessor(Contact.TYPE.get());
      }

      if ((startID == null && endID != null) || (startID != null && endID == null)) {
          throw new IllegalArgumentException("findAutoSyncContactsByAddressBookUID: startID and endID must be both null or both not null.");
      }

      final boolean doCompare = startID != null && endID != null;
      if (doCompare && startID.getValue() > endID.getValue()) {
          throw new IllegalArgumentException("findAutoSyncContactsByAddressBookUID: startID must be less or equal to endID.");
      }

      Query query = new QueryImpl(Contact.TYPE.get());
      TableObject contact = query.getPrimaryTableObject();

      if (shouldFilterByAutoSyncEnabled) {
          // Added only on request: restricts to contacts whose AutoSync value is ALLOW.
          contact.getRestriction().compareEquals(Contact.AUTOSYNC_PROP.get(), AutoSync.TC_ALLOW.get(), false);
      }
      contact.getRestriction().compareEquals(Contact.ADDRESSBOOKUID_PROP.get(), addressBookUid, true);
      if (doCompare) {
          contact.getRestriction().compareBetween(Contact.ID_PROP.get(), startID, endID, false);
      }

      // Rows are ordered by contact ID.
      return (IQueryBeanResult) query.getProcessor().orderBy(Contact.ID_PROP.get());
  }

    /**
     * Returns the results that pass both security filters, in input order, each copied with its
     * bean graph into resultsBundle; an empty input gives an empty array.
     */
    private Contact[] convertAndFilterExternalSearchResults(Contact[] results, Bundle resultsBundle,
            IEntityType searchContactRootType) {
        List<Contact> contactsList = new ArrayList<Contact>();
        ContactSubtypeSecurityFilter contactSubtypeFilter = null;
        ContactTagSecurityFilter contactTagFilter = null;
       
        // Avoid unnecessary overhead when not restricting search results.
        if (PLConfigParameters.RestrictSearchesToPermittedItems.getValue().booleanValue()) {
          User user = PLDependencies.getCommonDependencies().getCurrentUser();
          contactSubtypeFilter = new ContactSubtypeSecurityFilter(searchContactRootType, user);
          contactTagFilter = new ContactTagSecurityFilter(user);
        }

        for (int i = 0; i < results.length; i++) {
            boolean subtypeOK = (contactSubtypeFilter == null) || contactSubtypeFilter.applyFilter(results[i]);
            boolean tagsOK = (contactTagFilter == null) || contactTagFilter.applyFilter(results[i]);
            if (subtypeOK && tagsOK) {
                contactsList.add(BundleUtil.copyBeanGraphToBundle(results[i], resultsBundle));
            }
        }

        return contactsList.toArray(new Contact[contactsList.size()]);
    }


    /**
     * The name stands as is; the body marks contacts in sync rather than computing anything. The
     * traversal starts at contact and follows only Contact and ContactContact beans, marking each
     * Contact visited.
     */
    private void calculateFingerprint(Contact contact) {
        ArgCheck.nonNull(contact, "contact");
        Collection typePredicate = new HashSet();

        typePredicate.add(Contact.TYPE.get());
        typePredicate.add(ContactContact.TYPE.get());

        BeanGraphTraverser traverser = new BeanGraphTraverser(contact) {
            protected void traversed(KeyableBean bean) {
                if (bean instanceof Contact) {
                    Contact internalContact = (Contact) bean;
                    InternalMethods.asContactInternal(internalContact).markInSync();
                }
            }
        };
        traverser.traverseIncluding((IEntityType[]) typePredicate.toArray(new IEntityType[typePredicate.size()]));
    }
}
