/*
 * Indexes the Contact and ContactContact beans that a ContactGraphGenerator yields, so contacts
 * can be looked up by address book UID (link ID) and relationships by source UID, target UID and
 * relationship type. Beans of other types are ignored. Contacts without a UID, and relationships
 * missing an end, a type or either end's UID, are silently left out. addNewRelationship extends
 * both indexes after construction.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactGraphGenerator;

import entity.Contact;
import entity.ContactContact;

import gw.pl.util.ArgCheck;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import typekey.ContactRel;

public class ContactGraph {
    public ContactGraph(ContactGraphGenerator contactGraphGenerator) {
        // Walks the iterator once; for contacts the first bean seen per UID wins, while for
        // relationships a later bean with the same key replaces an earlier one.
        Iterator iter = contactGraphGenerator.iterateContactGraph();
        while (iter.hasNext()) {
            Object bean = iter.next();
            if (bean instanceof Contact) {
                Contact contact = (Contact) bean;
                addContact(contact);
            } else if (bean instanceof ContactContact) {
                ContactContact contactContact = (ContactContact) bean;
                addContactContact(contactContact);
            }
        }
    }

    public Contact getContactByLinkId(String linkId) {
        return (Contact) _contactByLinkId.get(linkId);
    }

    public ContactContact getContactContactByKey(String sourceLinkId, String targetLinkId,
                                                 ContactRel relationship) {
        // Returns null before building a key, because ContactContactKey rejects null parts through
        // ArgCheck.
        if (sourceLinkId == null || targetLinkId == null || relationship == null) {
            return null;
        }
        return (ContactContact) _contactContactByKey.get(new ContactContactKey(sourceLinkId, targetLinkId,
                relationship));
    }

    /**
     * Registers both ends before the link; an end whose UID is already indexed leaves the existing
     * contact in place.
     */
    public void addNewRelationship(ContactContact contactContact) {
        addContact(contactContact.getSourceContact());
        addContact(contactContact.getRelatedContact());
        addContactContact(contactContact);
    }

    private void addContactContact(ContactContact contactContact) {
        Contact sourceContact = contactContact.getSourceContact();
        Contact relatedContact = contactContact.getRelatedContact();
        ContactRel contactRel = contactContact.getRelationship();

        if (sourceContact == null || relatedContact == null || contactRel == null) {
            return;
        }

        String sourceLinkId = sourceContact.getAddressBookUID();
        String targetLinkId = relatedContact.getAddressBookUID();
        if (sourceLinkId == null || targetLinkId == null) {
            return;
        }
        _contactContactByKey.put(new ContactContactKey(sourceLinkId, targetLinkId,
                contactRel), contactContact);
    }

    private void addContact(Contact contact) {
        String linkId = contact.getAddressBookUID();
        if (linkId == null) {
            return;
        }

        // Keeps the first contact registered for a UID, so re-adding never replaces it.
        if (!_contactByLinkId.containsKey(linkId)) {
            _contactByLinkId.put(linkId, contact);
        }
    }

    /**
     * Direction-sensitive value key: (A, B, rel) and (B, A, rel) are distinct because equals
     * compares source and target separately.
     */
    private static class ContactContactKey {

        ContactContactKey(String sourceLinkId, String targetLinkId, ContactRel relationship) {
            ArgCheck.nonNull(sourceLinkId, "sourceLinkId");
            ArgCheck.nonNull(targetLinkId, "targetLinkId");
            ArgCheck.nonNull(relationship, "relationship");

            _sourceLinkId = sourceLinkId;
            _targetLinkId = targetLinkId;
            _relationship = relationship;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ContactContactKey)) {
                return false;
            }

            final ContactContactKey contactContactKey = (ContactContactKey) o;

            if (!_relationship.equals(contactContactKey._relationship)) {
                return false;
            }
            if (!_sourceLinkId.equals(contactContactKey._sourceLinkId)) {
                return false;
            }
            if (!_targetLinkId.equals(contactContactKey._targetLinkId)) {
                return false;
            }

            return true;
        }

        public int hashCode() {
            int result;
            result = _sourceLinkId.hashCode();
            result = 29 * result + _targetLinkId.hashCode();
            result = 29 * result + _relationship.hashCode();
            return result;
        }

        private String _sourceLinkId;
        private String _targetLinkId;
        private ContactRel _relationship;
    }

    /**
     * Raw maps: link ID to Contact, and ContactContactKey to ContactContact.
     */
    private Map _contactByLinkId = new HashMap();
    private Map _contactContactByKey = new HashMap();
}
