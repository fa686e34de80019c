/*
 * Static helpers that view a Contact through its internal interface, forward the relationship
 * call, and cast any result back.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;

import typekey.ContactBidiRel;

/**
 * Delegate class for reading and setting contacts by bidirectional relationship.
 */
public class ContactRelationshipAccessorDelegate {
    public static Contact getContactByRelationship(Contact contact, ContactBidiRel relationship) {
        // Casts the returned common contact to Contact.
        return (Contact) InternalMethods.asContactInternal(contact).getCommonContactByRelationship(relationship);
    }

    public static void setContactByRelationship(Contact contact, ContactBidiRel relationship, Contact relatedContact) {
        InternalMethods.asContactInternal(contact).setCommonContactByRelationship(relationship, relatedContact);
    }

    /**
     * The returned array is cast to Contact[], which succeeds only when the runtime array is a
     * Contact array.
     */
    public static Contact[] getContactsByRelationship(Contact contact, ContactBidiRel relationship) {
        return (Contact[]) InternalMethods.asContactInternal(contact).getCommonContactsByRelationship(relationship);
    }
}
