/*
 * Defines a work queue of contact auto-sync items whose finder yields no targets, so running its
 * batch process only wakes the distributed worker executor for this queue type. The worker turns
 * an item's min and max contact refs into Contact keys and passes them, with the item's address
 * book UIDs, to ContactAutoSyncUtil. On failure it records an event, commits the item's bundle,
 * logs and rethrows, which is why the worker's logging and failure hooks are left empty.
 */
package com.elnovio.pl.system.contactautosync;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import entity.Contact;
import entity.ContactAutoSyncWorkItem;

import gw.api.contact.ContactAutoSyncUtil;
import gw.api.contact.ContactAutoSyncUtilBase;
import gw.api.system.PLLoggerCategory;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.processes.BatchProcess;
import gw.processes.BatchProcessBase;

import java.util.Collections;
import java.util.Iterator;

import typekey.BatchProcessType;

public abstract class  ContactAutoSyncWorkQueueBase extends WorkQueue<Key, ContactAutoSyncWorkItem> {

  public static class ContactAutoSyncWorkQueueNotificationBatchProcess extends BatchProcessBase {
    public ContactAutoSyncWorkQueueNotificationBatchProcess() {
      super(BatchProcessType.TC_CONTACTAUTOSYNC.get());
    }

    protected void doWork() {
      PLDependencies.getDistributedWorkerManager().notifyExecutor(getType().getCode());
    }
  }

  protected static class BaseContactAutoSyncWorker implements DistributedWorker<ContactAutoSyncWorkItem> {
    @Override
    public void processWorkItem(ContactAutoSyncWorkItem autoSyncItem) {
      Key minContactID = null;
      Key maxContactID = null;
      try {
        // A null ref stays a null key instead of being converted.
        minContactID = autoSyncItem.getMinContactRef() == null ? null : new Key(Contact.TYPE.get(), autoSyncItem.getMinContactRef());
        maxContactID = autoSyncItem.getMaxContactRef() == null ? null : new Key(Contact.TYPE.get(), autoSyncItem.getMaxContactRef());
        autoSyncContacts(autoSyncItem, minContactID, maxContactID);
      } catch (Throwable t) {
        // Only a ContactSyncException carries the last committed contact ID; moving the item's min
        // ref to it makes the item's range start at the last committed contact.
        if (t instanceof ContactAutoSyncUtilBase.ContactSyncException) {
          Long lastCommittedID = ((ContactAutoSyncUtilBase.ContactSyncException) t).getLastCommittedID();
          if (lastCommittedID != null) {
            autoSyncItem.setMinContactRef(lastCommittedID);
          }
        }
        autoSyncItem.addEvent("ContactAutoSyncFailed");
        // Committed before rethrowing so the new min ref and the failure event are stored even
        // though processing fails.
        autoSyncItem.getBundle().commit();
        // The keys may still be null here if the failure happened before or during their
        // conversion.
        PLLoggerCategory.ADDRESS_SYNC.debug("Contact auto sync work item failed (minID={} maxID={}): {}", minContactID, maxContactID, t);
        // Rethrows t so the caller still sees the failure.
        ExceptionUtil.throwUnchecked(t);
      }
    }

    @Override
    public void logStackTraceForWorkItem(ContactAutoSyncWorkItem workItem, Throwable throwable) {
      // No-Op  Exception Handling taken care of during processWorkItem
    }

    @Override
    public void workItemFailed(ContactAutoSyncWorkItem workItem) {
      // No-Op  Exception Handling taken care of during processWorkItem
    }

    protected void autoSyncContacts(final ContactAutoSyncWorkItem autoSyncItem, final Key minContactID, final Key maxContactID) {
      ContactAutoSyncUtil.autoSyncContact(autoSyncItem.getAddressBookUID(), minContactID, maxContactID, autoSyncItem.getNewAddressBookUID());
    }
  }

  public ContactAutoSyncWorkQueueBase() {
    super(BatchProcessType.TC_CONTACTAUTOSYNC.get(), ContactAutoSyncWorkItem.TYPE.get());
  }

  @Override
  public WorkQueueTargetFinder<Key> getFinder(Object... args) {
    return new WorkQueueTargetFinder<Key>() {
      @Override
      public Iterator<Key> findTargets() {
        // No targets are found, so the batch process creates no work items itself.
        return Collections.<Key>emptyList().iterator();
      }

      @Override
      public boolean shouldProcessItem(Key target) {
        return true;
      }
    };
  }

  @Override
  public BatchProcess createBatchProcess(Object... args) {
    // Returns the notifier instead of a target-finding process.
    return new ContactAutoSyncWorkQueueNotificationBatchProcess();
  }

}
