/*
 * Static helpers that read and set a contact's related contacts through the common-contact
 * relationship API and cast the results back to Contact types.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;

/**
 * Static helpers for reading and setting a Contact's related contacts by relationship.
 */
public class ContactRelationshipAccessorDelegate
{
  public static Contact getContactByRelationship(Contact contact, ContactBidiRel relationship) {
    // The casts require the contacts stored for the relationship to be Contact instances; anything
    // else throws ClassCastException.
    return (Contact) contact.getCommonContactByRelationship(relationship);
  }

  public static void setContactByRelationship(Contact contact,
                                              ContactBidiRel relationship,
                                              Contact relatedContact) {
    contact.setCommonContactByRelationship(relationship, relatedContact);
  }

  public static Contact[] getContactsByRelationship(Contact contact, ContactBidiRel relationship) {
    return (Contact[]) contact.getCommonContactsByRelationship(relationship);
  }
}
