/*
 * Handles an address book search that found potential matches for a local contact. The can-link
 * check, linking and creating are delegated to the local contact. getMatches runs a remote
 * potential-match query within the contact's bundle and wraps it as a Contact query result.
 * getMessage chooses its localized text from whether the search is creating or linking and whether
 * the current user may create address book contacts.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactPermissionKeys;
import com.elnovio.pl.domain.contact.PotentialMatches;
import com.elnovio.pl.system.database.impl.DelegatingQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.database.IQueryBeanResult;

/**
 * Implement the logic to perform an address book search expecting potential matches and to link
 * with the matches.
 */
class PotentialMatchesImpl extends AddressBookMatchImplBase implements PotentialMatches {

  public PotentialMatchesImpl(Contact localContact, AddressBookMatchContextType context) {
    super(localContact, context);
  }

  public boolean canLinkTo(Contact linkWith) {
    return getLocalContact().canLinkTo(linkWith);
  }

  public void linkTo(Contact linkWith) {
    // Unlink from Address Book matches on the local search result in preparation of linking to one match contact
    getLocalContact().unlink();
    getLocalContact().linkTo(linkWith);
  }

  public String getMessage() {
    DisplayKey key = null;

    // Creating is tested before linking, so the create message wins if both hold. If neither
    // holds, null is returned.
    if (isCreating()) {
      key = PLDisplayKeys.Java_Contact_CreatePotentialMatches;
    } else if (isLinking()) {
      // CREATE_AB is checked against the local contact's entity type, not against the contact
      // instance.
      if (PLDependencies.getCommonDependencies().getCurrentUser()
          .hasPermission(this.getLocalContact().getEntityIntrinsicType(), ContactPermissionKeys.CREATE_AB)) {
        key = PLDisplayKeys.Java_Contact_PotentialMatches;
      } else {
        key = PLDisplayKeys.Java_Contact_PotentialMatches_NoCreatePermission;
      }
    }
    return (key == null) ? null : key.localize();
  }

  public IQueryBeanResult getMatches() {
    // A fresh query and executor are built on each call, including each call made through
    // hasMatches.
    AddressBookAdapterQuery adapterQuery = new AddressBookPotentialMatchQuery(getLocalContact());

    return new DelegatingQueryProcessor(
        new AddressBookRemoteQueryExecutor(adapterQuery, getLocalContact().getBundle()),
        Contact.TYPE.get());
  }

  public boolean hasMatches() {
    return !getMatches().isEmpty();
  }

  public boolean canCreateInAddressBook() {
    return true;
  }

  public boolean canDelete() {
    return true;
  }

  public void createInAddressBook(boolean toPrimaryAddressBookOnly) {
    getLocalContact().createInAddressBook(toPrimaryAddressBookOnly);
  }
}
