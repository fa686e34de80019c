/*
 * Behavior for a relationship between two CommonContacts, held in the owner bean reached through
 * getContactContact, which carries a source, a target and a ContactRel. Methods taking a primary
 * contact read or set the relationship from that contact's side: the forward accessor applies when
 * it is the source, the reverse one when it is the target, and any other contact raises
 * IllegalArgumentException. Setting a bidirectional relation may swap source and target, so the
 * stored ContactRel reads forward from source to target. Before insert, update or removal, the
 * touch methods touch related contacts still read-only in the bundle so they are written in the
 * same commit. resolveDuplicateInBundle cancels an insert that recreates a relationship being
 * removed.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.CommonContactContact;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipPair;
import com.elnovio.pl.domain.contact.gen.CommonContactContactStub;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Collection;
import java.util.Iterator;

/**
 * The touchContactsBefore* methods touch the related CommonContacts that are read-only in the bundle,
 * so that they are written together with changes to this CommonContactContact.
 */
public class CommonContactContactImpl extends CommonContactContactStub implements CommonContactContact {

  /**
   * The owner is the bean whose source, target and relationship every method here reads and
   * writes.
   */
  public CommonContactContactImpl(CommonContactContact owner) {
    super(owner);
  }

  /**
   * For a ContactContact inserted in the bundle, looks for a persisted ContactContact of the same type that is
   * being removed in the same bundle and matches it; if found, both are evicted from the bundle.
   */
  public void resolveDuplicateInBundle() {
    CommonContactContactImplCallback contactContact = getContactContact();
    EntityBundle bundle = contactContact.getBundle();
    // Precondition: the owner must be queued for insert in its bundle.
    if (!bundle.isInserted(((KeyableBean) contactContact).getId())) {
      throw new IllegalArgumentException("Cannot call resolveDuplicateInBundle when ContactContact is not in bundle for insert");
    }
    Collection removedBeans = bundle.getBeansToBeRemoved();
    Iterator iter = removedBeans.iterator();
    while (iter.hasNext()) {
      Bean bean = (Bean) iter.next();
      // Only removed beans of exactly the same intrinsic type are considered.
      if (!contactContact.getIntrinsicType().equals(bean.getIntrinsicType())) {
        continue;
      }
      CommonContactContact removedContactContact = (CommonContactContact) bean;
      // Removed beans with temporary ids were never persisted, so they are skipped; only persisted
      // rows are paired.
      if (!((KeyableBean) removedContactContact).getId().isTemporary() &&
          matches(removedContactContact)) {

        // Evicting both cancels the remove and the insert, so the persisted row is left as it is.
        // The break stops after the first pair, so at most one duplicate is resolved.
        bundle.evict(((KeyableBean) contactContact).getId());
        bundle.evict(((KeyableBean) removedContactContact).getId());
        break;
      }
    }
  }

  /**
   * Basic equality check based on source/target and relationship
   */
  private boolean matches(CommonContactContact other) {
    CommonContactContactImplCallback otherImpl = (CommonContactContactImplCallback) other;
    // Direction matters: A to B with relationship X does not match B to A with X.
    return getContactContact().getSourceCommonContact().equals(otherImpl.getSourceCommonContact()) &&
           getContactContact().getRelationship().equals(otherImpl.getRelationship()) &&
           getContactContact().getTargetCommonContact().equals(otherImpl.getTargetCommonContact());
  }

  /**
   * Touch the contacts if they are not modified, before creating new ContactContact relationship.
   */
  public void touchContactsBeforeInsert() {
    touchContactsIfNotModified();
  }

  /**
   * Touch the current and original contacts if they are not modified, before changes the ContactContact relationship.
   */
  public void touchContactsBeforeUpdate() {
    // Touches both the current and the original contacts. When a link is moved from contact A to
    // contact C, both A and C are touched.
    touchContactsIfNotModified();
    touchOriginalContactsIfNotModified();
  }

  /**
   * Touch the original contacts of ContactContact if they are not modified at present, during ContactContact removal.
   * This is to identify removing ContactContact relationship.
   */
  public void touchContactsBeforeRemove() {
    // Uses the original values, so the contacts that were linked when the row was loaded are the
    // ones touched.
    touchOriginalContactsIfNotModified();
  }

  /**
   * Touches SourceCommonContact and TargetCommmonContact if they are not in modified state
   */
  private void touchContactsIfNotModified() {
    CommonContactContactImplCallback contactContact = getContactContact();
    // A side that is not set is skipped, so a half-filled relationship touches only the contact it
    // has.
    if (contactContact.getSourceCommonContact() != null) {
      touchContactIfNotModified(contactContact.getSourceCommonContact());
    }
    if (contactContact.getTargetCommonContact() != null) {
      touchContactIfNotModified(contactContact.getTargetCommonContact());
    }
  }

  /**
   * Touches original source/target CommonContact if they are not in modified state. Handles changing of relationship.
   */
  private void touchOriginalContactsIfNotModified() {
    CommonContactContactImplCallback contactContact = getContactContact();
    touchOriginalContactIfNotModified(contactContact.getSourceContactProperty());
    touchOriginalContactIfNotModified(contactContact.getTargetContactProperty());
  }

  private void touchOriginalContactIfNotModified(ILinkPropertyInfo relatedContactProperty) {
    CommonContactContactImplCallback contactContact = getContactContact();
    // The original value of the link property is the id of the contact first linked; a null id is
    // skipped.
    Key originalRelatedContactId = (Key) contactContact.getOriginalValue(relatedContactProperty);
    if(originalRelatedContactId!=null) {
      // The original contact is loaded through the same bundle, so touching it marks it for the
      // same commit.
      CommonContact originalRelatedContact = ((CommonContact) contactContact.getBundle().loadBean(originalRelatedContactId));
      touchContactIfNotModified(originalRelatedContact);
    }
  }

  /**
   * Touch the CommonContact entity if it is read-only in its bundle. A contact which is already added/updated
   * but not committed is not touched.
   */
  private void touchContactIfNotModified(CommonContact contact) {
    // Contacts already inserted or updated in the bundle are left alone because they will be
    // written anyway.
    if(contact.getBundle().getStatusInBundle(((KeyableBean) contact).getId()).isReadOnly()) {
      ((VersionableBean) contact).touch();
    }
  }

  public void setOtherCommonContact(CommonContact primaryContact, CommonContact otherContact) {
    CommonContactContactImplCallback contactContact = getContactContact();
    // The source is checked first, so if the primary is both source and target, the target is the
    // one replaced.
    if (primaryContact.equals(contactContact.getSourceCommonContact())) {
      contactContact.setTargetCommonContact(otherContact);
    } else if (primaryContact.equals(contactContact.getTargetCommonContact())) {
      contactContact.setSourceCommonContact(otherContact);
    } else {
      throw new IllegalArgumentException("Cannot set otherContact because primary contact " + primaryContact
                                              + " not found in contctContact " + contactContact + ".");
    }
  }

  public CommonContact getOtherCommonContact(CommonContact primaryContact) {
    if (primaryContact.equals(getContactContact().getSourceCommonContact())) {
      return getContactContact().getTargetCommonContact();
    } else if (primaryContact.equals(getContactContact().getTargetCommonContact())) {
      return getContactContact().getSourceCommonContact();
    } else {
      throw new IllegalArgumentException("Cannot get otherContact because primary contact " + primaryContact
                                              + " not found in contctContact " + getContactContact() + ".");
    }
  }

  public void setCommonBidiRel(CommonContact primaryContact, ContactBidiRel contactBidiRel) {
    CommonContactContactImplCallback contactContact = getContactContact();
    // Null clears the relationship without checking the primary contact or flipping anything.
    if (contactBidiRel == null) { // set null value
      contactContact.setRelationship(null);
      return;
    }
    // The accessor tells whether the bidirectional code is the forward or the reverse reading of
    // its ContactRel.
    ContactRelationshipAccessor relAccessor = contactContact.getContactRelationshipConfig().getAccessor(contactBidiRel);
    if (primaryContact.equals(contactContact.getSourceCommonContact())) {
      // Example: primary P is the source and O the target, but the code is a reverse reading. The
      // flip makes O the source and P the target, so the stored forward ContactRel reads the way
      // the code reads from P's side.
      if (!relAccessor.isForward()) { // need to flip them
        flipContacts();
      }
    } else if (primaryContact.equals(contactContact.getTargetCommonContact())) {
      if (relAccessor.isForward()) { // need to flip them
        flipContacts();
      }
    } else {
      throw new IllegalArgumentException("Cannot set BidiRel because primary contact " + primaryContact
                                              + " not found in contctContact " + contactContact + ".");
    }
    // Set only after any flip, so the relationship matches the final source and target.
    contactContact.setRelationship(relAccessor.getContactRel());
  }

  public ContactBidiRel getCommonBidiRel(CommonContact primaryContact) {
    CommonContactContactImplCallback contactContact = getContactContact();
    ContactRel relationship = contactContact.getRelationship();
    if (relationship == null) {// no relationship
      return null;
    }
    // The pair holds the forward and reverse accessors for this ContactRel; the primary's side
    // picks which one is read.
    ContactRelationshipPair pair = contactContact.getContactRelationshipConfig().getContactRelationshipPair(relationship);
    if (primaryContact.equals(contactContact.getSourceCommonContact())) {
      return pair.getForwardAccessor().getContactBidiRelCode();
    } else if (primaryContact.equals(contactContact.getTargetCommonContact())) {
      return pair.getReverseAccessor().getContactBidiRelCode();
    } else {
      throw new IllegalArgumentException("Cannot get BidiRel because primary contact " + primaryContact
                                              + " not found in contctContact " + contactContact + ".");
    }
  }

  public IType getOtherCommonContactType(CommonContact primaryContact) {
    CommonContactContactImplCallback contactContact = getContactContact();
    ContactRel relationship = contactContact.getRelationship();
    if (relationship == null) { // no relationship
      return null;
    }
    ContactRelationshipPair pair = contactContact.getContactRelationshipConfig().
        getContactRelationshipPair(relationship);

    if (primaryContact.equals(contactContact.getSourceCommonContact())) {
      // A null target entity name falls through to the null return at the end.
      String targetEntityName = pair.getForwardAccessor().getTargetEntity();
      if (targetEntityName != null) {
        return (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(targetEntityName));
      }
    } else if (primaryContact.equals(contactContact.getTargetCommonContact())) {
      String targetEntityName = pair.getReverseAccessor().getTargetEntity();
      if (targetEntityName != null) {
        return (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(targetEntityName));
      }
    } else {
      throw new IllegalArgumentException("Cannot get target IType because primary contact " + primaryContact
                                              + " not found in contctContact " + contactContact + ".");
    }
    return null;
  }

  private CommonContactContactImplCallback getContactContact() {
    // The owner is cast to the callback interface, which exposes the source, target and
    // relationship accessors.
    return (CommonContactContactImplCallback) getOwner();
  }

  private void flipContacts() {
    // Swaps source and target through a temporary so neither value is lost.
    CommonContact tmp = getContactContact().getTargetCommonContact();
    getContactContact().setTargetCommonContact(getContactContact().getSourceCommonContact());
    getContactContact().setSourceCommonContact(tmp);
  }
}
