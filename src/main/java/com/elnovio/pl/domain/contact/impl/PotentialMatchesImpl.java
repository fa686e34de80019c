/*
 * Presents address-book potential matches for one local contact. Whether it is in creating or
 * linking mode comes from the base class, and that mode picks the message shown. Matches are
 * fetched by a remote query built from the local contact and returned as a Contact query result.
 * Linking, creating and the link check are all passed to the local contact itself.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio._generated.security.ContactPermKeys;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.PotentialMatches;
import com.elnovio.pl.system.database.impl.DelegatingQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.Contact;

import gw.api.database.IQueryBeanResult;

@Deprecated
@SuppressWarnings( value = "deprecation" )
class PotentialMatchesImpl extends AddressBookMatchImplBase implements PotentialMatches {

  public PotentialMatchesImpl(Contact sourceContact, AddressBookMatchContextType contextType) {
    super(sourceContact, contextType);
  }

  @Override
  public boolean canLinkTo(Contact addressBookContact) {
    return getLocalContact().canLinkTo(addressBookContact);
  }

  /**
   * Any current link is cleared before linking, so the chosen address-book contact replaces the
   * old link.
   */
  public void linkTo(Contact addressBookContact) {
    getLocalContact().unlink();
    getLocalContact().linkTo(addressBookContact);
  }

  @Override
  public String getMessage() {
    // The key stays null when neither creating nor linking, so the method then returns null.
    DisplayKey key = null;
    if (isCreating()) {
      key = new DisplayKey("Java.Contact.CreatePotentialMatches");
    } else if (isLinking()) {
      // In linking mode, the current user's CREATEAB permission on the local contact's type picks
      // which message is shown.
      if (InternalMethods.asUserInternal(PLDependencies.getCommonDependencies().getCurrentUser())
              .hasPermission(getLocalContact().getIntrinsicType(), ContactPermKeys.CREATEAB)) {
        key = new DisplayKey("Java.Contact.PotentialMatches");
      } else {
        key = new DisplayKey("Java.Contact.PotentialMatches.NoCreatePermission");
      }
    }
    return key == null ? null : gw.api.locale.DisplayKey.get(key.getTag());
  }

  /**
   * Each call builds a new query and executor tied to the local contact's bundle.
   */
  public IQueryBeanResult getMatches() {
    AddressBookAdapterQuery adapterQuery = new AddressBookPotentialMatchQuery(getLocalContact());

    AddressBookRemoteQueryExecutor executor = new AddressBookRemoteQueryExecutor(
            adapterQuery, 
            getLocalContact().getBundle());

    return new DelegatingQueryProcessor<Contact>(executor, Contact.TYPE.get());
  }

  @Override
  public boolean hasMatches() {
    // This builds a fresh result through getMatches each time rather than reusing an earlier one.
    return !getMatches().isEmpty();
  }

  @Override
  public boolean canCreateInAddressBook(){
    return true;
  }

  @Override
  public boolean canDelete(){
    return true;
  }

  public void createInAddressBook(boolean onlyPrimaryRelationships) {
    getLocalContact().createInAddressBook(onlyPrimaryRelationships);
  }
}
