package com.elnovio.pl.system.database.config;

import com.google.common.collect.Sets;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.database.DatabaseConfigXMLNode;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.TablestatisticsXMLNode;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.api.util.ArrayUtil;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.LoggerCategory;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * A configuration object for the database object
 */
public class DatabaseConfiguration implements Startable {

  private final GWEnvironment _gwEnv;

  public static void init() {
    DatabaseDependencies.setDatabaseConfiguration(new DatabaseConfiguration(PLDependencies.getEnvironment()));
  }

  /**
   * Loads the configuration files once, on first access, under the lazy variable's lock.
   */
  private LockingLazyVar<Data> _data = new LockingLazyVar<Data>() {
    @Override
    protected Data init() {
      return new Data(getDatabaseConfigFiles());
    }
  };

  private UpgraderConfiguration _upgraderConfiguration;
  private LoaderConfiguration _loaderConfiguration;

    /**
     * @param gwEnv which environment the config object should be configured for
     */
  public DatabaseConfiguration(GWEnvironment gwEnv) {
    _gwEnv = gwEnv;
  }

  /**
     * @return which environment the config object is configured for
     */
  public GWEnvironment getEnv() {
    return _gwEnv;
  }

  /**
     *
     * Performs initialization for the database object
     */
  @Override
  public void start() throws Exception {
    // Forces the load, then fails if no database node was selected for this environment.
    _data.get();
    validate();
  }

  /**
     *
     * Performs validation for the database object
     */
  public void validate() throws GWLifecycleException {
    if (getDatabaseXMLNode() == null) {
      throw new GWLifecycleException("No appropriate database found in configuration: env = '" + _gwEnv.getEnv() + "'");
    }
  }

  /**
     * Performs initialization for the database object
     *
     * @param databaseConfigFiles configuration files for initializing the database object
     */
  public void start(final File... databaseConfigFiles) throws GWLifecycleException {
    this._data = new LockingLazyVar<Data>() {
      @Override
      protected Data init() {
        return new Data(databaseConfigFiles);
      }
    };
    _data.get();
  }

  public DBType getDBType() {
    return _data.get()._dbType;
  }

  /**
   * Files are read in this reversed order, and a node from a later file can replace one from an
   * earlier file. The reversal therefore decides which file takes precedence.
   */
  private File[] getDatabaseConfigFiles() {
    return ArrayUtil.reverse(PLConfigResourceKeys.DATABASE_CONFIG_XML.getFiles());
  }

  @Override
  public void stop() throws Exception {
    // Loaded configuration data is kept after stop
  }

  /**
   * Within one file, at most one database may omit env and at most one may match the current env;
   * a second of either throws. A matching node wins over an env-less one. Nodes for other
   * environments are ignored but are still checked for duplicate table statistics. Returns null
   * when neither kind exists.
   */
  private DatabaseXMLNode readDatabasesFromConfig(DatabaseConfigXMLNode databaseConfigXMLNode) {
    List<DatabaseXMLNode> databaseXMLNodes = databaseConfigXMLNode.getDatabases();
    boolean foundDbMatchingEnv = false;
    boolean foundDbWithNoEnv = false;
    DatabaseXMLNode databaseXMLNodeWithNoEnv = null;
    DatabaseXMLNode databaseXMLNodeWithMatchingEnv = null;
    if (databaseXMLNodes != null) {
      for (DatabaseXMLNode databaseXMLNode : databaseXMLNodes) {
        String dbEnv = databaseXMLNode.getEnv();
        if (dbEnv == null) {
          if (foundDbWithNoEnv) {
            throw new RuntimeException("Multiple databases found in configuration without defined 'env' attribute");
          }
          databaseXMLNodeWithNoEnv = databaseXMLNode;
          foundDbWithNoEnv = true;
        } else if (_gwEnv.matchesEnv(dbEnv)) {
          if (foundDbMatchingEnv) {
            throw new RuntimeException("Multiple databases found in configuration with 'env' attribute of '" + _gwEnv.getEnv() + "'");
          }
          databaseXMLNodeWithMatchingEnv = databaseXMLNode;
          foundDbMatchingEnv = true;
        }
        verifyDBConfigHasNoDuplicateTableStatisticsElements(databaseXMLNode.getDatabasestatistics());
      }
    }
    DatabaseXMLNode databaseXMLNode;
    if (databaseXMLNodeWithMatchingEnv != null) {
      databaseXMLNode = databaseXMLNodeWithMatchingEnv;
    } else {
      databaseXMLNode = databaseXMLNodeWithNoEnv;
    }
    return databaseXMLNode;
  }

  public DatabaseXMLNode getDatabaseXMLNode() {
    return _data.get().getDatabaseXMLNode();
  }

  /**
     * @param databasestatisticsXMLNode node to verify
     */
  private void verifyDBConfigHasNoDuplicateTableStatisticsElements(DatabasestatisticsXMLNode databasestatisticsXMLNode) {
    // A null statistics node or a null list is skipped. Names are compared in lower case, so "Foo"
    // and "foo" count as duplicates.
    Set<String> tableStatisticsSet = Sets.newHashSet();
    if (Optional.ofNullable(databasestatisticsXMLNode).map(DatabasestatisticsXMLNode::getTablestatistics).isPresent()) {
      for (TablestatisticsXMLNode tablestatisticsXMLNode : databasestatisticsXMLNode.getTablestatistics()) {
        if (!tableStatisticsSet.add(tablestatisticsXMLNode.getName().toLowerCase())) {
          throw new RuntimeException("Duplicate 'tablestatistics' element '" +
              tablestatisticsXMLNode.getName() + "' found in database configuration");
        }
      }
    }
  }

  /**
   * Sets the database node directly, without reading it from the configuration files
   */
  void setDatabase(DatabaseXMLNode databaseXMLNode) {
    _data.get().setDatabaseXMLNode(databaseXMLNode);
  }

  private class Data {

    private DatabaseXMLNode _databaseXMLNode;
    private DBType _dbType;

    /**
     * An IOException from any file aborts the whole load. If no file yields a node, the database
     * type stays null.
     */
    public Data(File... databaseConfigFiles) {
      try {
        for (File databaseConfigFile : databaseConfigFiles) {
          loadDatabaseConfigFile(databaseConfigFile);
        }

      } catch (IOException e) {
        throw new RuntimeException("Error initializing database configuration", e);
      }
      if (_databaseXMLNode != null) {
        _dbType = DBType.getType(_databaseXMLNode.getDbtype());
      }
    }

    private DatabaseConfigXMLNode loadDatabaseConfigFile(File databaseConfigFile) throws IOException {
      LoggerCategory.CONFIG.info("Reading database config file: " + databaseConfigFile.getCanonicalPath());
      DatabaseConfigXMLNode databaseConfigXMLNode = ConfigParser.parseDatabaseConfig(databaseConfigFile);
      DatabaseXMLNode db = readDatabasesFromConfig(databaseConfigXMLNode);
      if (db != null) {
        //Since multiple databases cannot be specified in the same app, we
        //use the last specified database -or- database specified with an environment
        //i.e. if there are two 'prod' specified, get second; If been one 'prod' specified but one is null get non-null; if both are null get the last one
        if (_databaseXMLNode == null || _databaseXMLNode.getEnv() == null || db.getEnv() != null) {
          _databaseXMLNode = db;
        }
      }
      return databaseConfigXMLNode;
    }

    public DatabaseXMLNode getDatabaseXMLNode() {
      return _databaseXMLNode;
    }

    /**
     * The node must be non-null because the database type is recomputed from it.
     */
    void setDatabaseXMLNode(DatabaseXMLNode databaseXMLNode) {
      this._databaseXMLNode = databaseXMLNode;
      _dbType = DBType.getType(this._databaseXMLNode.getDbtype());
    }

  }

  /**
   * Built once and then cached. It needs a selected database node; later changes to the node do
   * not rebuild it.
   */
  public UpgraderConfiguration getUpgraderConfiguration() {
    if (_upgraderConfiguration == null) {
      // If there is no <database> in the config xml, this is a problem for we don't know what type of database to use
      _upgraderConfiguration = new UpgraderConfiguration(getDBType(), getDatabaseXMLNode().getUpgradeXMLNode(), 100);
    }
    return _upgraderConfiguration;
  }

  /**
     * Sets the upgrader configuration directly, without reading it from the config file.
     * @param upgraderConfiguration upgrade configuration
     *
     */
  public void setUpgraderConfiguration(UpgraderConfiguration upgraderConfiguration) {
    _upgraderConfiguration = upgraderConfiguration;
  }

  /**
   * Built once and then cached. It needs a selected database node, just like the upgrader
   * configuration.
   */
  public LoaderConfiguration getLoaderConfiguration() {
    if (_loaderConfiguration == null) {
      _loaderConfiguration = new LoaderConfiguration(getDatabaseXMLNode().getLoaderXMLNode());
    }
    return _loaderConfiguration;
  }

  /**
     * Sets the loader configuration directly, without reading it from the config file.
     * @param loaderConfiguration loader configuration
     */
  public void setLoaderConfiguration(LoaderConfiguration loaderConfiguration) {
    _loaderConfiguration = loaderConfiguration;
  }
}
