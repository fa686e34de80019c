package com.elnovio.pl.domain.contact;

import entity.Contact;

import java.util.Iterator;
import java.util.List;

/**
 * Defines a contract for product-specific handler object(s)
 * that handle attributes of a {@link Contact} that are not applicable to all applications.
 */
public interface ProductSpecificContactHandler {

  /**
   * Generates product-specific update events for a given {@link Contact} being linked
   * with Address Book link operation.
   *
   * @param contact the {@link Contact} being linked
   * @return a List of <code>ContactUpdateEvent</code> associated with the given {@link Contact}
   */
  public List generateAdditionalUpdateEvents(Contact contact);

  /**
   * Iterates over the related Contact graph for a given {@link Contact}.
   * @param contact the Contact to for which the related graph will be iterated
   * @return an iterator over the related contacts.  The iterator is allowed to be empty.
   */
  public Iterator iterateRelatedContactGraph(Contact contact);
}
