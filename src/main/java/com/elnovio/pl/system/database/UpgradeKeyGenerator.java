package com.elnovio.pl.system.database;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.bundle.KeyConsumer;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.bundle.KeyRange;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.SimpleLongHandler;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import entity.KeyableBean;
import entity.MaxKey;

import gw.api.database.Relop;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import typekey.UpgradeExecutionTimeType;

/**
 * Key generator used in upgrader mode
 * <p/>
 * Caches the max key for each table and hands out new IDs from that cache.
 * </p>
 */
public class UpgradeKeyGenerator implements KeyGenerator
{
  /**
   * Constructor that initializes the cache from the entity tables and the MaxKey table
   */
  public UpgradeKeyGenerator()
  {
    _maxIDsByTableName = new CiHashMap<String,Long>();

    try
    {
      // populate the cache from the entity tables
      initMaxKeyForEntities();
      // add tables known only to the MaxKey table
      initMaxKeyForExistingData(); 
    }
    catch ( TransactionException e )
    {
      // Wraps the checked TransactionException so the constructor declares no checked exceptions.
      throw new DBException( "Error initializing key generator", e );
    }
  }

  /**
   * Initializes the cache with existing max key data from the MaxKey table, for tables not yet in the cache
   *
   * @throws TransactionException
   */
  private void initMaxKeyForExistingData() throws TransactionException
  {
    final String maxKeyTableName = TableMetadata.getTableName( MaxKey.TYPE.get() );
    if( DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists( maxKeyTableName ) )
    {
      ServerDependencies.getTransactionManager().execute( new BootstrapTransaction( () ->
        {
          final String maxKeyMaxSql = "SELECT " + TableMetadata.getColumnName( MaxKey.MAXKEY_PROP.get() )
                                      + ", " + TableMetadata.getColumnName( MaxKey.ENTITYTABLENAME_PROP.get() )
                                      + " FROM " + maxKeyTableName;

          // The column types must follow the SELECT list order: max key first, then table name.
          final List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read( new GWJdbcType[]{GWJdbcType.BIGINT,
                                                                                                        GWJdbcType.VARCHAR}, maxKeyMaxSql );
          for( Object[] row : rows )
          {
            final Long maxID = (Long)row[0];
            final String tableName = (String)row[1];

            // Entries from entity types already hold the larger of the table and MaxKey values, so
            // MaxKey must not overwrite them.
            if( !_maxIDsByTableName.containsKey( tableName ) )
            {
              PLLoggerCategory.SERVER_DATABASE.debug( tableName + " max ID is " + maxID );
              _maxIDsByTableName.put( tableName, maxID );
            }
          }
        }
      ) );
    }
  }

  /**
   * Initializes the max keys of all entity types
   *
   * @throws TransactionException
   */
  private void initMaxKeyForEntities() throws TransactionException
  {
    GWRunnable operation = () ->
    {
      for( IEntityType beanType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() )
      {
        initMaxKey( beanType );
      }
    };
  
    BootstrapTransaction tx = new BootstrapTransaction( operation );
    ServerDependencies.getTransactionManager().execute( tx );
  }

  /**
   * Initializes the cached max key of this bean type
   *
   * @param beanType the bean type to initialize the max key
   */
  public void initMaxKey( IEntityType beanType )
  {
    if( !InternalMethods.asIEntityTypeInternal( beanType ).isPersistent() || !InternalMethods.asIEntityTypeInternal( beanType ).isKeyable() || beanType.getSupertype_Entity() != null )
    {
      // only persistent, keyable root entities are tracked
      return;
    }

    final String tableName = TableMetadata.getTableName( beanType );

    final DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

    final boolean tableExists = dbCatalogSupport.tableExists( tableName );
    // The column is only checked once the table is known to exist.
    final boolean columnExists = tableExists && dbCatalogSupport.columnExists( tableName, KeyableBean.ID_DYNPROP.getColumnName() );

    if( !tableExists )
    {
      PLLoggerCategory.SERVER_DATABASE.debug( tableName + " does not exist" );
    }

    Long maxTableID = null;
    Long maxMaxKeyID = null;

    // If the table or its ID column is missing, both values stay null and the table is still
    // cached at the base value, so IDs can be handed out for it later.
    if( tableExists && columnExists )
    {
      maxTableID = selectMaxValueOfIdFromEntityTable( tableName );
      if( dbCatalogSupport.tableExists( TableMetadata.getTableName( MaxKey.TYPE.get() ) ) )
      {
        maxMaxKeyID = selectMaxKeyValueFromMaxKeyTable( tableName );
      }
    }

    long maxID;
    if( InitTab.isRunningTests() )
    {
      // tests start from a high base ID
      maxID = 5_000_000_000L;
    }
    else
    {
      maxID = 0;
    }

    // The result is the largest of the base, the MaxKey value and the table's own max. For
    // example, with base 0, MaxKey 120 and table max 95, the cache holds 120 and the next ID is
    // 121.
    if( maxMaxKeyID != null )
    {
      maxID = Math.max( maxID, maxMaxKeyID );
    }
    if( maxTableID != null )
    {
      maxID = Math.max( maxID, maxTableID );
    }

    PLLoggerCategory.SERVER_DATABASE.debug( tableName + " max ID is " + maxID );
    _maxIDsByTableName.put( tableName, maxID );
  }

  private Long selectMaxKeyValueFromMaxKeyTable( String tableName )
  {
    final String maxKeyProp = TableMetadata.getColumnName( MaxKey.MAXKEY_PROP.get() );
    final String maxKeyTableName = TableMetadata.getTableName( MaxKey.TYPE.get() );
    final String entityTableNameProp = TableMetadata.getColumnName( MaxKey.ENTITYTABLENAME_PROP.get() );
    final String maxKeyMaxSql = "SELECT " + maxKeyProp
                                + " FROM " + maxKeyTableName
                                + " WHERE " + entityTableNameProp + " = ?";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( PLDataTypes.shorttext(), tableName ) );

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( maxKeyMaxSql, pairs, 1 );
    SimpleLongHandler rsHandler = new SimpleLongHandler();
    DatabaseDependencies.getDatabaseAccessor().read( rsHandler, pssh );

    List<Long> results = rsHandler.getResults();
    if( results.isEmpty() )
    {
      return null;
    }
    else
    {
      // At most one MaxKey row is expected per table name; with assertions disabled, the first row
      // is used.
      assert results.size() == 1;
      return results.get( 0 );
    }
  }

  private Long selectMaxValueOfIdFromEntityTable( String tableName )
  {
    final String tableMaxSql = "SELECT MAX(" + KeyableBean.ID_DYNPROP.getColumnName() + ") FROM " + tableName;
    return DatabaseDependencies.getDatabaseAccessor().selectLong( tableMaxSql );
  }

  /**
   * Returns the next ID from the internal cache and increases the cache
   *
   * @param mapping the entity type that we need the next ID for
   * @return the next id
   */
  @Override
  public Key getNextID( IEntityType mapping )
  {
    final String tableName = TableMetadata.getTableName( mapping );
    long newID = getNextID( tableName );
    return new Key( mapping, newID );
  }

  /**
   * Returns the next ID from the internal cache but does not increase the cache
   *
   * @param tableName the table name to use to get the ID
   * @return the id
   */
  public long peekNextID( String tableName )
  {
    Long maxID = _maxIDsByTableName.get( tableName );

    if( maxID == null )
    {
      throw new IllegalArgumentException( "IDs are not managed for table " + tableName );
    }

    // Nothing is stored, so repeated peeks return the same value, and the following getNextID
    // returns it too.
    return maxID + 1;
  }

  /**
   * Increases the cached ID by one for the given table and returns the next ID value
   *
   * @param tableName the table to use
   * @return the next ID
   */
  public long getNextID( String tableName )
  {
    Long maxID = _maxIDsByTableName.get( tableName );

    if( maxID == null )
    {
      throw new IllegalArgumentException( "IDs are not managed for table " + tableName );
    }

    // The cache holds the last ID handed out, not the next free one. For example, a cached 41
    // returns 42 and stores 42.
    long newID = maxID + 1;

    _maxIDsByTableName.put( tableName, newID );
    if( PLLoggerCategory.SERVER_DATABASE.isDebugEnabled() )
    {
      PLLoggerCategory.SERVER_DATABASE.debug( tableName + " max ID is " + newID );
    }

    return newID;
  }

  @Override
  public Key getNextIDRange( IEntityType mapping, int numIDs )
  {
    if( numIDs == 1 )
    {
      return getNextID( mapping );
    }

    if( numIDs < 1 )
    {
      Assert.check( "numIDs expected to be positive, not " + numIDs );
    }

    final String tableName = TableMetadata.getTableName( mapping );
    long newID = getNextIDRange( tableName, numIDs );
    return new Key( mapping, newID );

  }

  public long getNextIDRange( String tableName, int numIDs )
  {
    Long maxID = _maxIDsByTableName.get( tableName );

    if( maxID == null )
    {
      throw new IllegalArgumentException( "IDs are not managed for table " + tableName );
    }

    // Returns the first ID of the block and stores its last ID. For example, a cached 100 with
    // numIDs 5 returns 101 and stores 105, reserving 101 to 105.
    long newID = maxID + 1;

    _maxIDsByTableName.put( tableName, maxID + numIDs );
    if( PLLoggerCategory.SERVER_DATABASE.isDebugEnabled() )
    {
      PLLoggerCategory.SERVER_DATABASE.debug( tableName + " max ID is " + newID );
    }

    return newID;
  }

  @Override
  public void allocateIDs( IEntityType entityType, KeyConsumer keyConsumer )
  {
    String tableName = TableMetadata.getTableName( entityType );
    Long maxIDObj = _maxIDsByTableName.get( tableName );

    if( maxIDObj == null )
    {
      throw new IllegalArgumentException( "IDs are not managed for table " + tableName );
    }

    long maxID = maxIDObj;
    // The consumer gets the last used ID and returns how many IDs it took. A negative count is
    // rejected before the cache changes, and zero leaves it unchanged.
    int numIDs = keyConsumer.consumeIDs( maxID );
    if( numIDs < 0 )
    {
      throw new IllegalArgumentException( "Key consumer returned a negative number of IDs for table " + tableName + ": " + numIDs );
    }
    maxID += numIDs;
    _maxIDsByTableName.put( tableName, maxID );

    if( PLLoggerCategory.SERVER_DATABASE.isDebugEnabled() )
    {
      PLLoggerCategory.SERVER_DATABASE.debug( "Allocated " + numIDs + " IDs for " + tableName + ", new max is " + maxID );
    }
  }

  public static void populateMaxKeyTable()
  {
    // The table is built in full during cleanup, and per-key updates only run in later phases.
    assert UpgraderContext.getActiveContext().getPhase() == UpgradeExecutionTimeType.TC_CLEANUP;

    DatabaseDependencies.getDatabase().getDataModel().populateMaxKeyTable();
  }

  private static boolean shouldUpdateMaxKeyTable()
  {
    UpgradeExecutionTimeType phase = UpgraderContext.getActiveContext().getPhase();
    // Phases up to and including cleanup leave MaxKey alone and rely on the cache alone.
    return phase.getPriority() > UpgradeExecutionTimeType.TC_CLEANUP.getPriority();
  }

  public static Key getNextKey( IEntityType eit )
  {
    // The cache is advanced first, then the table's single MaxKey row is set to the same absolute
    // value.
    Key nextID = DatabaseDependencies.getKeyGenerator().getNextID( eit );

    if( shouldUpdateMaxKeyTable() )
    {
      UpdateBuilder update = new UpdateBuilder( MaxKey.TYPE.get() );
      update.set( MaxKey.MAXKEY_PROP.get(), Long.valueOf( nextID.getValue() ) );
      update.getQuery().compare( MaxKey.ENTITYTABLENAME_PROP.get(), Relop.Equals, TableMetadata.getTableName( eit ) );

      int numRows = update.execute();
      Assert.check( numRows == 1 ? null : "numRows should be 1 but was " + numRows );
    }

    return nextID;
  }

  public static KeyRange getKeyBlock( IEntityType eit, int numberOfIds )
  {
    Key key = DatabaseDependencies.getKeyGenerator().getNextIDRange( eit, numberOfIds );
    KeyRange keyRange = new KeyRange();
    keyRange.reset( key.getValue(), numberOfIds );

    if( shouldUpdateMaxKeyTable() )
    {
      UpdateBuilder update = new UpdateBuilder( MaxKey.TYPE.get() );
      // Incrementing by the block size keeps MaxKey in step only if its row matched the cache
      // before this call. For example, 100 plus 5 gives 105.
      update.increment( MaxKey.MAXKEY_PROP.get(), numberOfIds );
      update.getQuery().compare( MaxKey.ENTITYTABLENAME_PROP.get(), Relop.Equals, TableMetadata.getTableName( eit ) );

      int numRows = update.execute();
      Assert.check( numRows == 1 ? null : "numRows should be 1 but was " + numRows );
    }

    return keyRange;
  }

  public void tableRenamed( String oldTableName, String newTableName )
  {
    // The old name keeps its entry, so both names start from the same value and then advance
    // independently.
    _maxIDsByTableName.put( newTableName, _maxIDsByTableName.get( oldTableName ) );
  }

  /**
   * Always use this with great care.
   * This sets new max id only if the potential new max id is higher than the current max id, and it doesn't do anything if the table is not managed.
   *
   * @param tableName the entity table name
   * @param potentialNewMax the potential max id number
   */
  @Deprecated
  public void maybeSetNewMaxID( String tableName, long potentialNewMax )
  {
    if( _maxIDsByTableName.containsKey( tableName ) )
    {
      long currentMax = _maxIDsByTableName.get( tableName );
      if( potentialNewMax > currentMax )
      {
        _maxIDsByTableName.put( tableName, potentialNewMax );
      }
    }
  }

  /**
   * Maps table name to the last ID handed out; a table counts as managed only if it has an entry
   * here.
   */
  private Map<String, Long> _maxIDsByTableName = null;
}
