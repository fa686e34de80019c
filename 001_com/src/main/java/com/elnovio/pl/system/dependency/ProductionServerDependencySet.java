package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.authentication.AuthenticationHandler;
import com.elnovio.pl.system.cluster.ChannelDistributedLockManager;
import com.elnovio.pl.system.cluster.ClusterCallForwarderImpl;
import com.elnovio.pl.system.cluster.impl.ClusterChannelImpl;
import com.elnovio.pl.system.cluster.ClusteringComponent;
import com.elnovio.pl.system.database.ProductionDatabaseDependencySet;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.server.ClusteredInitTabComponent;
import com.elnovio.pl.system.server.config.manager.ConfigurationComponent;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.transaction.SessionLockManagerFactory;
import com.elnovio.pl.system.transaction.TransactionManagerImpl;
import com.elnovio.pl.system.webservices.typeloader.SOAPLocalTypeLoader;
import com.elnovio.pl.system.webservices.typeloader.SOAPTypeLoader;

/**
 * Production wiring for the ServerDependencies registry. It uses the same pattern as the PL set:
 * clear, raise the flag, run init, and lower the flag in finally.
 */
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
    // System configuration is set up first. If it throws, no other server dependency in this
    // sequence is registered.
    SystemConfigurationImpl.initialize();
    BeanProxy.clearBeanMocks();
    TransactionManagerImpl.init();
    ManagementAgent.init();
    ClusteringComponent.init();
    ConfigurationComponent.init();
    ClusteredInitTabComponent.init();
    // The database dependency set is built partway through this sequence. It runs after
    // configuration, transactions and the clustering components are registered, and before the
    // cluster channel and lock managers. Moving it changes which server dependencies exist while
    // it runs.
    ProductionDatabaseDependencySet.setDependencies();
    ClusterChannelImpl.init();
    ClusterCallForwarderImpl.init();
    ChannelDistributedLockManager.init();
    SessionLockManagerFactory.init();

    SOAPTypeLoader.initMe();
    SOAPLocalTypeLoader.initMe();
    AuthenticationHandler.init();
  }
}
