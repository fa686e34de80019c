/*
 * Concrete contact auto-sync queue whose createWorker hands out one shared
 * BaseContactAutoSyncWorker, created once when the class loads.
 */
package com.elnovio.pl.system.contactautosync;

import com.elnovio.pl.system.workqueue.DistributedWorker;

import entity.ContactAutoSyncWorkItem;

@Deprecated
public class ContactAutoSyncWorkQueue extends ContactAutoSyncWorkQueueBase {
  private static DistributedWorker<ContactAutoSyncWorkItem> WORKER = new BaseContactAutoSyncWorker();

  @Override
  public DistributedWorker<ContactAutoSyncWorkItem> createWorker() {
    return WORKER;
  }
}
