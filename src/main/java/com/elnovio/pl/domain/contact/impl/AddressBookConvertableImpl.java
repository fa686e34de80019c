/*
 * Links a local contact entity to a contact in a remote address book and keeps the two in step.
 * Linking records the remote address-book UID on the contact and on each linkable child bean.
 * Fingerprints and bean-graph matching work out the link status, sync methods copy remote data
 * into a new local object, and create, update and delete are sent as UpdateBatch objects through
 * AddressBookPluginGateway. The shared state is the owner's address-book UID, its stored
 * fingerprint (the baseline for detecting concurrent remote changes) and one instance field of
 * validation warnings to ignore on the next submit. Each mutating public call sets a permission
 * with PermCheck, does the work, then clears it in a finally block.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio._generated.security.ContactPermKeys;
import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.contact.AddressBookConcurrentDataChangeException;
import com.elnovio.pl.domain.contact.AddressBookContactNotFoundException;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.AddressBookUnavailableException;
import com.elnovio.pl.domain.contact.ContactLinkStatus;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.domain.contact.PotentialMatches;
import com.elnovio.pl.domain.contact.XmlElementByteContainer;
import com.elnovio.pl.system.beanmatcher.BeanMatcherImpl;
import com.elnovio.pl.system.beanmatcher.BeanPair;
import com.elnovio.pl.system.beansyncer.BeanSyncerImpl;
import com.elnovio.pl.system.beansyncer.IncompatibleCopyImpl;
import com.elnovio.pl.system.beansyncer.PropertySyncHandlerMap;
import com.elnovio.pl.system.bundle.BeanGraphTraverser;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.BeanUtil;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.validation.ValidationUtilInternal;

import entity.AddressBookConvertable;
import entity.AddressBookLinkable;
import entity.Contact;
import entity.ContactUpdateResult;
import entity.KeyableBean;
import entity.TempToPermEntry;
import entity.UpdateBatch;
import entity.ValidationResult;
import entity.ValidationWarning;
import entity.Versionable;

import gw.api.contact.LinkStatus;
import gw.api.util.TypeUtil;
import gw.api.validation.EntityValidationException;
import gw.api.validation.ValidationExecutionResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;
import gw.xml.XmlElement;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import typekey.ContactBidiRel;

/**
 * Aspect bound to a single AddressBookConvertable owner; every method works through getOwner(),
 * and toContact() casts that owner to Contact, so most paths assume the owner is also a Contact.
 */
public class AddressBookConvertableImpl extends AspectBase implements AddressBookConvertableInternalMethods
{
  // warnings from the last submit that returned no errors; these are ignored on the next submit
  private List _allValidationWarningsToBeIgnored = null;

  public AddressBookConvertableImpl(AddressBookConvertable owner)
  {
    super(owner);
  }

  /**
   * Narrows the aspect owner to AddressBookConvertable so callers avoid repeating the cast.
   */
  protected AddressBookConvertable getOwner()
  {
    return (AddressBookConvertable)super.getOwner();
  }

  // ###############################################################################
  // public interface implementation (which maybe differs from the entity interface)
  // ###############################################################################

  public void updateAddressBook(boolean onlyPrimaryRelationships)
      throws AddressBookContactNotFoundException
  {
    // When onlyPrimaryRelationships is true, the remote contact is fetched with syncable
    // relationships only; otherwise it is fetched with all relationships. The result is also null
    // when this contact has no UID.
    Contact addressBookContact = getLinkedContact(onlyPrimaryRelationships);

    if (addressBookContact == null)
    {
      // The exception carries this contact's UID, which is null when the contact was never linked.
      throw new AddressBookContactNotFoundException(getAddressBookUID());
    }

    // The EDITAB permission is checked against the remote contact and stays set during the update;
    // the finally block clears it even when the update throws a concurrent-change or validation
    // exception.
    PermCheck.setAndCheck(addressBookContact, ContactPermKeys.EDITAB);
    try
    {
      permCheckedUpdateAddressBook(addressBookContact, onlyPrimaryRelationships);
    }
    finally
    {
      PermCheck.clear();
    }
  }

  public void unlink()
  {
    // Clearing the fingerprint means the next generateContactLinkStatus recomputes it from the
    // local contact and stores it as the new baseline.
    setAddressBookFingerprint(null);
    // Walks the owner's bean graph and nulls the UID on each visited bean whose type has the
    // address-book UID dynamic property, so child entities lose their links along with the
    // contact.
    new BeanGraphTraverser((KeyableBean) getOwner())
    {
      protected void traversed(KeyableBean bean)
      {
        if (isAddressBookLinkableType(bean.getIntrinsicType()))
        {
          setAddressBookUID(bean, null);
        }
      }
    }.traverseIncluding(AddressBookLinkable.TYPE.get());

    // The remote original-values XML is dropped too, so no stale baseline from the old link
    // remains.
    toContact().setOriginalValuesXML((XmlElementByteContainer) null);
  }

  public void createInAddressBook(boolean onlyPrimaryRelationships)
  {
    // Creation is checked against the entity type rather than an instance, because no remote
    // contact exists yet.
    PermCheck.setAndCheck(toContact().getIntrinsicType(),
        ContactPermKeys.CREATEAB);
    try
    {
      permCheckedCreateInAddressBook(onlyPrimaryRelationships);
    }
    finally
    {
      PermCheck.clear();
    }
  }

  public void deleteFromAddressBook()
  {
    // Deletion is checked against the local contact, not the remote one.
    PermCheck.setAndCheck(toContact(), ContactPermKeys.DELETEAB);
    try
    {
      permCheckedDeleteFromAddressBook();
    }
    finally
    {
      PermCheck.clear();
    }
  }

  public PotentialMatches findPotentialMatches(AddressBookMatchContextType contextType)
  {
    // Matching starts from the local contact; the constructor is given the context type that
    // decides how candidates are found.
    return new PotentialMatchesImpl(toContact(), contextType);
  }

  /**
   * Copies the linked AB contact's data into this contact and returns the result.
   *
   * @throws AddressBookUnavailableException If the AB plugin is unavailable.
   */
  public AddressBookConvertable syncToAB() throws AddressBookUnavailableException
  {
    // getLinkedContact() loads syncable relationships only; for an unlinked contact it returns
    // null, and syncToContact then logs an error and returns null instead of throwing.
    Contact linkedContact = getLinkedContact();
    return syncToContact(linkedContact);
  }

  public AddressBookConvertable syncToABIfNeeded()
  {
    // Unlinked contacts are returned unchanged, with no remote lookup.
    if (getAddressBookUID() != null)
    {
      Contact linkedContact = getLinkedContact();

      // if we can reuse the existing remote contact as is, then just do that
      final AddressBookConvertable ab;
      // A fresh copy is made only when the status is not SYNCED. generateContactLinkStatus may
      // store a fingerprint on this contact as a side effect. A null linked contact yields BROKEN,
      // which leads to the logging, null-returning sync path.
      ContactLinkStatus contactLinkStatus = generateContactLinkStatus(linkedContact, toContact());
      if (contactLinkStatus != ContactLinkStatus.SYNCED) {
        ab = syncToContact(linkedContact);
      }
      else
      {
        ab = getOwner();
      }
      return ab;
    }
    else
    {
      return getOwner();
    }
  }

  /**
   * Copies the linked AB contact's data into this contact and returns the result.  Excludes syncing relations the contact
   * has with other contacts (notice the invocation of <code>syncToContact</code> with <code>false</code>).
   *
   * @throws AddressBookUnavailableException If the AB plugin is unavailable.
   */
  public AddressBookConvertable syncToABWithoutRelatedContacts() throws AddressBookUnavailableException
  {
    // NONE loads the remote contact without relationships, matching the copy below that skips
    // related contacts.
    Contact linkedContact = getLinkedContact(ContactRelationshipLookupType.NONE);
    return syncToContact(linkedContact, false);
  }

  /**
   * Shared sync path. It copies remote data into a new object, with or without related contacts,
   * and stamps that copy with its own fingerprint.
   */
  private AddressBookConvertable syncToContact(Contact remoteContact, boolean syncRelatedContacts)
  {
    if (remoteContact == null)
    {
      // Returns null rather than throwing, so every caller of the sync methods must handle a null
      // result.
      PLLoggerCategory.ADDRESSBOOK_ADAPTER.error("Illegal state - trying to sync a contact \""
              + getOwner() + "\" that is not linked.");
      return null;
    }

    AddressBookConvertable newAddressBookConvertable = null;
    // With related contacts the owner's default handler map is used; without them a map that
    // leaves related contacts out is built.
    if (syncRelatedContacts)
    {
      newAddressBookConvertable = copyFromContact(remoteContact);
    }
    else
    {
      newAddressBookConvertable = copyFromContactWithoutRelatedContacts(remoteContact);
    }
    Contact newContact = newAddressBookConvertable.toContact();
    // When the copied contact cannot be persisted, its whole bean graph is marked non-persistent.
    if (!InternalMethods.asContactInternal(newContact).canPersistToDatabase())
    {
      BeanUtil.markBeanGraphAsNonpersistent(newContact);
    }
    // Records the fingerprint of the data just pulled from the remote; later status checks compare
    // it with the remote's current fingerprint.
    String fingerprint = InternalMethods.asContactInternal(newContact).calculateFingerprint();
    InternalMethods.asAddressBookConvertableInternal(newAddressBookConvertable).setAddressBookFingerprint(fingerprint);

    return newAddressBookConvertable;
  }

  /**
   * Copies the given AB contact's data into this contact and returns the result.
   */
  public AddressBookConvertable syncToContact(Contact remoteContact)
  {
    return syncToContact(remoteContact, true);
  }

  /**
   * Order matters. unlink clears any existing UID, so linkTo's already-linked check cannot reject
   * a different contact. linkTo then sets the new UID, which syncToAB needs to find the remote
   * contact.
   */
  public AddressBookConvertable linkAndSyncToAB(Contact contact)
  {
    unlink();
    linkTo(contact);
    return syncToAB();
  }

  public Contact getLinkedContact()
  {
    // Passing true selects the SYNCABLE relationship lookup.
    return getLinkedContact(true);
  }

  public DefinitiveMatch findDefinitiveMatch(AddressBookMatchContextType contextType)
  {
    Contact localContact = toContact();
    return new DefinitiveMatchImpl(localContact, contextType);
  }

  public boolean canLinkTo(Contact addressBookContact)
  {
    String uid = addressBookContact.getAddressBookUID();
    IEntityType abContactType = addressBookContact.getIntrinsicType();
    IEntityType abEquvalentType = getAddressBookEquivalentType();
    return uid != null && TypeUtil.isNominallyOrStructurallyAssignable(abEquvalentType, abContactType);
  }

  /**
   * Links this contact to the given address book contact. If the addressBookContact matches the instances available in
   * this contact, then the UIDs are propagated to those instances and the fingerprint is set. Otherwise only the UID of
   * this contact is set.
   * @param addressBookContact        The address book contact
   */
  public void linkTo(Contact addressBookContact)
  {
    AddressBookConvertable addressBookConvertable = getOwner();
    // Calls canLinkTo through the owner rather than directly, so the entity's public method is the
    // one consulted.
    if (!addressBookConvertable.canLinkTo(addressBookContact))
    {
      throw new IllegalArgumentException("Cannot link " + addressBookConvertable + " to " + addressBookContact);
    }

    String addressBookUid = addressBookConvertable.getAddressBookUID();

    // Linking again to the same UID is allowed and refreshes child UIDs and the fingerprint; a
    // different UID requires unlink() first.
    if (addressBookUid != null && !addressBookUid.equals(addressBookContact.getAddressBookUID()))
    {
      throw new IllegalArgumentException("Contact is already linked to " + addressBookUid
        + ". Cannot link to " + addressBookContact.getAddressBookUID() + ". The contact must be unlink()-ed first.");
    }

    // The boolean telling whether the graphs matched is not used here.
    linkAndSyncIfMatching(addressBookContact);
  }

  public boolean matches(AddressBookConvertable other)
  {
    // Compares the owner's bean graph with the other one using the owner's property match
    // handlers; both objects must be KeyableBeans for the casts to succeed.
    return createBeanMatcher().areBeansEqual((KeyableBean) getOwner(), (KeyableBean) other);
  }

  public LinkStatus generateLinkStatus()
  {
    AddressBookConvertable remoteAddressBookConvertable = null;
    AddressBookConvertable addressBookConvertable = getOwner();

    ContactLinkStatus linkStatusValue;
    XmlElementByteContainer<XmlElement> remoteOriginalValues = null;

    // No UID gives UNLINKED. An unavailable plugin gives UNKNOWN. In every other case the status
    // comes from generateContactLinkStatus.
    if (addressBookConvertable.getAddressBookUID() == null) {
      linkStatusValue = ContactLinkStatus.UNLINKED;
    }
    else
    {
      try
      {
        Contact remoteContact = getLinkedContact();

        linkStatusValue = generateContactLinkStatus(remoteContact, toContact());
        // The remote is wrapped for the relationship diff only when it exists, so BROKEN yields an
        // empty diff.
        if (linkStatusValue != ContactLinkStatus.BROKEN)
        {
          remoteAddressBookConvertable = toAddressBookConvertable(remoteContact);
          remoteOriginalValues = remoteContact.getOriginalValuesXML();
        }
        if (linkStatusValue == ContactLinkStatus.SYNCED || linkStatusValue == ContactLinkStatus.SYNCED_REMOTE) {
          remoteOriginalValues = remoteContact.getOriginalValuesXML();
        }
      }
      catch (AddressBookUnavailableException e)
      {
        linkStatusValue = ContactLinkStatus.UNKNOWN;
      }
    }

    // An empty array stands for no difference whenever there is no remote object, that is for
    // unlinked, broken or unknown status.
    ContactBidiRel[] syncableRelationshipDiff = remoteAddressBookConvertable == null ? new ContactBidiRel[0]
        : InternalMethods.asAddressBookConvertableInternal(addressBookConvertable).diffSyncableRelationships(remoteAddressBookConvertable);

    // Only a synced status with no difference in syncable relationships adopts the remote's
    // original-values XML as this contact's baseline; otherwise the stored baseline is kept.
    if ( ((linkStatusValue == ContactLinkStatus.SYNCED) || (linkStatusValue == ContactLinkStatus.SYNCED_REMOTE))
        && syncableRelationshipDiff.length == 0 ) {
      toContact().setOriginalValuesXML(remoteOriginalValues);
    }

    return new LinkStatus(linkStatusValue, syncableRelationshipDiff);
  }

  // ###############################################################################
  // internal methods
  // ###############################################################################

  public ContactLinkStatus generateContactLinkStatus(Contact remoteContact, Contact localContact)
  {
    // Rules: a null remote gives BROKEN; a remote fingerprint that differs from the stored one
    // gives NOT_SYNCED; equal fingerprints with matching bean graphs give SYNCED; equal
    // fingerprints with differing graphs give SYNCED_REMOTE, meaning the remote is unchanged but
    // the local side differs.
    final ContactLinkStatus linkStatusValue;

    if (remoteContact == null)
    {
      linkStatusValue = ContactLinkStatus.BROKEN;
    }
    else
    {
      // The remote is first turned into this entity's shape, so its fingerprint is computed the
      // same way as the local one.
      AddressBookConvertable remoteAddressBookConvertable = toAddressBookConvertable(remoteContact);

      String remoteFingerPrint = InternalMethods.asAddressBookConvertableInternal(remoteAddressBookConvertable).calculateFingerprint();
      String addressBookFingerprint = getAddressBookFingerprint();

      // With no stored fingerprint, for example just after unlink, the local contact's fingerprint
      // becomes the baseline and is saved. This method can therefore modify the contact, and the
      // comparison then reports SYNCED or SYNCED_REMOTE only if local and remote fingerprints
      // agree.
      if (addressBookFingerprint == null)
      {
        addressBookFingerprint = InternalMethods.asContactInternal(localContact).calculateFingerprint();
        setAddressBookFingerprint(addressBookFingerprint);
      }

      if (remoteFingerPrint.equals(addressBookFingerprint))
      {
        if (matches(remoteAddressBookConvertable))
        {
          linkStatusValue = ContactLinkStatus.SYNCED;
        }
        else
        {
          linkStatusValue = ContactLinkStatus.SYNCED_REMOTE;
        }
      }
      else
      {
        linkStatusValue = ContactLinkStatus.NOT_SYNCED;
      }
    }
    return linkStatusValue;
  }

  public void markAsUpdatedInAddressBook()
  {
    AddressBookConvertable addressBookConvertable = getOwner();
    // Stores the local contact's own fingerprint as the baseline; it runs after a submit with no
    // validation result, when the local data stands for what the address book now holds.
    addressBookConvertable.setAddressBookFingerprint(InternalMethods.asContactInternal(addressBookConvertable.toContact()).calculateFingerprint());
  }

  public String calculateFingerprint()
  {
    // The fingerprint is built from the owner's bean graph by the fingerprint builder.
    AddressBookConvertableFingerprintBuilder visitor = new AddressBookConvertableFingerprintBuilder(getOwner());
    return visitor.getFingerprint();
  }

  // ###############################################################################
  // helper methods
  // ###############################################################################

  private void permCheckedUpdateAddressBook(Contact currentAddressBookContact, boolean onlyPrimaryRelationships)
  {
    AddressBookConvertable addressBookConvertable = getOwner();
    // Guards against concurrent change. The remote's current fingerprint must equal the one stored
    // at the last sync or update. If the remote changed since, or no fingerprint is stored, equals
    // fails and the update is refused.
    String currentAddressBookFingerprint = InternalMethods.asContactInternal(currentAddressBookContact).calculateFingerprint();
    String storedAddressBookFingerprint = InternalMethods.asAddressBookConvertableInternal(addressBookConvertable).getAddressBookFingerprint();

    if (!currentAddressBookFingerprint.equals(storedAddressBookFingerprint))
    {
      throw new AddressBookConcurrentDataChangeException();
    }

    updateOrCreateInAddressBook(addressBookConvertable, currentAddressBookContact, onlyPrimaryRelationships);
  }

  private void permCheckedCreateInAddressBook(boolean onlyPrimaryRelationships)
  {
    AddressBookConvertable addressBookConvertable = getOwner();
    // unlink clears this contact's UID. getLinkedContact then finds no UID and returns null, so
    // the batch is built with no current remote contact and is sent as a create.
    addressBookConvertable.unlink();
    updateOrCreateInAddressBook(addressBookConvertable, getLinkedContact(), onlyPrimaryRelationships);
  }

  private void permCheckedDeleteFromAddressBook()
  {
    AddressBookConvertable addressBookConvertable = getOwner();

    // create a bare bones update and submit it as a delete request
    EntityBundleImpl updateBatchBundle = new EntityBundleImpl();
    UpdateBatch updateBatch = new UpdateBatch(updateBatchBundle);
    InternalMethods.asUpdateBatchInternal(updateBatch).addRemoveObjectUpdateOperation(addressBookConvertable.getAddressBookUID(),
        addressBookConvertable.getIntrinsicType().getRelativeName());

    // and just fire it off...
    AddressBookPluginGateway.submitUpdates(updateBatch, getOwner());
  }

  private void updateOrCreateInAddressBook(AddressBookConvertable addressBookConvertable, Contact currentAddressBookContact,
                                           boolean onlyPrimaryRelationships)
  {
    Contact addressBookConvertableAsContact = toContact();
    // Minimum tags are ensured before the batch is built, so the submitted contact carries them.
    addressBookConvertableAsContact.ensureMinimumTags();

    // Contacts that cannot be persisted get their whole graph marked non-persistent before the
    // batch is built from it.
    if (!InternalMethods.asContactInternal(addressBookConvertableAsContact).canPersistToDatabase())
    {
      BeanUtil.markBeanGraphAsNonpersistent(addressBookConvertableAsContact);
    }

    // Builds the batch from the local contact and the current remote contact (null when creating).
    // It also exposes a map from temporary ids to the local beans they were given for, which is
    // used after submit.
    UpdateBatchBuilder visitor = new UpdateBatchBuilder(addressBookConvertableAsContact, currentAddressBookContact, onlyPrimaryRelationships);
    UpdateBatch updateBatch = visitor.getUpdateBatch();

    // Warnings saved from an earlier submit that returned only warnings are added to this batch's
    // list of warnings to ignore.
    if (_allValidationWarningsToBeIgnored != null)
    {
      for (int i = 0; i < _allValidationWarningsToBeIgnored.size(); i++)
      {
        String warningString = (String) _allValidationWarningsToBeIgnored.get(i);
        ValidationWarning validationWaring = new ValidationWarning(updateBatch.getBundle());
        validationWaring.setWarning(warningString);
        updateBatch.addToValidationWarningsToIgnore(validationWaring);
      }
    }

    // The owner is passed to the gateway along with the batch.
    ContactUpdateResult adapterResult = AddressBookPluginGateway.submitUpdates(updateBatch, getOwner());

    if (PLLoggerCategory.ADDRESS_SYNC.isDebugEnabled())
    {
      PLLoggerCategory.ADDRESS_SYNC.debug("AddressBookConvertableImpl for " +
              addressBookConvertableAsContact.getPublicID() + " submit added " + formatAdded(adapterResult));
    }

    // UIDs assigned by the address book are written onto the local beans before the validation
    // result is examined, so they stay set even when this method then throws.
    updateAddressBookUIdsFromResult(adapterResult, visitor.getTempIdToBeanMap());
    // Copies the contact's newly assigned UID onto the owner through the AddressBookConvertable
    // interface.
    addressBookConvertable.setAddressBookUID(addressBookConvertableAsContact.getAddressBookUID());

    ValidationResult validationResult = adapterResult.getContactValidationResult();
    // A non-null validation result always ends in an EntityValidationException. When it holds only
    // warnings, their messages are saved so the next submit ignores them; when it holds errors,
    // the previously saved list is left as it was.
    if (validationResult != null)
    {
      gw.api.validation.ValidationResult convertedValidationResult = ValidationUtilInternal.convertFromSOAP(validationResult);

      EntityValidationException validationException = new EntityValidationException(
          Collections.singletonList(new ValidationExecutionResult(((KeyableBean)addressBookConvertable).getID(),
              null, convertedValidationResult)));
      if (!convertedValidationResult.hasErrors())
      {
        _allValidationWarningsToBeIgnored = validationException.getAllErrorMessages();
      }
      throw validationException;
    }
    else
    {
      // Success path: nothing is left to ignore, and the local fingerprint becomes the new
      // baseline for the next concurrency check.
      _allValidationWarningsToBeIgnored = null;
      markAsUpdatedInAddressBook();
    }
  }

  /**
   * Create a string representation of the perm ids of the entities that were
   * added to address book.
   */
  private String formatAdded(ContactUpdateResult adapterResult)
  {
    // Example: perm ids a and b build "[a, b, " and the replace swaps the trailing ", " for "]",
    // giving "[a, b]". A null or empty array returns an empty string.
    TempToPermEntry[] tempToPermEntrys = adapterResult.getTempToPermEntrys();
    if (tempToPermEntrys == null || tempToPermEntrys.length == 0)
    {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    sb.append("[");
    for (TempToPermEntry entry : tempToPermEntrys)
    {
      sb.append(entry.getPermId());
      sb.append(", ");
    }
    sb.replace(sb.length() - 2, sb.length(), "]");
    return sb.toString();
  }



  private void updateAddressBookUIdsFromResult(ContactUpdateResult adapterResult, Map tempIdToBeanMap)
  {
    // Each temp id returned by the address book is looked up in the builder's map; entries whose
    // temp id is not found are skipped.
    TempToPermEntry[] tempToPermEntrys = adapterResult.getTempToPermEntrys();
    for (int i = 0; i < tempToPermEntrys.length; i++)
    {
      TempToPermEntry tempToPermEntry = tempToPermEntrys[i];

      String tempId = tempToPermEntry.getTempId();
      String permId = tempToPermEntry.getPermId();

      Versionable bean = (Versionable) tempIdToBeanMap.get(tempId);

      if (bean != null)
      {
        String publicID = bean.getPublicID();

        // A placeholder public id carrying this prefix is cleared; any other public id on the bean
        // is kept.
        if (publicID != null && publicID.startsWith("UpdateBatchTempId:"))
        {
          // clear the temporary public id used for the update batch
          bean.setPublicID(null);
        }

        // setAddressBookUID throws if the bean's type has no address-book UID property.
        setAddressBookUID(bean, permId);
      }
    }
  }

  public Contact toContact()
  {
    AddressBookConvertable addressBookConvertable = getOwner();
    // Throws ClassCastException if the owner is not a Contact.
    return (Contact) addressBookConvertable;
  }

  private AddressBookConvertable copyFromContactWithoutRelatedContacts(Contact sourceContact)
  {
    // This handler map, built for the source contact's type, leaves related contacts out of the
    // copy.
    PropertySyncHandlerMap propertySyncHandlerMap = new ContactNoRelatedPropertySyncHandlerMap(
        sourceContact.getIntrinsicType());
    return copyPropertiesFromContact(sourceContact, propertySyncHandlerMap);
  }

  private AddressBookConvertable copyPropertiesFromContact(Contact sourceContact, PropertySyncHandlerMap propertySyncHandlerMap)
  {
    AddressBookConvertable addressBookConvertable = getOwner();
    AddressBookConvertable newAddressBookConvertable = null;

    // only sync up if we are a contact
    if (addressBookConvertable instanceof Contact)
    {
      // A null map means the owner's default handler map for the source type.
      if (propertySyncHandlerMap == null)
      {
        propertySyncHandlerMap = InternalMethods.asAddressBookConvertableInternal(addressBookConvertable)
                .getPropertySyncHandlerMap(sourceContact.getIntrinsicType());
      }
      // BeanSyncerImpl.sync builds the result from the owner and the remote contact in this
      // entity's shape. The remote's original-values XML is then carried onto the result as its
      // baseline.
      newAddressBookConvertable = (AddressBookConvertable) BeanSyncerImpl.sync(addressBookConvertable,
              toAddressBookConvertable(sourceContact), propertySyncHandlerMap);
      newAddressBookConvertable.toContact().setOriginalValuesXML(sourceContact.getOriginalValuesXML());
    }
    return newAddressBookConvertable;
  }

  public AddressBookConvertable copyFromContact(Contact sourceContact)
  {
    return copyPropertiesFromContact(sourceContact, null);
  }

  private Contact getLinkedContact(boolean onlyPrimaryRelationships)
  {
    // true selects SYNCABLE relationships and false selects ALL.
    return getLinkedContact(onlyPrimaryRelationships ? ContactRelationshipLookupType.SYNCABLE
        : ContactRelationshipLookupType.ALL);
  }

  public Contact getLinkedContact(ContactRelationshipLookupType relationshipType)
  {
    // A null UID returns null without calling the contact finder.
    String addressBookUid = getAddressBookUID();
    return addressBookUid == null ? null
        : PLDependencies.getContactFinder().findAddressBookContactByAddressBookUID(addressBookUid, relationshipType, null);
  }

  public void setAddressBookFingerprint(final String fingerprint)
  {
    toContact().setAddressBookFingerprint(fingerprint);
  }

  public void clearAddressBookFingerprint()
  {
    toContact().setAddressBookFingerprint(null);
  }

  public String getAddressBookFingerprint()
  {
    return toContact().getAddressBookFingerprint();
  }

  private AddressBookConvertable toAddressBookConvertable(Contact contact)
  {
    // When this contact's type is assignable to Contact, the remote contact is used as is.
    // Otherwise a new bean of this aspect's intrinsic type is made in a fresh bundle and filled
    // from the remote through that bean's own handler map, giving an object of this entity's
    // shape.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(Contact.TYPE.get(),toContact().getIntrinsicType()))
    {
      EntityBundleImpl abBundle = new EntityBundleImpl();
      AddressBookConvertable addressBookConvertable = (AddressBookConvertable) abBundle.newBeanInstance(getIntrinsicType());
      // The new bean must implement the callback interface, or this cast throws.
      AddressBookConvertableImplCallback addressBookConvertableImplCallback = (AddressBookConvertableImplCallback) addressBookConvertable;
      PropertySyncHandlerMap propertySyncHandlerMap = addressBookConvertableImplCallback.getPropertySyncHandlerMap(contact.getIntrinsicType());
      IncompatibleCopyImpl.sync(abBundle, addressBookConvertable, contact, propertySyncHandlerMap);
      return addressBookConvertable;
    }
    else
    {
      return contact;
    }
  }

  private IEntityType getAddressBookEquivalentType()
  {
    // The equivalent type is this contact's own intrinsic type, so canLinkTo compares against it.
    AddressBookConvertable addressBookConvertable = toContact();
    return addressBookConvertable.getIntrinsicType();
  }

  /**
   * Returns true when the owner's graph matches the remote reshaped to this entity. In that case
   * each matched local bean takes the UID of its partner and the fingerprint is set from local
   * data. Otherwise only the top-level UID is set and any existing fingerprint is left as it is.
   */
  private boolean linkAndSyncIfMatching(Contact contact)
  {
    boolean exact;
    BeanMatcherImpl beanMatcher = createBeanMatcher();

    AddressBookConvertable addressBookConvertable = getOwner();
    // create a local object that matches the structure of the remote contact and then see if it matches the object
    // this contact currently references
    if (beanMatcher.areBeansEqual((KeyableBean) addressBookConvertable, (KeyableBean) toAddressBookConvertable(contact)))
    {
      exact = true;
      // okay, the structure matches now try to match them all up

      Collection matches = beanMatcher.getMatchingBeans();
      linkMatchingObjects(matches);

      // and set the fingerprint
      InternalMethods.asAddressBookConvertableInternal(addressBookConvertable)
          .setAddressBookFingerprint(InternalMethods.asAddressBookConvertableInternal(addressBookConvertable).calculateFingerprint());
    }
    else
    {
      exact = false;
      addressBookConvertable.setAddressBookUID(contact.getAddressBookUID());
    }
    return exact;
  }

  private BeanMatcherImpl createBeanMatcher()
  {
    // The matcher uses the owner's property match handler map; matches and linkAndSyncIfMatching
    // both build matchers this way.
    return new BeanMatcherImpl(InternalMethods.asAddressBookConvertableInternal(getOwner()).getPropertyMatchHandlerMap());
  }

  private void linkMatchingObjects(final Collection matches)
  {
    // For each AddressBookLinkable bean in the owner's graph, finds the pair that contains it on
    // either side and copies the UID from the other member. Beans with no pair keep their current
    // UID. Each bean scans the whole match collection.
    new BeanGraphTraverser((KeyableBean) getOwner())
    {
      protected void traversed(KeyableBean bean)
      {
        Bean match = null;

        // find the corresponding match
        Iterator iter = matches.iterator();
        while (iter.hasNext())
        {
          BeanPair beanPair = (BeanPair) iter.next();
          if (bean.equals(beanPair.getBean1()))
          {
            match = beanPair.getBean2();
            break;
          }
          else if (bean.equals(beanPair.getBean2()))
          {
            match = beanPair.getBean1();
            break;
          }
        }

        if (match != null)
        {
          setAddressBookUID(bean, getAddressBookUID(match));
        }
      }
    }.traverseIncluding(AddressBookLinkable.TYPE.get());
  }

  static void setAddressBookUID(Bean bean, String addressBookUID)
  {
    // Types without the address-book UID dynamic property get a RuntimeException, so the
    // traversers check isAddressBookLinkableType first.
    if (isAddressBookLinkableType(bean.getIntrinsicType()))
    {
      IEntityPropertyInfo abUIdProperty = getAddressBookUIDPropertyInfo(bean);
      abUIdProperty.getAccessor().setValue(bean, addressBookUID);
    }
    else
    {
      throw new RuntimeException("Bean: " + bean + " of type: " + bean.getIntrinsicType().getRelativeName() + " did not have the expected address book UId property to set");
    }
  }

  static String getAddressBookUID(Bean bean)
  {
    String addressBookUid;
    // Unlike the setter, a type without the property yields null instead of throwing.
    IEntityPropertyInfo property = getAddressBookUIDPropertyInfo(bean);
    if (property != null)
    {
      addressBookUid = (String) property.getAccessor().getValue(bean);
    }
    else
    {
      addressBookUid = null;
    }
    return addressBookUid;
  }

  private static IEntityPropertyInfo getAddressBookUIDPropertyInfo(Bean bean)
  {
    return getAddressBookUIDPropertyInfo(bean.getIntrinsicType());
  }

  static boolean isAddressBookLinkableType(IEntityType type)
  {
    // A type counts as linkable exactly when the dynamic UID property resolves for it; a null type
    // is rejected.
    ArgCheck.nonNull(type, "type");
    return getAddressBookUIDPropertyInfo(type) != null;
  }

  static IEntityPropertyInfo getAddressBookUIDPropertyInfo(IEntityType type)
  {
    return AddressBookConvertable.ADDRESSBOOKUID_DYNPROP.getProperty(type);
  }

  public String toString()
  {
    // Concatenating with "" turns a null owner into the text null instead of throwing.
    return "" + getOwner();
  }

  private String getAddressBookUID()
  {
    return getOwner().getAddressBookUID();
  }

}
