package com.elnovio.pl.domain.contact.impl;

import com.google.common.collect.Sets;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactRelationshipPair;
import com.elnovio.pl.domain.contact.config.ContactSyncConfigFile;
import com.elnovio.pl.system.beansyncer.BeanSyncer;
import com.elnovio.pl.system.beansyncer.SyncHandler;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;
import entity.ContactContact;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.HashSet;
import java.util.Set;

import typekey.ContactRel;

/**
 * This class controls syncing the targets or sources related-contact array of a
 * contact whenever the array is changed. The master will be the "to" bean,
 * while the sub will be the "from" bean.
 * <p/>
 * We use PLDependencies.getContactConfiguration() to determine which
 * bi-directional relationship codes are syncable and only add or remove
 * relationships whose code is in that configured list. Otherwise, we leave alone.
 */
class RelatedContactsSyncHandler implements SyncHandler {
  private RelatedContactArray _relatedContactArray;
  /**
   * This is true for the sources array. It then checks the reverse accessor's code against the
   * syncable set instead of the forward one.
   */
  private boolean _inverse;
  private final ContactGraphFactory _contactGraphFactory;

  public static RelatedContactsSyncHandler getTargetsInstance(ContactGraphFactory contactGraphFactory) {
    return new RelatedContactsSyncHandler(TargetRelatedContactArray.INSTANCE, false, contactGraphFactory);
  }

  public static RelatedContactsSyncHandler getSourcesInstance(ContactGraphFactory contactGraphFactory) {
    return new RelatedContactsSyncHandler(SourceRelatedContactArray.INSTANCE, true, contactGraphFactory);
  }

  public void syncProperty(BeanSyncer syncer, Bean to, Bean from, IEntityPropertyInfo ipi) {

    final IArrayPropertyInfo arrayPropertyInfo = InternalMethods.asIEntityPropInfoInternal(ipi).asArray();

    final Contact master = (Contact) to;
    final Contact sub = (Contact) from;
    ContactSyncConfigFile contactSyncConfigFile = PLDependencies.getContactConfiguration()
            .getContactSyncConfigFile();
    // Only relationships whose bidirectional code is in this set take part. Other relationships in
    // either array are left untouched.
    Set relationshipFilters =
            contactSyncConfigFile.getSyncableRelationships(to.getIntrinsicType());


    // Wrappers compare by link ID and relationship, so rows in different bundles that point to the
    // same address book contact are treated as the same element.
    Set<ContactContactWrapper> subArray =
            getContactContactWrappers((ContactContact[]) arrayPropertyInfo.getAccessor().getValue(sub),
                    relationshipFilters);
    Set<ContactContactWrapper> masterArray =
            getContactContactWrappers((ContactContact[]) arrayPropertyInfo.getAccessor().getValue(master),
                    relationshipFilters);

    // These are views over sets built before any change, so the array edits below do not alter
    // them.
    Set<ContactContactWrapper> toRemove = Sets.difference(masterArray, subArray);

    Set<ContactContactWrapper> toAdd = Sets.difference(subArray, masterArray);

    // The contact graph is built only when there is something to remove or add.
    if (!toRemove.isEmpty() || !toAdd.isEmpty()) {

      final ContactGraph contactGraph = _contactGraphFactory.create(master);

      //handle removals

      // toRemove contains ContactContacts that are in master but not in sub
      // so we have to remove them from the master
      for (ContactContactWrapper removal : toRemove) {
        // Now remove from master array
          ContactContact contactContact = removal.getContactContact();
          // Removal only takes the row out of master's array.
          InternalMethods.asBeanInternal(to).removeArrayElement(arrayPropertyInfo, contactContact);
      }


      //handle additions

      // handle additions. We have to be careful that we don't
      // add new ContactContacts that represent the same exact
      // relationship between different objects. This is possible
      // because syncing a master into a sub could cause previously
      // unrelated contacts to be related now (e.g., if one of the
      // related contacts shared the same address book uid as a
      // contact that was previous only related to the sub contact
      //
      for (ContactContactWrapper addition : toAdd) {

        // The lookup keys are address book UIDs, with sub standing in as the primary end.
        String sourceLookupValue = _relatedContactArray.getSourceLinkId(sub, addition.getRelatedContact());
        String targetLookuValue = _relatedContactArray.getTargetLinkId(sub, addition.getRelatedContact());

        ContactContact existing =
                contactGraph.getContactContactByKey(sourceLookupValue,targetLookuValue, addition.getRelationship());
        // If the same relationship already exists in master's graph, it is re-pointed at master
        // instead of creating a duplicate row.
        if (existing != null) {
          // okay, the same relationship already exists. Point the
          // existing one at master
          _relatedContactArray.getPrimaryContactProperty().getAccessor().setValue(existing, master);
        } else {
          ContactContact newSubContactContact = new ContactContact(to.getBundle());

          String id = addition.getLinkIdIfAddressBookUid();

          Contact existingContact = contactGraph.getContactByLinkId(id);

          if (existingContact != null) {

            // we found a matching Contact in master's bundle.
            // use this Contact instead of the new one in sub's bundle
            //
            // TODO Should we try to populate existingContact with
            // non-null beans from addition.getRelatedContact()?
            //
            // Thinking no because if existing contact was already in
            // master before, having just synced, then it is more
            // up-to-date than whats in sub

            // don't bother populating existingContact

          } else {
            // use addition.getRelatedContact(), excluding ALL relationship arrays
            existingContact =
                    (Contact) BundleUtil.createNewBeanGraphExcludingTypes(addition.getRelatedContact(), to.getBundle(), ContactContact.TYPE.get());
          }

          // now, set the proper relationship
          newSubContactContact.setRelationship(addition.getRelationship());
          // now, set the proper target/source relationship
          _relatedContactArray.getRelatedContactProperty().getAccessor().setValue(newSubContactContact, existingContact);

          // finally add the new relationship to the master bundle version
          // of the 'primary' contact
          InternalMethods.asBeanInternal(to).addArrayElement(arrayPropertyInfo, newSubContactContact);
          existing = newSubContactContact;
        }
        // The relationship is registered in the graph so that later additions in this loop find it
        // and do not duplicate it.
        contactGraph.addNewRelationship(existing);

      }
    }
  }

  private RelatedContactsSyncHandler(RelatedContactArray relatedContactArray, boolean inverse, ContactGraphFactory contactGraphFactory) {
    _relatedContactArray = relatedContactArray;
    _inverse = inverse;
    _contactGraphFactory = contactGraphFactory;
  }

  /**
   * Convert an array of ContactContacts into a set of ContactContactWrappers
   */
  private Set<ContactContactWrapper> getContactContactWrappers(ContactContact[] array,
                                                               final Set syncableRelationships) {

    ContactRelationshipConfigFile contactRelationshipConfigFile =
            PLDependencies.getContactConfiguration().getContactRelationshipConfigFile();

    
    final Set<ContactContactWrapper> ret = new HashSet<ContactContactWrapper>();
    for (ContactContact o : array) {
      ContactRel relCode = o.getRelationship();

      ContactRelationshipPair contactRelationshipPair = contactRelationshipConfigFile.getContactRelationshipPair(relCode);

      ContactRelationshipAccessor accessor =
          _inverse
              ? contactRelationshipPair.getReverseAccessor()
              : contactRelationshipPair.getForwardAccessor();

      if (syncableRelationships.contains(accessor.getContactBidiRelCode())) {
        ret.add(new ContactContactWrapper(o));
      }
    }
    return ret;
  }

  /**
   * A wrapper used for the set calculations
   */
  private class  ContactContactWrapper {
    private Object _linkId;
    private ContactRel _relationship;
    private ContactContact _contactContact;
    private Contact _relatedContact;

    ContactContactWrapper(ContactContact delegate) {
      _relatedContact = (Contact) _relatedContactArray.getRelatedContactProperty().getAccessor().getValue(delegate);
      String uid = _relatedContact.getAddressBookUID();

      // When there is no address book UID, the link ID falls back to the entity ID. That value is
      // not a String, so getLinkIdIfAddressBookUid returns null for it.
      _linkId = (uid != null) ? uid : _relatedContact.getID();
      _relationship = delegate.getRelationship();
      _contactContact = delegate;
    }

    ContactContact getContactContact() {
      return _contactContact;
    }

    Contact getRelatedContact() {
      return _relatedContact;
    }

    String getLinkIdIfAddressBookUid() {
      return _linkId instanceof String ? (String) _linkId : null;
    }

    ContactRel getRelationship() {
      return _relationship;
    }

    /**
     * Equality ignores the ContactContact itself. Two rows with the same link ID and relationship
     * collapse to one set element.
     */
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ContactContactWrapper)) return false;

      final ContactContactWrapper norm = (ContactContactWrapper) o;

      if (!_linkId.equals(norm._linkId)) return false;
      if (!_relationship.equals(norm._relationship)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = _linkId.hashCode();
      // The hash uses the same two fields as equals, so HashSet and Sets.difference behave
      // consistently.
      result = 29 * result + _relationship.hashCode();
      return result;
    }
  }

}
