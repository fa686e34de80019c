/*
 * Copies a contact's related-contact links from a source contact onto a target contact, limited to
 * the relationship codes that the sync configuration marks as syncable for the target's type. Each
 * link on either side is wrapped so that two links match when their related contacts share a link
 * ID and the links share a relationship. Set differences then give the links to remove from the
 * target and the links to add. Additions are resolved through a ContactGraph of the target, which
 * reuses an existing link or contact where one is found and otherwise copies the related contact
 * into the target's bundle. A RelatedContactArray strategy chooses which end of each link is the
 * related contact, so one handler class serves both link directions.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactRelationshipPair;
import com.elnovio.pl.domain.contact.config.ContactSyncConfigFile;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.system.beansyncer.BeanSyncer;
import com.elnovio.pl.system.beansyncer.SyncHandler;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

class RelatedContactsSyncHandler implements SyncHandler {

  /**
   * The targets handler reads relationship codes through forward accessors (inverse false), and
   * the sources handler reads them through reverse accessors (inverse true).
   */
  static RelatedContactsSyncHandler getTargetsInstance(ContactGraphFactory contactGraphFactory) {
    return new RelatedContactsSyncHandler(TargetRelatedContactArray.INSTANCE, false, contactGraphFactory);
  }

  static RelatedContactsSyncHandler getSourcesInstance(ContactGraphFactory contactGraphFactory) {
    return new RelatedContactsSyncHandler(SourceRelatedContactArray.INSTANCE, true, contactGraphFactory);
  }

  private static final ContactGraphFactory STANDARD_CONTACT_GRAPH_FACTORY = new ContactGraphFactory() {
    @Override
    public ContactGraph create(Contact contact) {
      return new ContactGraph(contact);
    }
  };

  /**
   * Static fields initialize in textual order, so STANDARD_CONTACT_GRAPH_FACTORY must stay
   * declared above these fields; otherwise both handlers would receive a null factory.
   */
  private static final RelatedContactsSyncHandler TARGETS_INSTANCE = getTargetsInstance(STANDARD_CONTACT_GRAPH_FACTORY);
  private static final RelatedContactsSyncHandler SOURCES_INSTANCE = getSourcesInstance(STANDARD_CONTACT_GRAPH_FACTORY);

  public static RelatedContactsSyncHandler getTargetsInstance() {
    return TARGETS_INSTANCE;
  }

  public static RelatedContactsSyncHandler getSourcesInstance() {
    return SOURCES_INSTANCE;
  }

  private RelatedContactArray _relatedContactArray;
  /**
   * When true, getContactContactWrappers checks each link's reverse relationship code against the
   * syncable set instead of its forward code.
   */
  private boolean _inverse;

  private final ContactGraphFactory _contactGraphFactory;

  @Override
  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    final IArrayPropertyInfo arrayProperty = property.asArray();

    final Contact targetContact = (Contact) target;
    final Contact sourceContact = (Contact) source;

    final ContactSyncConfigFile contactSyncConfigFile = PLDependencies.getContactConfiguration().getContactSyncConfigFile();
    final Set syncableRelationships = contactSyncConfigFile.getSyncableRelationships(target.getEntityIntrinsicType());

    final Collection sourceWrappers = getContactContactWrappers((ContactContact[]) (ContactContact[]) arrayProperty.getAccessor().getValue(sourceContact), syncableRelationships);
    final Collection targetWrappers = getContactContactWrappers((ContactContact[]) (ContactContact[]) arrayProperty.getAccessor().getValue(targetContact), syncableRelationships);

    // Matching uses the wrapper's equals, so a link is kept when the same related contact and
    // relationship exist on both sides. Example: target {(A, spouse), (B, employer)} and source
    // {(A, spouse), (C, employer)} give old {(B, employer)} and new {(C, employer)}.
    final Collection oldTargets = CollectionUtils.subtract(targetWrappers, sourceWrappers);
    final Collection newTargets = CollectionUtils.subtract(sourceWrappers, targetWrappers);

    // The graph is built only when something changed, so an already-synced array costs no graph
    // construction.
    if (!oldTargets.isEmpty() || !newTargets.isEmpty()) {

      final ContactGraph contactGraph = _contactGraphFactory.create(targetContact);

      // Removals run before additions, so a stale link is gone before any replacement is attached.
      for (Iterator oldTargetsIter = oldTargets.iterator(); oldTargetsIter.hasNext();) {
        final ContactContactWrapper wrapper = (ContactContactWrapper) oldTargetsIter.next();

        target.removeArrayElement(arrayProperty, wrapper.getContactContact());
      }

      for (Iterator newTargetsIter = newTargets.iterator(); newTargetsIter.hasNext();) {
        final ContactContactWrapper wrapper = (ContactContactWrapper) newTargetsIter.next();

        // The strategy decides whether the source contact's UID or the related contact's UID fills
        // the source-end and target-end keys.
        final String sourceLinkId = _relatedContactArray.getSourceLinkId(sourceContact, wrapper.getRelatedContact());
        final String targetLinkId = _relatedContactArray.getTargetLinkId(sourceContact, wrapper.getRelatedContact());

        // A non-null result means the target graph already holds a link with these endpoint UIDs
        // and relationship.
        ContactContact contactContact = contactGraph.getContactContactByKey(sourceLinkId, targetLinkId, wrapper.getRelationship());

        if (contactContact != null) {
          // This situation arises when a non-dependent sibling beneath a common
          // parent is added.  The parent won't be added again, but will need to
          // be synced so that the newly added non-dependent is visible.

          _relatedContactArray.getPrimaryContactProperty().getAccessor().setValue(contactContact, targetContact);
        } else {
          // The usual case is covered here:  the ContactContact hasn't ever
          // been synced.  Create a new one.

          contactContact = ContactContact.TYPE.newInstance(target.getBundle());

          // This is null when the related contact had no address book UID and was keyed by its ID
          // instead.
          final String linkId = wrapper.getLinkIdIfAddressBookUid();
          Contact linkedRelatedContact = contactGraph.getContactByLinkId(linkId);

          if (linkedRelatedContact == null) {
            // Brand new contact both on the merged contact and on the bean;
            // bring it aboard!

            linkedRelatedContact = (Contact) BundleUtil.createNewBeanGraphExcludingTypes(wrapper.getRelatedContact(), target.getBundle(), ContactContact.TYPE.get());
          }

          // Some forward, some reverse:  Who's your relationship daddy?
          contactContact.setRelationship(wrapper.getRelationship());

          // The new link's related end is set to either the contact found in the graph or the
          // freshly copied contact, and then the link is attached to the target's array.
          _relatedContactArray.getRelatedContactProperty().getAccessor().setValue(contactContact, linkedRelatedContact);
          target.addArrayElement(arrayProperty, contactContact);
        }
        // Both reused and newly created links are passed to the graph.
        contactGraph.addNewRelationship(contactContact);
      }

    }

  }

  private RelatedContactsSyncHandler(RelatedContactArray relatedContactArray, boolean inverse, ContactGraphFactory contactGraphFactory) {
    _relatedContactArray = relatedContactArray;
    _inverse = inverse;
    _contactGraphFactory = contactGraphFactory;
  }

  /**
   * Builds a set of wrappers for the links whose relationship code, read forward or reverse
   * according to _inverse, is in syncableRelationships. Links that share a link ID and
   * relationship collapse into one entry. An empty array gives an empty set.
   */
  private Set getContactContactWrappers(ContactContact[] contactContacts, Set syncableRelationships) {
    final ContactRelationshipConfigFile contactRelationshipConfigFile = PLDependencies.getContactConfiguration().getContactRelationshipConfigFile();

    final Set wrappers = new HashSet();

    for (int i = 0; i < contactContacts.length; i++) {
      ContactContact contactContact = contactContacts[i];

      final ContactRel relationship = contactContact.getRelationship();
      final ContactRelationshipPair contactRelationshipPair = contactRelationshipConfigFile.getContactRelationshipPair(relationship);

      final ContactRelationshipAccessor accessor = _inverse ? contactRelationshipPair.getReverseAccessor() :
          contactRelationshipPair.getForwardAccessor();

      if (syncableRelationships.contains(accessor.getContactBidiRelCode())) {
        wrappers.add(new ContactContactWrapper(contactContact));
      }
    }

    return wrappers;
  }

  /**
   * The class is non-static so it can read the enclosing handler's _relatedContactArray to find
   * which end of a link is the related contact.
   */
  private class ContactContactWrapper {
    private Object _linkId; // Either the address book UID (String) or the contact's ID
    private ContactRel _relationship;

    private ContactContact _contactContact;
    private Contact _relatedContact;

    ContactContactWrapper(ContactContact contactContact) {
      _relatedContact = (Contact) _relatedContactArray.getRelatedContactProperty().getAccessor().getValue(contactContact);
      final String addressBookUid = _relatedContact.getAddressBookUID();
      // A related contact with UID "X" is keyed by "X"; one without a UID is keyed by its ID, so
      // it can only match the same entity ID.
      _linkId = addressBookUid != null ? addressBookUid : _relatedContact.getId();
      _relationship = contactContact.getRelationship();
      _contactContact = contactContact;
    }

    ContactContact getContactContact() { return _contactContact; }

    Contact getRelatedContact() { return _relatedContact; }

    /**
     * A String link ID means it came from an address book UID; an ID-based key yields null.
     */
    String getLinkIdIfAddressBookUid() { return (_linkId instanceof String) ? (String) _linkId : null; }

    ContactRel getRelationship() { return _relationship; }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ContactContactWrapper)) return false;

      final ContactContactWrapper contactContactWrapper = (ContactContactWrapper) o;

      // The wrapped ContactContact is ignored, so two distinct link rows are equal when they point
      // to the same related contact with the same relationship.
      if (!_linkId.equals(contactContactWrapper._linkId)) return false;
      if (!_relationship.equals(contactContactWrapper._relationship)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result;
      result = _linkId.hashCode();
      // This combines the same two fields that equals compares, keeping hashCode consistent with
      // equals for HashSet and subtract.
      result = 29 * result + _relationship.hashCode();
      return result;
    }
  }

}
