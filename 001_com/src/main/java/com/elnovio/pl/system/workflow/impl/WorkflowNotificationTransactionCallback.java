/*
 * After a bundle commits, tells the distributed workers of the workflow batch process to check for
 * work. addToCurrentSession attaches a new instance of this callback to a bundle's commit options,
 * but only when the transaction manager has a current session.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.transaction.AbstractBundleTransactionCallback;

public class WorkflowNotificationTransactionCallback extends AbstractBundleTransactionCallback {

  @Override
  public void afterCommit() {
    PLLoggerCategory.SERVER_WORKFLOW.trace("Notifying workflow distributed workers in afterCommit callback");
    // Runs in afterCommit, so notification follows the commit of the bundle this callback was
    // added to.
    PLDependencies.getDistributedWorkerManager().notifyWorkers(BatchProcessType.TC_WORKFLOW.get());
  }

  public static void addToCurrentSession(EntityBundle bundle) {
    Session session = ServerDependencies.getTransactionManager().getSession();
    // With no current session nothing is attached. The bundle is cast to EntityBundleImpl, and any
    // other implementation throws ClassCastException. Each call adds one more callback, so two
    // calls for one bundle give two notifications.
    if (session != null) {
      (((EntityBundleImpl) bundle).getCommitOptions()).addBundleTransactionCallback(new WorkflowNotificationTransactionCallback());
    }
  }  
}
