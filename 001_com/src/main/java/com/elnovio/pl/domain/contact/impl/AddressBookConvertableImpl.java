/*
 * Connects a local contact-like entity, the owner, to an external address book. It checks
 * permissions, builds update batches and submits them through AddressBookPluginGateway, then
 * copies remote data back into local beans with BeanSyncerImpl. Sync state is tracked with
 * fingerprints: one is stored after each successful submit, sync or exact link. Later calls
 * compare it with the remote record's current fingerprint to detect concurrent changes and to work
 * out the link status. Each public create, update and delete sets a PermCheck context, runs a
 * private permChecked method and clears the context in a finally block. Warning messages from a
 * submit rejected only for warnings are kept and sent again as ignorable on the next submit.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.domain.addressbook.ValidationWarning;
import com.elnovio.pl.domain.contact.AddressBookConcurrentDataChangeException;
import com.elnovio.pl.domain.contact.AddressBookContactNotFoundException;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.AddressBookLinkable;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.AddressBookUnavailableException;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactLinkStatus;
import com.elnovio.pl.domain.contact.ContactPermissionKeys;
import com.elnovio.pl.domain.contact.ContactUpdateResult;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.domain.contact.PotentialMatches;
import com.elnovio.pl.domain.contact.TempToPermEntry;
import com.elnovio.pl.domain.contact.gen.AddressBookConvertableStub;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.system.beanmatcher.BeanMatcherImpl;
import com.elnovio.pl.system.beanmatcher.BeanPair;
import com.elnovio.pl.system.beansyncer.BeanSyncerImpl;
import com.elnovio.pl.system.beansyncer.IncompatibleCopyImpl;
import com.elnovio.pl.system.beansyncer.PropertySyncHandlerMap;
import com.elnovio.pl.system.bundle.BeanGraphTraverser;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationResult;
import com.elnovio.pl.system.bundle.validation.EntityValidationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.validation.old.ValidationResult;
import com.elnovio.util.ArgCheck;

import gw.api.contact.LinkStatus;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddressBookConvertableImpl extends AddressBookConvertableStub
    implements AddressBookConvertable
{
  /**
   * Warning messages from the last submit whose validation result had warnings but no errors.
   * updateOrCreateInAddressBook adds them to the next batch as warnings to ignore. The field is
   * reset to null after a submit that returns no validation result, and it is left unchanged when
   * the result has errors.
   */
  private List _allValidationWarningsToBeIgnored = null;

  /**
   * getAddressBookConvertable casts the owner to the callback interface on nearly every call, so
   * an entity that does not implement it is rejected here rather than failing later with a
   * ClassCastException.
   */
  public AddressBookConvertableImpl(AddressBookConvertable entity)
  {
    super(entity);

    if (!(entity instanceof AddressBookConvertableImplCallback)) {
      throw new IllegalArgumentException("The "
          + entity.getClass() + " as an implementor of "
          + AddressBookConvertable.class + " must also implement "
          + AddressBookConvertableImplCallback.class + ".  This is typically done by adding "
          + AddressBookConvertableImplCallback.class + " to your entity Impl's implements clause.");
    }
  }

  /**
   * Looks up the remote record with SYNCABLE relationships when onlyPrimaryRelationships is true,
   * otherwise ALL. It throws when the owner has no UID or the lookup finds nothing, and EDIT_AB is
   * checked against the remote contact rather than the local one.
   */
  public void updateAddressBook(boolean onlyPrimaryRelationships)
      throws AddressBookContactNotFoundException
  {
    Contact addressBookContact = getLinkedContact(onlyPrimaryRelationships);
    if (addressBookContact == null) {
      throw new AddressBookContactNotFoundException(getAddressBookConvertable().getAddressBookUID());
    }

    //Set & check permission on Contact
    PermCheck.setAndCheck(addressBookContact, ContactPermissionKeys.EDIT_AB);
    // The finally block clears the permission context even when the fingerprint check or the
    // submit throws, so it cannot carry over into a later call.
    try {
      permCheckedUpdateAddressBook(addressBookContact, onlyPrimaryRelationships);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Clears the stored fingerprint and then walks the owner's bean graph, nulling the UID on every
   * bean that carries the address book UID property.
   */
  public void unlink()
  {
    setAddressBookFingerprint(null);

    //Clear address book uids from this graph plus any bean with an address book uid in the graph
    new BeanGraphTraverser((KeyableBean) getAddressBookConvertable())
    {
      protected void traversed(KeyableBean bean)
      {
        // The traversal can reach beans without the UID property, and setAddressBookUID would
        // throw on them, so only types that have the property are cleared.
        if (isAddressBookLinkableType(bean.getEntityIntrinsicType())) {
          setAddressBookUID(bean, null);
        }
      }
    }.traverseIncluding(AddressBookLinkable.TYPE.get());

  }

  /**
   * The CREATE_AB check is made against the owner's entity type, not an instance, and is cleared
   * in finally exactly as in updateAddressBook.
   */
  public void createInAddressBook(boolean onlyPrimaryRelationships)
  {
    //Set & check permission on Contact
    PermCheck.setAndCheck(toContact().getEntityIntrinsicType(), ContactPermissionKeys.CREATE_AB);
    try {
      permCheckedCreateInAddressBook(onlyPrimaryRelationships);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * DELETE_AB is checked against the owner itself, and the permission context is cleared in
   * finally.
   */
  public void deleteFromAddressBook()
  {
    //Set & check permission on Contact
    PermCheck.setAndCheck(toContact(), ContactPermissionKeys.DELETE_AB);
    try {
      permCheckedDeleteFromAddressBook();
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Potential matches are computed from the owner viewed as a Contact, within the given match
   * context.
   */
  public PotentialMatches findPotentialMatches(AddressBookMatchContextType ctx)
  {
    return new PotentialMatchesImpl(toContact(), ctx);
  }

  /**
   * Sync changes to/from the Address Book.
   *
   * @return the updated copy
   */
  public AddressBookConvertable syncToAB() throws AddressBookUnavailableException
  {
    // lookup the Address Book to get the current Contact.
    Contact linkedContact = getAddressBookConvertable().getLinkedContact();

    // sync this to the Address Book.

    return syncToContact(linkedContact);
  }

  /**
   * Sync changes to the compatible contact <code>remoteContact</code>.
   *
   * @return the updated copy
   */
  public AddressBookConvertable syncToContact(Contact remoteContact)
  {
    // An unlinked owner is not treated as an exception here: the error is logged and the caller
    // receives null.
    if (remoteContact == null) {
      PLLoggerCategory.ADDRESSBOOK_ADAPTER
              .error("Illeagal state - trying to sync a contact \""
              + this + "\" that is not linked.");
      return null;
    }

    // The remote data is copied onto the owner using the handler map for the remote contact's
    // type. The result is null when the owner is not a Contact.
    AddressBookConvertable newAddressBookConvertable = copyFromContact(remoteContact);
    // The fingerprint is recomputed from the freshly copied state and stored. Later fingerprint
    // comparisons in generateLinkStatus and updateAddressBook therefore treat this sync as the
    // baseline.
    String fingerprint = newAddressBookConvertable.toContact().calculateFingerprint();
    newAddressBookConvertable.setAddressBookFingerprint(fingerprint);
    return newAddressBookConvertable;
  }

  /**
   * Link this to the contact <code>contactToBeLinkedTo</code>,
   * and then sync Everything from Contact to this.
   *
   * @return the updated copy
   */
  public AddressBookConvertable linkAndSyncToAB(Contact contactToBeLinkedTo)
  {
    // Unlinking first clears the old UIDs, so linkTo's already-linked check does not reject a
    // different target. syncToAB then looks up the record by the newly set UID.
    unlink();
    linkTo(contactToBeLinkedTo);
    return syncToAB();
  }

  /**
   * The no-argument form limits the lookup to syncable relationships.
   */
  public Contact getLinkedContact()
  {
    return getLinkedContact(true);
  }

  public DefinitiveMatch findDefinitiveMatch(AddressBookMatchContextType matchType)
  {
    Contact localContact = toContact();
    return new DefinitiveMatchImpl(localContact, matchType);
  }

  /**
   * Linking requires the remote contact to have a UID and to be of the owner's own entity type or
   * a subtype of it. A remote record of a supertype or an unrelated type is refused.
   */
  public boolean canLinkTo(Contact addressBookContact)
  {
    String uid = addressBookContact.getAddressBookUID();
    IEntityType abContactType = addressBookContact.getEntityIntrinsicType();
    IEntityType abEquvalentType = getAddressBookEquivalentType();

    return uid != null && abEquvalentType.isAssignableFrom(abContactType);
  }

  /**
   * Relinking to the record the owner already carries passes both checks. A different UID is
   * refused until unlink() has cleared it.
   */
  public void linkTo(Contact addressBookContact)
  {
    AddressBookConvertable addressBookConvertable = getAddressBookConvertable();
    if (!addressBookConvertable.canLinkTo(addressBookContact)) {
      throw new IllegalArgumentException("Cannot link " + addressBookConvertable
          + " to " + addressBookContact);
    }

    String addressBookUid = addressBookConvertable.getAddressBookUID();
    if (addressBookUid != null
        && !addressBookUid.equals(addressBookContact.getAddressBookUID()))
    {
      throw new IllegalArgumentException("Contact is already linked to " + addressBookUid
          + ". Cannot link to " + addressBookContact.getAddressBookUID()
          + ". The contact must be unlink()-ed first.");
    }

    linkAndSyncIfMatching(addressBookContact);
  }

  /**
   * Equality is decided by the owner's property match handlers, not by Object.equals.
   */
  public boolean matches(AddressBookConvertable other)
  {
    //Compare against the Callback implementation
    BeanMatcherImpl beanMatcher = createBeanMatcher();
    return beanMatcher.areBeansEqual(getAddressBookConvertable(), other);

  }

  /**
   * Works out the link state from the UID, the remote lookup and the fingerprints. A relationship
   * diff is attached whenever a remote copy was obtained.
   */
  public LinkStatus generateLinkStatus()
  {
    AddressBookConvertableImplCallback addressBookConvertable = getAddressBookConvertable();

    ContactLinkStatus linkStatusValue;
    AddressBookConvertable remoteAddressBookConvertable;
    // No UID means the owner was never linked or was unlinked, so no lookup is made.
    if (addressBookConvertable.getAddressBookUID() == null) {
      linkStatusValue = ContactLinkStatus.UNLINKED;
      remoteAddressBookConvertable = null;
    } else {
      Contact remoteContact = null;
      try {
        remoteContact = getLinkedContact();
        // A UID that no longer resolves to a remote record is reported as BROKEN.
        if (remoteContact == null) {
          linkStatusValue = ContactLinkStatus.BROKEN;
          remoteAddressBookConvertable = null;
        } else {
          remoteAddressBookConvertable = toAddressBookConvertable(remoteContact);

          String remoteFingerPrint = remoteAddressBookConvertable.calculateFingerprint();
          String addressBookFingerprint = getAddressBookFingerprint();
          // With no stored fingerprint, the local fingerprint is computed and stored as the
          // baseline. On this first call the remote therefore counts as unchanged only if its
          // fingerprint equals the local one.
          if (addressBookFingerprint == null) {
            addressBookFingerprint = addressBookConvertable.calculateFingerprint();
            setAddressBookFingerprint(addressBookFingerprint);
          }
          // When the fingerprints are equal the remote has not changed since the last sync. The
          // graphs then decide the result: SYNCED when they still match, SYNCED_REMOTE when local
          // edits make them differ. Any other fingerprint gives NOT_SYNCED.
          if (remoteFingerPrint.equals(addressBookFingerprint)) {
            // remote unchanged since the last sync
            if (matches(remoteAddressBookConvertable)) {
              linkStatusValue = ContactLinkStatus.SYNCED;
            } else {
              linkStatusValue = ContactLinkStatus.SYNCED_REMOTE;
            }
          } else {
            linkStatusValue = ContactLinkStatus.NOT_SYNCED;
          }
        }
      } catch (AddressBookUnavailableException e) {
        // An unreachable address book yields UNKNOWN rather than propagating the exception.
        linkStatusValue = ContactLinkStatus.UNKNOWN;
        remoteAddressBookConvertable = null;
      }
    }

    // An empty relationship array is used whenever there is no remote copy: UNLINKED, BROKEN or
    // UNKNOWN.
    LinkStatus linkStatus = new LinkStatus(
        linkStatusValue,
        remoteAddressBookConvertable == null
            ? new ContactBidiRel[0]
            : addressBookConvertable.diffSyncableRelationships(remoteAddressBookConvertable));
    return linkStatus;
  }

  /**
   * The fingerprint is built by the builder from the owner's current graph, so any change to the
   * properties it visits changes the value.
   */
  public String calculateFingerprint()
  {
    // build the fingerprint string visitor
    AddressBookConvertableFingerprintBuilder visitor =
        new AddressBookConvertableFingerprintBuilder(getAddressBookConvertable());

    return visitor.getFingerprint();
  }

  private AddressBookConvertableImplCallback getAddressBookConvertable()
  {
    // The cast cannot fail because the constructor refused owners that lack the callback
    // interface.
    return (AddressBookConvertableImplCallback) getOwner();
  }

  /**
   * Optimistic concurrency check: the remote record's fingerprint now must equal the one stored at
   * the last sync. Otherwise the remote changed in the meantime and nothing is submitted.
   */
  private void permCheckedUpdateAddressBook(Contact currentAddressBookContact,
                                            boolean onlyPrimaryRelationships)
  {
    //Get the AddressBookConvertable interface instance
    AddressBookConvertable addressBookConvertable = getAddressBookConvertable();

    // check fingerprint and verify sync..
    String currentAddressBookFingerprint = currentAddressBookContact.calculateFingerprint();
    String storedAddressBookFingerprint = addressBookConvertable.getAddressBookFingerprint();
    if (!currentAddressBookFingerprint.equals(storedAddressBookFingerprint)) {
      throw new AddressBookConcurrentDataChangeException();
    }
    updateOrCreateInAddressBook(addressBookConvertable, currentAddressBookContact, onlyPrimaryRelationships);
  }

  private void permCheckedCreateInAddressBook(boolean onlyPrimaryRelationships)
  {
    // Unlinking first detaches the graph from any earlier record before the batch is built against
    // whatever getLinkedContact returns after the UIDs are cleared.
    AddressBookConvertable addressBookConvertable = getAddressBookConvertable();
    addressBookConvertable.unlink();

    updateOrCreateInAddressBook(addressBookConvertable, getLinkedContact(), onlyPrimaryRelationships);
  }

  /**
   * Submits a batch holding one remove operation, keyed by the owner's UID and its entity type's
   * relative name. The batch lives in a fresh bundle, and local UIDs and the fingerprint are not
   * touched here.
   */
  private void permCheckedDeleteFromAddressBook()
  {
    //Get the AddressBookConvertable interface instance
    AddressBookConvertable addressBookConvertable = getAddressBookConvertable();

    EntityBundleImpl updateBatchBundle = new EntityBundleImpl();
    UpdateBatch updateBatch = UpdateBatch.TYPE.newInstance(updateBatchBundle);

    updateBatch.addRemoveObjectUpdateOperation(addressBookConvertable.getAddressBookUID(),
        addressBookConvertable.getIntrinsicType().getRelativeName());

    AddressBookPluginGateway.submitUpdates(updateBatch, this);
  }

  /**
   * Builds a batch from the local graph against the current remote record, submits it, writes the
   * returned permanent IDs back onto the batch beans, and then either throws for a validation
   * result or clears the saved warnings and stores a new fingerprint.
   */
  private void updateOrCreateInAddressBook(AddressBookConvertable addressBookConvertable,
                                           Contact currentAddressBookContact,
                                           boolean onlyPrimaryRelationships)
  {
    Contact addressBookConvertableAsContact = toContact();
    // Build the update Batch from Contact
    UpdateBatchBuilder visitor = new UpdateBatchBuilder(addressBookConvertableAsContact,
        currentAddressBookContact,
        onlyPrimaryRelationships);
    UpdateBatch updateBatch = visitor.getUpdateBatch();

    // Saved warnings are created in the batch's own bundle so that they travel with the batch to
    // the plugin.
    if (_allValidationWarningsToBeIgnored != null) {
      for (int i = 0; i < _allValidationWarningsToBeIgnored.size(); i++) {
        String warningString = (String) _allValidationWarningsToBeIgnored.get(i);
        ValidationWarning validationWaring = ValidationWarning.TYPE.newInstance(updateBatch.getBundle());
        validationWaring.setWarning(warningString);
        updateBatch.addToValidationWarningsToIgnore(validationWaring);
      }
    }

    // ask the Address Book plugin to process it
    ContactUpdateResult adapterResult = AddressBookPluginGateway.submitUpdates(updateBatch, this);

    // /////////////////////////////////////////////////////////////////////////////////
    // Update bean properties after submitUpdates() execution
    // /////////////////////////////////////////////////////////////////////////////////

    if (PLLoggerCategory.ADDRESS_SYNC.isDebugEnabled()) {
      // The guard avoids building the formatted ID list when debug output is off.
      PLLoggerCategory.ADDRESS_SYNC
          .debug("AddressBookConvertableImpl for "
              + addressBookConvertableAsContact.getPublicID()
              + " submit added " + formatAdded(adapterResult));
    }

    // set addressBookUid
    updateAddressBookUIdsFromResult(adapterResult, visitor.getTempIdToBeanMap());
    // Assigning IDs from the result updates the owner through its Contact view, and this copies
    // that UID onto the convertable reference.
    addressBookConvertable.setAddressBookUID(addressBookConvertableAsContact.getAddressBookUID());

    ValidationResult validationResult = adapterResult.getContactValidationResult();
    // A validation result aborts with EntityValidationException against the owner's ID. The UIDs
    // already assigned above stay set, and no new fingerprint is stored.
    if (validationResult != null) {
      gw.api.validation.ValidationResult convertedValidationResult =
            gw.api.validation.ValidationResult.convertFromSOAP(validationResult);

      EntityValidationException validationException =
         new EntityValidationException(new BundleValidationResult[]{
         new BundleValidationResult(((KeyableBean) addressBookConvertable).getId(),
             null, //This is a top level entity validation doesn't needs a bundle path.
             convertedValidationResult)});

      // Only a warnings-only result saves its messages, so that retrying the same update resubmits
      // them as ignorable warnings.
      if (!convertedValidationResult.hasErrors()) {
        _allValidationWarningsToBeIgnored = validationException.getAllErrorMessages();
      }
      throw validationException;
    }

    // Success clears the replay list and records the post-submit fingerprint as the new baseline
    // for concurrency checks.
    _allValidationWarningsToBeIgnored = null;
    addressBookConvertable.setAddressBookFingerprint(
        addressBookConvertable.toContact().calculateFingerprint());
  }

  /**
   * Lists the permanent IDs assigned by the submit. For IDs A and B the loop builds "[A, B, " and
   * the trailing ", " is replaced by "]", giving "[A, B]". A null or empty result gives "".
   */
  private String formatAdded(ContactUpdateResult adapterResult)
  {
    TempToPermEntry[] tempToPermEntrys = adapterResult.getTempToPermEntrys();
    if ((tempToPermEntrys == null) || tempToPermEntrys.length == 0) {
      return "";
    }

    StringBuilder sb = new StringBuilder();

    sb.append("[");
    for (TempToPermEntry entry : tempToPermEntrys) {
      sb.append(entry.getPermId());
      sb.append(", ");
    }
    sb.replace(sb.length() - 2, sb.length(), "]");

    return sb.toString();
  }

  /**
   * Each temporary ID maps to the bean the builder added under it, and that bean receives the
   * permanent ID the plugin returned.
   */
  private void updateAddressBookUIdsFromResult(ContactUpdateResult adapterResult, Map tempIdToBeanMap)
  {
    // Call setAddressBookUID on all beans from updated results
    TempToPermEntry[] tempToPermEntrys = adapterResult.getTempToPermEntrys();

    for (int i = 0; i < tempToPermEntrys.length; i++) {
      TempToPermEntry tempToPermEntry = tempToPermEntrys[i];
      String tempId = tempToPermEntry.getTempId();
      String permId = tempToPermEntry.getPermId();

      // this should be the original bean added to the update batch
      Bean bean = (Bean) tempIdToBeanMap.get(tempId);

      setAddressBookUID(bean, permId);
    }
  }

  /**
   * The owner is cast to Contact directly, with no conversion or copy.
   */
  public Contact toContact()
  {
    AddressBookConvertable addressBookConvertable = getAddressBookConvertable();
    return (Contact) addressBookConvertable;
  }

  /**
   * Only a Contact owner is synced, and null is returned otherwise. The sync handler map is chosen
   * by the source contact's type, and the source is adapted to the owner's type first.
   */
  public AddressBookConvertable copyFromContact(Contact sourceContact)
  {
    //Get the AddressBookConvertable interface instance
    AddressBookConvertableImplCallback addressBookConvertable = getAddressBookConvertable();

    // Perform the sync
    AddressBookConvertable newAddressBookConvertable = null;
    if (addressBookConvertable instanceof Contact) {
      PropertySyncHandlerMap propertySyncHandlerMap =
          addressBookConvertable.getPropertySyncHandlerMap(sourceContact.getEntityIntrinsicType());
      newAddressBookConvertable =
          (AddressBookConvertable) BeanSyncerImpl.sync(addressBookConvertable,
              toAddressBookConvertable(sourceContact),
              propertySyncHandlerMap);
    }
    return newAddressBookConvertable;
  }

  /**
   * No lookup is made without a UID. The third lookup argument is passed as null.
   */
  private Contact getLinkedContact(boolean onlyPrimaryRelationships)
  {

    String addressBookUid = getAddressBookConvertable().getAddressBookUID();

    return addressBookUid == null
        ? null
        // Perform the lookup
        : PLDependencies
          .getContactFinder()
          .findAddressBookContactByAddressBookUID(addressBookUid,
              onlyPrimaryRelationships
                  ? ContactRelationshipLookupType.SYNCABLE
                  : ContactRelationshipLookupType.ALL, null);
  }

  /**
   * When the owner's type is not a Contact type, a new bean of the owner's type is created in a
   * fresh bundle and filled from the contact through IncompatibleCopyImpl. Otherwise the contact
   * is returned as it is.
   */
  private AddressBookConvertable toAddressBookConvertable(Contact contact)
  {
    if (!Contact.TYPE.get().isAssignableFrom(toContact().getEntityIntrinsicType())) {
      EntityBundleImpl abBundle = new EntityBundleImpl();
      AddressBookConvertable addressBookConvertable = (AddressBookConvertable) abBundle
          .newBeanInstance(getAddressBookConvertable().getEntityIntrinsicType());

      AddressBookConvertableImplCallback addressBookConvertableImplCallback =
          (AddressBookConvertableImplCallback) addressBookConvertable;
      PropertySyncHandlerMap propertySyncHandlerMap =
          addressBookConvertableImplCallback.getPropertySyncHandlerMap(contact.getEntityIntrinsicType());
      IncompatibleCopyImpl.sync(abBundle, addressBookConvertable, contact, propertySyncHandlerMap);

      return addressBookConvertable;

    }
    return ((Contact) contact);
  }

  private IEntityType getAddressBookEquivalentType()
  {
    return toContact().getEntityIntrinsicType();
  }

  /**
   * When the graphs match, every matched bean gets its partner's UID and the fingerprint is
   * stored. When they differ, only the owner's UID is set and no fingerprint is stored, which
   * leaves generateLinkStatus to establish the baseline later. The result tells whether the match
   * was exact.
   */
  private boolean linkAndSyncIfMatching(Contact contactToBeLinkedTo)
  {
    BeanMatcherImpl beanMatcher = createBeanMatcher();

    // Get the AddressBookConvertable interface instance
    AddressBookConvertable addressBookConvertable = getAddressBookConvertable();
    boolean exact;
    // Check if all professional relationships are equal...
    if (beanMatcher.areBeansEqual(addressBookConvertable,
        toAddressBookConvertable(contactToBeLinkedTo)))
    {
      // link the matching object graph
      linkMatchingObjects(beanMatcher.getMatchingBeans());
      addressBookConvertable.setAddressBookFingerprint(
          addressBookConvertable.calculateFingerprint());
      exact = true;
    } else {
      addressBookConvertable.setAddressBookUID(contactToBeLinkedTo.getAddressBookUID());
      exact = false;
    }
    return exact;
  }

  /**
   * Each call builds a new matcher, so getMatchingBeans reflects only the latest areBeansEqual
   * call on that matcher.
   */
  private BeanMatcherImpl createBeanMatcher()
  {
    BeanMatcherImpl beanMatcher = new BeanMatcherImpl(getAddressBookConvertable().getPropertyMatchHandlerMap());

    return beanMatcher;
  }

  /**
   * For each linkable bean in the local graph, the pair containing it on either side is found and
   * the partner's UID is copied onto it. Beans without a pair keep their current UID.
   */
  private void linkMatchingObjects(final Collection matches)
  {
    // link each professional relationship object to
    // its equivalent match in the PL contact
    new BeanGraphTraverser((KeyableBean) getAddressBookConvertable())
    {
      protected void traversed(KeyableBean bean)
      {
        // try to match with bean1, then bean2
        Bean match = null;
        for (Iterator iter = matches.iterator(); iter.hasNext();) {
          BeanPair beanPair = (BeanPair) iter.next();
          if (bean.equals(beanPair.getBean1())) {
            match = beanPair.getBean2();
            break;
          } else if (bean.equals(beanPair.getBean2())) {
            match = beanPair.getBean1();
            break;
          }
        }
        if (match != null) {
          // found a match to link to..
          setAddressBookUID(bean, getAddressBookUID(match));
        }
      }
    }.traverseIncluding(AddressBookLinkable.TYPE.get());
  }

  /**
   * Fails with a RuntimeException when the bean's type lacks the UID property, instead of silently
   * doing nothing.
   */
  static void setAddressBookUID(Bean bean, String addressBookUID)
  {
    if (isAddressBookLinkableType(bean.getEntityIntrinsicType())) {
      IEntityPropertyInfo addressBookUIDPropertyInfo = getAddressBookUIDPropertyInfo(bean);
      addressBookUIDPropertyInfo.getAccessor().setValue(bean, addressBookUID);
    } else {
      throw new RuntimeException("Bean: " + bean + " of type: "
          + bean.getEntityIntrinsicType().getRelativeName()
          + " did not have the expected address book UId property to set");
    }
  }

  /**
   * Unlike the setter, a type without the UID property yields null rather than an exception.
   */
  static String getAddressBookUID(Bean bean)
  {
    String addressBookUid;
    IEntityPropertyInfo property = getAddressBookUIDPropertyInfo(bean);
    if (property != null) {
      addressBookUid = (String) property.getAccessor().getValue(bean);
    } else {
      addressBookUid = null;
    }
    return addressBookUid;
  }

  private static IEntityPropertyInfo getAddressBookUIDPropertyInfo(Bean bean)
  {
    return getAddressBookUIDPropertyInfo(bean.getEntityIntrinsicType());
  }

  static boolean isAddressBookLinkableType(IEntityType type)
  {
    // A null type is rejected up front. Otherwise the type counts as linkable exactly when the UID
    // dynamic property resolves for it.
    ArgCheck.nonNull(type, "type");
    return getAddressBookUIDPropertyInfo(type) != null;
  }

  // Get property info for the AddressBookUID property if present on the input object type.
  // Null is returned if no property is present.
  static IEntityPropertyInfo getAddressBookUIDPropertyInfo(IEntityType type)
  {
    return AddressBookConvertable.ADDRESSBOOKUID_DYNPROP.getProperty(type);
  }

  public String toString()
  {
    // Delegates to the owner's string form. Concatenating with "" turns a null owner into "null"
    // rather than throwing.
    return ""+getOwner();
  }
}
