package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.Session;

import gw.pl.persistence.core.Bundle;
import gw.transaction.AbstractBundleTransactionCallback;

import typekey.BatchProcessType;

/**
 * Transaction callback that notifies the workflow distributed workers after commit.
 */
public class WorkflowNotificationTransactionCallback extends AbstractBundleTransactionCallback {
  /**
   * commitSucceeded is not checked, so workers are notified after failed commits as well.
   */
  public void afterCommit(Bundle bundle, boolean commitSucceeded) {
    PLLoggerCategory.SERVER_WORKFLOW.trace("Notifying workflow distributed workers in afterCommit callback");
    PLDependencies.getDistributedWorkerManager().notifyExecutor(BatchProcessType.TC_WORKFLOW.get());
  }

  /**
   * Add this callback to the bundle if there is a current session.
   */
  static public void addToCurrentSession(Bundle bundle) {
    // Without a current session no callback is added, so committing this bundle notifies no
    // workers.
    Session session = ServerDependencies.getTransactionManager().getSession();
    if (session != null) {
      bundle.addBundleTransactionCallback(new WorkflowNotificationTransactionCallback());
    }
  }
}
