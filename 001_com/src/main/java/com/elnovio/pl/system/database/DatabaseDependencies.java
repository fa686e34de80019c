/*
 * Keeps the database layer's services in one static registry, keyed by each service's class. Each
 * typed getter casts what the inherited getDependency returns for its key. Each setter stores
 * under that same key, so a get returns what was last set there. The static block registers the
 * class with AllDependenciesState and creates the singleton before any accessor runs.
 * getTypeKeyIDResolver keeps no entry of its own and reads from the current Database.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgradeManager;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.bundle.validation.ValidationTriggerGraph;
import com.elnovio.pl.system.database.entitywriter.DatabaseEntityWriter;
import com.elnovio.pl.system.database.entitywriter.TableWriterFactory;
import com.elnovio.pl.system.database.i18n.CollationNameMapping;
import com.elnovio.pl.system.database.metadata.SafeOrderingTypeComparator;
import com.elnovio.pl.system.database.metadata.TableMetadataFactory;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadataFactory;
import com.elnovio.pl.system.database.query.impl.QueryExecuter;
import com.elnovio.pl.system.database.registry.EncryptedColumnRegistry;
import com.elnovio.pl.system.database.registry.TableRegistry;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;
import com.elnovio.util.internal.AllDependenciesState;
import com.elnovio.util.internal.DependenciesBase;

public class DatabaseDependencies extends DependenciesBase {

  static {
    // Registration happens before INSTANCE is assigned.
    AllDependenciesState.registryDependenciesClass(DatabaseDependencies.class);
    INSTANCE = new DatabaseDependencies();
  }

  /**
   * Final, yet assigned in the static block above. Java allows this because the block only writes
   * the field.
   */
  private static final DatabaseDependencies INSTANCE;

  /**
   * Empties the singleton's entries through clearDependencies. Setters must be called again before
   * the values are looked up.
   */
  public static void clear() {
    INSTANCE.clearDependencies();
  }

  /**
   * Each getter and setter pair uses the interface class as its key. A value stored under one key
   * is never returned by another key's getter.
   */
  public static CollationNameMapping getCollationNameMapping() {
    return (CollationNameMapping) INSTANCE.getDependency(CollationNameMapping.class);
  }

  public static void setCollationNameMapping(CollationNameMapping collationNameMapping) {
    INSTANCE.setDependency(CollationNameMapping.class, collationNameMapping);
  }

  /**
   * Also backs getTypeKeyIDResolver, so setting a new Database changes which resolver that getter
   * returns.
   */
  public static Database getDatabase() {
    return (Database) INSTANCE.getDependency(Database.class);
  }

  public static void setDatabase(Database database) {
    INSTANCE.setDependency(Database.class, database);
  }

  /**
   * DatabaseChangedBeanWriter sends its inserts, updates, retires and deletes through this writer.
   */
  public static DatabaseEntityWriter getDatabaseEntityWriter() {
    return (DatabaseEntityWriter) INSTANCE.getDependency(DatabaseEntityWriter.class);
  }

  public static void setDatabaseEntityWriter(DatabaseEntityWriter databaseEntityWriter) {
    INSTANCE.setDependency(DatabaseEntityWriter.class, databaseEntityWriter);
  }

  public static DatabaseServices getDatabaseServices() {
    return (DatabaseServices) INSTANCE.getDependency(DatabaseServices.class);
  }

  public static void setDatabaseServices(DatabaseServices databaseServices) {
    INSTANCE.setDependency(DatabaseServices.class, databaseServices);
  }

  /**
   * deleteBean increments the per-type delete count on this object.
   */
  public static DatabaseStatistics getDatabaseStatistics() {
    return (DatabaseStatistics) INSTANCE.getDependency(DatabaseStatistics.class);
  }

  public static void setDatabaseStatistics(DatabaseStatistics databaseStatistics) {
    INSTANCE.setDependency(DatabaseStatistics.class, databaseStatistics);
  }

  public static EntitySource getEntitySource() {
    return (EntitySource) INSTANCE.getDependency(EntitySource.class);
  }

  public static void setEntitySource(EntitySource entitySource) {
    INSTANCE.setDependency(EntitySource.class, entitySource);
  }

  public static KeyGenerator getKeyGenerator() {
    return (KeyGenerator) INSTANCE.getDependency(KeyGenerator.class);
  }

  public static void setKeyGenerator(KeyGenerator keyGenerator) {
    INSTANCE.setDependency(KeyGenerator.class, keyGenerator);
  }

  public static QueryExecuter getQueryExecuter() {
    return (QueryExecuter) INSTANCE.getDependency(QueryExecuter.class);
  }
  
  public static void setQueryExecuter(QueryExecuter queryExecuter) {
    INSTANCE.setDependency(QueryExecuter.class,queryExecuter);
  }

  public static SafeOrderingTypeComparator getSafeOrderingTypeComparator() {
    return (SafeOrderingTypeComparator) INSTANCE.getDependency(SafeOrderingTypeComparator.class);
  }

  public static void setSafeOrderingTypeComparator(SafeOrderingTypeComparator safeOrderingTypeComparator) {
    INSTANCE.setDependency(SafeOrderingTypeComparator.class, safeOrderingTypeComparator);
  }

  public static TableMetadataFactory getTableMetadataFactory() {
    return (TableMetadataFactory) INSTANCE.getDependency(TableMetadataFactory.class);
  }

  public static void setTableMetadataFactory(TableMetadataFactory tableMetadataFactory) {
    INSTANCE.setDependency(TableMetadataFactory.class, tableMetadataFactory);
  }

  public static TableRegistry getTableRegistry() {
    return (TableRegistry) INSTANCE.getDependency(TableRegistry.class);
  }

  public static void setTableRegistry(TableRegistry tableRegistry) {
    INSTANCE.setDependency(TableRegistry.class, tableRegistry);
  }

  /**
   * The setter is listed before its getter, but both use the EncryptedColumnRegistry class key.
   */
  public static void setEncryptedColumnRegistry(EncryptedColumnRegistry columnRegistry) {
    INSTANCE.setDependency(EncryptedColumnRegistry.class, columnRegistry);
  }

  public static EncryptedColumnRegistry getEncryptedColumnRegistry() {
   return (EncryptedColumnRegistry) INSTANCE.getDependency(EncryptedColumnRegistry.class);
  }

  public static TableWriterFactory getTableWriterFactory() {
    return (TableWriterFactory) INSTANCE.getDependency(TableWriterFactory.class);
  }

  public static void setTableWriterFactory(TableWriterFactory tableWriterFactory) {
    INSTANCE.setDependency(TableWriterFactory.class, tableWriterFactory);
  }

  public static TypeKeyIDResolver getTypeKeyIDResolver() {
    // Not stored in the registry. A Database must already be set, or the call has nothing to read
    // from.
    return getDatabase().getTypeKeyIDResolver();
  }

  public static TypeListTableMetadataFactory getTypeListTableMetadataFactory() {
    return (TypeListTableMetadataFactory) INSTANCE.getDependency(TypeListTableMetadataFactory.class);
  }

  public static void setTypeListTableMetadataFactory(TypeListTableMetadataFactory typeListTableMetadataFactory) {
    INSTANCE.setDependency(TypeListTableMetadataFactory.class, typeListTableMetadataFactory);
  }

  /**
   *
   * @param validationTriggerGraph The validation trigger map that contains the validation triggers
   */
  public static void setValidationTriggerGraph(ValidationTriggerGraph validationTriggerGraph) {
    // Stored under the ValidationTriggerGraph class key.
    INSTANCE.setDependency(ValidationTriggerGraph.class, validationTriggerGraph);
  }

  /**
   *
   * @return validation trigger map that contains the validation triggers
   */
  public static ValidationTriggerGraph getValidationTriggerGraph() {
    return (ValidationTriggerGraph) INSTANCE.getDependency(ValidationTriggerGraph.class);
  }
  /**
   * The setter's name differs from the getter's, but both use the ArchivedDocumentUpgradeManager
   * class key, so they pair.
   */
  public static void setUpgradeManager(ArchivedDocumentUpgradeManager upgradeManager) {
    INSTANCE.setDependency(ArchivedDocumentUpgradeManager.class, upgradeManager);
  }

  public static ArchivedDocumentUpgradeManager getArchivedDocumentUpgradeManager() {
    return (ArchivedDocumentUpgradeManager) INSTANCE.getDependency(ArchivedDocumentUpgradeManager.class);
  }
}
