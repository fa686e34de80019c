/*
 * Runs contact auto-sync work items, each covering a range of contact IDs for one address book.
 * Its finder yields no targets, so this queue's items do not come from target finding. The worker
 * turns the item's bounds into contact keys and syncs that range. On any failure it records an
 * event on the item, commits it, then rethrows.
 */
package com.elnovio.pl.system.contactautosync;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactAutoSyncWorkItem;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;
import com.elnovio.util.ExceptionUtil;

import gw.api.contact.ContactAutoSyncUtil;

import java.util.Collections;
import java.util.Iterator;

public class ContactAutoSyncWorkQueue extends WorkQueue<Key, ContactAutoSyncWorkItem> {
  public ContactAutoSyncWorkQueue() {
    super(BatchProcessType.TC_CONTACTAUTOSYNC.get(), ContactAutoSyncWorkItem.TYPE.get(), true);
  }

  public WorkQueueTargetFinder<Key> getFinder(Object... args) {
    return new WorkQueueTargetFinder<Key>() {
      public Iterator<Key> findTargets() {
        // Empty iterator, so finding targets produces no new work items.
        return Collections.<Key>emptyList().iterator();
      }

      public boolean shouldProcessItem(Key target) {
        return true;
      }
    };
  }

  public DistributedWorker<ContactAutoSyncWorkItem> createWorker() {
    return new DistributedWorker<ContactAutoSyncWorkItem>() {
      public void processWorkItem(ContactAutoSyncWorkItem autoSyncItem) {
        try {
          // Both bounds are wrapped as Contact keys so the sync receives typed keys, not raw IDs.
          Key minID = new Key(Contact.TYPE.get(), autoSyncItem.getMinContact());
          Key maxID = new Key(Contact.TYPE.get(), autoSyncItem.getMaxContact());
          ContactAutoSyncUtil.autoSyncContact(autoSyncItem.getAddressBookUID(), minID, maxID);
        } catch (Throwable t) {
          // The event is added and committed before rethrowing, so the failure record persists
          // even though the exception still propagates unchecked.
          autoSyncItem.addEvent("ContactAutoSyncFailed");
          autoSyncItem.getBundle().commit();
          ExceptionUtil.throwUnchecked(t);
        }
      }

      // Left empty, so no stack trace is logged here. The failure event committed in
      // processWorkItem is the record kept.
      public void logStackTraceForWorkItem(ContactAutoSyncWorkItem workItem, Throwable t) {
      }

      public void workItemFailed(ContactAutoSyncWorkItem workItem) {
      }
    };
  }
}
