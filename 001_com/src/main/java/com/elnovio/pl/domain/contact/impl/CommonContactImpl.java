/*
 * Implements a contact's relationship and address behaviour, keeping all state in the owner
 * reached through getContact(). Relationships are link beans: for a bidirectional relationship, a
 * forward accessor from the configuration picks the owner's target links and each link's target
 * end, while a reverse accessor picks the source links and source end. A RelationshipFilter keeps
 * only links carrying the accessor's ContactRel. Cardinality ZERO_OR_ONE marks a relationship
 * exclusive, and the setters check it on both the relationship and its inverse. Addresses are one
 * primary held directly plus secondaries wrapped in beans made in the owner's bundle, through
 * which every removal also goes.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.domain.addressbook.ContactRelationshipValidationException;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.CommonContactAddress;
import com.elnovio.pl.domain.contact.CommonContactContact;
import com.elnovio.pl.domain.contact.config.Cardinality;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.gen.CommonContactStub;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.pl.web.validation.InternalValidationResult;
import com.elnovio.pl.web.validation.InternalValidationResultImpl;

import gw.entity.IEntityType;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.lang.ObjectUtils;

/**
 * Has no fields of its own; everything it reads or changes lives on the owner passed to the
 * constructor, so the owner must be set before any method runs.
 */
public class CommonContactImpl extends CommonContactStub implements CommonContact
{
  public CommonContactImpl(CommonContact owner) {
    super(owner);
  }

  /**
   * Collects the far end of each matching link: the target end for a forward accessor, the source
   * end otherwise. The result array is created from the root of the owner's entity type, so its
   * runtime element type is that type rather than plain CommonContact.
   */
  public CommonContact[] getCommonContactsByRelationship(ContactBidiRel relationship) {
    ContactRelationshipAccessor accessor = getContact().getContactRelationshipConfig().getAccessor(relationship);
    Collection contacts = new ArrayList();
    for (Iterator iter = iterateContactContactsByRelationship(accessor); iter.hasNext();) {
      CommonContactContact contactContact = (CommonContactContact) iter.next();
      contacts.add(getRelatedContact(accessor, contactContact));
    }
    return (CommonContact[]) 
      contacts.toArray((CommonContact[]) getContact().getEntityIntrinsicType().getRootType().makeArrayInstance(contacts.size()));
  }

  /**
   * Same traversal as getCommonContactsByRelationship, but it returns the matching link beans, in
   * an array made from the owner's link entity type.
   */
  public CommonContactContact[] getCommonContactContactsByRelationship(ContactBidiRel relationship) {
    ContactRelationshipAccessor accessor = getContact().getContactRelationshipConfig().getAccessor(relationship);
    Collection contactContacts = new ArrayList();
    for (Iterator iter = iterateContactContactsByRelationship(accessor); iter.hasNext();) {
      CommonContactContact contactContact = (CommonContactContact) iter.next();
      contactContacts.add(contactContact);
    }
    return (CommonContactContact[]) 
      contactContacts.toArray((CommonContactContact[]) getContact().getContactContactType().makeArrayInstance(contactContacts.size()));
  }

  /**
   * Allowed only when the configured cardinality is ZERO_OR_ONE or unset; any other cardinality
   * throws IllegalArgumentException. Returns null when no link matches, else the first match in
   * link order.
   */
  public CommonContact getCommonContactByRelationship(ContactBidiRel relationship) {
    checkRelationshipCardinality(relationship, Cardinality.ZERO_OR_ONE);
    CommonContact[] contacts = getCommonContactsByRelationship(relationship);
    return contacts.length == 0 ? null : contacts[0];
  }

  /**
   * Gathers every error instead of stopping at the first one. The bag counts how often each
   * exclusive relationship occurs from the owner's side. The map keys each relationship to a bag
   * of the contacts it reaches, which lets validateRelationship spot duplicate partners.
   */
  public InternalValidationResult validateRelationships() {
    InternalValidationResultImpl result = new InternalValidationResultImpl();
    Bag exclusiveRelationships = new HashBag();
    Map allRelationships = new HashMap();
    CommonContactContact[] contactContacts = getAllCommonContactContacts();
    for (int i = 0; i < contactContacts.length; i++) {
      CommonContactContact contactRelationship = contactContacts[i];
      validateRelationship(contactRelationship, exclusiveRelationships, allRelationships, result);
    }
    // Example: two links that both resolve to the same exclusive relationship leave a count of 2,
    // which yields one exclusive-failure message for that relationship, not one per link.
    for (Iterator iter = exclusiveRelationships.uniqueSet().iterator(); iter.hasNext();) {
      ContactBidiRel relationship = (ContactBidiRel) iter.next();
      if (exclusiveRelationships.getCount(relationship) > 1) {
        result.addError(ContactRelationshipValidationException.createExclusiveFailureMessage(relationship));
      }
    }
    return result;
  }

  private void validateRelationship(CommonContactContact contactContact,
                                    Bag exclusiveRelationships, 
                                    Map allRelationships, 
                                    InternalValidationResultImpl validationResult) {
    CommonContact primaryContact = getContact();
    CommonContact otherContact = contactContact.getOtherCommonContact(primaryContact);
    ContactBidiRel bidiRel = contactContact.getCommonBidiRel(primaryContact);
    // A link with no other end, or with no relationship as seen from the owner, is skipped
    // silently and adds no error.
    if (otherContact == null || bidiRel == null) {
      return;
    }
    if (isExclusive(bidiRel)) {
      exclusiveRelationships.add(bidiRel);
    }
    // The duplicate error fires only when the count is exactly 1. A second link to the same
    // contact under the same relationship reports once, and a third does not repeat it. The
    // contact is still added so the count keeps rising.
    if (allRelationships.containsKey(bidiRel)) {
      Bag otherContactBag = (Bag) allRelationships.get(bidiRel);
      if (otherContactBag.getCount(otherContact) == 1) {
        validationResult.addError(ContactRelationshipValidationException.createDuplicatedFailureMessage(bidiRel, primaryContact, otherContact));
      }
      otherContactBag.add(otherContact);
    } else {
      Bag otherContactBag = new HashBag();
      otherContactBag.add(otherContact);
      allRelationships.put(bidiRel, otherContactBag);
    }
    // Type checks use the relationship as seen from the owner: the owner must fit the configured
    // source type and the other contact the target type.
    UserMessage failure = validateSourceType(bidiRel, primaryContact);
    if (failure != null) {
      validationResult.addError(failure);
    }
    failure = validateTargetType(bidiRel, otherContact);
    if (failure != null) {
      validationResult.addError(failure);
    }
    // Also checks the inverse view. If the relationship from the other contact's side is exclusive
    // and that contact already holds more than one link for it, an error is added.
    ContactBidiRel otherRel = contactContact.getCommonBidiRel(otherContact);
    if (isExclusive(otherRel)) {
      if (otherContact.getCommonContactContactsByRelationship(otherRel).length > 1) {
        validationResult.addError(ContactRelationshipValidationException.createExclusiveFailureMessage(otherRel));
      }
    }
  }

  /**
   * Removes every link in both of the owner's link arrays from the bundle; delete runs this before
   * removing the owner itself.
   */
  private void deleteRelationships() {
    EntityBundle bundle = getContact().getBundle();
    CommonContactContact[] targetRelatedContacts = getContact().getTargetCommonContactContacts();
    for (int i = 0; i < targetRelatedContacts.length; i++) {
      CommonContactContact targetRelatedContact = targetRelatedContacts[i];
      bundle.remove((KeyableBean) targetRelatedContact);
    }
    CommonContactContact[] sourceRelatedContacts = getContact().getSourceCommonContactContacts();
    for (int i = 0; i < sourceRelatedContacts.length; i++) {
      CommonContactContact sourceRelatedContact = sourceRelatedContacts[i];
      bundle.remove((KeyableBean) sourceRelatedContact);
    }
  }

  /**
   * Replaces the single partner of an exclusive relationship. Cardinality and types are checked
   * first. Nothing happens if the new contact equals the current one, and ObjectUtils.equals
   * treats null and null as equal. Otherwise every matching link is removed, so passing null
   * simply clears the relationship.
   */
  public void setCommonContactByRelationship(ContactBidiRel relationship, CommonContact contact) {
    checkRelationshipCardinality(relationship, Cardinality.ZERO_OR_ONE);
    checkCompatibleContactTypes(relationship, contact);
    CommonContact previous = getCommonContactByRelationship(relationship);
    if (ObjectUtils.equals(contact, previous)) {
      return;
    }
    ContactRelationshipAccessor accessor = getContact().getContactRelationshipConfig().getAccessor(relationship);
    for (Iterator iter = iterateContactContactsByRelationship(accessor); iter.hasNext();) {
      CommonContactContact contactContact = (CommonContactContact) iter.next();
      getContact().getBundle().remove((KeyableBean) contactContact);
    }
    // If the inverse is exclusive, the new contact's existing partner for it is cleared first, so
    // after linking that contact points only back at the owner.
    if (contact != null) {
      removeReverseRelationshipIfExclusive(relationship, contact);
      addToRelatedContacts(relationship, contact);
    }
  }

  /**
   * Adds one more partner and throws ContactRelationshipValidationException when either contact's
   * type does not fit. When the inverse is exclusive, the work goes to the other contact's setter,
   * which drops that contact's previous partner and creates the link from its side. Otherwise a
   * contact that is already linked is ignored.
   */
  public void addCommonContactByRelationship(ContactBidiRel relationship, CommonContact contact)
  throws ContactRelationshipValidationException {
    UserMessage failure = validateSourceType(relationship, getContact());
    if (failure != null) {
      throw new ContactRelationshipValidationException(failure);
    }
    failure = validateTargetType(relationship, contact);
    if (failure != null) {
      throw new ContactRelationshipValidationException(failure);
    }
    ContactBidiRel inverseRelationship = getContact().getContactRelationshipConfig().getInverseRelationship(relationship);
    if (isExclusive(inverseRelationship)) {
      contact.setCommonContactByRelationship(inverseRelationship, getContact());
    } else {
      CommonContact[] contacts = getCommonContactsByRelationship(relationship);
      if (!Arrays.asList(contacts).contains(contact)) {
        // Example: for an exclusive relationship that already has partner A, adding B throws,
        // while adding A again does nothing because the contains check comes first.
        if (isExclusive(relationship) && contacts.length > 0) {
          throw ContactRelationshipValidationException.createExclusiveFailure(relationship);
        }
        addToRelatedContacts(relationship, contact);
      }
    }
  }

  /**
   * Removes every matching link whose far end equals contact, so duplicate links to it all go.
   * contact must not be null, because equals is called on it.
   */
  public void removeCommonContactByRelationship(ContactBidiRel relationship, CommonContact contact) {
    ContactRelationshipAccessor accessor = getContact().getContactRelationshipConfig().getAccessor(relationship);
    for (Iterator iter = iterateContactContactsByRelationship(accessor); iter.hasNext();) {
      CommonContactContact commonContactContact = (CommonContactContact) iter.next();
      if (contact.equals(getRelatedContact(accessor, commonContactContact))) {
        getContact().getBundle().remove((KeyableBean) commonContactContact);
      }
    }
  }

  /**
   * Promotes address to primary. Any secondary wrapper holding it is removed so it is not listed
   * twice. A different previous primary is then demoted into a new secondary wrapper. If address
   * was already primary, nothing is demoted.
   */
  public void makePrimaryCommonAddress(AddressBase address) {
    AddressBase oldPrimaryAddress = getContact().getPrimaryCommonAddress();
    getContact().setPrimaryCommonAddress(address);
    CommonContactAddress[] addresses = getContact().getCommonContactAddresses();
    for (int i = 0; i < addresses.length; i++) {
      CommonContactAddress contactAddress = addresses[i];
      // Cast assumes every secondary wrapper implements CommonContactAddressImplCallback;
      // getCommonAddress must not return null here, since equals is called on its result.
      if (((CommonContactAddressImplCallback) contactAddress).getCommonAddress().equals(address)) {
        getContact().removeFromCommonContactAddresses(contactAddress);
      }
    }
    if (oldPrimaryAddress != null && !oldPrimaryAddress.equals(address)) {
      addToAddresses(oldPrimaryAddress);
    }
  }

  public AddressBase getPrimaryCommonAddress() {
    return getContact().getPrimaryCommonAddress();
  }

  /**
   * For a non-primary address, only the first matching wrapper is removed and the method returns.
   * For the primary, the primary is cleared and no secondary is promoted in its place. An address
   * the contact does not hold changes nothing.
   */
  public void removeCommonAddress(AddressBase address) {
    if (!address.equals(getContact().getPrimaryCommonAddress())) {
      CommonContactAddress[] contactAddresses = getContact().getCommonContactAddresses();
      for (int i = 0; i < contactAddresses.length; i++) {
        CommonContactAddress contactAddress = contactAddresses[i];
        if (address.equals(((CommonContactAddressImplCallback) contactAddress).getCommonAddress())) {
          getContact().removeFromCommonContactAddresses(contactAddress);
          return;
        }
      }
    } else {
    	getContact().setPrimaryCommonAddress(null);
    }
  }

  /**
   * Addresses already held, as primary or secondary, are ignored. When no primary exists the
   * address becomes primary; otherwise it becomes a secondary.
   */
  public void addCommonAddress(AddressBase address) {
    if (!hasAddress(address)) {
      if (getContact().getPrimaryCommonAddress() == null) {
    	getContact().setPrimaryCommonAddress(address);
      } else {
        this.addSecondaryCommonAddress(address);
      }
    }
  }

  /**
   * hasAddress includes the primary, so the current primary cannot be added again as a secondary.
   */
  public void addSecondaryCommonAddress(AddressBase address) {
    if (!hasAddress(address)) {
      addToAddresses(address);
    }
  }

  /**
   * Links are removed before the owner, through the same bundle.
   */
  public void delete() {
    deleteRelationships();
    getContact().getBundle().remove((KeyableBean) getContact());
  }

  public AddressBase[] getAllCommonAddresses() {
    return getAllAddresses(true);
  }

  public AddressBase[] getSecondaryCommonAddresses() {
    return getAllAddresses(false);
  }

  /**
   * The primary comes first when requested and present, followed by the secondaries in the owner's
   * array order. Example: primary P with secondaries S1 and S2 gives [P, S1, S2] for true and [S1,
   * S2] for false.
   */
  private AddressBase[] getAllAddresses(boolean includePrimaryAddress) {
    List allAddresses = new ArrayList();
    CommonContactAddress[] addresses = getContact().getCommonContactAddresses();
    if (getContact().getPrimaryCommonAddress() != null && includePrimaryAddress) {
      allAddresses.add(getContact().getPrimaryCommonAddress());
    }
    for (int i = 0; i < addresses.length; i++) {
      CommonContactAddress contactAddress = addresses[i];
      allAddresses.add(((CommonContactAddressImplCallback) contactAddress).getCommonAddress());
    }
    return (AddressBase[]) allAddresses.toArray(new AddressBase[allAddresses.size()]);
  }

  /**
   * Forward accessors read the owner's target links and reverse ones its source links. The
   * filtered iterator yields only links whose ContactRel equals the accessor's, evaluated as
   * iteration proceeds.
   */
  private Iterator iterateContactContactsByRelationship(ContactRelationshipAccessor accessor) {
    CommonContactContact[] contactContacts;
    if (accessor.isForward()) {
      contactContacts = getContact().getTargetCommonContactContacts();
    } else {
      contactContacts = getContact().getSourceCommonContactContacts();
    }
    return IteratorUtils.filteredIterator(IteratorUtils.arrayIterator(contactContacts), 
                                          new RelationshipFilter(accessor.getContactRel()));
  }

  /**
   * Mirrors the choice in iterateContactContactsByRelationship: for a forward accessor the far end
   * is the link's target, otherwise the link's source.
   */
  private CommonContact getRelatedContact(ContactRelationshipAccessor accessor, 
                                    CommonContactContact contactContact) {
    CommonContact contact;
    if (accessor.isForward()) {
      contact = ((CommonContactContactImplCallback) contactContact).getTargetCommonContact();
    } else {
      contact = ((CommonContactContactImplCallback) contactContact).getSourceCommonContact();
    }
    return contact;
  }

  /**
   * Return null if valid.
   */
  private UserMessage validateTargetType(ContactBidiRel relationship, CommonContact contact) {
    // A null required type means no restriction. Unlike the source check, the contact's type is
    // read with getEntityIntrinsicType.
    IEntityType requiredTargetType = getRequiredTargetType(relationship);
    IEntityType actualTargetType = contact.getEntityIntrinsicType();
    if (requiredTargetType != null && !requiredTargetType.isAssignableFrom(actualTargetType)) {
      return ContactRelationshipValidationException.createInvalidTargetTypeFailureMessage(relationship, requiredTargetType);
    } 
    return null;
  }

  /**
   * Return null if valid.
   */
  private UserMessage validateSourceType(ContactBidiRel relationship, CommonContact contact) {
    // Same rule for the source end, checked against the contact's intrinsic type.
    IEntityType requiredSourceType = getRequiredSourceType(relationship);
    if (requiredSourceType != null && !requiredSourceType.isAssignableFrom(contact.getIntrinsicType())) {
      return ContactRelationshipValidationException.createInvalidSourceTypeFailureMessage(relationship, requiredSourceType);
    }
    return null;
  }

  private boolean isExclusive(ContactBidiRel relationship) {
    // Only an exact ZERO_OR_ONE counts. An unset cardinality is treated as non-exclusive here,
    // although checkRelationshipCardinality lets it pass.
    return Cardinality.ZERO_OR_ONE.equals(getRequiredCardinality(relationship));
  }

  /**
   * Clears contact's current partner for the inverse relationship through that contact's own
   * setter, so its links are removed from its side.
   */
  private void removeReverseRelationshipIfExclusive(ContactBidiRel relationship, CommonContact contact) {
    ContactRelationshipConfigFile relationshipConfigFile = getContact().getContactRelationshipConfig();
    ContactBidiRel reverseRelationship = relationshipConfigFile.getInverseRelationship(relationship);
    if (isExclusive(reverseRelationship)) {
      contact.setCommonContactByRelationship(reverseRelationship, null);
    }
  }

  /**
   * Asks the configuration to add one property builder to fields on sourceEntity for each
   * ContactBidiRel type key.
   */
  public static void addRelationshipBasedFields(Collection<PropertyInfoBuilder> fields, 
                                                EntityNodeBase sourceEntity, 
                                                ContactRelationshipConfigFile contactRelationshipConfigFile) {
    List<ContactBidiRel> contactRels = ContactBidiRel.TYPE.get().getTypeKeys(true);
    for (ContactBidiRel contactRel : contactRels) {
      contactRelationshipConfigFile.addField(sourceEntity, fields, contactRel);
    }
  }

  /**
   * Every member reaches state through this cast, so the owner must implement
   * CommonContactImplCallback or a ClassCastException follows.
   */
  private CommonContactImplCallback getContact() {
    return (CommonContactImplCallback) this.getOwner();
  }

  private boolean hasAddress(AddressBase address) {
    // Linear scan by equals over the primary plus all secondaries.
    return Arrays.asList(this.getAllAddresses(true)).contains(address);
  }

  /**
   * Creates a new link bean in the owner's bundle carrying the accessor's ContactRel. Only one end
   * is set here: the target end for a forward accessor, with the link added to the owner's target
   * links, or the source end otherwise, with the link added to its source links.
   */
  private void addToRelatedContacts(ContactBidiRel relationship, CommonContact commonContact) {
    CommonContactContactImplCallback commonContactContact =
      (CommonContactContactImplCallback)getContact().getBundle().newBeanInstance(getContact().getContactContactType());
    ContactRelationshipAccessor accessor = getContact().getContactRelationshipConfig().getAccessor(relationship);
    ContactRel contactRel = accessor.getContactRel();
    commonContactContact.setRelationship(contactRel);
    if (accessor.isForward()) {
      commonContactContact.setTargetCommonContact(commonContact);
      getContact().addToTargetCommonContactContacts(commonContactContact);
    } else {
      commonContactContact.setSourceCommonContact(commonContact);
      getContact().addToSourceCommonContactContacts(commonContactContact);
    }
  }

  private void addToAddresses(AddressBase address) {
    // Wraps the address in a new contact-address bean from the owner's bundle and appends it to
    // the secondaries. There is no duplicate check here; addSecondaryCommonAddress does that
    // before calling.
    CommonContactAddressImplCallback contactAddress = (CommonContactAddressImplCallback)getContact().getBundle().newBeanInstance(getContact().getContactAddressType());
    contactAddress.setCommonAddress(address);
    getContact().addToCommonContactAddresses(contactAddress);
  }

  private void checkRelationshipCardinality(ContactBidiRel relationship, Cardinality cardinality) {
    // Passes when the relationship has no configured cardinality or when it equals the one
    // required; otherwise it throws IllegalArgumentException naming both.
    Cardinality requiredCardinality = getRequiredCardinality(relationship);
    if (requiredCardinality != null && !requiredCardinality.equals(cardinality)) {
      throw new IllegalArgumentException("ContactRelationshipPair " 
                                         + '"' + relationship + '"' 
                                         + " does not have required cardinality " 
                                         + '"' + cardinality + '"');
    }
  }

  /**
   * Throws IllegalArgumentException, unlike the validate methods, which return a message. The
   * owner is always checked as source. A null target skips the target check, which lets
   * setCommonContactByRelationship clear a relationship.
   */
  private void checkCompatibleContactTypes(ContactBidiRel relationship, CommonContact targetContact) {
    {
      IEntityType requiredSourceType = getRequiredSourceType(relationship);
      if (requiredSourceType != null && !requiredSourceType.isAssignableFrom(getContact().getIntrinsicType())) {
        throw new IllegalArgumentException("Source contact must be of type " 
                                           + '"' + requiredSourceType.getRelativeName() + '"' 
                                           + "; source contact's type: " 
                                           + '"' + getContact().getIntrinsicType().getRelativeName() + '"');
      }
    }
    if (targetContact != null) {
      IEntityType requiredTargetType = getRequiredTargetType(relationship);
      if (requiredTargetType != null && !requiredTargetType.isAssignableFrom(targetContact.getIntrinsicType())) {
        throw new IllegalArgumentException("Target contact must be of type " 
                                           + '"' + requiredTargetType.getRelativeName() + '"' 
                                           + "; target contact's type: " 
                                           + '"' + targetContact.getIntrinsicType().getRelativeName() + '"');
      }
    }
  }

  /**
   * Return null if there is no required source type for this relationship.
   */
  private IEntityType getRequiredSourceType(ContactBidiRel relationship) {
    // A source entity name missing from the configuration means no requirement. Otherwise the name
    // is mapped to an entity type name and resolved through the type system.
    IEntityType requiredType = null;
    ContactRelationshipConfigFile relationshipConfigFile = getContact().getContactRelationshipConfig();
    ContactRelationshipAccessor accessor = relationshipConfigFile.getAccessor(relationship);
    String sourceEntityName = accessor.getSourceEntity();
    if (sourceEntityName != null) {
      requiredType = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(sourceEntityName));
    }
    return requiredType;
  }

  /**
   * Return null if there is no required target type for this relationship.
   */
  private IEntityType getRequiredTargetType(ContactBidiRel relationship) {
    // Same lookup as getRequiredSourceType, applied to the configured target entity name.
    IEntityType requiredType = null;
    ContactRelationshipConfigFile relationshipConfigFile = getContact().getContactRelationshipConfig();
    ContactRelationshipAccessor accessor = relationshipConfigFile.getAccessor(relationship);
    String targetEntityName = accessor.getTargetEntity();
    if (targetEntityName != null) {
      requiredType = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(targetEntityName));
    }
    return requiredType;
  }

  /**
   * Return null if there is no cardinality requirement for this relationship.
   */
  private Cardinality getRequiredCardinality(ContactBidiRel relationship) {
    // A null result means no cardinality rule, which is why both isExclusive and
    // checkRelationshipCardinality tolerate it.
    ContactRelationshipConfigFile relationshipConfigFile = getContact().getContactRelationshipConfig();
    ContactRelationshipAccessor accessor = relationshipConfigFile.getAccessor(relationship);
    return accessor.getCardinality();
  }

  public void addCommonContactContact(CommonContactContact contactContact) {
    // Accepts only a link whose source end is still unset; a link with a source already present
    // throws IllegalArgumentException.
    CommonContact sourceContact = ((CommonContactContactImplCallback) contactContact).getSourceCommonContact();
    if (sourceContact != null) {
      throw new IllegalArgumentException("Cannot set source contact on ContactContact because source is not null.  Current source is " + sourceContact);
    }
    // The link is filed under the owner's target links.
    getContact().addToTargetCommonContactContacts(contactContact);
  }

  public void removeCommonContactContact(CommonContactContact contactContact) {
    CommonContact sourceContact = ((CommonContactContactImplCallback) contactContact).getSourceCommonContact();
    CommonContact targetContact = ((CommonContactContactImplCallback) contactContact).getTargetCommonContact();
    CommonContact contact = getContact();
    // Rejects a link that names the owner on neither end, then removes it from the bundle.
    if (!contact.equals(sourceContact) && !contact.equals(targetContact)) {
      throw new IllegalArgumentException("Cannot remove ContactContact that is not related to this contact.  This contact is " + contact + ".  ContactContact is [" + contactContact + "]");
    }
    getContact().getBundle().remove((KeyableBean) contactContact);
  }

  /**
   * Takes all target links, then the source links whose other end is not the owner. A link from
   * the owner back to itself is therefore taken only from the target list.
   */
  public CommonContactContact[] getAllCommonContactContacts() {
    List ret = new ArrayList();
    CommonContactImplCallback contact = getContact();
    CollectionUtils.addAll(ret, contact.getTargetCommonContactContacts());
    CommonContactContact[] sourceRelatedContacts = contact.getSourceCommonContactContacts();
    for (int i = 0; i < sourceRelatedContacts.length; i++) {
      CommonContactContact sourceRelatedContact = sourceRelatedContacts[i];
      if (!contact.equals(sourceRelatedContact.getOtherCommonContact(contact))) {
        ret.add(sourceRelatedContact);
      }
    }
    return (CommonContactContact[]) ret.toArray((CommonContactContact[]) getContact().getContactContactType().makeArrayInstance(ret.size()));
  }

    public ContactBidiRel[] getPossibleBidiRelsToCommonContact(CommonContact otherContact) {
        // The other contact's type is passed as null when otherContact is null; the configuration
        // decides what that means.
        IEntityType primaryContact = (IEntityType)getContact().getIntrinsicType();
        IEntityType secondaryContact = otherContact == null ? null : (IEntityType)otherContact.getIntrinsicType();
        return getContact().getContactRelationshipConfig().getPossibleBidiRelsBetweenTwoContacts(primaryContact, secondaryContact);
    }

  /**
   * Predicate behind iterateContactContactsByRelationship. It casts each element to
   * CommonContactContactImplCallback and matches when that link's ContactRel equals the one given
   * at construction.
   */
  private class RelationshipFilter implements Predicate {
    private ContactRel _relationship;

    RelationshipFilter(ContactRel relationship) {
      _relationship = relationship;
    }

    public boolean evaluate(Object o) {
      return _relationship.equals(((CommonContactContactImplCallback) o).getRelationship());
    }
  }
}
