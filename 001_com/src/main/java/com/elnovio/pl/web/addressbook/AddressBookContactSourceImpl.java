/*
 * Contact source backed by the address book. It loads contacts by their address book UID through
 * the contact finder, copies the loaded graph into the current bundle, and wraps contacts as
 * AddressBookExternalContact. createLocal turns an address book contact into a new local bean
 * graph. delete removes a contact from the address book and turns an unavailable address book into
 * a user-facing error. Update, delete and linking are all reported as supported.
 */
package com.elnovio.pl.web.addressbook;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.contact.AddressBookContactNotFoundException;
import com.elnovio.pl.domain.contact.AddressBookUnavailableException;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.contact.ExternalContact;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

public class AddressBookContactSourceImpl extends AbstractExternalContactSource {

  public AddressBookContactSourceImpl() {
  }

  public AddressBookContactSourceImpl(BundleProvider bundleProvider) {
    super(bundleProvider);
  }

  public ExternalContact wrap(Contact contact) {
    return new AddressBookExternalContact(this, contact);
  }

  public Contact load(Contact contact) {
    return loadContact(contact, false);
  }

  /**
   * A true onlyPrimaryRelationships asks for SYNCABLE relationships and false asks for ALL. Any
   * RuntimeException, including AddressBookContactNotFoundException for an unknown UID, makes this
   * return null instead of propagating.
   */
  public Contact loadContact(Contact contact, boolean onlyPrimaryRelationships) {
    Contact ret;
    try {
      ContactRelationshipLookupType lookupType = onlyPrimaryRelationships ?
              ContactRelationshipLookupType.SYNCABLE : ContactRelationshipLookupType.ALL;
      ret = loadContactFromAB(contact.getAddressBookUID(), lookupType, contact.getEntityIntrinsicType());
    } catch (RuntimeException e) {
      ret = null;
    }
    return ret;
  }

  public void populateRelatedContacts(Contact contact) {
    // Passes the contact and an ALL relationship spec, built from its intrinsic type, to the
    // plugin gateway; nothing is copied into a bundle here.
    AddressBookPluginGateway.retrieveRelatedContacts(contact, ContactRelationshipLookupType.ALL.toRelationshipSpec(contact.getEntityIntrinsicType()));
  }

  public Contact createLocal(Contact contact) {
    checkNonPersisting(contact);
    // Reloads from the address book with SYNCABLE relationships only, so the local graph is built
    // from the fetched data, not the passed copy; unlike loadContact, a missing UID throws here.
    contact = loadContactFromAB(contact.getAddressBookUID(), ContactRelationshipLookupType.SYNCABLE, contact.getEntityIntrinsicType());
    contact = (Contact) BundleUtil.createNewBeanGraph(contact, getCurrentBundle());
    return contact;
  }

  public void delete(Contact contact) {
    checkNonPersisting(contact);
    try {
      contact.deleteFromAddressBook();
    } catch (AddressBookUnavailableException e) {
      // Only AddressBookUnavailableException is converted, and the contact is the message
      // argument; other exceptions pass through unchanged.
      throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Delete, new Object[]{contact}, e);
    }
  }

  public Contact newContact(IType newContactType) {
    // The cast requires the IType to be an entity type. The new bean is then marked not
    // persisting, so checkNonPersisting accepts it later in isNewContact, delete and createLocal.
    Contact newContact = (Contact) getCurrentBundle().newBeanInstance((IEntityType) newContactType);
    ((BeanProxy) newContact).markAsNotPersisting();
    return newContact;
  }

  public boolean supportsUpdate() {
    return true;
  }

  public boolean supportsDelete() {
    return true;
  }

  public boolean supportsLinking() {
    return true;
  }

  public boolean isNewContact(Contact contact) {
    checkNonPersisting(contact);
    // A contact with no address book UID counts as new.
    return contact.getAddressBookUID() == null;
  }

  /**
   * Throws AddressBookContactNotFoundException when the finder returns null; otherwise returns the
   * found graph copied into the current bundle.
   */
  private Contact loadContactFromAB(String addressBookUid, ContactRelationshipLookupType relationshipLookupType, IEntityType contactType) {
    Contact loadedContact = PLDependencies.getContactFinder().findAddressBookContactByAddressBookUID(addressBookUid, relationshipLookupType, contactType);
    if (loadedContact == null) {
      throw new AddressBookContactNotFoundException(addressBookUid);
    }
    return (Contact) BundleUtil.copyBeanGraphToBundle(loadedContact, getCurrentBundle());
  }

}
