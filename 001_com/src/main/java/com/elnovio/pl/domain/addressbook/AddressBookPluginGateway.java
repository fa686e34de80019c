package com.elnovio.pl.domain.addressbook;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.AddressBookUnavailableException;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactFindMatchResult;
import com.elnovio.pl.domain.contact.ContactRelationshipSpec;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.ContactSearchResult;
import com.elnovio.pl.domain.contact.ContactUpdateResult;
import com.elnovio.pl.domain.contact.impl.AddressBookAdapterProvider;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import com.elnovio.pl.system.integration.plugins.PluginException;

import gw.plugin.addressbook.IAddressBookAdapter;

/**
 * Gateway to the {@link gw.plugin.addressbook.IAddressBookAdapter} encapsulating the semantics of invoking plugins.
 */
public class AddressBookPluginGateway {

  /**
   * Loads an address book contact using system plugin of type {@link gw.plugin.addressbook.IAddressBookAdapter}.
   *
   * @param addressBookUId           An External System contact lookup key.
   * @param relationShipsToInclude   A description of which other contact will be included in the returned contact.
   * @return The contact with the info and related contacts based on the contact lookup key and relationship description given.
   * @throws AddressBookUnavailableException  plugin returns exception.
   */
  public static Contact retrieveContact(String addressBookUId,
                                        ContactRelationshipSpec relationShipsToInclude) throws AddressBookUnavailableException {
    // The adapter is fetched outside the try, so a provider failure is logged and wrapped once in
    // getAddressBookPlugin and is not logged a second time by the catch below.
    IAddressBookAdapter abAdapter = getAddressBookPlugin();
    try {
      return abAdapter.retrieveContact(addressBookUId, relationShipsToInclude);

    }
    catch (Throwable e) {
      // Catching Throwable means any failure from the adapter, including runtime exceptions and
      // errors, reaches callers only as AddressBookUnavailableException, with the original failure
      // kept as its cause.
      LoggerCategory.PLUGIN.error("Exception on lookup(addressBookUId, relationShipsToInclude) where addressBookUId=\""
        + addressBookUId
        + "\" and relationShipsToInclude=\""
        + relationShipsToInclude + "\"", e);
      throw new AddressBookUnavailableException(e);
    }
  }

  /**
   * Retrieves all contacts with specified relationships to the given contact.
   *
   * @param contact A {@link Contact} referring to the central contact of this relationship search.
   */
  public static Contact retrieveRelatedContacts(Contact contact, ContactRelationshipSpec relationShipsToInclude) throws AddressBookUnavailableException {
    IAddressBookAdapter abAdapter = getAddressBookPlugin();
    // Whatever the adapter returns, including null, is passed back unchanged. Null is not treated
    // as a failure.
    Contact resultContact = null;
    try {
      resultContact = abAdapter.retrieveRelatedContacts(contact, relationShipsToInclude);
    }
    catch (Throwable e) {
      LoggerCategory.PLUGIN.error("Exception on retrieveRelatedContacts(contact, relationShipsToInclude) where contact.addressBookUId=\""
        + contact
        + "\" and relationShipsToInclude=\""
        + relationShipsToInclude + "\"", e);
      throw new AddressBookUnavailableException(e);
    }
    return resultContact;
  }

  /**
   * Returns the contact that is the definitive match to the passed contact, as found by the plugin.
   *
   * @param contactData contains the information about the contact you want to match
   * @return {@link ContactFindMatchResult} containing the definitive match to the contact information provided
   * @throws AddressBookUnavailableException  plugin returns exception
   */
  public static ContactFindMatchResult findDefinitiveMatch(Contact contactData) throws AddressBookUnavailableException {
    IAddressBookAdapter adapter = getAddressBookPlugin();
    try {
      return adapter.findDefinitiveMatch(contactData);
    }
    catch (Throwable e) {
      LoggerCategory.PLUGIN.error("Exception on findDefinitiveMatch(contactData) where contactData=\""
        + contactData + "\"", e);
      throw new AddressBookUnavailableException(e);
    }
  }

  /**
   * Returns a set of potential matches to the passed contact data, as found by the plugin.
   *
   * @param contactData      containing the information about the contact you want to match
   * @param searchResultSpec spec describing which other contact will be
   *                         included in the returned contact
   * @return {@link ContactSearchResult} containing the potentially matching contacts
   * @throws AddressBookUnavailableException  plugin returns exception
   */
  public static ContactSearchResult findPotentialMatches(Contact contactData,
                                                         AddressBookRemotableSearchResultSpec searchResultSpec) throws AddressBookUnavailableException {
    IAddressBookAdapter adapter = getAddressBookPlugin();
    try {
      return adapter.findPotentialMatches(contactData, searchResultSpec);
    }
    catch (Throwable e) {
      LoggerCategory.PLUGIN.error("Exception on findPotentialMatches(contactData, searchResultSpec) where contactData=\""
        + contactData + "\" and searchResultSpec=\"" + searchResultSpec + "\"", e);
      throw new AddressBookUnavailableException(e);
    }
  }

  /**
   * Searches the remote system using the search criteria and returns result based on how
   * it limits the result size.
   *
   * @return {@link ContactSearchResult}.
   *         If the adapter is unavailable or does not respond an {@link AddressBookUnavailableException} is thrown.
   */
  public static ContactSearchResult searchContact(ContactSearchCriteriaBase searchCriteria, AddressBookRemotableSearchResultSpec searchResultSpec)
          throws AddressBookUnavailableException, TooLooseContactSearchCriteriaException
  {
    IAddressBookAdapter abAdapter = getAddressBookPlugin();

    try {
      // A too-loose search passes through as declared; every other Throwable from the adapter is
      // logged and rethrown as AddressBookUnavailableException.
      return abAdapter.searchContact(searchCriteria, searchResultSpec);
    }
    catch (TooLooseContactSearchCriteriaException e) {
      throw e;
    }
    catch (Throwable e) {
      LoggerCategory.PLUGIN.error("Exception on search(searchCriteria, searchResultSpec) where searchCriteria=\""
        + searchCriteria + "\" and searchResultSpec=\"" + searchResultSpec + "\"", e);
      throw new AddressBookUnavailableException(e);
    }
  }

  /**
   * Submits a batch of updates together with the contact converted from the given source to the plugin.
   *
   * @param updateBatch the UpdateBatch to submit to the plugin.
   * @return {@link ContactUpdateResult}.
   *         If the adapter is unavailable or does not respond an {@link AddressBookUnavailableException} is thrown.
   */
  public static ContactUpdateResult submitUpdates(UpdateBatch updateBatch, AddressBookConvertable addressBookConvertable)
          throws AddressBookUnavailableException
  {
    IAddressBookAdapter adapter = getAddressBookPlugin();
    try {
      // toContact() runs inside the try, so a conversion failure is also logged and reported as
      // AddressBookUnavailableException, the same as an adapter failure.
      return adapter.submitUpdates(updateBatch, addressBookConvertable.toContact());
    }
    catch (Throwable e) {
      // The batch is logged through its debug representation rather than toString, so the log
      // shows the queued operations.
      LoggerCategory.PLUGIN.error("Exception on submitUpdates(updateBatch) where updateBatch="
        + updateBatch.toDebugString(), e);
      throw new AddressBookUnavailableException(e);
    }
  }

  // ========= static ==========

  /**
   * Attempts to retrieve the {@link IAddressBookAdapter} plugin.
   *
   * @return The {@link IAddressBookAdapter} instance configured in the system.
   * @throws AddressBookUnavailableException When the address book plugin cannot be retrieved.
   */
  private static IAddressBookAdapter getAddressBookPlugin() {
    try {
      // Only PluginException is translated here. Any other exception from the provider propagates
      // unchanged to the public methods. AddressBookUnavailableException must be unchecked, since
      // this method declares no throws clause.
      IAddressBookAdapter adapter = AddressBookAdapterProvider.getAdapter();
      return adapter;
    }
    catch (PluginException e) {
      // The provider failure is logged before it is wrapped, so the cause is recorded even if a
      // caller discards the exception.
      LoggerCategory.PLUGIN.error(e.getMessage(), e);
      throw new AddressBookUnavailableException(e);
    }
  }

}
