/*
 * Installs the production implementations of the database layer's dependencies into
 * DatabaseDependencies. setDependencies clears the registry and then runs each implementation's
 * static init in a fixed sequence. A flag stays raised meanwhile, so other code can ask
 * isInitializing whether this setup is in progress. A key generator is also installed inline; it
 * forwards each call to the current Database's own generator.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.bundle.KeyConsumer;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.bundle.validation.ValidationTriggerGraphImpl;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.datamodel.upgrade.DeferredUpgrader;
import com.elnovio.pl.system.database.directaccess.StandardDatabaseAccessor;
import com.elnovio.pl.system.database.entitysource.DatabaseEntitySource;
import com.elnovio.pl.system.database.entitywriter.DatabaseEntityWriterImpl;
import com.elnovio.pl.system.database.entitywriter.TableWriterFactoryImpl;
import com.elnovio.pl.system.database.i18n.CollationNameMappingImpl;
import com.elnovio.pl.system.database.impl.DatabaseServicesImpl;
import com.elnovio.pl.system.database.metadata.SafeOrderingTypeComparator;
import com.elnovio.pl.system.database.metadata.TableMetadataFactoryImpl;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadataFactoryImpl;
import com.elnovio.pl.system.database.query.impl.QueryExecuterImpl;
import com.elnovio.pl.system.database.registry.EncryptedColumnRegistry;
import com.elnovio.pl.system.database.schema.TablePrefixMapImpl;
import com.elnovio.pl.system.database.upgrade.callback.PLUpgradeListenerRegistry;
import com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeDatamodelChangesCache;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

public class ProductionDatabaseDependencySet {
  private static boolean _initializing;

  public static void setDependencies() {
    DatabaseDependencies.clear();
    _initializing = true;
    try {
      init();
    }
    finally {
      // The flag is reset in finally, so it drops even when one of the inits throws partway
      // through. In that case some registry slots may be set and others still empty.
      _initializing = false;
    }
  }

  public static boolean isInitializing() {
    return _initializing;
  }

  private static void init() {
    // The inits run in the order written here. StandardDatabase.init comes before the key
    // generator is installed, and that generator looks up the Database only when one of its
    // methods is called.
    TableWriterFactoryImpl.init();
    TableMetadataFactoryImpl.init();
    TypeListTableMetadataFactoryImpl.init();
    SafeOrderingTypeComparator.init();
    EncryptedColumnRegistry.init();
    DatabaseEntityWriterImpl.init();
    DatabaseServicesImpl.init();
    DatabaseConfiguration.init();
    StandardDatabaseAccessor.init();
    StandardDatabase.init();
    RollingUpgradeDatamodelChangesCache.init();
    DeferredUpgrader.init();
    QueryExecuterImpl.init();
    ValidationTriggerGraphImpl.init();

    DatabaseDependencies.setKeyGenerator(new KeyGenerator() {
      @Override
      public Key getNextID(IEntityType entityType) {
        // The Database is looked up per call rather than captured once. A Database replaced after
        // this setup is therefore used from then on by all three methods.
        return DatabaseDependencies.getDatabase().getKeyGenerator().getNextID(entityType);
      }

      @Override
      public Key getNextIDRange(IEntityType entityType, int count) {
        final KeyGenerator keyGenerator = DatabaseDependencies.getDatabase().getKeyGenerator();
        return keyGenerator.getNextIDRange(entityType, count);
      }

      @Override
      public void allocateIDs(IEntityType entityType, KeyConsumer keyConsumer) {
        final KeyGenerator keyGenerator = DatabaseDependencies.getDatabase().getKeyGenerator();
        keyGenerator.allocateIDs( entityType, keyConsumer );
      }
    });

    DatabaseEntitySource.init();
    CollationNameMappingImpl.init();
    PLUpgradeListenerRegistry.init();
    TablePrefixMapImpl.init();
  }

}
