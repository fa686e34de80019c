/*
 * Supplies children for an object-graph walk over contacts. A Contact expands to its source and
 * target ContactContact links, and a link expands to its two contacts, so repeated expansion
 * reaches related contacts transitively. Any other object has no children.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.collections.iterators.ObjectGraphIterator;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;

import java.util.Iterator;

import org.apache.commons.collections.IteratorUtils;

/**
 * Iterates children of an object in an object graph traversal of contacts.
 * Used to find related contacts transitively.
 */
public class RelatedContactsNodeExpander implements ObjectGraphIterator.NodeExpander {
  /**
   * A stateless singleton shared by every traversal.
   */
  public static final ObjectGraphIterator.NodeExpander INSTANCE = new RelatedContactsNodeExpander();

  private RelatedContactsNodeExpander() {
  }

  public Iterator iterateChildren(Object obj) {
    Iterator ret;
    if (obj instanceof Contact) {
      Contact contact = (Contact) obj;
      // Source links are iterated before target links.
      ret = IteratorUtils.chainedIterator(
          IteratorUtils.arrayIterator(contact.getSourceRelatedContacts()),
          IteratorUtils.arrayIterator(contact.getTargetRelatedContacts()));
    } else if (obj instanceof ContactContact) {
      ContactContact contactContact = (ContactContact) obj;
      // The link yields both ends, one of which can be the contact the walk just came from.
      ret = IteratorUtils.arrayIterator(new Object[]{
          contactContact.getSourceContact(),
          contactContact.getRelatedContact()});
    } else {
      ret = IteratorUtils.EMPTY_ITERATOR;
    }
    return ret;
  }
}
