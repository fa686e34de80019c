/*
 * Keeps one shared registry of the database layer's service objects, with one slot per service
 * interface, reached through static getter and setter pairs. A single hidden instance of this
 * DependenciesBase subclass holds the slots. Every accessor forwards to getDependency or
 * setDependency on it, keyed by the interface's Class object. Callers install implementations
 * first, for example through ProductionDatabaseDependencySet.setDependencies, which clears and
 * refills the registry, and then read them from anywhere. The type-key resolver has no slot of its
 * own: it is read through whatever Database is installed.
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
import com.elnovio.pl.system.database.schema.TablePrefixMap;
import com.elnovio.pl.system.database.upgrade.UpgradeManager;
import com.elnovio.pl.system.database.upgrade.callback.PLUpgradeListenerRegistry;
import com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeDatamodelChangesCache;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import gw.pl.util.internal.AllDependenciesState;
import gw.pl.util.internal.DependenciesBase;

public class DatabaseDependencies
    extends DependenciesBase
{
  /**
   * Sole instance, built during class loading, so every static accessor in every thread works on
   * the same slots. Being final, it cannot be swapped for another instance.
   */
  private static final DatabaseDependencies INSTANCE;
  static
  {
    // Registration with AllDependenciesState happens in the same static block and before the
    // instance is created. It therefore runs once per class load and precedes any accessor call.
    AllDependenciesState.registryDependenciesClass( DatabaseDependencies.class );
    INSTANCE = new DatabaseDependencies();
  }

  /**
   * Delegates to clearDependencies on the shared instance. ProductionDatabaseDependencySet calls
   * this before reinstalling, so implementations from an earlier setup are dropped before the new
   * ones go in.
   */
  public static void clear() { INSTANCE.clearDependencies(); }

  // --------------------- Dependency State ---------------------

  public static CollationNameMapping getCollationNameMapping() {return INSTANCE.<CollationNameMapping> getDependency( CollationNameMapping.class );}

  /**
   * Each setter stores its argument under the declared interface's Class object, not the
   * argument's runtime class. The matching getter therefore finds it whatever implementation was
   * passed, and a later call for the same interface uses the same key as the earlier one.
   */
  public static void setCollationNameMapping( CollationNameMapping collationNameMapping ) {INSTANCE.setDependency( CollationNameMapping.class, collationNameMapping );}

  // --------------------- Dependency State ---------------------

  public static Database getDatabase() {return INSTANCE.<Database> getDependency( Database.class );}

  /**
   * getTypeKeyIDResolver has no slot and calls getDatabase each time. Replacing the Database here
   * therefore also changes the resolver it returns, and that resolver depends on a Database having
   * been set.
   */
  public static void setDatabase( Database database ) {INSTANCE.setDependency( Database.class, database );}

  // --------------------- Dependency State ---------------------

  public static DatabaseAccessor getDatabaseAccessor() {return INSTANCE.<DatabaseAccessor> getDependency( DatabaseAccessor.class );}

  public static void setDatabaseAccessor( DatabaseAccessor databaseAccessor ) {INSTANCE.setDependency( DatabaseAccessor.class, databaseAccessor );}

  // --------------------- Dependency State ---------------------

  public static DatabaseConfiguration getDatabaseConfiguration() {return INSTANCE.<DatabaseConfiguration> getDependency( DatabaseConfiguration.class );}

  public static void setDatabaseConfiguration( DatabaseConfiguration databaseConfiguration ) {INSTANCE.setDependency( DatabaseConfiguration.class, databaseConfiguration );}

  // --------------------- Dependency State ---------------------

  public static DeferredUpgrader getDeferredUpgrader() {return INSTANCE.<DeferredUpgrader> getDependency( DeferredUpgrader.class );}

  public static void setDeferredUpgrader( DeferredUpgrader deferredUpgrader ) {INSTANCE.setDependency( DeferredUpgrader.class, deferredUpgrader );}

  // --------------------- Dependency State ---------------------

  public static DatabaseEntityWriter getDatabaseEntityWriter() {return INSTANCE.<DatabaseEntityWriter> getDependency( DatabaseEntityWriter.class );}

  public static void setDatabaseEntityWriter( DatabaseEntityWriter databaseEntityWriter ) {INSTANCE.setDependency( DatabaseEntityWriter.class, databaseEntityWriter );}

  // --------------------- Dependency State ---------------------

  public static DatabaseServices getDatabaseServices() {return INSTANCE.<DatabaseServices> getDependency( DatabaseServices.class );}

  public static void setDatabaseServices( DatabaseServices databaseServices ) {INSTANCE.setDependency( DatabaseServices.class, databaseServices );}

  // --------------------- Dependency State ---------------------

  public static EntitySource getEntitySource() {return INSTANCE.<EntitySource> getDependency( EntitySource.class );}

  public static void setEntitySource( EntitySource entitySource ) {INSTANCE.setDependency( EntitySource.class, entitySource );}

  // --------------------- Dependency State ---------------------

  public static KeyGenerator getKeyGenerator() {return INSTANCE.<KeyGenerator> getDependency( KeyGenerator.class );}

  /**
   * ProductionDatabaseDependencySet installs a generator here that looks up the Database's own
   * generator on every call. That generator keeps following any later setDatabase without being
   * reinstalled.
   */
  public static void setKeyGenerator( KeyGenerator keyGenerator ) {INSTANCE.setDependency( KeyGenerator.class, keyGenerator );}

  // --------------------- Dependency State ---------------------

  public static QueryExecuter getQueryExecuter() {return INSTANCE.<QueryExecuter> getDependency( QueryExecuter.class );}

  public static void setQueryExecuter( QueryExecuter queryExecuter ) {INSTANCE.setDependency( QueryExecuter.class, queryExecuter );}

  // --------------------- Dependency State ---------------------

  public static SafeOrderingTypeComparator getSafeOrderingTypeComparator() {return INSTANCE.<SafeOrderingTypeComparator> getDependency( SafeOrderingTypeComparator.class );}

  public static void setSafeOrderingTypeComparator( SafeOrderingTypeComparator safeOrderingTypeComparator ) {INSTANCE.setDependency( SafeOrderingTypeComparator.class, safeOrderingTypeComparator );}

  // --------------------- Dependency State ---------------------

  public static TableMetadataFactory getTableMetadataFactory() {return INSTANCE.<TableMetadataFactory> getDependency( TableMetadataFactory.class );}

  public static void setTableMetadataFactory( TableMetadataFactory tableMetadataFactory ) {INSTANCE.setDependency( TableMetadataFactory.class, tableMetadataFactory );}

  // --------------------- Dependency State ---------------------

  public static void setEncryptedColumnRegistry( EncryptedColumnRegistry columnRegistry ) {INSTANCE.setDependency( EncryptedColumnRegistry.class, columnRegistry );}

  /**
   * Unlike most getters here, this one omits the explicit type argument, and Java infers it from
   * the declared return type. The lookup and the result are the same as in the other getters.
   */
  public static EncryptedColumnRegistry getEncryptedColumnRegistry() {return INSTANCE.getDependency( EncryptedColumnRegistry.class );}

  // --------------------- Dependency State ---------------------

  public static TableWriterFactory getTableWriterFactory() {return INSTANCE.<TableWriterFactory> getDependency( TableWriterFactory.class );}

  public static void setTableWriterFactory( TableWriterFactory tableWriterFactory ) {INSTANCE.setDependency( TableWriterFactory.class, tableWriterFactory );}

  // --------------------- Dependency State ---------------------

  public static TypeKeyIDResolver getTypeKeyIDResolver() {return DatabaseDependencies.getDatabase().getTypeKeyIDResolver();}

  // --------------------- Dependency State ---------------------

  public static TypeListTableMetadataFactory getTypeListTableMetadataFactory() {return INSTANCE.<TypeListTableMetadataFactory> getDependency( TypeListTableMetadataFactory.class );}

  public static void setTypeListTableMetadataFactory( TypeListTableMetadataFactory typeListTableMetadataFactory ) {INSTANCE.setDependency( TypeListTableMetadataFactory.class, typeListTableMetadataFactory );}

  // --------------------- Dependency State ---------------------

  public static void setValidationTriggerGraph( ValidationTriggerGraph validationTriggerGraph ) {INSTANCE.setDependency( ValidationTriggerGraph.class, validationTriggerGraph );}

  /**
   * Same inference from the return type as getEncryptedColumnRegistry, and the same Class-keyed
   * lookup as the other getters.
   */
  public static ValidationTriggerGraph getValidationTriggerGraph() {return INSTANCE.getDependency( ValidationTriggerGraph.class );}

  // --------------------- Dependency State ---------------------

  public static void setUpgradeManager(UpgradeManager upgradeManager) {INSTANCE.setDependency( UpgradeManager.class, upgradeManager );}

  public static UpgradeManager getUpgradeManager() {return INSTANCE.<UpgradeManager> getDependency( UpgradeManager.class );}

  // --------------------- Dependency State ---------------------

  public static PLUpgradeListenerRegistry getUpgradeListenerRegistry() {return INSTANCE.<PLUpgradeListenerRegistry> getDependency( PLUpgradeListenerRegistry.class );}

  public static void setUpgradeListenerRegistry( PLUpgradeListenerRegistry upgradeListenerRegistry ) {INSTANCE.setDependency( PLUpgradeListenerRegistry.class, upgradeListenerRegistry );}

  // --------------------- Dependency State ---------------------

  public static RollingUpgradeDatamodelChangesCache getRollingUpgradeDatamodelChangesCache() {return INSTANCE.<RollingUpgradeDatamodelChangesCache> getDependency( RollingUpgradeDatamodelChangesCache.class );}

  public static void setRollingUpgradeDatamodelChangesCache( RollingUpgradeDatamodelChangesCache rollingUpgradeDatamodelChangesCache ) {INSTANCE.setDependency( RollingUpgradeDatamodelChangesCache.class, rollingUpgradeDatamodelChangesCache );}

  // --------------------- Dependency State ---------------------

  public static TablePrefixMap getTablePrefixMap() {return INSTANCE.<TablePrefixMap> getDependency( TablePrefixMap.class );}

  public static void setTablePrefixMap( TablePrefixMap tablePrefixMap ) {INSTANCE.setDependency( TablePrefixMap.class, tablePrefixMap );}
}
