/*
 * Builds StandardWorkItem entities through one shared INSTANCE: each item is created in the
 * caller's bundle, given the queue type, and targets the key's value.
 */
package com.elnovio.pl.system.workqueue;

import entity.StandardWorkItem;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import typekey.BatchProcessType;

public class StandardWorkItemCreator implements WorkItemCreator<Key, StandardWorkItem> {

  public static final StandardWorkItemCreator INSTANCE = new StandardWorkItemCreator();

  private StandardWorkItemCreator() {
  }

  @Override
  public StandardWorkItem createWorkItem(Key key, BatchProcessType queueType, Bundle bundle) {
    StandardWorkItem workItem = new StandardWorkItem(bundle);
    workItem.setQueueType(queueType);
    workItem.setTarget(key.getValue());
    return workItem;
  }

}
