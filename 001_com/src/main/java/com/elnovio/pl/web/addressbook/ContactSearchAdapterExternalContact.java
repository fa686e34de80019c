/*
 * Pairs a search adapter contact with the source that produced it. Equality and hash code delegate
 * to the contact's own equals and hashCode and ignore the source. The address book wrapper differs
 * here, because it compares address book context equality values instead.
 */
package com.elnovio.pl.web.addressbook;

import com.elnovio.pl.domain.contact.Contact;

import gw.api.contact.ExternalContact;
import gw.api.contact.ExternalContactSource;

public class ContactSearchAdapterExternalContact implements ExternalContact {
  private final Contact _contact;
  private final ContactSearchAdapterContactSourceImpl _contactSearchAdapterContactSource;

  /**
   * Package-private; wrap on ContactSearchAdapterContactSourceImpl creates these.
   */
  ContactSearchAdapterExternalContact(ContactSearchAdapterContactSourceImpl contactSearchAdapterContactSource, Contact contact) {
    _contactSearchAdapterContactSource = contactSearchAdapterContactSource;
    _contact = contact;
  }

  public Contact getContact() {
    return _contact;
  }

  public ExternalContactSource getSource() {
    return _contactSearchAdapterContactSource;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ContactSearchAdapterExternalContact that = (ContactSearchAdapterExternalContact) o;

    if (!_contact.equals(that._contact)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return _contact.hashCode();
  }

}
