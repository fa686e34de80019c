/*
 * Implements contact-to-contact relationships and contact addresses for an owner contact entity,
 * storing everything through the owner's internal accessors. A link between two contacts is a
 * CommonContactContact join bean with a source, a target and a ContactRel. Forward links sit in
 * the owner's target list with the other contact as target, and reverse links sit in its source
 * list with the other contact as source. For each ContactBidiRel, a ContactRelationshipAccessor
 * from the owner's relationship config gives the side, the ContactRel, the allowed entity types
 * and the cardinality. Addresses are one primary address plus join beans for secondary addresses,
 * and new beans are created in and deleted through the owner's bundle.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.domain.addressbook.ContactRelationshipValidationException;
import com.elnovio.pl.domain.contact.config.Cardinality;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.pl.web.validation.InternalValidationResult;
import com.elnovio.pl.web.validation.InternalValidationResultImpl;

import entity.Address;
import entity.CommonContact;
import entity.CommonContactAddress;
import entity.CommonContactContact;
import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import org.apache.commons.collections.Bag;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.bag.HashBag;
import gw.lang.reflect.IType;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

import typekey.ContactBidiRel;
import typekey.ContactRel;
import typekey.ContactTagType;

import static com.elnovio.pl.system.internal.InternalMethods.asCommonContactAddressInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asCommonContactContactInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asCommonContactInternal;

/**
 * Aspect attached to one CommonContact owner; every method reads and writes that owner's arrays,
 * so callers see changes through the owner and this object keeps no state of its own.
 */
public class CommonContactImpl extends AspectBase implements CommonContactInternalMethods {
  public CommonContactImpl(CommonContact owner) {
    super(owner);
  }

  /**
   * Narrows the base class owner to CommonContact; the constructor only accepts a CommonContact,
   * so the cast holds.
   */
  protected CommonContact getOwner() {
    return (CommonContact) super.getOwner();
  }

  /**
   * Accepts only a join bean whose source contact is still unset, and adds it to the owner's
   * target list, the same list addToRelatedContacts uses for forward links; a bean that already
   * has a source throws IllegalArgumentException.
   */
  public void addCommonContactContact(CommonContactContact contactContact) {
    CommonContact sourceContact = asCommonContactContactInternal(contactContact).getSourceCommonContact();
    if (sourceContact != null) {
      throw new IllegalArgumentException("Cannot set source contact on ContactContact because source is not null.  Current source is " + sourceContact);
    }

    asCommonContactInternal(getOwner()).addToTargetCommonContactContacts(contactContact);
  }

  /**
   * Deletes the join bean through the owner's bundle rather than removing it from an array, and
   * only when the owner is its source or its target; any other bean throws
   * IllegalArgumentException.
   */
  public void removeCommonContactContact(CommonContactContact contactContact) {
    CommonContact sourceContact = asCommonContactContactInternal(contactContact).getSourceCommonContact();
    CommonContact targetContact = asCommonContactContactInternal(contactContact).getTargetCommonContact();
    CommonContact contact = getOwner();
    if (contact.equals(sourceContact) || contact.equals(targetContact)) {
      getOwner().getBundle().delete((KeyableBean) contactContact);
    } else {
      throw new IllegalArgumentException("Cannot remove ContactContact that is not related to this contact.  This contact is " + contact + ".  ContactContact is [" + contactContact + "]");
    }
  }

  /**
   * Merges both sides: every bean in the target list, then each bean in the source list whose
   * other end is not the owner itself, so a link whose two ends are both the owner is taken only
   * from the target list.
   */
  public CommonContactContact[] getAllCommonContactContacts() {
    List ret = new ArrayList();
    CommonContact contact = getOwner();
    CollectionUtils.addAll(ret, asCommonContactInternal(contact).getTargetCommonContactContacts());
    CommonContactContact[] sourceRelatedContacts = asCommonContactInternal(contact).getSourceCommonContactContacts();
    for (int i = 0; i < sourceRelatedContacts.length; i++) {
      CommonContactContact sourceRelatedContact = sourceRelatedContacts[i];
      if (!contact.equals(asCommonContactContactInternal(sourceRelatedContact).getOtherCommonContact(contact))) {
        ret.add(sourceRelatedContact);
      }
    }

    // The result array is made from the owner's configured contact-contact type, so callers can
    // cast it to that concrete array type.
    return (CommonContactContact[]) ret.toArray((Object[]) asCommonContactInternal(getOwner()).getContactContactType().makeArrayInstance(ret.size()));
  }

  /**
   * Walks the owner's side chosen by the accessor, keeps only beans with the accessor's
   * ContactRel, and collects the contact at the far end of each; an unmatched relationship yields
   * an empty array.
   */
  public CommonContact[] getCommonContactsByRelationship(ContactBidiRel relationship) {
    ContactRelationshipAccessor accessor = asCommonContactInternal(getOwner()).getContactRelationshipConfig().getAccessor(relationship);
    Collection contacts = new ArrayList();
    Iterator iter = iterateContactContactsByRelationship(accessor);
    while (iter.hasNext()) {
      CommonContactContact contactContact = (CommonContactContact) iter.next();
      contacts.add(getRelatedContact(accessor, contactContact));
    }
    ContactRelationshipAccessor relationshipAccessor = asCommonContactInternal(getOwner()).getContactRelationshipConfig().getAccessor(relationship);
    // Resolves the configured target entity name to a type through EntityUtil and the type system,
    // falling back to the owner's root type.
    IType concreteType = relationshipAccessor.getTargetEntity() == null ? getOwner().getIntrinsicType().getRootType() : TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(relationshipAccessor.getTargetEntity()));

    // The result array has the relationship's configured target type, or the owner's root type when
    // none is configured (as ContactRelationshipAccessor.addField declares it), so callers can cast to
    // that type. Every related contact must be of that type or toArray throws ArrayStoreException.
    return (CommonContact[]) contacts.toArray((Object[]) concreteType.makeArrayInstance(contacts.size()));
  }

  /**
   * Same filtered walk as getCommonContactsByRelationship, but returns the join beans themselves,
   * typed with the owner's contact-contact type.
   */
  public CommonContactContact[] getCommonContactContactsByRelationship(ContactBidiRel relationship) {
    ContactRelationshipAccessor accessor = asCommonContactInternal(getOwner()).getContactRelationshipConfig().getAccessor(relationship);
    Collection contactContacts = new ArrayList();
    Iterator iter = iterateContactContactsByRelationship(accessor);
    while (iter.hasNext()) {
      CommonContactContact contactContact = (CommonContactContact) iter.next();
      contactContacts.add(contactContact);
    }
    return (CommonContactContact[]) contactContacts.toArray((Object[]) asCommonContactInternal(getOwner()).getContactContactType().makeArrayInstance(contactContacts.size()));
  }

  /**
   * Throws IllegalArgumentException unless the relationship is ZERO_OR_ONE or has no configured
   * cardinality; returns the first related contact, or null when there is none.
   */
  public CommonContact getCommonContactByRelationship(ContactBidiRel relationship) {
    checkRelationshipCardinality(relationship, Cardinality.ZERO_OR_ONE);
    CommonContact contacts[] = getCommonContactsByRelationship(relationship);
    return contacts.length == 0 ? null : contacts[0];
  }

  /**
   * Replaces the single related contact for a ZERO_OR_ONE relationship; passing null clears it.
   * Type checks throw IllegalArgumentException before anything is changed.
   */
  public void setCommonContactByRelationship(ContactBidiRel relationship,
                                           CommonContact contact) {
    checkRelationshipCardinality(relationship, Cardinality.ZERO_OR_ONE);
    checkCompatibleContactTypes(relationship, contact);

    CommonContact previous = getCommonContactByRelationship(relationship);
    if (ObjectUtils.equals(contact, previous)) {
      // Nothing to do if the related contact is unchanged
      return;
    }
    
    ContactRelationshipAccessor accessor = asCommonContactInternal(
            getOwner()).getContactRelationshipConfig().getAccessor(relationship);

    // Deletes every existing link of this relationship on the owner's side, not just the first, so
    // a relationship that somehow holds several links ends with only the new one.
    Iterator iter = iterateContactContactsByRelationship(accessor);
    while (iter.hasNext()) {
      CommonContactContact contactContact = (CommonContactContact) iter.next();
      getOwner().getBundle().delete((KeyableBean) contactContact);
    }

    if (contact != null) {
      // Runs before the new link exists, so clearing the reverse relationship on the other contact
      // only deletes links that were there before this call, including any the other contact had
      // to third contacts.
      removeReverseRelationshipIfExclusive(relationship, contact);

      addToRelatedContacts(relationship, contact);
    }
  }

  /**
   * Unlike setCommonContactByRelationship, reports type problems as
   * ContactRelationshipValidationException with the user message from validateSourceType or
   * validateTargetType; contact must be non-null because its type is read.
   */
  public void addCommonContactByRelationship(ContactBidiRel relationship,
                                   CommonContact contact) throws ContactRelationshipValidationException {
    UserMessage failure = validateSourceType(relationship, getOwner());
    if (failure != null){
      throw new ContactRelationshipValidationException(failure);
    }

    failure = validateTargetType(relationship, contact);
    if (failure != null){
      throw new ContactRelationshipValidationException(failure);
    }

    ContactBidiRel inverseRelationship = asCommonContactInternal(getOwner()).getContactRelationshipConfig().getInverseRelationship(relationship);
    // When the inverse relationship is exclusive, the other contact's single inverse link is
    // replaced through its own setter, so any earlier holder of that slot is dropped and the new
    // link is built from the other contact's side.
    if (isExclusive(inverseRelationship)) {
      asCommonContactInternal(contact).setCommonContactByRelationship(inverseRelationship,
              getOwner());
    } else {
      CommonContact contacts[] = getCommonContactsByRelationship(relationship);
      // A contact already related this way is skipped, so repeated adds never create duplicate
      // links.
      if (!Arrays.asList(contacts).contains(contact)) {
        if (isExclusive(relationship) && contacts.length > 0) {
          // Writes a diagnostic line to standard output before throwing, because an exclusive
          // relationship already holds a different contact.
          System.out.println("Contact " + contact.getDisplayName() +  " relationship:" + relationship.getDisplayName() + " this:: " + getDisplayName());
          throw ContactRelationshipValidationException.createExclusiveFailure(relationship);
        }
        addToRelatedContacts(relationship, contact);
      }
    }
  }

  /**
   * Deletes every link of this relationship whose far end equals contact; no match leaves
   * everything unchanged, and contact must be non-null since equals is called on it.
   */
  public void removeCommonContactByRelationship(ContactBidiRel relationship,
                                                CommonContact contact) {
    ContactRelationshipAccessor accessor = asCommonContactInternal(
            getOwner()).getContactRelationshipConfig().getAccessor(relationship);

    Iterator iter = iterateContactContactsByRelationship(accessor);
    while (iter.hasNext()) {
      CommonContactContact contactContact = (CommonContactContact) iter.next();
      if (contact.equals(getRelatedContact(accessor, contactContact))) {
        getOwner().getBundle().delete((KeyableBean) contactContact);
      }
    }
  }

  /**
   * Collects problems into a result instead of throwing, so all of them are reported at once. The
   * bag counts how many links use each exclusive relationship; the map keeps, per relationship, a
   * bag of the contacts linked through it.
   */
  @Override
  public InternalValidationResult validateRelationships() {
    final InternalValidationResultImpl result = new InternalValidationResultImpl();

    Bag exclusiveRelationships = new HashBag();
    Map allRelationships = new HashMap();

    for (CommonContactContact contactRelationship : getAllCommonContactContacts()) {
      validateRelationship(contactRelationship, exclusiveRelationships, allRelationships, result);
    }

    Iterator iter = exclusiveRelationships.uniqueSet().iterator();
    while (iter.hasNext()) {
      ContactBidiRel relationship = (ContactBidiRel) iter.next();
      // Example: two links under the same ZERO_OR_ONE relationship give a count of 2, so exactly
      // one exclusive-failure error is added for that relationship, however many links exceed the
      // limit.
      if (exclusiveRelationships.getCount(relationship) > 1) {
        result.addError(ContactRelationshipValidationException.createExclusiveFailureMessage(relationship));
      }
    }

    return result;
  }

  /**
   * Checks one link as seen from the owner: duplicate targets, source and target entity types, and
   * whether the other contact breaks an exclusive reverse relationship.
   */
  private void validateRelationship(CommonContactContact contactContact, Bag exclusiveRelationships, Map allRelationships, InternalValidationResultImpl validationResult) {
    CommonContact primaryContact = getOwner();

    CommonContact otherContact = asCommonContactContactInternal(contactContact).getOtherCommonContact(primaryContact);

    ContactBidiRel bidiRel = asCommonContactContactInternal(contactContact).getCommonBidiRel(primaryContact);

    // relationships without another contact or without a bidirectional relationship are skipped
    if ((otherContact != null) && (bidiRel != null)) {
      if (isExclusive(bidiRel)) {
        exclusiveRelationships.add(bidiRel);
      }

      if (allRelationships.containsKey(bidiRel)) {
        Bag otherContactBag = (Bag) allRelationships.get(bidiRel);
        // Reports a duplicate only when the count is exactly 1 before adding. Example: the same
        // contact linked three times gives a new bag {B}, then an error at count 1, then no error
        // at count 2, so one error per duplicated pair.
        if (otherContactBag.getCount(otherContact) == 1) {
          validationResult.addError(ContactRelationshipValidationException.createDuplicatedFailureMessage(bidiRel, primaryContact,otherContact));
        }
        otherContactBag.add(otherContact);
      } else {
        Bag otherContactBag = new HashBag();
        otherContactBag.add(otherContact);
        allRelationships.put(bidiRel,   otherContactBag);
      }

      UserMessage failure = validateSourceType(bidiRel, primaryContact);
      if (failure != null){
        validationResult.addError(failure);
      }

      failure = validateTargetType(bidiRel, otherContact);
      if (failure != null){
        validationResult.addError(failure);
      }

      // if the reverse relationship is exclusive, validate that it has only one
      ContactBidiRel otherRel = contactContact.getOtherBidiRel(otherContact, bidiRel);
      if (isExclusive(otherRel)) {
        if (asCommonContactInternal(otherContact).getCommonContactContactsByRelationship(otherRel).length > 1) {
          validationResult.addError(ContactRelationshipValidationException.createExclusiveFailureMessage(otherRel));
        }
      }
    }
  }

  /**
   * Forward relationships read the owner's target list and reverse ones its source list; the
   * filter keeps beans with the accessor's ContactRel and is applied lazily as the iterator is
   * consumed.
   */
  private Iterator iterateContactContactsByRelationship(ContactRelationshipAccessor accessor) {
    CommonContactContact[] contactContacts;
    if (accessor.isForward()) {
      contactContacts = asCommonContactInternal(getOwner()).getTargetCommonContactContacts();
    } else {
      contactContacts = asCommonContactInternal(getOwner()).getSourceCommonContactContacts();
    }
    return IteratorUtils.filteredIterator(IteratorUtils.arrayIterator(contactContacts),
            new RelationshipFilter(accessor.getContactRel()));
  }

  /**
   * Returns the end of the bean that is not on the owner's side: the target for forward accessors,
   * the source for reverse ones, matching the list iterateContactContactsByRelationship walked.
   */
  private CommonContact getRelatedContact(ContactRelationshipAccessor accessor,
                                      CommonContactContact contactContact) {
    CommonContact contact;
    if (accessor.isForward()) {
      contact = asCommonContactContactInternal(contactContact).getTargetCommonContact();
    } else {
      contact = asCommonContactContactInternal(contactContact).getSourceCommonContact();
    }
    return contact;
  }

  /**
   * No configured target type means any contact is accepted; otherwise assignability is checked
   * with TypeUtil. The method returns a message instead of throwing so callers can either throw it
   * or collect it.
   */
  private UserMessage validateTargetType(ContactBidiRel relationship,
                                         CommonContact contact) {
    IEntityType requiredTargetType = getRequiredTargetType(relationship);
    IEntityType actualTargetType = contact.getIntrinsicType();
    if (requiredTargetType != null &&
            !TypeUtil.isNominallyOrStructurallyAssignable(requiredTargetType, actualTargetType)) {

      return ContactRelationshipValidationException.createInvalidTargetTypeFailureMessage(relationship, requiredTargetType);
    }
    return null;
  }

  /**
   * Same rule as validateTargetType, applied to the contact on the source side of the
   * relationship.
   */
  private UserMessage validateSourceType(ContactBidiRel relationship,
                               CommonContact primaryContact) {
    IEntityType requiredSourceType = getRequiredSourceType(relationship);
    if (requiredSourceType != null
            && !TypeUtil.isNominallyOrStructurallyAssignable(requiredSourceType, primaryContact.getIntrinsicType())) {

      return ContactRelationshipValidationException.createInvalidSourceTypeFailureMessage(relationship, requiredSourceType);
    }
    return null;
  }

  /**
   * A relationship without a configured cardinality counts as not exclusive.
   */
  private boolean isExclusive(ContactBidiRel relationship) {
    return Cardinality.ZERO_OR_ONE.equals(getRequiredCardinality(relationship));
  }

  /**
   * Clears the inverse relationship on the other contact only when that inverse is ZERO_OR_ONE,
   * because that slot is about to be taken by the owner.
   */
  private void removeReverseRelationshipIfExclusive(ContactBidiRel relationship,
                                                    CommonContact contact) {
    ContactRelationshipConfigFile relationshipConfigFile = asCommonContactInternal(
            getOwner()).getContactRelationshipConfig();
    ContactBidiRel reverseRelationship = relationshipConfigFile.getInverseRelationship(relationship);
    if (isExclusive(reverseRelationship)) {
      asCommonContactInternal(contact).setCommonContactByRelationship(reverseRelationship, null);
    }
  }

  /**
   * Static helper that does not touch any owner: asks the relationship config to add one property
   * builder per ContactBidiRel type key for sourceEntity.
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
   * Predicate that matches join beans whose ContactRel equals the one given at construction.
   */
  private class RelationshipFilter implements Predicate {
    private ContactRel _relationship;

    RelationshipFilter(ContactRel relationship) {
      _relationship = relationship;
    }

    public boolean evaluate(Object o) {
      return _relationship.equals(asCommonContactContactInternal((CommonContactContact) o).getRelationship());
    }
  }

  //
  // Common Address Related Relationship Methods
  //

  public void makePrimaryCommonAddress(Address address) {
    // Saves the old primary before it is overwritten so it can be demoted. Example: primary P with
    // secondaries {S}; making S primary leaves primary S and secondaries {P}.
    Address oldPrimaryAddress = asCommonContactInternal(getOwner()).getPrimaryCommonAddress();
    asCommonContactInternal(getOwner()).setPrimaryCommonAddress(address);

    // Remove the address from additional addresses if it happens to be in there
    CommonContactAddress[] addresses = asCommonContactInternal(getOwner()).getCommonContactAddresses();
    // The loop does not stop at the first match, so every secondary entry for the new primary
    // address is removed.
    for (int i = 0; i < addresses.length; i++) {
      CommonContactAddress contactAddress = addresses[i];
      if (asCommonContactAddressInternal(contactAddress).getCommonAddress().equals(address)) {
        asCommonContactInternal(getOwner()).removeFromCommonContactAddresses(contactAddress);
      }
    }

    // Add the previously primary address to the list of additional addresses
    if (oldPrimaryAddress != null && !oldPrimaryAddress.equals(address)) {
      addToAddresses(oldPrimaryAddress);
    }
  }

  public Address getPrimaryCommonAddress() {
    return asCommonContactInternal(getOwner()).getPrimaryCommonAddress();
  }

  /**
   * Removing the primary only clears it, and no secondary address is promoted; for a secondary
   * address, only the first matching join bean is removed. address must be non-null.
   */
  public void removeCommonAddress(Address address) {
    if (!address.equals(asCommonContactInternal(getOwner()).getPrimaryCommonAddress())) {
      CommonContactAddress[] contactAddresses = asCommonContactInternal(getOwner()).getCommonContactAddresses();
      for (int i=0; i<contactAddresses.length; i++) {
        CommonContactAddress contactAddress = contactAddresses[i];
        if (address.equals(asCommonContactAddressInternal(contactAddress).getCommonAddress())) {
          asCommonContactInternal(getOwner()).removeFromCommonContactAddresses(contactAddress);
          break;
        }
      }
    } else {
      asCommonContactInternal(getOwner()).setPrimaryCommonAddress(null);
    }
  }

  /**
   * Ignores an address already held as primary or secondary; the first address a contact gets
   * becomes its primary, and later ones become secondary.
   */
  public void addCommonAddress(Address address) {
    if (!hasAddress(address)) {
      if (asCommonContactInternal(getOwner()).getPrimaryCommonAddress() == null) {
        asCommonContactInternal(getOwner()).setPrimaryCommonAddress(address);
      } else {
        addSecondaryCommonAddress(address);
      }
    }
  }

  /**
   * Also skips an address that is currently the primary, so the same address is never both primary
   * and secondary through this method.
   */
  public void addSecondaryCommonAddress(Address address) {
    if (!hasAddress(address)) {
      addToAddresses(address);
    }
  }

  public Address[] getAllCommonAddresses() {
    return getAllAddresses(true);
  }

  public Address[] getSecondaryCommonAddresses() {
    return getAllAddresses(false);
  }

  /**
   * Order is the primary first, when requested and present, then the secondaries in stored order;
   * the array is typed with Address's entity type.
   */
  private Address[] getAllAddresses(boolean includePrimaryAddress) {
    List allAddresses = new ArrayList();
    CommonContactAddress[] addresses = asCommonContactInternal(getOwner()).getCommonContactAddresses();
    if (asCommonContactInternal(getOwner()).getPrimaryCommonAddress() != null && includePrimaryAddress) {
      allAddresses.add(asCommonContactInternal(getOwner()).getPrimaryCommonAddress());
    }
    for (int i = 0; i < addresses.length; i++) {
      CommonContactAddress contactAddress = addresses[i];
      allAddresses.add(asCommonContactAddressInternal(contactAddress).getCommonAddress());
    }

    final Address[] resultArray = (Address[]) Address.TYPE.get().makeArrayInstance(allAddresses.size());
    return (Address[]) allAddresses.toArray(resultArray);
  }

  /**
   * Rebuilds the full primary-plus-secondary list on each call and compares with equals.
   */
  private boolean hasAddress(Address address) {
    final Address[] addresses = getAllAddresses(true);
    return Arrays.asList(addresses).contains(address);
  }

  /**
   * Creates the join bean in the owner's bundle using the owner's contact-contact type. It checks
   * neither duplicates nor exclusivity; the public methods in this class do that before calling
   * it.
   */
  private void addToRelatedContacts(ContactBidiRel relationship,
                                    CommonContact commonContact) {
    CommonContactContact commonContactContact = (CommonContactContact) getOwner().getBundle().newBeanInstance(asCommonContactInternal(getOwner()).getContactContactType());
    ContactRelationshipAccessor accessor = asCommonContactInternal(getOwner()).getContactRelationshipConfig().getAccessor(relationship);
    ContactRel contactRel = accessor.getContactRel();
    asCommonContactContactInternal(commonContactContact).setRelationship(contactRel);
    // Forward links put the other contact at the target and the bean in the owner's target list;
    // reverse links put it at the source and the bean in the owner's source list.
    if (accessor.isForward()) {
      asCommonContactContactInternal(commonContactContact).setTargetCommonContact(commonContact);
      asCommonContactInternal(getOwner()).addToTargetCommonContactContacts(commonContactContact);
    } else {
      asCommonContactContactInternal(commonContactContact).setSourceCommonContact(commonContact);
      asCommonContactInternal(getOwner()).addToSourceCommonContactContacts(commonContactContact);
    }
  }

  /**
   * Creates a secondary-address join bean in the owner's bundle with no duplicate check; callers
   * check with hasAddress first, or, in makePrimaryCommonAddress, demote an old primary that
   * differs from the new one.
   */
  private void addToAddresses(Address address) {
    CommonContactAddress contactAddress = (CommonContactAddress) getOwner().getBundle().newBeanInstance(
            asCommonContactInternal(getOwner()).getContactAddressType());
    asCommonContactAddressInternal(contactAddress).setCommonAddress(address);
    asCommonContactInternal(getOwner()).addToCommonContactAddresses(contactAddress);
  }

  /**
   * A relationship with no configured cardinality passes any request; a configured value different
   * from the requested one throws IllegalArgumentException.
   */
  private void checkRelationshipCardinality(ContactBidiRel relationship,
                                            Cardinality cardinality) {
    Cardinality requiredCardinality = getRequiredCardinality(relationship);
    if (requiredCardinality != null) {
      if (!requiredCardinality.equals(cardinality)) {
        throw new IllegalArgumentException("ContactRelationshipPair \"" + relationship + "\" does not have required cardinality \"" + cardinality + "\"");
      }
    }
  }

  /**
   * Throwing counterpart of validateSourceType and validateTargetType: the owner's type is always
   * checked, and the target only when it is non-null, so clearing with null skips that check.
   */
  private void checkCompatibleContactTypes(ContactBidiRel relationship,
                                           CommonContact targetContact) {
    IEntityType requiredSourceType = getRequiredSourceType(relationship);
    if (requiredSourceType != null && !TypeUtil.isNominallyOrStructurallyAssignable(requiredSourceType, getOwner().getIntrinsicType())) {
      throw new IllegalArgumentException(
              "Source contact must be of type \"" + requiredSourceType.getRelativeName() + "\"; source contact's type: \"" + getOwner().getIntrinsicType().getRelativeName() + "\"");
    }
    if (targetContact != null) {
      IEntityType requiredTargetType = getRequiredTargetType(relationship);
      if (requiredTargetType != null && !TypeUtil.isNominallyOrStructurallyAssignable(requiredTargetType, targetContact.getIntrinsicType())) {
        throw new IllegalArgumentException("Target contact must be of type \"" + requiredTargetType.getRelativeName() + "\"; target contact's type: \"" + targetContact.getIntrinsicType().getRelativeName() + "\"");
      }
    }
  }

  /**
   * A null source entity name in the config means no constraint, and null is returned; otherwise
   * the name is resolved through EntityUtil and the type system.
   */
  private IEntityType getRequiredSourceType(ContactBidiRel relationship) {
    IEntityType requiredType = null;
    ContactRelationshipConfigFile relationshipConfigFile = asCommonContactInternal(getOwner()).getContactRelationshipConfig();
    ContactRelationshipAccessor accessor = relationshipConfigFile.getAccessor(relationship);
    String sourceEntityName = accessor.getSourceEntity();
    if (sourceEntityName != null) {
      requiredType = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(sourceEntityName));
    }

    return requiredType;
  }

  /**
   * Mirrors getRequiredSourceType for the accessor's target entity name.
   */
  private IEntityType getRequiredTargetType(ContactBidiRel relationship) {
    IEntityType requiredType = null;
    ContactRelationshipConfigFile relationshipConfigFile = asCommonContactInternal(getOwner()).getContactRelationshipConfig();
    ContactRelationshipAccessor accessor = relationshipConfigFile.getAccessor(relationship);
    String targetEntityName = accessor.getTargetEntity();
    if (targetEntityName != null) {
      requiredType = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(targetEntityName));
    }

    return requiredType;
  }

  /**
   * Returns whatever cardinality the accessor holds, which may be null.
   */
  private Cardinality getRequiredCardinality(ContactBidiRel relationship) {
    ContactRelationshipConfigFile relationshipConfigFile = asCommonContactInternal(getOwner()).getContactRelationshipConfig();
    ContactRelationshipAccessor accessor = relationshipConfigFile.getAccessor(relationship);
    return accessor.getCardinality();
  }

  /**
   * A null other contact passes a null type to the config's lookup of possible relationships
   * between the two contacts.
   */
  public ContactBidiRel[] getPossibleBidiRelsToCommonContact(CommonContact otherContact) {
    IEntityType primaryContact = getOwner().getIntrinsicType();
    IEntityType secondaryContact = otherContact == null ? null :
            otherContact.getIntrinsicType();

    return asCommonContactInternal(getOwner()).getContactRelationshipConfig().getPossibleBidiRelsBetweenTwoContacts(primaryContact, secondaryContact);
  }

  /**
   * Tag types are read and written directly on the owner; this aspect adds no logic.
   */
  public ContactTagType[] getTagTypes() {
    return getOwner().getTagTypes();
  }

  public void setTagTypes(ContactTagType[] contactTagTypes) {
    getOwner().setTagTypes(contactTagTypes);
  }
}
