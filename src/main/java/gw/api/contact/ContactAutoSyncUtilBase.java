/*
 * Pushes an address book contact's data onto the local contacts linked to it by address book UID,
 * in two phases. createWorkItem and createWorkItems split the contact ID range into ranges that
 * each hold at most a configured number of matching contacts, and store one work item per range.
 * When instant sync is configured, the batch executor is notified after that commit. syncContact
 * then processes one range: it fetches the remote contact, walks the matching local contacts in
 * bundles of a configured size, and hands each to maybeSyncContact, which calls the subclass's
 * performSyncContact. Passing a new UID turns a run into a merge that reads the remote record
 * under the new UID and repoints contacts to it.
 */
package gw.api.contact;

import com.google.common.base.Objects;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.MinSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.TransactionManager;

import entity.Contact;
import entity.ContactAutoSyncWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.transaction.AbstractBundleTransactionCallback;
import gw.transaction.BundleTransactionCallback;

import java.util.Iterator;

import typekey.AutoSync;

/**
 * This class contains shared logic between the actual AutoSync utility
 *
 */
public abstract class ContactAutoSyncUtilBase {

  /**
   * Commit callback that createWorkItems attaches to the bundle holding a new work item; after
   * commit it wakes the contact auto-sync batch worker, but only when the
   * InstantaneousContactAutoSync parameter is true.
   */
  protected class AutoSyncNotifierBundleTransactionCallback extends AbstractBundleTransactionCallback
  {
    public AutoSyncNotifierBundleTransactionCallback() {}

    @Override
    public void afterCommit(Bundle bundle, boolean commitSucceeded) {
      if (gw.api.system.PLConfigParameters.InstantaneousContactAutoSync.getValue()) {
        PLDependencies.getDistributedWorkerManager().notifyExecutor(typekey.BatchProcessType.TC_CONTACTAUTOSYNC.get());
      }
    }
  }

  protected ContactAutoSyncUtilBase() {}

  /**
   * Plain sync over every matching contact, with no ID bounds and no merge target.
   */
  protected void syncContact(String addressBookUID)
  {
    syncContact(addressBookUID, null, null, null);
  }

  /**
   * Merge form without ID bounds: the remote record is read under newAddressBookUID, and contacts
   * that do not allow auto-sync get that UID set directly.
   */
  protected void syncContact(String addressBookUID, String newAddressBookUID)
  {
    syncContact(addressBookUID, null, null, newAddressBookUID);
  }

  /**
   * Work-item entry point: minID and maxID bound the contact range given to the finder. Throws
   * ContactSyncException if a bundle commit fails, and IllegalArgumentException if the remote
   * contact cannot be found.
   */
  protected void syncContact(String addressBookUID, Key minID, Key maxID, String newAddressBookUID)
  {
    ArgCheck.nonNull(addressBookUID, "addressBookUID");

    if (PLLoggerCategory.ADDRESS_SYNC.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder();
      sb.append("autoSyncContact: " + addressBookUID);
      if (newAddressBookUID != null) {
        sb.append(" (mergeID): " + newAddressBookUID);
      }
      PLLoggerCategory.ADDRESS_SYNC.debug(sb.toString());
    }

    // In a merge the auto-sync filter is turned off, so contacts that do not allow auto-sync are
    // returned too and maybeSyncContact can repoint them to the new UID.
    boolean shouldFilterByAutoSyncEnabled = newAddressBookUID == null;

    IQueryBeanResult<Contact> queryProcessor = PLDependencies.getContactFinder().findAutoSyncContactsByAddressBookUID(
        addressBookUID, minID, maxID, shouldFilterByAutoSyncEnabled);

    Iterator<Contact> iterator = queryProcessor.iterator();
    // With no matching contacts, nothing is fetched from the address book and no tokens are set.
    if (iterator.hasNext()) {

      // Register address book tokens for the contacts being synced
      String abABID = newAddressBookUID != null ? newAddressBookUID : addressBookUID;
      try {
      ContactTokenThreadLocal.setToken("ab", addressBookUID, "Contact");

      if (newAddressBookUID != null) {
        ContactTokenThreadLocal.setToken("ab", newAddressBookUID, "Contact");
      }

      // Fetch the current record from AB before we start
      Contact remoteContact = PLDependencies.getContactFinder().findAddressBookContactByAddressBookUID(abABID,
          ContactRelationshipLookupType.NONE, null);

      // The first lookup, with no relationships, only discovers the remote contact's concrete
      // type; the second reloads it with SYNCABLE relationships for that type. A missing contact
      // fails the whole run before any local change, and the finally block still clears the
      // tokens.
      if (remoteContact == null) {
        PLLoggerCategory.ADDRESS_SYNC.error("autoSyncContact - can't retrieve ABUID from AB to sync to: "
            + abABID);
        throw new IllegalArgumentException("ABUID: " + abABID + " not found in Address Book!");
      } else {
        remoteContact = PLDependencies.getContactFinder().findAddressBookContactByAddressBookUID(abABID,
            ContactRelationshipLookupType.SYNCABLE, remoteContact.getIntrinsicType());
      }

      // Print the fingerprint on the remote ABContact
      if (PLLoggerCategory.ADDRESS_SYNC.isDebugEnabled()) {
        String fingerPrint = InternalMethods.asAddressBookConvertableInternal(remoteContact).
            calculateFingerprint();
        PLLoggerCategory.ADDRESS_SYNC.debug(String.format("autoSyncContact: ABUID=%s fp=%s for %s",
            abABID, fingerPrint, remoteContact));
      }

      // Bundle size comes from ContactAutoSyncBundleCommitSize, falling back to the parameter's
      // default when it has no value.
      Integer bundleMax = gw.api.system.PLConfigParameters.ContactAutoSyncBundleCommitSize.getValue();
      if (bundleMax == null) {
        bundleMax = gw.api.system.PLConfigParameters.ContactAutoSyncBundleCommitSize.getDefault();
      }

      // Starts at the range's lower bound, so if the first bundle fails the exception reports
      // minID's value, or null when there is no lower bound.
      Long highestCommittedID = minID != null ? minID.getValue() : null;
      while (iterator.hasNext()) {
        // Reset for each bundle; it holds the ID of the last contact added, which the error log
        // reports as the last attempted one.
        long highestSyncedID = 0;
        try {
          EntityBundleImpl bundle = new EntityBundleImpl();
          // Each bundle takes at most bundleMax contacts; e.g. with bundleMax 2 and matches 5, 7
          // and 9, the first bundle holds 5 and 7 and commits, raising highestCommittedID to 7,
          // and the second holds only 9.
          for (int i = 0; i < bundleMax && iterator.hasNext(); i++) {
            Contact contact = iterator.next();
            maybeSyncContact(newAddressBookUID, abABID, bundle, remoteContact, contact);
            highestSyncedID = contact.getID().getValue();
          }
          bundle.commit();
          highestCommittedID = highestSyncedID;
        } catch (Throwable t) {
          PLLoggerCategory.ADDRESS_SYNC.error(String.format(
              "autoSyncContact commit failed: ABUID=%s lastAttemptedID=%s lastCompletedID=%s minID=%s maxID=%s",
              addressBookUID, highestSyncedID, highestCommittedID, minID, maxID), t);
          throw new ContactSyncException(highestCommittedID, t);
        }
      }
      PLLoggerCategory.ADDRESS_SYNC.debug("autoSyncContact: bundle committed");
      } finally {
        // The tokens are held statically, so clear them afterwards
        ContactTokenThreadLocal.clearAllTokens();
      }
    }
  }

  /**
   * Unchecked wrapper for a failed bundle, carrying the ID of the last contact whose bundle
   * committed, or the range's starting value when none did.
   */
  public class ContactSyncException extends RuntimeException {

    private java.lang.Long _lastCommittedID;

    public ContactSyncException(Long lastCommittedID, Throwable t)
    {
      super(t);
      _lastCommittedID = lastCommittedID;
    }

    public Long getLastCommittedID()
    {
      return _lastCommittedID;
    }
  }

  protected void maybeSyncContact(String newAddressBookUID,
      String abABID,
      EntityBundleImpl bundle,
      Contact remoteContact,
      Contact contact)
  {
    // Contacts that allow auto-sync are reloaded into the writable bundle before
    // performSyncContact changes them; in a merge the others are only added and pointed at the new
    // UID, and outside a merge they are left untouched.
    if (Objects.equal(contact.getAutoSync(), AutoSync.TC_ALLOW.get())) {
      contact = (Contact) bundle.loadBean(contact.getID());
      performSyncContact(remoteContact, contact);
      PLLoggerCategory.ADDRESS_SYNC.info(String.format("autoSyncContact: ABUID=%s updating contact:%s", abABID, contact.getID()));
    } else if (newAddressBookUID != null) {
      contact = bundle.add(contact);
      contact.setAddressBookUID(newAddressBookUID);
    }
  }

  /**
   * Subclass hook that copies the remote contact's data onto the local contact, which is already
   * loaded in the current bundle.
   */
  protected abstract void performSyncContact(Contact remoteContact, Contact contact);

  protected void createWorkItem(String addressBookUID)
  {
    createWorkItem(addressBookUID, null);
  }

  protected void createWorkItem(String addressBookUID, String newAddressBookUID)
  {
    // The bounds span every contact ID in the table, retired ones included, so createWorkItems
    // starts from the full span and narrows it.
    Key maxID = getMinMaxContactId(new MaxSQLFunction(Contact.ID_PROP.get()));
    Key minID = getMinMaxContactId(new MinSQLFunction(Contact.ID_PROP.get()));
    createWorkItems(addressBookUID, minID, maxID, newAddressBookUID);
  }

  /**
   * Runs a single aggregate select over Contact IDs, retired rows included, and returns the first
   * column of the first row as a Key.
   */
  protected static Key getMinMaxContactId(SQLFunction minMaxFunction)
  {
    QueryImpl<Contact> query = new QueryImpl<Contact>(Contact.TYPE.get());
    query.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    IQueryResult<Contact, QueryRow> queryResult = query.getProcessor()
        .select(new QueryColumnBeanPath(minMaxFunction, Contact.ID_PROP.get()));

    return (Key) queryResult.getFirstResult().getColumn(0);
  }


  /**
   * Recursive divide and conquer: counts matches in the range, stopping at chunk size plus one,
   * splits any range holding more than the chunk size, and makes one work item per range small
   * enough.
   */
  protected void createWorkItems(String addressBookUID, Key minID, Key maxID,
      String newAddressBookUID)
  {
    IQueryBeanResult<Contact> queryProcessor = PLDependencies.getContactFinder()
        .findAutoSyncContactsByAddressBookUID(addressBookUID, minID, maxID,
            newAddressBookUID == null);

    int workItemChunkSize = gw.api.system.PLConfigParameters.ContactAutoSyncWorkItemChunkSize.getValue();
    int count = queryProcessor.getCountLimitedBy(workItemChunkSize + 1);

    PLLoggerCategory.ADDRESS_SYNC.info(String.format(
        "CreateWorkItems: addressBookUID: %s minID: %s maxID: %s count: %d",
        addressBookUID, minID, maxID, count));

    // Splits at the midpoint with integer division; e.g. min 1 and max 100 gives 1 + 99/2 = 50, so
    // the halves are 1..50 and 51..100 with no overlap or gap. Both bounds must be non-null on
    // this path.
    if (count > workItemChunkSize) {
      createWorkItems(addressBookUID, minID, new Key(Contact.TYPE.get(),
          minID.getValue() + (maxID.getValue() - minID.getValue()) / 2), newAddressBookUID);
      createWorkItems(addressBookUID, new Key(Contact.TYPE.get(),
              minID.getValue() + (maxID.getValue() - minID.getValue()) / 2 + 1), maxID,
          newAddressBookUID);
    } else if (count == 0) {
      // An empty range produces no work item, only a debug message.
      if (PLLoggerCategory.ADDRESS_SYNC.isDebugEnabled()) {
        PLLoggerCategory.ADDRESS_SYNC.debug(String.format(
            "createWorkItems: not matching result for ABUID=%s between contact ids %s and %s",
            addressBookUID, minID, maxID));
      }
    } else {
      boolean okToCommit = true;
      EntityBundleImpl bundle = null;
      TransactionManager tm = ServerDependencies.getTransactionManager();
      // Inside an open session the item joins the session's bundle and is committed by the owner
      // of that session; otherwise a fresh bundle is created and committed here.
      if (tm.isSessionOpen()) {
        bundle = tm.getSession().getBundle();
        okToCommit = false;
      } else {
        bundle = new EntityBundleImpl();
      }

      // The notifier fires after the bundle commits, which in the session case is the caller's
      // commit.
      BundleTransactionCallback autoSyncBTC = new AutoSyncNotifierBundleTransactionCallback();
      bundle.addBundleTransactionCallback(autoSyncBTC);

      ContactAutoSyncWorkItem item = new ContactAutoSyncWorkItem(bundle);
      item.setAddressBookUID(addressBookUID);
      item.setNewAddressBookUID(newAddressBookUID);
      // Bounds are stored as raw ID values, and a null bound stays null on the item.
      if (minID != null) {
        item.setMinContactRef(minID.getValue());
      } else {
        item.setMinContactRef(null);
      }
      if (maxID != null) {
        item.setMaxContactRef(maxID.getValue());
      } else {
        item.setMaxContactRef(null);
      }
      item.initialize();
      if (okToCommit) {
        bundle.commit();
      }

      if (PLLoggerCategory.ADDRESS_SYNC.isDebugEnabled()) {
        PLLoggerCategory.ADDRESS_SYNC.debug(String.format(
            "createWorkItems: %s for ABUID=%s minID=%s maxID=%s",
            item.getID(), addressBookUID, minID, maxID));
      }
    }
  }
}
