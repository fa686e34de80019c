/*
 * Protects optimizer statistics on read-only tables across a data load. A caller runs
 * dropTableStatsIfNecessary before the load, keeps the returned map of row counts per root
 * read-only type, and hands it to updateTableStatsIfNecessary afterwards. The map is null when
 * statistics don't matter (no statistics support, SQL Server or H2), and both steps then do
 * nothing. Each step runs in its own BootstrapTransaction, and a TransactionException is only
 * logged.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.H2DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.MicrosoftDBStatisticsSupport;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import gw.entity.IEntityType;
import gw.pl.util.ArgCheck;
import gw.pl.util.StaticInt;
import gw.pl.util.Throw;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataImportUtil
{
  /**
   * Filled on the first getRootReadOnlyEntityTypes call and reused afterwards; it is never reset
   * here.
   */
  private static Set<IEntityType> _readOnlyTypes = null;

  public static Map<IEntityType, Integer> dropTableStatsIfNecessary()
  {
    Map<IEntityType, Integer> origTableSizes = getReadOnlyTableSizesIfTableStatsMatter();

    if ( origTableSizes != null )
    {
      PLLoggerCategory.SERVER_RUNLEVEL.info( "Dropping statistics on empty read-only tables..." );
      try
      {
        // The sizes were counted before this transaction. If the transaction fails, the map is
        // still returned, so the later update step runs anyway.
        ServerDependencies.getTransactionManager().execute(
          new BootstrapTransaction(
            () -> dropStatsOnEmptyReadOnlyTables( origTableSizes ) ) ) ;
        PLLoggerCategory.SERVER_RUNLEVEL.info( "Read-only table statistics dropped." );
      }
      catch ( TransactionException e )
      {
        PLLoggerCategory.SERVER_RUNLEVEL.info( "Could not drop read-only table statistics." );
      }
    }

    return origTableSizes;
  }

  public static void updateTableStatsIfNecessary( final Map<IEntityType, Integer> origTableSizes )
  {
    if ( origTableSizes != null )
    {
      PLLoggerCategory.SERVER_RUNLEVEL.info( "Updating read-only table statistics..." );
      try
      {
        ServerDependencies.getTransactionManager().execute(
          new BootstrapTransaction(
            () ->
            {
              // These sizes are counted inside the update transaction, after the load, and
              // compared with the sizes taken before it.
              Map<IEntityType, Integer> currTableSizes = getReadOnlyTableSizes();
              updateStatsOnReadOnlyTables( origTableSizes, currTableSizes );
            } ) );
        PLLoggerCategory.SERVER_RUNLEVEL.info( "Read-only table statistics updated." );
      }
      catch ( TransactionException e )
      {
        PLLoggerCategory.SERVER_RUNLEVEL.warn( "Could not update read-only table statistics." + e.getMessage() );
      }
    }
  }

  private static Map<IEntityType, Integer> getReadOnlyTableSizesIfTableStatsMatter()
  {
    DBStatisticsSupport statsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();
    // SQL Server and H2 support objects are excluded, so for them neither step touches statistics.
    boolean statsMatter = (statsSupport != null) &&
      !(statsSupport instanceof MicrosoftDBStatisticsSupport) &&
      !(statsSupport instanceof H2DBStatisticsSupport);

    // Sizes are counted only when statistics matter, which avoids a count query per read-only type
    // otherwise.
    return statsMatter ? getReadOnlyTableSizes() : null;
  }

  private static Map<IEntityType, Integer> getReadOnlyTableSizes()
  {
    Set<IEntityType> readOnlyEntities = getRootReadOnlyEntityTypes();
    Map<IEntityType, Integer> res = new HashMap<IEntityType, Integer>( readOnlyEntities.size() );
    for ( IEntityType type : readOnlyEntities )
    {
      res.put( type, StaticInt.get( getTableSize( type ) ) );
    }
    return res;
  }

  private static int getTableSize( IEntityType type )
  {
    // The row count comes from an unfiltered query over the entity type.
    QueryImpl query = new QueryImpl<>( type );
    return query.getProcessor().getCount();
  }

  private static void dropStatsOnEmptyReadOnlyTables( Map<IEntityType, Integer> origTableSizes )
  {
    ArgCheck.nonNull( origTableSizes, "origTableSizes" );

    Database db = DatabaseDependencies.getDatabase();
    DBStatisticsSupport statsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();
    DataModel dataModel = db.getDataModel();
    String schemaName = db.getSchemaName();

    // Each check passes null when the value is present and a message otherwise.
    Throw.unless( statsSupport != null ? null : "Null statsSupport" );
    Throw.unless( dataModel != null ? null : "Null dataModel" );
    Throw.unless( schemaName != null ? null : "Null schemaName" );

    for ( Map.Entry<IEntityType, Integer> entry : origTableSizes.entrySet() )
    {
      Integer numRows = entry.getValue();
      // Only tables that were empty before the load lose their statistics.
      if ( numRows == 0 )
      {
        DBTable dbTable = dataModel.getDBTable( entry.getKey() );
        statsSupport.deleteDatabaseStatistics( schemaName, dbTable );
      }
    }
  }

  private static void updateStatsOnReadOnlyTables( Map<IEntityType, Integer> origTableSizes,
                                                   Map<IEntityType, Integer> currTableSizes )
  {
    ArgCheck.nonNull( origTableSizes, "origTableSizes" );
    ArgCheck.nonNull( currTableSizes, "currTableSizes" );

    Database db = DatabaseDependencies.getDatabase();
    DBStatisticsSupport statsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();
    // Unlike the drop step, a missing statistics support returns quietly instead of failing.
    if ( statsSupport == null )
    {
      return;
    }
    DataModel dataModel = db.getDataModel();
    String schemaName = db.getSchemaName();

    Throw.unless( dataModel != null ? null : "Null dataModel" );
    Throw.unless( schemaName != null ? null : "Null schemaName" );

    for ( Map.Entry<IEntityType, Integer> entry : currTableSizes.entrySet() )
    {
      IEntityType type = entry.getKey();
      // Precondition: every type in the current map must also be in the original map, since a
      // missing key would unbox null.
      int oldSize = origTableSizes.get( type);
      Throw.unless( oldSize >= 0 ? null : "negative table size" );
      // Example: old 100 and new 125 give 5*25 = 125 > 100, so statistics refresh; new 120 gives
      // 100, which is not greater, so they are skipped; old 0 always refreshes.
      int newSize = entry.getValue();
      // refresh statistics when the table was empty or its size changed by more than a fifth
      if ( ( oldSize == 0 ) || ( 5 * Math.abs( newSize - oldSize ) > oldSize ) )
      {
        DBTable dbTable = dataModel.getDBTable( type );
        statsSupport.updateDatabaseStatistics( schemaName, dbTable );
      }
    }
  }

  /**
   * Maps each entity type to its root and keeps the read-only roots, so subtypes collapse to one
   * entry; callers receive the cached set itself.
   */
  public static Set<IEntityType> getRootReadOnlyEntityTypes()
  {
    if ( _readOnlyTypes == null )
    {
      _readOnlyTypes = new HashSet<IEntityType>();
      Set<IEntityType> entityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
      for ( IEntityType entityType : entityTypes )
      {
        IEntityType rootType = entityType.getRootType();
        if ( InternalMethods.asIEntityTypeInternal( rootType ).isReadOnly() )
        {
          _readOnlyTypes.add( rootType );
        }
      }
    }
    return _readOnlyTypes;
  }


}
