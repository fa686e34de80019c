/*
 * Provides a static registry for the database layer's shared services, keyed by their class: each
 * setter stores an implementation in one hidden instance, and every getter but one reads it back
 * from there. Startup code must call a setter before the matching getter is used, and clear drops
 * every registration at once. The type key ID resolver is the one lookup not kept in the registry;
 * it is read through the registered Database instead.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.bundle.validation.ValidationTriggerGraph;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.datamodel.upgrade.DeferredUpgrader;
import com.elnovio.pl.system.database.directaccess.DatabaseAccessor;
import com.elnovio.pl.system.database.entitywriter.DatabaseEntityWriter;
import com.elnovio.pl.system.database.entitywriter.TableWriterFactory;
import com.elnovio.pl.system.database.i18n.CollationNameMapping;
import com.elnovio.pl.system.database.metadata.SafeOrderingTypeComparator;
import com.elnovio.pl.system.database.metadata.TableMetadataFactory;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadataFactory;
import com.elnovio.pl.system.database.query.impl.QueryExecuter;
import com.elnovio.pl.system.database.registry.EncryptedColumnRegistry;
import com.elnovio.pl.system.database.upgrade.UpgradeManager;
import com.elnovio.pl.system.database.upgrade.callback.PLUpgradeListenerRegistry;
import com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeDatamodelChangesCache;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import gw.pl.util.internal.AllDependenciesState;
import gw.pl.util.internal.DependenciesBase;

public class DatabaseDependencies extends DependenciesBase {
  static {
    // This static initializer runs when the class is loaded and appears before INSTANCE in the
    // source, so the class is registered with the shared dependencies state before INSTANCE is
    // created or any accessor runs.
    AllDependenciesState.registryDependenciesClass(DatabaseDependencies.class);
  }

  /**
   * Sole holder of the registrations; every static accessor delegates to it, so all callers of
   * this class share one set of stored services.
   */
  private static final DatabaseDependencies INSTANCE = new DatabaseDependencies();

  /**
   * Removes all registrations held by INSTANCE, so each service must be set again before its
   * getter is relied on.
   */
  public static void clear() {
    INSTANCE.clearDependencies();
  }

  /**
   * Each getter looks the service up by its class object, so it returns whatever was last passed
   * to the setter that uses the same class key.
   */
  public static CollationNameMapping getCollationNameMapping() {
    return INSTANCE.getDependency(CollationNameMapping.class);
  }

  /**
   * Each setter keys the value by the declared class, not the runtime class of the argument, so an
   * instance of a subclass is still found by the matching getter.
   */
  public static void setCollationNameMapping(CollationNameMapping collationNameMapping) {
    INSTANCE.setDependency(CollationNameMapping.class, collationNameMapping);
  }

  /**
   * The Database stored here is also what getTypeKeyIDResolver reads from, so replacing it changes
   * that result too.
   */
  public static Database getDatabase() {
    return INSTANCE.getDependency(Database.class);
  }

  public static void setDatabase(Database database) {
    INSTANCE.setDependency(Database.class, database);
  }

  public static DatabaseAccessor getDatabaseAccessor() {
    return INSTANCE.getDependency(DatabaseAccessor.class);
  }

  public static void setDatabaseAccessor(DatabaseAccessor databaseAccessor) {
    INSTANCE.setDependency(DatabaseAccessor.class, databaseAccessor);
  }

  public static DatabaseConfiguration getDatabaseConfiguration() {
    return INSTANCE.getDependency(DatabaseConfiguration.class);
  }

  public static void setDatabaseConfiguration(DatabaseConfiguration databaseConfiguration) {
    INSTANCE.setDependency(DatabaseConfiguration.class, databaseConfiguration);
  }

  public static DeferredUpgrader getDeferredUpgrader() {
    return INSTANCE.getDependency(DeferredUpgrader.class);
  }

  public static void setDeferredUpgrader(DeferredUpgrader deferredUpgrader) {
    INSTANCE.setDependency(DeferredUpgrader.class, deferredUpgrader);
  }

  public static DatabaseEntityWriter getDatabaseEntityWriter() {
    return INSTANCE.getDependency(DatabaseEntityWriter.class);
  }

  public static void setDatabaseEntityWriter(DatabaseEntityWriter databaseEntityWriter) {
    INSTANCE.setDependency(DatabaseEntityWriter.class, databaseEntityWriter);
  }

  public static DatabaseServices getDatabaseServices() {
    return INSTANCE.getDependency(DatabaseServices.class);
  }

  public static void setDatabaseServices(DatabaseServices databaseServices) {
    INSTANCE.setDependency(DatabaseServices.class, databaseServices);
  }

  public static EntitySource getEntitySource() {
    return INSTANCE.getDependency(EntitySource.class);
  }

  public static void setEntitySource(EntitySource entitySource) {
    INSTANCE.setDependency(EntitySource.class, entitySource);
  }

  public static KeyGenerator getKeyGenerator() {
    return INSTANCE.getDependency(KeyGenerator.class);
  }

  public static void setKeyGenerator(KeyGenerator keyGenerator) {
    INSTANCE.setDependency(KeyGenerator.class, keyGenerator);
  }

  public static QueryExecuter getQueryExecuter() {
    return INSTANCE.getDependency(QueryExecuter.class);
  }

  public static void setQueryExecuter(QueryExecuter queryExecuter) {
    INSTANCE.setDependency(QueryExecuter.class, queryExecuter);
  }

  public static SafeOrderingTypeComparator getSafeOrderingTypeComparator() {
    return INSTANCE.getDependency(SafeOrderingTypeComparator.class);
  }

  public static void setSafeOrderingTypeComparator(SafeOrderingTypeComparator safeOrderingTypeComparator) {
    INSTANCE.setDependency(SafeOrderingTypeComparator.class, safeOrderingTypeComparator);
  }

  public static TableMetadataFactory getTableMetadataFactory() {
    return INSTANCE.getDependency(TableMetadataFactory.class);
  }

  public static void setTableMetadataFactory(TableMetadataFactory tableMetadataFactory) {
    INSTANCE.setDependency(TableMetadataFactory.class, tableMetadataFactory);
  }

  public static void setEncryptedColumnRegistry(EncryptedColumnRegistry columnRegistry) {
    INSTANCE.setDependency(EncryptedColumnRegistry.class, columnRegistry);
  }

  public static EncryptedColumnRegistry getEncryptedColumnRegistry() {
    return INSTANCE.getDependency(EncryptedColumnRegistry.class);
  }

  public static TableWriterFactory getTableWriterFactory() {
    return INSTANCE.getDependency(TableWriterFactory.class);
  }

  public static void setTableWriterFactory(TableWriterFactory tableWriterFactory) {
    INSTANCE.setDependency(TableWriterFactory.class, tableWriterFactory);
  }

  /**
   * The resolver is not stored here; it is fetched from the registered Database on each call, so
   * it follows any later setDatabase, and the call throws a NullPointerException if getDatabase
   * returns null.
   */
  public static TypeKeyIDResolver getTypeKeyIDResolver() {
    return getDatabase().getTypeKeyIDResolver();
  }

  public static TypeListTableMetadataFactory getTypeListTableMetadataFactory() {
    return INSTANCE.getDependency(TypeListTableMetadataFactory.class);
  }

  public static void setTypeListTableMetadataFactory(TypeListTableMetadataFactory typeListTableMetadataFactory) {
    INSTANCE.setDependency(TypeListTableMetadataFactory.class, typeListTableMetadataFactory);
  }

  public static void setValidationTriggerGraph(ValidationTriggerGraph validationTriggerGraph) {
    INSTANCE.setDependency(ValidationTriggerGraph.class, validationTriggerGraph);
  }

  public static ValidationTriggerGraph getValidationTriggerGraph() {
    return INSTANCE.getDependency(ValidationTriggerGraph.class);
  }

  public static void setUpgradeManager(UpgradeManager upgradeManager) {
    INSTANCE.setDependency(UpgradeManager.class, upgradeManager);
  }

  public static UpgradeManager getUpgradeManager() {
    return INSTANCE.getDependency(UpgradeManager.class);
  }

  public static PLUpgradeListenerRegistry getUpgradeListenerRegistry() {
    return INSTANCE.getDependency(PLUpgradeListenerRegistry.class);
  }

  public static void setUpgradeListenerRegistry(PLUpgradeListenerRegistry upgradeListenerRegistry) {
    INSTANCE.setDependency(PLUpgradeListenerRegistry.class, upgradeListenerRegistry);
  }

  public static RollingUpgradeDatamodelChangesCache getRollingUpgradeDatamodelChangesCache() {
    return INSTANCE.getDependency(RollingUpgradeDatamodelChangesCache.class);
  }

  public static void setRollingUpgradeDatamodelChangesCache(RollingUpgradeDatamodelChangesCache rollingUpgradeDatamodelChangesCache) {
    INSTANCE.setDependency(RollingUpgradeDatamodelChangesCache.class, rollingUpgradeDatamodelChangesCache);
  }
}
