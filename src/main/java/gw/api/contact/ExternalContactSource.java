/*
 * Contract for a contact store outside the local one: wrapping, loading, creating and deleting
 * contacts, filling in related contacts, and flags saying whether update, delete and linking are
 * supported.
 */
package gw.api.contact;

import entity.Contact;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;

@PublishInGosu
public interface ExternalContactSource {
  ExternalContact wrap(Contact contact);
  Contact loadContact(Contact contact, boolean refresh);
  void populateRelatedContacts(Contact contact);
  Contact createLocal(Contact localContact);
  void delete(Contact contact);
  Contact newContact(IType contactType);
  boolean supportsUpdate();
  boolean supportsDelete();
  boolean supportsLinking();
  boolean isNewContact(Contact contact);

}
