package com.elnovio.pl.domain.contact.filters;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;

import entity.Contact;

/**
 * The base class that holds a common reference to the Contact and filters
 * underlying query based on the Contact.
 */
public abstract class ContactFilter implements BeanBasedQueryFilter {

  private Contact _contact;

  /**
   * Keeps a row only when its contact equals the one this filter was built with. The held contact
   * must be non-null, or this and toString throw.
   */
  public boolean applyFilter(Object rawBean) {
    Contact contact = getContactFromRow(rawBean);
    return _contact.equals(contact);
  }

  protected abstract Contact getContactFromRow(Object rawBean);

  public String toString() {
    return _contact.getDisplayName();
  }

  public Contact getContact() {
    return _contact;
  }

  protected ContactFilter(final Contact contact) {
    _contact = contact;
  }
}
