/*
 * Read-only source for contacts that come from a contact search adapter rather than the address
 * book. Loading copies the passed non-persisting contact graph into the current bundle, and
 * createLocal builds a new bean graph from it, with no remote fetch in either case. delete,
 * newContact and isNewContact throw UnsupportedOperationException, and all three supports flags
 * return false.
 */
package com.elnovio.pl.web.addressbook;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.bundle.BundleUtil;

import gw.api.contact.ExternalContact;
import gw.lang.reflect.IType;

public class ContactSearchAdapterContactSourceImpl extends AbstractExternalContactSource {

  public ContactSearchAdapterContactSourceImpl() {
  }

  /**
   * Package-private, so only code in this package can supply its own bundle provider.
   */
  ContactSearchAdapterContactSourceImpl(BundleProvider bundleProvider) {
    super(bundleProvider);
  }

  public ExternalContact wrap(Contact contact) {
    return new ContactSearchAdapterExternalContact(this, contact);
  }

  public Contact load(Contact contact) {
    return loadContact(contact, false);
  }

  /**
   * onlyPrimaryRelationships is ignored; the passed graph is copied as it stands, and a persisting
   * contact is rejected first.
   */
  public Contact loadContact(Contact contact, boolean onlyPrimaryRelationships) {
    checkNonPersisting(contact);
    return (Contact) BundleUtil.copyBeanGraphToBundle(contact, getCurrentBundle());
  }

  /**
   * Left empty: no related contacts are fetched for this source.
   */
  public void populateRelatedContacts(Contact contact) {
  }

  public Contact createLocal(Contact contact) {
    checkNonPersisting(contact);
    return (Contact) BundleUtil.createNewBeanGraph(contact, getCurrentBundle());
  }

  public void delete(Contact contact) {
    throw new UnsupportedOperationException("Delete not supported");
  }

  public Contact newContact(IType newContactType) {
    throw new UnsupportedOperationException("Update operations not supported");
  }

  public boolean supportsUpdate() {
    return false;
  }

  public boolean supportsDelete() {
    return false;
  }

  public boolean supportsLinking() {
    return false;
  }

  public boolean isNewContact(Contact contact) {
    throw new UnsupportedOperationException("Update operations not supported");
  }

}
