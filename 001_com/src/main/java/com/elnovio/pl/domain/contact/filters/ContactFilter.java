/*
 * Abstract row filter that keeps rows whose contact, as pulled out by a subclass, equals the
 * contact given at construction.
 */
package com.elnovio.pl.domain.contact.filters;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;

/**
 * Filter to select rows which involve a particular contact.
 */
public abstract class ContactFilter implements BeanBasedQueryFilter {

  private Contact _contact;

  public boolean applyFilter(final Object row) {
    final Contact contact = getContactFromRow(row);
    // A row with no contact gives false, since equals on a non-null object returns false for null;
    // the stored contact itself has to be non-null for this call.
    return _contact.equals(contact);
  }

  public String toString() {
    return _contact.getDisplayName();
  }

  public Contact getContact() {
    return _contact;
  }

  protected ContactFilter(final Contact contact) {
    _contact = contact;
  }

  protected abstract Contact getContactFromRow(final Object row);

}
