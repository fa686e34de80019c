/*
 * Clears the registered database dependencies, then installs production implementations by calling
 * each component's static init in a fixed sequence and registering a key generator. A static flag
 * is raised around that sequence so isInitializing reports true while it runs. The flag is reset
 * in a finally block, so it is reset even when an init call throws. The registered key generator
 * holds no database of its own; each call goes to whatever database DatabaseDependencies returns
 * at that moment.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.bundle.validation.ValidationTriggerGraphImpl;
import com.elnovio.pl.system.database.entitysource.DatabaseEntitySource;
import com.elnovio.pl.system.database.entitywriter.DatabaseEntityWriterImpl;
import com.elnovio.pl.system.database.entitywriter.TableWriterFactoryImpl;
import com.elnovio.pl.system.database.i18n.CollationNameMappingImpl;
import com.elnovio.pl.system.database.impl.DatabaseServicesImpl;
import com.elnovio.pl.system.database.metadata.SafeOrderingTypeComparator;
import com.elnovio.pl.system.database.metadata.TableMetadataFactoryImpl;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadataFactoryImpl;
import com.elnovio.pl.system.database.query.impl.QueryExecuterImpl;
import com.elnovio.pl.system.database.registry.TableRegistry;

import gw.entity.IEntityType;

/**
 * Sets up all database dependencies with production implementations.
 */
public class ProductionDatabaseDependencySet
{
  /**
   * Static and shared across the process; true only while setDependencies is running the init
   * sequence.
   */
  private static boolean _initializing = false;

  /**
   * Sets the database dependencies.
   */
  public static void setDependencies()
  {
    // The clear happens before the flag is raised, so it falls outside the window that
    // isInitializing reports.
    DatabaseDependencies.clear();

    // Lets other code detect that initialization is in progress.
    _initializing = true;
    try
    {
      init();
    }
    finally
    {
      // Runs even if an init call throws, so isInitializing does not stay true after a failed
      // setup.
      _initializing = false;
    }
  }

  public static boolean isInitializing()
  {
    return _initializing;
  }

  /**
   * The calls run in this order; the key generator is registered after
   * ValidationTriggerGraphImpl.init and before DatabaseEntitySource.init and
   * CollationNameMappingImpl.init.
   */
  private static void init()
  {
    TableWriterFactoryImpl.init();
    TableMetadataFactoryImpl.init();
    TypeListTableMetadataFactoryImpl.init();
    SafeOrderingTypeComparator.init();
    TableRegistry.init();
    DatabaseEntityWriterImpl.init();
    DatabaseServicesImpl.init();
    StandardDatabase.init();
    QueryExecuterImpl.init();
    DatabaseStatistics.init();
    ValidationTriggerGraphImpl.init();

    // Looks up the database on every request instead of capturing it here, so IDs come from
    // whichever database is registered when getNextID or getNextIDRange is called.
    DatabaseDependencies.setKeyGenerator( new KeyGenerator() {
      public Key getNextID( IEntityType mapping )
      {
        return DatabaseDependencies.getDatabase().getKeyGenerator().getNextID( mapping );
      }

      public Key getNextIDRange( IEntityType mapping, int numIDs )
      {
        return DatabaseDependencies.getDatabase().getKeyGenerator().getNextIDRange( mapping, numIDs );
      }
    } );
    DatabaseEntitySource.init();
    CollationNameMappingImpl.init();
  }
}
