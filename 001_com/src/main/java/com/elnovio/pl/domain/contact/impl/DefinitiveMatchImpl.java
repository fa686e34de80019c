/*
 * Holds the address book plugin's definitive match for a local contact, fetched once in the
 * constructor, and answers linking, creation and message questions from that stored result. There
 * is at most one matching contact, so getMatches wraps it in a single-item result or returns an
 * empty one, and creation in the address book is allowed only when there is no match. The message
 * depends on whether the base class reports creating or linking and on the result type returned by
 * the adapter.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactFindMatchResult;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.domain.contact.tl.ContactMatchResultType;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.database.IQueryBeanResult;

import java.util.Collections;

class DefinitiveMatchImpl extends AddressBookMatchImplBase implements DefinitiveMatch {
  private ContactFindMatchResult _adapterResult;
  
  public DefinitiveMatchImpl(Contact localContact, AddressBookMatchContextType contextType) {
    super(localContact, contextType);

    // The plugin is called only here; every later answer uses this stored result, so an updated
    // match needs a new instance.
    _adapterResult = AddressBookPluginGateway.findDefinitiveMatch(getLocalContact());
  }

  public boolean isAutoLinkable() {
    // Only a plausible match can be linked automatically; every other result type returns false.
    return ContactMatchResultType.TC_PLAUSIBLE_MATCH.get().equals(_adapterResult.getResultType());
  }

  public boolean canLinkTo(Contact addressBookContact) {
    return getLocalContact().canLinkTo(addressBookContact);
  }

  public void linkTo(Contact addressBookContact) {
    // Any existing link is dropped before linking to the given contact.
    getLocalContact().unlink();
    getLocalContact().linkTo(addressBookContact);
  }

  public void link() {
    // Links to the adapter's contact, dropping any existing link first through linkTo.
    linkTo(getMatchingContact());
  }

  public void linkToAddressBookConvertable(AddressBookConvertable addressBookConvertable) {
    // Applies the same unlink-then-link order to another convertable object, pointing it at the
    // adapter's contact.
    addressBookConvertable.unlink();
    addressBookConvertable.linkTo(_adapterResult.getContact());
  }

  public String getMessage() {
    DisplayKey displayKey;
    // Creating is checked before linking, so if both were reported, the creation message wins.
    if (isCreating()) {
      displayKey = PLDisplayKeys.Java_Contact_CreateDefinitiveMatch;
    } else if (isLinking()) {
      if (ContactMatchResultType.TC_IMPLAUSIBLE_MATCH.get().equals(_adapterResult.getResultType())) {
        displayKey = PLDisplayKeys.Java_Contact_DefinitiveMatch_Implausible;
      } else if (ContactMatchResultType.TC_INCOMPATIBLE_TYPE.get().equals(_adapterResult.getResultType())) {
        displayKey = PLDisplayKeys.Java_Contact_DefinitiveMatch_IncompatibleType;
      } else {
        displayKey = null; // No message for other result types.
      }
    } else {
      displayKey = null;
    }

    return displayKey == null
        ? null
        : displayKey.localize();
  }

  public IQueryBeanResult getMatches() {
    IQueryBeanResult result;

    if (hasMatches()) {
      Contact contact = getMatchingContact();
      // Wraps the single match so callers get an IQueryBeanResult whether or not a match exists.
      result = new ListQueryProcessor<Contact>(Collections.singletonList(contact), Contact.TYPE.get());
    } else {
      result = new EmptyQueryProcessor<Contact>(Contact.TYPE.get());
    }
    return result;
  }

  public boolean hasMatches() {
    return getMatchingContact() != null;
  }

  public boolean canCreateInAddressBook() {
    return !hasMatches();
  }

  public boolean canDelete() {
    // Always false: a definitive match offers no deletion.
    return false;
  }

  public void createInAddressBook(boolean onlyPrimaryRelationships) {
    // Throws IllegalStateException whenever a matching contact exists, so creation proceeds only
    // with no match.
    if (!canCreateInAddressBook()) {
      throw new IllegalStateException("Cannot create the local contact in the Address Book: it has a definitive match");
    }

    getLocalContact().createInAddressBook(onlyPrimaryRelationships);
  }

  public Contact getMatchingContact() {
    return _adapterResult.getContact();
  }
}
