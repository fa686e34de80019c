/*
 * Builds an UpdateBatch of create, field-change and remove operations that bring the remote
 * address book copy of a local bean in line with that bean. getUpdateBatch creates the batch on
 * first call, wires the shared EntityVisitor with the handlers defined here, and walks the local
 * root bean. The handlers write every operation through ops(). Contact-to-contact links are
 * reconciled separately: local and remote links are matched first by address book UID and then by
 * a relationship-code key, and can be limited to syncable relationship types.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio._generated.entity.UpdateBatchInternal;
import com.elnovio.pl.domain.contact.config.ContactRelationshipPair;
import com.elnovio.pl.domain.entity.EntityVisitor;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;
import entity.ContactContact;
import entity.UpdateBatch;
import entity.Versionable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyAccessor;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import typekey.ContactBidiRel;
import typekey.ContactRel;

public class UpdateBatchBuilder extends AddressBookConvertableVisitor {
  /**
   * Stays null until the first getUpdateBatch call; ops() and every handler that emits operations
   * depend on it being set.
   */
  private UpdateBatch _updateBatch = null;
  private boolean _onlyPrimaryRelationships;
  private Bean _rootBean;
  /**
   * Maps a local bean ID to the temporary address book UID its create operation received; it is
   * only written here.
   */
  private Map _beanIdToTempIdMap = new HashMap();
  /**
   * Inverse of the map above, from temporary UID to local bean, exposed through getTempIdToBeanMap
   * so callers can tie results back to beans.
   */
  private Map _tempIdToBeanMap = new HashMap();
  /**
   * One visitor shared by the whole build; handleRelatedContacts casts its column and link
   * handlers back to the concrete classes below, so it must run only after getUpdateBatch has
   * installed them.
   */
  private EntityVisitor visitor = new EntityVisitor();

  /**
   * @param currentAddressBookConvertable This is the remote model equivalent of the local bean
   * @param onlyPrimaryRelationships if false, all contact contact relationships should be pushed to the CE app.  If true, just the syncable ones.
   */
  protected UpdateBatchBuilder(Bean local, Bean currentAddressBookConvertable, boolean onlyPrimaryRelationships) {
    super();
    _onlyPrimaryRelationships = onlyPrimaryRelationships;
    _rootBean = local;
    // Records the remote copy as the counterpart of the local root in the inherited bean map, so
    // the visit can compare local values against it.
    _beanToLinkedBean.put(local, currentAddressBookConvertable);
  }

  public UpdateBatch getUpdateBatch() {
    // Builds the batch only once; later calls return the same batch without visiting again, so
    // later changes to the local bean are not picked up.
    if (_updateBatch == null) {
      _updateBatch = new UpdateBatch(new EntityBundleImpl());
      visitor.setEntityHandler(new AddressBookConvertableEntityHandler());
      visitor.setArrayHandler(new UpdateBatchArrayHandler());
      visitor.setColumnHandler(new UpdateBatchColumnHandler());
      visitor.setLinkHandler(new UpdateBatchLinkHandler());
      visitor.setPropertyFilter(new AddressBookConvertablePropertyFilter());
      // The column handler also serves typekeys, so typekey values go through the same string
      // comparison as scalar columns.
      visitor.setTypekeyHandler(new UpdateBatchColumnHandler());
      visitor.visitBean(_rootBean);
    }
    return _updateBatch;
  }

  public Map getTempIdToBeanMap() {
    return _tempIdToBeanMap;
  }

  private class UpdateBatchArrayHandler extends AddressBookConvertableArrayHandler {

    @Override
    protected void handleRelatedContacts(Contact localContact, String localContactABUID, IEntityPropertyInfo entityPropertyInfo, Bean remoteContactConvertable) {
      // getAllContactContacts already gathers both the source and target arrays, so handling the
      // target array as well would process each link twice.
      if (entityPropertyInfo.equals(Contact.TARGETRELATEDCONTACTS_PROP.get())) {
        return; // only push source related contacts, in order to not double up
      }
      // Create hashmap from extref -> local contact contact instance
      Map<String, ContactContact> existingLocalCCToBeHandled = new HashMap<String, ContactContact>();
      Map<String, ContactContact> newLocalCCToBeHandled = new HashMap<String, ContactContact>();
      // First pass splits the included local links: those already known remotely are keyed by
      // their address book UID, and new ones are keyed by relationship code and other contact, for
      // example code R to contact U gives R:U.
      ArrayList<ContactContact> localCCs = getAllContactContacts(localContact);
      for (ContactContact cc : localCCs) {
        if (!shouldIncludeRelationship(cc, localContactABUID, localContact.getEntityIntrinsicType())) {
          continue;
        }
        String ccABUID = AddressBookConvertableImpl.getAddressBookUID(cc);
        if (ccABUID != null) {
          // Two local links with the same UID are asserted against; with assertions off the later
          // one replaces the earlier.
          Object o = existingLocalCCToBeHandled.put(ccABUID, cc);
          assert o == null;
        } else {
          String ccKey = calculateContactContactKey(cc, localContactABUID);
          // A new link with no usable key (other contact or relationship code missing) is dropped
          // here and is never created.
          if (ccKey != null) {
            Object o = newLocalCCToBeHandled.put(ccKey, cc);
            assert o == null;
          }
        }
      }

      // Handle remote contactcontact instances
      ArrayList<ContactContact> remoteCCs = getAllContactContacts(remoteContactConvertable);
      for (ContactContact remoteCC : remoteCCs) {
        if (!shouldIncludeRelationship(remoteCC, localContactABUID, localContact.getEntityIntrinsicType())) {
          continue;
        }
        String remoteCCABUID = AddressBookConvertableImpl.getAddressBookUID(remoteCC);
        assert remoteCCABUID!=null;
        // Removing the match marks it as handled, so whatever is left afterwards was never seen
        // remotely.
        ContactContact localCC = existingLocalCCToBeHandled.remove(remoteCCABUID);
        if (localCC != null) {
          String localOtherContactUID;
          String remoteOtherContactUID;
          IEntityPropertyInfo otherColumnPropertyInfo;
          IEntityPropertyInfo contactColumnPropertyInfo;
          // Direction is judged from the local contact's side: when it is the source, the other
          // end is the related contact, and the contact columns are swapped for a reverse link.
          if (isForwardRelationship(localContactABUID, localCC)) {
            localOtherContactUID = localCC.getRelatedContact().getAddressBookUID();
            remoteOtherContactUID = remoteCC.getRelatedContact().getAddressBookUID();
            otherColumnPropertyInfo = ContactContact.RELATEDCONTACT_PROP.get();
            contactColumnPropertyInfo = ContactContact.SOURCECONTACT_PROP.get();
          } else {
            localOtherContactUID = localCC.getSourceContact().getAddressBookUID();
            remoteOtherContactUID = remoteCC.getSourceContact().getAddressBookUID();
            otherColumnPropertyInfo = ContactContact.SOURCECONTACT_PROP.get();
            contactColumnPropertyInfo = ContactContact.RELATEDCONTACT_PROP.get();
          }
          if (localOtherContactUID != null) {
            ((UpdateBatchColumnHandler) visitor.getColumnHandler()).handleColumn(
                    ContactContact.RELATIONSHIP_PROP.get(), localCC, remoteCCABUID, remoteCC);
            // If local and remote disagree on which end the local contact is, both foreign keys
            // are rewritten; for example, local A as source versus remote A as related sets the
            // source to A and the related contact to the other UID.
            if (isForwardRelationship(localContactABUID, localCC) != isForwardRelationship(localContactABUID, remoteCC)) {
              ((UpdateBatchLinkHandler) visitor.getLinkHandler()).visitForeignKey(
                      ContactContact.TYPE.get().getRelativeName(), remoteCCABUID,
                      contactColumnPropertyInfo, localContactABUID);
              ((UpdateBatchLinkHandler) visitor.getLinkHandler()).visitForeignKey(
                      ContactContact.TYPE.get().getRelativeName(), remoteCCABUID,
                      otherColumnPropertyInfo, localOtherContactUID);
            } else if (!localOtherContactUID.equals(remoteOtherContactUID)) {
              ((UpdateBatchLinkHandler) visitor.getLinkHandler()).visitForeignKey(
                      ContactContact.TYPE.get().getRelativeName(), remoteCCABUID,
                      otherColumnPropertyInfo, localOtherContactUID);
            }
          }
        } else {
          String remoteCCKey = calculateContactContactKey(remoteCC, localContactABUID);
          assert remoteCCKey!=null;
          // A remote link with no UID match but the same code and other contact as a new local
          // link is taken to be that link: neither is created nor removed.
          if (newLocalCCToBeHandled.remove(remoteCCKey) != null) {
            continue;
          }
          //if we can't find a corresponding contact contact key, we need to remove it.
          String entryTypeName = remoteCC.getIntrinsicType().getRelativeName();
          visitRemovedObject(entryTypeName, remoteCCABUID);
        }
      }
      // Anything remaining in the hashmap is new
      assert existingLocalCCToBeHandled.isEmpty();
      for (ContactContact localCC : newLocalCCToBeHandled.values()) {
        if (!shouldIncludeRelationship(localCC, localContactABUID, localContact.getEntityIntrinsicType())) {
          continue;
        }
        String sourceContactID;
        String relatedContactID;
        if(isForwardRelationship(localContactABUID, localCC)) {
          sourceContactID = localContactABUID;
          relatedContactID = localCC.getRelatedContact().getAddressBookUID();
        } else {
          sourceContactID = localCC.getSourceContact().getAddressBookUID();
          relatedContactID = localContactABUID;
        }
        // If the other contact is missing an AUID, most likely it has been removed. Don't add anything in this case.
        if (sourceContactID != null && relatedContactID != null) {
          // Adds the create operation and records the temporary UID in both maps, so the field
          // changes below target the new object.
          String newABUID = createAddressBookUID(localCC);
          ((UpdateBatchColumnHandler) visitor.getColumnHandler()).handleColumn(
              ContactContact.RELATIONSHIP_PROP.get(), localCC, newABUID, null);
          ((UpdateBatchLinkHandler) visitor.getLinkHandler()).visitForeignKey(
            ContactContact.TYPE.get().getRelativeName(), newABUID,
              ContactContact.SOURCECONTACT_PROP.get(), sourceContactID);
          ((UpdateBatchLinkHandler) visitor.getLinkHandler()).visitForeignKey(
            ContactContact.TYPE.get().getRelativeName(), newABUID,
              ContactContact.RELATEDCONTACT_PROP.get(), relatedContactID);

        }
      }
    }

    private ArrayList<ContactContact> getAllContactContacts(Bean contact) {
      // Collects both sides of a contact's links, target links first and then source links; a null
      // contact yields an empty list.
      IPropertyAccessor targetAccessor = Contact.TARGETRELATEDCONTACTS_PROP.get().getAccessor();
      IPropertyAccessor sourceAccessor = Contact.SOURCERELATEDCONTACTS_PROP.get().getAccessor();
      ArrayList<ContactContact> localCCs = new ArrayList<ContactContact>();
      ContactContact[] targetContactContacts = new ContactContact[0];
      ContactContact[] sourceContactContacts = new ContactContact[0];

      if(contact != null) {
        targetContactContacts = (ContactContact[]) targetAccessor.getValue(contact);
        sourceContactContacts = (ContactContact[]) sourceAccessor.getValue(contact);
      }
      // Assumes the accessors return arrays of ContactContact; the cast fails for any other array
      // type.
      CollectionUtils.addAll(localCCs, targetContactContacts);
      CollectionUtils.addAll(localCCs, sourceContactContacts);
      return localCCs;
    }

    @Override
    protected void orderArrayElements(Bean[] arrayElements) {
      // Do nothing in the Update Batch case;
    }

    @Override
    protected void visitRemovedObject(String typeName, String addressBookUID) {
      // Remote objects that are no longer wanted become remove operations keyed by their address
      // book UID.
      ops().addRemoveObjectUpdateOperation(addressBookUID, typeName);
    } 
  }

  private class UpdateBatchLinkHandler extends AddressBookConvertableLinkHandler {
    @Override
    protected void visitForeignKey(String entryEntityName, String addressBookUID, IEntityPropertyInfo linkProperty, String linkedAddressBookUID) {
      // Each foreign key becomes a field change whose value is the linked object's address book
      // UID instead of a local ID.
      ops().addFieldChangeUpdateOperation(addressBookUID, entryEntityName, linkProperty.getName(),
          linkedAddressBookUID);
    }
  }

  private class UpdateBatchPolarityHandler extends AddressBookConvertableLinkHandler {
    @Override
    protected void visitForeignKey(String entryEntityName, String addressBookUID, IEntityPropertyInfo linkProperty, String linkedAddressBookUID) {
      ops().addFieldChangeUpdateOperation(addressBookUID, entryEntityName, linkProperty.getName(),
            linkedAddressBookUID);
    }
  }

  private class UpdateBatchColumnHandler extends AddressBookConvertableColumnHandler {
    @Override
    protected void visitColumn(String entityName, String addressBookUID, Bean currentAddressBookConvertable, IEntityPropertyInfo entityPropertyInfo, String valueString) {
      // With a remote copy present, its value is converted to a string and compared with the new
      // string null-safely, so two nulls count as equal and emit nothing.
      String currentValueString = null;
      if (currentAddressBookConvertable != null) {
        Object currentAddressBookValue = entityPropertyInfo.getAccessor().getValue(currentAddressBookConvertable);
        currentValueString = convertScalarValueToString(currentAddressBookValue);
      }
      // No remote copy means the object is new, so every column is written.
      if (currentAddressBookConvertable == null || !StringUtils.equals(currentValueString, valueString)) {
        ops().addFieldChangeUpdateOperation(addressBookUID, entityName, entityPropertyInfo.getName(), valueString);
      }
    }
  }

  @Override
  protected String getAddressBookUidFromNewlyCreatedBean(Versionable sourceAsBean) {
    // Newly created beans get their UID by adding a create operation, the same as new relationship
    // links.
    return createAddressBookUID(sourceAsBean);
  }

  @Override
  protected String createAddressBookUID(Versionable source) {
    // The UID comes from the batch's create operation and is temporary until the batch is applied.
    String addressBookUID = ops().addCreateObjectUpdateOperation(source);
    _beanIdToTempIdMap.put(source.getID(), addressBookUID);
    _tempIdToBeanMap.put(addressBookUID, source);
    return addressBookUID;
  }

  /** The batch's operation-building methods; only valid once getUpdateBatch has created it. */
  private UpdateBatchInternal ops() {
    return InternalMethods.asUpdateBatchInternal(_updateBatch);
  }

  private boolean isForwardRelationship(String localContactAUID, ContactContact cc) {
    String srcAUID = cc.getSourceContact().getAddressBookUID();
    // Forward when the source is the local contact, or when the source has no UID and the related
    // contact is not the local one. With local A: source A is forward; source null with related B
    // is forward; source null with related A is reverse; source C is reverse.
    return StringUtils.equals(localContactAUID, srcAUID) ||
        (srcAUID == null &&
        !StringUtils.equals(localContactAUID, cc.getRelatedContact().getAddressBookUID()));
  }

  private boolean shouldIncludeRelationship(ContactContact contactContact, String localContactAID, IEntityType contactSubtype) {
    // Without the primary-only restriction, every relationship is included, even one with no
    // relationship type.
    if (!_onlyPrimaryRelationships) {
      return true;
    } else {
      Set syncableRelationships = PLDependencies.getContactConfiguration().getContactSyncConfigFile().getSyncableRelationships(contactSubtype);
      ContactRel contactRel = contactContact.getRelationship();
      // A link with no relationship type is never syncable.
      if (contactRel == null) {
        return false;
      } else {
        ContactRelationshipPair contactRelationshipPair = PLDependencies.getContactConfiguration().getContactRelationshipConfigFile().getContactRelationshipPair(contactRel);
        ContactBidiRel contactBidiRelCode;
        // The relationship is looked up from the local contact's side, taking the forward or
        // reverse bidirectional code to match the link's direction, and kept only when the contact
        // subtype lists that code as syncable.
        if (isForwardRelationship(localContactAID, contactContact)) {
          contactBidiRelCode = contactRelationshipPair.getForwardAccessor().getContactBidiRelCode();
        } else {
          contactBidiRelCode = contactRelationshipPair.getReverseAccessor().getContactBidiRelCode();
        }

        return syncableRelationships.contains(contactBidiRelCode);
      }
    }
  }

  /**
   * Builds the matching key for links that have no shared UID; local and remote links to the same
   * other contact with the same relationship code produce the same key.
   */
  private String calculateContactContactKey(ContactContact contactContact, String addressBookUID) {
    String otherContactUID;
    if (isForwardRelationship(addressBookUID, contactContact)) {
      otherContactUID = contactContact.getRelatedContact().getAddressBookUID();
    } else {
      otherContactUID = contactContact.getSourceContact().getAddressBookUID();
    }
    // Returns null when the other contact has no UID or the relationship or its code is missing,
    // so such links cannot be matched by key.
    if (otherContactUID != null && contactContact.getRelationship() != null && contactContact.getRelationship().getCode() != null) {
      return contactContact.getRelationship().getCode() + ":" + otherContactUID;
    }
    return null;
  }
}
