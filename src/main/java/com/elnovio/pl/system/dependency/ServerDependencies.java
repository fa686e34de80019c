/*
 * Holds the server-level shared components in one static DependenciesBase instance, keyed by Class
 * objects. Each typed setter stores a value under its declared type, and the matching getter reads
 * it back under that same key, so callers get the value with no cast. clear() and the protected
 * start/stop initializing methods act on that same instance. ProductionServerDependencySet calls
 * them in a fixed order: clear, then startInitializing, then its initializers, then
 * stopInitializing.
 */
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.cluster.ClusterCallForwarder;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.DistributedLockManager;
import com.elnovio.pl.system.cluster.SecureObjectInputStreamFactory;
import com.elnovio.pl.system.database.workitemset.WorkItemSetWorkQueueManager;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.server.ClusteredInitTabComponent;
import com.elnovio.pl.system.server.config.manager.ConfigurationComponent;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.staging.LoaderCallbackLoader;
import com.elnovio.pl.system.transaction.DBLockManagerFactory;
import com.elnovio.pl.system.transaction.DefaultBundleTransactionCallbacks;
import com.elnovio.pl.system.transaction.TransactionManager;
import com.elnovio.util.internal.AllDependenciesState;
import com.elnovio.util.internal.DependenciesBase;

public class ServerDependencies extends DependenciesBase {

  /**
   * This is the single instance behind every static method. It is final and built during class
   * initialization, so it exists before any getter, setter or clear can run.
   */
  private final static ServerDependencies INSTANCE;

  static {
    // register this class with the global dependencies state before creating the instance
    AllDependenciesState.registryDependenciesClass(ServerDependencies.class);
    INSTANCE = new ServerDependencies();
  }

  /**
   * Being protected, this is reachable only from subclasses and same-package code.
   * ProductionServerDependencySet calls it after clear() and before its own init().
   */
  protected static void startInitializing() {
    INSTANCE.setInitializing(true);
  }


  /**
   * Pairs with startInitializing(). Callers place it in a finally block so the flag goes back to
   * false even when initialization throws.
   */
  protected static void stopInitializing() {
    INSTANCE.setInitializing(false);
  }

  /**
   * Clears all dependencies.
   */
  public static synchronized void clear() {
    // This method is synchronized on the ServerDependencies class object, so two clear() calls
    // never overlap. The getters and setters are not synchronized and do not take that lock.
    INSTANCE.clearDependencies();
  }

  /**
   * Each getter returns whatever is stored under its interface key as that type. The matching
   * typed setter is what keeps that valid, so store values only through these setters or under the
   * same key and type.
   */
  public static ClusterCallForwarder getClusterCallForwarder() {
    return INSTANCE.getDependency(ClusterCallForwarder.class);
  }

  public static void setClusterCallForwarder( ClusterCallForwarder clusterCallForwarder ) {
    INSTANCE.setDependency( ClusterCallForwarder.class, clusterCallForwarder );
  }

  public static ClusterChannel getClusterChannel() {
    return INSTANCE.getDependency(ClusterChannel.class);
  }

  public static void setClusterChannel( ClusterChannel clusterChannel ) {
    INSTANCE.setDependency( ClusterChannel.class, clusterChannel);
  }

  /**
   * ClusteredInitTabComponent is both the key here and the type whose static init()
   * ProductionServerDependencySet calls. ConfigurationComponent, ManagementAgent,
   * SecureObjectInputStreamFactory and WorkItemSetWorkQueueManager are keyed the same way.
   * ClusterChannel, ClusterCallForwarder, SystemConfiguration, TransactionManager and
   * DefaultBundleTransactionCallbacks instead pair there with a class of the same name plus Impl.
   */
  public static ClusteredInitTabComponent getClusteredInitTabComponent() {
    return INSTANCE.getDependency(ClusteredInitTabComponent.class);
  }

  public static void setClusteredInitTabComponent( ClusteredInitTabComponent clusteredInitTabComponent ) {
    INSTANCE.setDependency( ClusteredInitTabComponent.class, clusteredInitTabComponent );
  }

  public static ConfigurationComponent getConfigurationComponent() {
    return INSTANCE.getDependency(ConfigurationComponent.class);
  }

  public static void setConfigurationComponent( ConfigurationComponent configurationComponent ) {
    INSTANCE.setDependency( ConfigurationComponent.class, configurationComponent );
  }

  /**
   * The key is DBLockManagerFactory.class even though both accessor names say LockManagerFactory;
   * the getter and the setter share that one key.
   */
  public static DBLockManagerFactory getLockManagerFactory() {
    return INSTANCE.getDependency(DBLockManagerFactory.class);
  }

  public static void setLockManagerFactory( DBLockManagerFactory dbLockManagerFactory ) {
    INSTANCE.setDependency( DBLockManagerFactory.class, dbLockManagerFactory );
  }

  /**
   * DistributedLockManager and LoaderCallbackLoader have slots here, but
   * ProductionServerDependencySet makes no init call named for either one.
   */
  public static DistributedLockManager getDistributedLockManager() {
    return INSTANCE.getDependency(DistributedLockManager.class);
  }

  public static void setDistributedLockManager( DistributedLockManager distributedLockManager ) {
    INSTANCE.setDependency( DistributedLockManager.class, distributedLockManager );
  }

  public static LoaderCallbackLoader getLoaderCallbackLoader() {
    return INSTANCE.getDependency(LoaderCallbackLoader.class);
  }

  public static void setLoaderCallbackLoader( LoaderCallbackLoader loaderCallbackLoader ) {
    INSTANCE.setDependency( LoaderCallbackLoader.class, loaderCallbackLoader );
  }

  public static ManagementAgent getManagementAgent() {
    return INSTANCE.getDependency(ManagementAgent.class);
  }

  public static void setManagementAgent( ManagementAgent managementAgent ) {
    INSTANCE.setDependency( ManagementAgent.class, managementAgent );
  }

  public static SystemConfiguration getSystemConfiguration() {
    return INSTANCE.getDependency(SystemConfiguration.class);
  }

  public static void setSystemConfiguration( SystemConfiguration systemConfiguration ) {
    INSTANCE.setDependency( SystemConfiguration.class, systemConfiguration );
  }

  public static TransactionManager getTransactionManager() {
    return INSTANCE.getDependency(TransactionManager.class);
  }

  public static void setTransactionManager( TransactionManager transactionManager ) {
    INSTANCE.setDependency( TransactionManager.class, transactionManager );
  }

  public static SecureObjectInputStreamFactory getSecureObjectInputStreamFactory() {
    return INSTANCE.getDependency(SecureObjectInputStreamFactory.class);
  }

  public static void setSecureObjectInputStreamFactory( SecureObjectInputStreamFactory secureObjectInputStreamFactory ) {
    INSTANCE.setDependency( SecureObjectInputStreamFactory.class, secureObjectInputStreamFactory );
  }

  public static WorkItemSetWorkQueueManager getWorkItemSetWorkQueueManager() {
    return INSTANCE.getDependency(WorkItemSetWorkQueueManager.class);
  }

  /**
   * Like every setter here, it stores under the declared type's Class rather than
   * value.getClass(), so an instance of a subclass is still found by this getter.
   */
  public static void setWorkItemSetWorkQueueManager( WorkItemSetWorkQueueManager workItemSetWorkQueueManager ) {
    INSTANCE.setDependency( WorkItemSetWorkQueueManager.class, workItemSetWorkQueueManager );
  }

  /**
   * Keyed by the interface, so any implementation stored through the setter, including
   * DefaultBundleTransactionCallbacksImpl, is returned typed as the interface.
   */
  public static DefaultBundleTransactionCallbacks getDefaultBundleTransactionCallbacks() {
    return INSTANCE.getDependency(DefaultBundleTransactionCallbacks.class);
  }

  public static void setDefaultBundleTransactionCallbacks( DefaultBundleTransactionCallbacks defaultBundleTransactionCallbacks ) {
    INSTANCE.setDependency( DefaultBundleTransactionCallbacks.class, defaultBundleTransactionCallbacks );
  }
}
