/*
 * Sets up the production server-level components. setDependencies clears ServerDependencies, marks
 * it as initializing, runs init(), and resets the flag in a finally block so the reset happens
 * even if a step throws. init() starts with system configuration, then sets up the transaction,
 * management and cluster-init pieces, then runs the whole database dependency set. The cluster
 * channel, call forwarder, session locks and work queue come last.
 */
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.cluster.ClusterCallForwarderImpl;
import com.elnovio.pl.system.cluster.SecureObjectInputStreamFactory;
import com.elnovio.pl.system.cluster.impl.ClusterChannelImpl;
import com.elnovio.pl.system.database.ProductionDatabaseDependencySet;
import com.elnovio.pl.system.database.workitemset.WorkItemSetWorkQueueManager;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.server.ClusteredInitTabComponent;
import com.elnovio.pl.system.server.config.manager.ConfigurationComponent;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.transaction.DefaultBundleTransactionCallbacksImpl;
import com.elnovio.pl.system.transaction.SessionLockManagerFactory;
import com.elnovio.pl.system.transaction.TransactionManagerImpl;

public class ProductionServerDependencySet extends ServerDependencies {

  public static void setDependencies() {
    clear();
    startInitializing();
    try {
      init();
    } finally {
      stopInitializing();
    }
  }

  public static void init() {
    SystemConfigurationImpl.initialize();
    BeanProxy.clearBeanMocks();
    SecureObjectInputStreamFactory.init();
    TransactionManagerImpl.init();
    DefaultBundleTransactionCallbacksImpl.init();
    ManagementAgent.init();
    ConfigurationComponent.init();
    ClusteredInitTabComponent.init();
    // The database set runs its own setDependencies here, nested inside this set's initializing
    // window. The cluster, lock and work-queue initializers below therefore run only after it
    // completes.
    ProductionDatabaseDependencySet.setDependencies();
    ClusterChannelImpl.init();
    ClusterCallForwarderImpl.init();
    SessionLockManagerFactory.init();
    WorkItemSetWorkQueueManager.init();
  }
}
