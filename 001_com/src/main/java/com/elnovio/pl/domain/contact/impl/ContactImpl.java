/*
 * Implements Contact entity behaviour on top of the generated stub. It supplies display and sort
 * values, fallbacks for the primary phone and language, official ID bookkeeping, validation, and
 * the hooks that address-book synchronization calls. Many members only adapt the common-contact
 * and address-book-convertable interfaces to the generated Contact accessors, casting arguments to
 * the Contact-specific entity types. Equality, relationship diffing and link status all rely on
 * each related contact's address book UID, so linked and unlinked contacts are treated
 * differently. Update-event generation, contact-graph traversal and configuration lookups are
 * delegated to objects obtained from PLDependencies.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.CommonCategoryScoreUtil;
import com.elnovio.pl.domain.contact.CommonContactAddress;
import com.elnovio.pl.domain.contact.CommonContactContact;
import com.elnovio.pl.domain.contact.Company;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactAddress;
import com.elnovio.pl.domain.contact.ContactCategoryScore;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.OfficialID;
import com.elnovio.pl.domain.contact.OfficialIDBase;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.gen.ContactStub;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.domain.contact.tl.OfficialIDType;
import com.elnovio.pl.domain.contact.tl.PrimaryPhoneType;
import com.elnovio.pl.system.beanmatcher.PropertyMatchHandlerMap;
import com.elnovio.pl.system.beansyncer.PropertySyncHandlerMap;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.pl.system.typelist.ValidationLevelUtil;
import com.elnovio.pl.system.typelist.tl.State;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.contact.LinkStatus;
import gw.api.database.IQueryBeanResult;
import gw.api.validation.ValidationResult;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @see Contact
 */
public class ContactImpl extends ContactStub
    implements Contact, CommonContactImplCallback, AddressBookConvertableImplCallback
{

  @Override
  public Company getContactCompany()
  {
    // Only a Person reads an employer relationship here; every other subtype gets null. The
    // related contact is cast to Company, so a non-Company on that side throws ClassCastException.
    if (this instanceof Person)
    {
      return (Company) getCommonContactByRelationship(ContactBidiRel.TC_EMPLOYER.get());
    }
    return null;
  }

  @Override
  public String getPrimaryAddressDisplayValue()
  {
    final AddressBase address = getPrimaryAddress();
    // Returns null, not an empty string, when no primary address is set.
    return address != null ? address.getDisplayName() : null;
  }

  @Override
  public String getPrimaryPhoneValue()
  {
    PrimaryPhoneType primaryPhoneType = getPrimaryPhone();
    String value = null;
    // With no primary phone type set, the work phone wins whenever it is non-null; otherwise the
    // home phone is returned, and that may itself be null.
    if (primaryPhoneType == null)
    {
      //Default to work phone or home phone if primary phone is not set
      if (getWorkPhone() != null)
      {
        value = getWorkPhone();
      } else
      {
        value = getHomePhone();
      }
    } else
    {
      // Once a type is set there is no fallback: a home type with no home number returns null even
      // when a work number exists.
      value = choosePrimaryPhoneValue();
    }
    return value;
  }

  @Override
  public String getPrimarySortValue()
  {
    // The name is the only real sort key; the secondary to quaternary keys below are empty
    // strings, so contacts with equal names are not ordered further by them.
    return getName();
  }

  @Override
  public String getSecondarySortValue()
  {
    return "";
  }

  @Override
  public String getTertiarySortValue()
  {
    return "";
  }

  @Override
  public String getQuaternarySortValue()
  {
    return "";
  }

  @Override
  public LanguageType getOrInferPrimaryLanguage()
  {
    final LanguageType contactLevelLanguageType = getPrimaryLanguage();
    if (contactLevelLanguageType != null)
    {
      return contactLevelLanguageType;
    } else
    {
      // Falls back to the current locale by looking its typecode up as a LanguageType key, so the
      // result depends on a language typecode that uses the same code as the locale.
      final GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
      return LanguageType.getTypeKey(locale.getTypecode());
    }
  }

  @Override
  public Contact getAs(String contactSubtypeName)
  {
    // An unrecognized subtype name throws instead of returning null. The contact itself is
    // returned when the requested type is its own type or a supertype, and null otherwise, so
    // callers can use this as a checked downcast.
    IEntityTypeInternal type = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(contactSubtypeName));
    if (type == null)
    {
      throw new IllegalArgumentException("Unknown entity type: " + contactSubtypeName);
    }
    return type.isAssignableFrom(getIntrinsicType()) ? this : null;
  }

  /**
   * Return an iterator over the related Contact graph of this Contact.
   */
  @Override
  public Iterator iterateContactGraph()
  {
    // The product-specific handler decides which related contacts the iterator visits and in what
    // order.
    return PLDependencies.getProductSpecificContactHandler().iterateRelatedContactGraph(this);
  }

  /**
   * Set the addressBookFingerprint to the current fingerprint of
   * this Contact. Only allowed for Contacts which have a temporary ID.
   */
  @Override
  public void markInSync()
  {
    // The fingerprint may only be stamped on a contact whose ID is still temporary; any other
    // contact throws IllegalStateException naming its verbose key.
    if (! getId().isTemporary())
    {
      throw new IllegalStateException("Cannot invoke markInSync on a non-temporary Contact: " + KeyUtil.toVerboseString(getId()));
    }
    setAddressBookFingerprint(calculateFingerprint());
  }

  /**
   * Overridden method enables product-specific contact handler to generate additional Address Book
   * update events, as needed, based on Contact property changes.
   *
   * @return list of update events
   */
  @Override
  protected List generateDeprecatedUpdateEvents()
  {
    List standardEvents = super.generateDeprecatedUpdateEvents();
    List additionalEvents = PLDependencies.getProductSpecificContactHandler().generateAdditionalUpdateEvents(this);
    // A new list is built only when the handler adds events, which leaves the superclass list
    // unchanged; with no extra events the standard list is returned as is. The handler result must
    // not be null, since size() is called on it.
    if (additionalEvents.size() > 0)
    {
      List retVal = new ArrayList(standardEvents);
      retVal.addAll(additionalEvents);
      return retVal;
    }
    return standardEvents;
  }

  /**
   * Defer to the product-specific contact handler.
   *
   * @return list of update events
   */
  @Override
  protected List generateAdditionalUpdateEvents()
  {
    // Uses the same handler method as generateDeprecatedUpdateEvents, so both paths draw their
    // extra events from one source.
    return PLDependencies.getProductSpecificContactHandler().generateAdditionalUpdateEvents(this);
  }

  @Override
  public String getOfficialID(OfficialIDType type)
  {
    // A null state matches an ID of this type in any state; the first match in the official ID
    // array wins.
    OfficialID officialId = getOfficialIDByTypeAndState(type, null);
    return officialId == null ? null : officialId.getOfficialIDValue();
  }

  @Override
  public void setOfficialID(OfficialIDType type, String value)
  {
    OfficialID existingId = getOfficialIDByTypeAndState(type, null);
    // A null value deletes the matching ID, or does nothing if none exists; the early return also
    // leaves the tax ID unchanged.
    if (value == null)             // remove the existing official ID
    {
      if (existingId != null)
      {
        removeFromOfficialIDs(existingId.getId());
      }
      return;                 // bail out earlier.
    }
    // An existing ID of this type is updated in place, so repeated calls do not add more IDs of
    // that type; otherwise a new OfficialID is created in the contact's bundle.
    if (existingId != null)
    {
      existingId.setOfficialIDValue(value);
    } else
    {
      OfficialID officialID = OfficialID.TYPE.newInstance(getBundle());
      officialID.setOfficialIDType(type);
      officialID.setOfficialIDValue(value);
      addToOfficialIDs(officialID);
    }
    // FEIN and SSN values are mirrored into the tax ID as well. For example, setting an SSN stores
    // the value both as an official ID and as the tax ID, while every other type leaves the tax ID
    // alone.
    if (type != null && type.equals(OfficialIDType.TC_FEIN.get()) || type != null && type.equals(OfficialIDType.TC_SSN.get()))
    {
      setTaxID(value);
    }

  }

  @Override
  public OfficialID getOfficialIDByTypeAndState(OfficialIDType type, State state)
  {
    for (OfficialID officialID : getOfficialIDs())
    {
      // The type must match by equals and, when a state is given, the state must match too; the
      // loop returns the first such entry in array order.
      if (officialID.getOfficialIDType().equals(type) && (state == null || state.equals(officialID.getState())))
      {
        return officialID;
      }
    }
    return null;
  }

  @Override
  public OfficialIDBase[] getOfficialIDBases()
  {
    return getOfficialIDs();
  }

  @Override
  public void addToOfficialIDs(OfficialIDType type, State state)
  {
    // Unlike setOfficialID, this always adds a new ID with the given type and state and no value,
    // even if an ID of that type already exists.
    OfficialID officialID = OfficialID.TYPE.newInstance(getBundle());
    officialID.setOfficialIDType(type);
    officialID.setState(state);
    addToOfficialIDs(officialID);
  }

  @Override
  public IQueryBeanResult findPotentialDuplicates()
  {
    // Runs the match search with a null argument and keeps only its matches.
    return findPotentialMatches(null).getMatches();
  }

  /**
   * Returns an value for this Contact in a given Address Book context which can be
   * used to determine if two Contacts are the same by equality.
   *
   * @return value used for equality check on Contacts (via Object.equals() or hashCode())
   */
  @Override
  public Object getAddressBookContextEqualityValue()
  {
    // Linked contacts compare by address book UID, so two contacts linked to the same address book
    // record are equal; unlinked ones fall back to their own entity ID.
    String addressBookUID = getAddressBookUID();
    Object result;
    if (addressBookUID != null)
      result = addressBookUID;
    else
      result = getId();
    return result;
  }

  /**
   * Returns a set of addressBookUID strings for all Contacts related to
   * this Contact by the given relationship.  If Contact is not present,
   * or if present and not linked, the addressBookUID can be null.
   */
  private Set getRelatedAddressBookUIDs(ContactBidiRel contactBidiRel)
  {
    HashSet thisRelatedAddressBookUIDs = new HashSet();
    // Duplicates collapse because the result is a set: related contacts with UIDs A, null and null
    // give {A, null}, so several unlinked relatives count as a single entry when sets are
    // compared.
    for (Contact thisRelatedContact : (Contact[]) getCommonContactsByRelationship(contactBidiRel))
    {
      thisRelatedAddressBookUIDs.add(thisRelatedContact.getAddressBookUID());
    }
    return thisRelatedAddressBookUIDs;
  }

  /**
   *  Choose a primary phone value based on the primaryPhone.
   * @return  the value of the primary phone or null
   */
  private String choosePrimaryPhoneValue()
  {
    PrimaryPhoneType primaryPhoneType = getPrimaryPhone();
    String value = null;
    // Any primary phone type other than home or work yields null here.
    if (PrimaryPhoneType.TC_HOME.get().equals(primaryPhoneType))
    {
      value = getHomePhone();
    } else if (PrimaryPhoneType.TC_WORK.get().equals(primaryPhoneType))
    {
      value = getWorkPhone();
    }
    return value;
  }

  @Override
  public ContactRelationshipConfigFile getContactRelationshipConfig()
  {
    return PLDependencies.getContactConfiguration().getContactRelationshipConfigFile();
  }

  @Override
  public AddressBase getPrimaryCommonAddress()
  {
    return getPrimaryAddress();
  }

  @Override
  public void setPrimaryCommonAddress(AddressBase address)
  {
    setPrimaryAddress(address);
  }

  @Override
  public void addToTargetCommonContactContacts(CommonContactContact contactContact)
  {
    // These common-contact adapters cast their arguments to the Contact-specific entity types, so
    // passing another CommonContactContact or CommonContactAddress implementation throws
    // ClassCastException.
    addToTargetRelatedContacts((ContactContact) contactContact);
  }

  @Override
  public IEntityType getContactAddressType()
  {
    return ContactAddress.TYPE.get();
  }

  @Override
  public IEntityType getContactContactType()
  {
    return ContactContact.TYPE.get();
  }

  @Override
  public void addToCommonContactAddresses(CommonContactAddress contactAddress)
  {
    addToContactAddresses((ContactAddress) contactAddress);
  }

  @Override
  public void addToSourceCommonContactContacts(CommonContactContact contactContact)
  {
    addToSourceRelatedContacts((ContactContact) contactContact);
  }

  @Override
  public CommonContactContact[] getTargetCommonContactContacts()
  {
    return getTargetRelatedContacts();
  }

  @Override
  public CommonContactContact[] getSourceCommonContactContacts()
  {
    return getSourceRelatedContacts();
  }

  @Override
  public CommonContactAddress[] getCommonContactAddresses()
  {
    return getContactAddresses();
  }

  @Override
  public void removeFromCommonContactAddresses(CommonContactAddress contactAddress)
  {
    removeFromContactAddresses((ContactAddress) contactAddress);
  }

  @Override
  public ValidationResult validate()
  {
    // Starts from the superclass result and appends the relationship errors to it.
    ValidationResult validationResult = super.validate();

    ValidationLevel currValidationLevel = getValidationLevel();
    // Relationship errors are rejected at the stored validation level, or at the default load-save
    // level when none is stored.
    if (currValidationLevel == null)
    {
      currValidationLevel = getDefaultValidationLevel();
    }

    for (UserMessage validationFailure : validateRelationships().getErrors())
    {
      validationResult.reject(this.getId(), null, null, currValidationLevel,
          validationFailure.localize(),
          null, null, null);
    }

    // The stored level changes only when the level this result passed exceeds it, so this code can
    // raise the stored level but never lowers it.
    ValidationLevel validationLevel = validationResult.getValidationLevelPassed();
    if (ValidationLevelUtil.exceedsLevel(validationLevel, getValidationLevel()))
    {
      setValidationLevel(validationLevel);
    }

    return validationResult;
  }

  @Override
  public PropertySyncHandlerMap getPropertySyncHandlerMap(IEntityType entityType)
  {
    // A new sync handler map is built on each call for the given entity type.
    return new ContactPropertySyncHandlerMap(entityType);
  }

  @Override
  public PropertyMatchHandlerMap getPropertyMatchHandlerMap()
  {
      return new ContactPropertyMatchHandlerMap();
  }

  /**
   * Diff the related contacts for the syncable relationships
   * against the other AddressBookConvertable's related contacts.
   *
   * @param other The AddressBookConvertable to diff against.
   * @return array of {@link ContactBidiRel} representing differing relationships.
   */
  @Override
  public ContactBidiRel[] diffSyncableRelationships(AddressBookConvertable other)
  {
    HashSet differentRelationships = new HashSet();
    // Only relationships that the sync configuration marks syncable for this contact's type are
    // compared.
    Set syncableRelationships = PLDependencies.getContactConfiguration().getContactSyncConfigFile().getSyncableRelationships(getEntityIntrinsicType());
    Iterator iter = syncableRelationships.iterator();
    while (iter.hasNext()) {
      ContactBidiRel contactBidiRel = (ContactBidiRel) iter.next();
      Set thisRelatedAddressBookUIDs = getRelatedAddressBookUIDs(contactBidiRel);
      // The other side must be a ContactImpl, since its private UID lookup is called directly. A
      // relationship differs when the two UID sets differ: {A, B} against {A} marks it, while {A,
      // null} against {A, null} does not.
      Set otherRelatedAddressBookUIDs = ((ContactImpl) other).getRelatedAddressBookUIDs(contactBidiRel);
      if (!thisRelatedAddressBookUIDs.equals(otherRelatedAddressBookUIDs))
      {
        differentRelationships.add(contactBidiRel);
      }
    }
    // Each differing relationship appears once, in the HashSet's unspecified order.
    return (ContactBidiRel[]) differentRelationships.toArray(new ContactBidiRel[differentRelationships.size()]);
  }

  @Override
  public boolean isLinked()
  {
    // A null link status counts as neither linked nor synced.
    LinkStatus linkStatus = generateLinkStatus();
    return linkStatus == null ? false : linkStatus.isLinked();
  }

  @Override
  public boolean isSynced()
  {
    LinkStatus linkStatus = generateLinkStatus();
    return linkStatus == null ? false : linkStatus.isSynced();
  }

  /**
   * Default validation level, used when no validation level is set.
   */
  @Override
  public ValidationLevel getDefaultValidationLevel()
  {
    return ValidationLevel.TC_LOADSAVE.get();
  }

  @Override
  public ContactCategoryScore[] getSortedCategoryScores()
  {
    // The shared utility trims and sorts the category scores, and the result is copied into a
    // typed array.
    List oldList = Arrays.asList(super.getCategoryScores());
    List newList = CommonCategoryScoreUtil.trimAndSortCategoryScores(oldList);
    return (ContactCategoryScore[]) newList.toArray(new ContactCategoryScore[newList.size()]);
  }
}
