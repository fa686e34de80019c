/*
 * Behaviour for a link entity that joins a source contact to a target contact under one stored
 * relationship. Most public methods read or write the link from the side of a given primary
 * contact, and they throw IllegalArgumentException when that contact is at neither end. Direction
 * is kept by swapping source and target, so that the stored relationship's forward or reverse
 * reading matches the bidirectional code asked for. That mapping comes from the relationship
 * config reached through the owner. Lifecycle hooks touch linked contacts that are still read-only
 * in the bundle, and a dedupe step evicts a newly inserted link together with a removed persisted
 * twin.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio._generated.entity.CommonContactContactInternal;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipPair;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.CommonContact;
import entity.CommonContactContact;
import entity.KeyableBean;
import entity.Versionable;

import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Iterator;

import typekey.ContactBidiRel;
import typekey.ContactRel;

public class CommonContactContactImpl extends AspectBase implements CommonContactContactInternalMethods {

    public CommonContactContactImpl(CommonContactContact owner) {
        super(owner);
    }

    @Override
    protected CommonContactContact getOwner() {
        return (CommonContactContact) super.getOwner();
    }

    // Anytime a ContactContact is deduped, call this to remove the duplicate contactContact
    public void resolveDuplicateInBundle() {

        CommonContactContact contactContact = getOwner();

        Bundle bundle = contactContact.getBundle();

        // Only a link still pending insert may be deduped; its ID must be marked for insert in the
        // bundle, otherwise IllegalArgumentException is thrown.
        if (!InternalMethods.asBundleInternal(bundle).isForInsert(((KeyableBean) contactContact).getID())) {
            throw new IllegalArgumentException("Cannot call resolveDuplicateInBundle when ContactContact is not in bundle for insert");
        }

        // Candidates are beans removed in this same bundle; the scan stops at the first match, so
        // at most one removed twin is evicted.
        Collection removedBeans = bundle.getRemovedBeans();

        for (Iterator iter = removedBeans.iterator(); iter.hasNext();) {
            Bean bean = (Bean) iter.next();

            if (!contactContact.getIntrinsicType().equals(bean.getIntrinsicType())) { // verify right type
                continue;
            }

            CommonContactContact removedContactContact = (CommonContactContact) bean;

            // Temporary IDs belong to beans never stored, so only persisted removed links count as
            // duplicates.
            if (((KeyableBean) removedContactContact).getID().isTemporary()) {
                continue;
            }

            // Example: inserting a link with source A, relationship R and target B while a stored
            // A, R, B link is being removed leaves both evicted, so neither the insert nor the
            // delete reaches the database.
            if (matches(removedContactContact)) {

                // Evict both ContactContacts from the bundle so no further database ops will be done on the entities
                InternalMethods.asBundleInternal(bundle).evict(((KeyableBean) contactContact).getID());
                InternalMethods.asBundleInternal(bundle).evict(((KeyableBean) removedContactContact).getID());

                return;
            }
        }
    }

    /**
     * Equal only when source, relationship and target are all equal; the other link is read
     * through its internal interface, the same way the owner is.
     */
    private boolean matches(CommonContactContact other) {

        CommonContactContactInternal otherImpl = InternalMethods.asCommonContactContactInternal(other);

        return getOwnerInternal().getSourceCommonContact().equals(otherImpl.getSourceCommonContact())
                && getOwnerInternal().getRelationship().equals(otherImpl.getRelationship())
                && getOwnerInternal().getTargetCommonContact().equals(otherImpl.getTargetCommonContact());
    }


    /**
     * A new link has no original values, so only the current contacts are touched.
     */
    public void touchContactsBeforeInsert() {
        touchContactsIfNotModified();
    }

    /**
     * An update may have moved the link to other contacts, so both the current contacts and the
     * ones it pointed to as loaded are touched.
     */
    public void touchContactsBeforeUpdate() {
        touchContactsIfNotModified();
        touchOriginalContactsIfNotModified();
    }

    /**
     * For removal only the contacts recorded in the link's original values are touched.
     */
    public void touchContactsBeforeRemove() {
        touchOriginalContactsIfNotModified();
    }

    /**
     * Either end may be null here; null ends are skipped.
     */
    private void touchContactsIfNotModified() {
        CommonContactContactImplCallback contactContact = getOwnerInternal();
        if (contactContact.getSourceCommonContact() != null) {
            touchContactIfNotModified(contactContact.getSourceCommonContact());
        }
        if (contactContact.getTargetCommonContact() != null) {
            touchContactIfNotModified(contactContact.getTargetCommonContact());
        }
    }

    private void touchOriginalContactsIfNotModified() {
        CommonContactContactImplCallback contactContact = getOwnerInternal();
        touchOriginalContactIfNotModified(contactContact.getSourceContactProperty());
        touchOriginalContactIfNotModified(contactContact.getTargetContactProperty());
    }

    private void touchOriginalContactIfNotModified(ILinkPropertyInfo relatedContactProperty) {
        CommonContactContact contactContact = getOwner();
        // The original value of the link column is the key as loaded; null means the link had no
        // contact on that side, otherwise the contact is loaded through the same bundle by that
        // key.
        Key originalRelatedContactId = (Key) contactContact.getOriginalValue(relatedContactProperty);
        if (originalRelatedContactId != null) {
            CommonContact originalRelatedContact = (CommonContact)contactContact.getBundle().loadBean(originalRelatedContactId);
            touchContactIfNotModified(originalRelatedContact);
        }
    }

    private void touchContactIfNotModified(CommonContact contact) {
        // Touches only contacts whose bundle status is read-only; contacts already in the bundle
        // for change are left as they are.
        if (InternalMethods.asBundleInternal(contact.getBundle()).getStatusInBundle(((KeyableBean) contact).getID()).isReadOnly()) {
            ((Versionable)contact).touch();
        }
    }

    /**
     * Replaces whichever end is not the primary contact. Source is checked first, so for a self
     * link (source equals target) the target is the end replaced. Example: link P to O with
     * primary P and new contact N becomes P to N.
     */
    public void setOtherCommonContact(CommonContact primaryContact, CommonContact otherContact) {

        CommonContactContactImplCallback contactContact = getOwnerInternal();

        if (primaryContact.equals(contactContact.getSourceCommonContact())) {
            contactContact.setTargetCommonContact(otherContact);
        } else if (primaryContact.equals(contactContact.getTargetCommonContact())) {
            contactContact.setSourceCommonContact(otherContact);
        } else {
            throw new IllegalArgumentException("Cannot set otherContact because primary contact " + primaryContact + " not found in contctContact " + contactContact + ".");
        }
    }

    /**
     * Mirror of setOtherCommonContact: returns the end opposite the primary; for a self link it
     * returns the target, which is the same contact.
     */
    public CommonContact getOtherCommonContact(CommonContact primaryContact) {
        if (primaryContact.equals(getOwnerInternal().getSourceCommonContact())) {
            return getOwnerInternal().getTargetCommonContact();
        } else if (primaryContact.equals(getOwnerInternal().getTargetCommonContact())) {
            return getOwnerInternal().getSourceCommonContact();
        } else {
            throw new IllegalArgumentException("Cannot get otherContact because primary contact " + primaryContact + " not found in contctContact " + getOwnerInternal() + ".");
        }
    }

    public void setCommonBidiRel(CommonContact primaryContact, ContactBidiRel contactBidiRel) {

        CommonContactContactImplCallback contactContact = getOwnerInternal();

        // A null code clears the relationship and leaves both ends unchanged.
        if (contactBidiRel == null) {
            contactContact.setRelationship(null);
            return;
        }

        // The accessor maps the bidirectional code to a stored ContactRel and tells whether that
        // code is the forward reading (from source) or the reverse one (from target).
        ContactRelationshipAccessor relAccessor = contactContact.getContactRelationshipConfig().getAccessor(contactBidiRel);

        // Example: link P to O, primary P, and a code whose accessor is reverse; the ends swap to
        // O to P, and getCommonBidiRel then reads the stored relationship back as that code from P
        // through the reverse accessor.
        if (primaryContact.equals(contactContact.getSourceCommonContact())) {

            if (!relAccessor.isForward()) {
                // If relationship is currently aligned with the target, flip the contacts so it aligns with the source
                flipContacts();
            }
        } else if (primaryContact.equals(contactContact.getTargetCommonContact())) {

            if (relAccessor.isForward()) {
                // If relationship is currently aligned with the source, flip the contacts so it aligns with the target
                flipContacts();
            }
        } else {
            throw new IllegalArgumentException("Cannot set BidiRel because primary contact " + primaryContact + " not found in contctContact " + contactContact + ".");
        }
        // Set only after any flip, so the stored relationship and the ends agree.
        contactContact.setRelationship(relAccessor.getContactRel());
    }

    public ContactBidiRel getCommonBidiRel(CommonContact primaryContact) {

        CommonContactContactImplCallback contactContact = getOwnerInternal();

        ContactRel relationship = contactContact.getRelationship();
        // With no relationship this returns null before the primary contact is checked, so a
        // contact at neither end gets null here rather than an exception.
        if (relationship == null) {
            return null;
        }

        ContactRelationshipPair pair = contactContact.getContactRelationshipConfig().getContactRelationshipPair(relationship);

        // The source side reads the pair forward and the target side reads it in reverse, which
        // inverts the alignment done in setCommonBidiRel.
        if (primaryContact.equals(contactContact.getSourceCommonContact())) {
            return pair.getForwardAccessor().getContactBidiRelCode();
        } else if (primaryContact.equals(contactContact.getTargetCommonContact())) {
            return pair.getReverseAccessor().getContactBidiRelCode();
        } else {
            throw new IllegalArgumentException("Cannot get BidiRel because primary contact " + primaryContact + " not found in contctContact " + contactContact + ".");
        }

    }

    public ContactBidiRel getOtherBidiRel(CommonContact otherContact, ContactBidiRel bidiRel) {

        CommonContactContactImplCallback contactContact = getOwnerInternal();

        ContactRel relationship = contactContact.getRelationship();
        if (relationship == null) {
            return null;
        }

        ContactRelationshipPair pair = contactContact.getContactRelationshipConfig().getContactRelationshipPair(relationship);

        // now lets carve out self-to-self relationships.
        if (contactContact.getSourceCommonContact().equals(contactContact.getTargetCommonContact())) {
            return pair.getForwardAccessor().getContactBidiRelCode() == bidiRel ?
                    pair.getReverseAccessor().getContactBidiRelCode() : pair.getForwardAccessor().getContactBidiRelCode();
        }

        // Otherwise the other contact's own side decides the code, and an otherContact at neither
        // end throws.
        return getCommonBidiRel(otherContact);
    }

    public IType getOtherCommonContactType(CommonContact primaryContact) {

        CommonContactContactImplCallback contactContact = getOwnerInternal();

        ContactRel relationship = contactContact.getRelationship();
        // Resolves the entity type expected at the far end from the primary contact's accessor;
        // the result is null when no relationship is set, when the accessor names no target
        // entity, or when the name does not resolve to a valid type.
        if (relationship != null) {

            ContactRelationshipPair pair = contactContact.getContactRelationshipConfig().getContactRelationshipPair(relationship);

            if (primaryContact.equals(contactContact.getSourceCommonContact())) {
                String targetEntityName = pair.getForwardAccessor().getTargetEntity();
                if (targetEntityName != null) {
                    return TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(targetEntityName));
                }
            } else if (primaryContact.equals(contactContact.getTargetCommonContact())) {
                String targetEntityName = pair.getReverseAccessor().getTargetEntity();
                if (targetEntityName != null) {
                    return TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(targetEntityName));
                }
            } else {
                throw new IllegalArgumentException("Cannot get target IType because primary contact " + primaryContact + " not found in contctContact " + contactContact + ".");
            }
        }

        return null;
    }

    /**
     * The owner seen through its internal interface, which exposes the link columns and the
     * relationship config.
     */
    private CommonContactContactInternal getOwnerInternal() {
        return InternalMethods.asCommonContactContactInternal(getOwner());
    }

    //
    // Private helper methods
    //

    private void flipContacts() {
        // Target is saved first because it is overwritten before source is set; the relationship
        // is left unchanged, so setCommonBidiRel sets it after flipping.
        CommonContact tmp = getOwnerInternal().getTargetCommonContact();
        getOwnerInternal().setTargetCommonContact(getOwnerInternal().getSourceCommonContact());
        getOwnerInternal().setSourceCommonContact(tmp);
    }

}
