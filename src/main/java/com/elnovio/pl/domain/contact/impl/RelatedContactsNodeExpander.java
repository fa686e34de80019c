/*
 * Supplies children to ObjectGraphIterator so that the walk alternates between Contact and
 * ContactContact nodes.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.collections.iterators.ObjectGraphIterator;

import entity.Contact;
import entity.ContactContact;

import org.apache.commons.collections.IteratorUtils;

import java.util.Iterator;

/**
 * Node expander used for related contact graph iteration.
 * A contact expands to its source and target relationships; a relationship
 * expands to both of its contacts.
 */
@SuppressWarnings( value = "undocumented" )
public class RelatedContactsNodeExpander implements ObjectGraphIterator.NodeExpander {
  /**
   * The expander keeps no state, so one shared instance serves every iterator, and the private
   * constructor keeps it the only one.
   */
  public final static ObjectGraphIterator.NodeExpander INSTANCE = new RelatedContactsNodeExpander();

  private RelatedContactsNodeExpander() {
  }

  public Iterator iterateChildren(Object node) {
    final Iterator i;
    if (node instanceof Contact) {
      Contact contact = (Contact) node;
      Iterator sources = IteratorUtils.arrayIterator(contact.getSourceRelatedContacts());
      Iterator targets = IteratorUtils.arrayIterator(contact.getTargetRelatedContacts());
      // Source relationships come before target ones in the children order.
      i = IteratorUtils.chainedIterator(sources, targets);
    } else if (node instanceof ContactContact) {
      ContactContact contactContact = (ContactContact) node;
      // Both ends are returned, including the contact the walk came from.
      i = IteratorUtils.arrayIterator(new Object[]{contactContact.getSourceContact(), contactContact.getRelatedContact()});
    } else {
      // Any other node type is treated as a leaf with no children.
      i = IteratorUtils.EMPTY_ITERATOR;
    }
    return i;
  }
}
