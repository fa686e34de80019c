/*
 * Forwards each address book operation to the adapter supplied by AddressBookAdapterProvider and
 * holds no state between calls. Each public method first fetches the adapter through
 * getAddressBookPlugin and then makes one adapter call. Only that call sits inside the try. A
 * lookup failure is therefore logged and wrapped once, in the helper, and never again by the
 * caller's catch. Log lines name the operation and concatenate its arguments, so a null argument
 * prints as "null".
 */
package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.domain.contact.AddressBookUnavailableException;
import com.elnovio.pl.domain.contact.impl.AddressBookAdapterProvider;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.AddressBookConvertable;
import entity.Contact;
import entity.ContactFindMatchResult;
import entity.ContactRelationshipSpec;
import entity.ContactSearchCriteria;
import entity.ContactSearchResult;
import entity.ContactUpdateResult;
import entity.UpdateBatch;

import gw.api.contact.TooLooseContactSearchCriteriaException;
import gw.pl.logging.LoggerCategory;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import gw.plugin.addressbook.IAddressBookAdapter;

/**
 * Static pass-through to the address book adapter. Any Throwable from a call, other than a
 * TooLooseContactSearchCriteriaException from searchContact, is logged to the plugin category and
 * rethrown as AddressBookUnavailableException, with the original as its cause.
 */
@Deprecated
public class AddressBookPluginGateway {
    public static Contact retrieveContact(String addressBookUId, ContactRelationshipSpec relationShipsToInclude) throws AddressBookUnavailableException {
        // The adapter is fetched outside the try, so a lookup failure is wrapped only once, by
        // getAddressBookPlugin.
        IAddressBookAdapter abAdapter = getAddressBookPlugin();
        try {
            return abAdapter.retrieveContact(addressBookUId, relationShipsToInclude);
        } catch (Throwable e) {
            LoggerCategory.PLUGIN.error("Exception on lookup(addressBookUId, relationShipsToInclude) where addressBookUId=\"" + addressBookUId + "\" and relationShipsToInclude=\"" + relationShipsToInclude + "\"", e);
            throw new AddressBookUnavailableException(e);
        }
    }

    public static Contact retrieveRelatedContacts(Contact contact, ContactRelationshipSpec relationShipsToInclude) throws AddressBookUnavailableException {
        IAddressBookAdapter abAdapter = getAddressBookPlugin();
        // Stays null unless the adapter call returns; it is returned at once, so the null start
        // value is never seen by callers.
        Contact resultContact = null;
        try {
            resultContact = abAdapter.retrieveRelatedContacts(contact, relationShipsToInclude);
            return resultContact;
        } catch (Throwable e) {
            LoggerCategory.PLUGIN.error("Exception on retrieveRelatedContacts(contact, relationShipsToInclude) where contact.addressBookUId=\"" + contact + "\" and relationShipsToInclude=\"" + relationShipsToInclude + "\"", e);
            throw new AddressBookUnavailableException(e);
        }

    }

    public static ContactFindMatchResult findDefinitiveMatch(Contact contactData) throws AddressBookUnavailableException {
        IAddressBookAdapter adapter = getAddressBookPlugin();
        try {
            // Whatever the adapter returns, null included, passes through unchanged.
            return adapter.findDefinitiveMatch(contactData);
        } catch (Throwable e) {
            LoggerCategory.PLUGIN.error("Exception on findDefinitiveMatch(contactData) where contactData=\"" + contactData + "\"", e);
            throw new AddressBookUnavailableException(e);
        }

    }

    public static ContactSearchResult findPotentialMatches(Contact contactData, AddressBookRemotableSearchResultSpec searchResultSpec) throws AddressBookUnavailableException {
        IAddressBookAdapter adapter = getAddressBookPlugin();
        try {
            // searchResultSpec is handed to the adapter untouched; this layer adds no paging or
            // limits.
            return adapter.findPotentialMatches(contactData, searchResultSpec);
        } catch (Throwable e) {
            LoggerCategory.PLUGIN.error("Exception on findPotentialMatches(contactData, searchResultSpec) where contactData=\"" + contactData + "\" and searchResultSpec=\"" + searchResultSpec + "\"", e);
            throw new AddressBookUnavailableException(e);
        }

    }

    public static ContactSearchResult searchContact(ContactSearchCriteria searchCriteria, AddressBookRemotableSearchResultSpec searchResultSpec)
            throws AddressBookUnavailableException, TooLooseContactSearchCriteriaException {
        IAddressBookAdapter abAdapter = getAddressBookPlugin();
        try {
            return abAdapter.searchContact(searchCriteria, searchResultSpec);
        } catch (TooLooseContactSearchCriteriaException e) {
            throw e;
        } catch (Throwable e) {
            LoggerCategory.PLUGIN.error("Exception on search(searchCriteria, searchResultSpec) where searchCriteria=\"" + searchCriteria + "\" and searchResultSpec=\"" + searchResultSpec + "\"", e);
            throw new AddressBookUnavailableException(e);
        }
    }

    public static ContactUpdateResult submitUpdates(UpdateBatch updateBatch, AddressBookConvertable addressBookConvertable) throws AddressBookUnavailableException {
        IAddressBookAdapter adapter = getAddressBookPlugin();
        try {
            // toContact runs inside the try, so a failure while converting, including a null
            // addressBookConvertable, is also reported as AddressBookUnavailableException.
            return adapter.submitUpdates(updateBatch, addressBookConvertable.toContact());
        } catch (Throwable e) {
            // The batch is logged through its internal debug string, which lists the create,
            // delete and field-change operations.
            LoggerCategory.PLUGIN.error("Exception on submitUpdates(updateBatch) where updateBatch=" + InternalMethods.asUpdateBatchInternal(updateBatch).toDebugString(), e);
            throw new AddressBookUnavailableException(e);
        }

    }

    /**
     * Only PluginException is translated; any other runtime failure from the provider propagates
     * as is.
     */
    private static IAddressBookAdapter getAddressBookPlugin() {
        try {
            return AddressBookAdapterProvider.getAdapter();
        } catch (PluginException e) {
            LoggerCategory.PLUGIN.error(e.getMessage(), e);
            // This method declares no throws clause, so AddressBookUnavailableException must be
            // unchecked for this line to compile.
            throw new AddressBookUnavailableException(e);
        }
    }
}
