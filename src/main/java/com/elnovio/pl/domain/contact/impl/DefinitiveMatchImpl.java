/*
 * Wraps a local contact together with the definitive match that the address book gateway returns
 * for it. The match is fetched once, in the constructor, and kept in _adapterResult, and every
 * later method reads that stored result. A non-null matching contact counts as a match: it blocks
 * creating the contact in the Address Book and is the single row returned by getMatches. The
 * result type decides whether auto-linking applies and which linking message is shown.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.AddressBookConvertable;
import entity.Contact;
import entity.ContactFindMatchResult;

import gw.api.database.IQueryBeanResult;

import java.util.Collections;

import typekey.ContactMatchResultType;

@Deprecated
class DefinitiveMatchImpl extends AddressBookMatchImplBase implements DefinitiveMatch {
  /**
   * Result of the single gateway lookup; it is never refreshed, so later Address Book changes are
   * not seen by this instance.
   */
  private ContactFindMatchResult _adapterResult;

  public DefinitiveMatchImpl(Contact localContact, AddressBookMatchContextType contextType) {
    super(localContact, contextType);
    // The lookup runs after the super call, so getLocalContact already returns the contact passed
    // in.
    _adapterResult = AddressBookPluginGateway.findDefinitiveMatch(getLocalContact());
  }

  @Override
  public boolean isAutoLinkable() {
    return ((Object) ContactMatchResultType.TC_PLAUSIBLE_MATCH.get()).equals(_adapterResult.getResultType());
  }

  @Override
  public boolean canLinkTo(Contact externalContact) {
    return getLocalContact().canLinkTo(externalContact);
  }

  @Override
  public void linkTo(Contact externalContact) {
    // Break any existing content links with the old matching contact (if any), before linking to the new one
    getLocalContact().unlink();
    getLocalContact().linkTo(externalContact);
  }

  @Override
  public void link() {
    // Links to the contact from the stored result and goes through linkTo, so the old link is
    // removed first here too.
    linkTo(this.getMatchingContact());
  }

  @Override
  public void linkToAddressBookConvertable(final AddressBookConvertable localABConvertable) {
    // Break any existing content links with the old matching contact (if any), before linking to the new one
    localABConvertable.unlink();
    // The target is the matched contact from the stored result, not one chosen by the caller.
    localABConvertable.linkTo(_adapterResult.getContact());
  }

  @Override
  public String getMessage() {
    DisplayKey key = null;
    // Creating mode takes precedence over linking mode. When linking, only implausible and
    // incompatible-type results produce a key, so a plausible match gets a null message.
    if (isCreating()) {
      key = new DisplayKey("Java.Contact.CreateDefinitiveMatch");
    } else if (isLinking()) {
      if (((Object) ContactMatchResultType.TC_IMPLAUSIBLE_MATCH).equals(_adapterResult.getResultType())) {
        key = new DisplayKey("Java.Contact.DefinitiveMatch.Implausible");
      } else if (((Object) ContactMatchResultType.TC_INCOMPATIBLE_TYPE).equals(_adapterResult.getResultType())) {
        key = new DisplayKey("Java.Contact.DefinitiveMatch.IncompatibleType");
      }
    }
    // The key's tag is resolved through the locale lookup; the method returns null when no branch
    // above chose a key.
    return (key == null ? null : gw.api.locale.DisplayKey.get(key.getTag()));
  }

  @Override
  public IQueryBeanResult getMatches() {
    IQueryBeanResult result;
    if (hasMatches()) {
      Contact contact = getMatchingContact();
      // Single-row result holding the stored match.
      result = new ListQueryProcessor<Contact>(Collections.singletonList(contact), Contact.TYPE.get());
    } else {
      result = new EmptyQueryProcessor<Contact>(Contact.TYPE.get());
    }

    return result;
  }

  @Override
  public boolean hasMatches() {
    return (getMatchingContact() != null);
  }

  @Override
  public boolean canCreateInAddressBook() {
    return !hasMatches();
  }

  @Override
  public boolean canDelete() {
    return false;
  }

  @Override
  public void createInAddressBook(boolean onlyPrimaryRelationships) {
    // Creating is allowed only when there is no match, so a definitive match makes this throw
    // instead of creating the contact.
    if (!canCreateInAddressBook()) {
      throw new IllegalStateException("Cannot create the local contact in the Address Book: it has a definitive match");
    }

    getLocalContact().createInAddressBook(onlyPrimaryRelationships);
  }

  @Override
  public Contact getMatchingContact() {
    return _adapterResult.getContact();
  }

}
