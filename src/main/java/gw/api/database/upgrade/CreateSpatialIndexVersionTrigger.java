/*
 * Runs caller-supplied DDL that builds a spatial index during the before-upgrade phase, after
 * checking in the datamodel that the named column has a spatial JDBC type. The datamodel's
 * single-column index on that column is found first. It is reported to the active upgrader context
 * once the DDL has run inside a transaction. On Oracle the column is registered in that same
 * transaction before the DDL runs. The trigger acts as its own database upgrade trigger and offers
 * none for archived documents.
 */
package gw.api.database.upgrade;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.support.OracleDdlSupport;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;
import gw.lang.PublishInGosu;
import gw.pl.util.GWRunnable;

/**
 * This trigger creates a spatial index in the database on a spatial column, using DDL
 * supplied by the caller. On Oracle, the spatial column is registered before the DDL is executed.
 */
@PublishInGosu
public abstract class CreateSpatialIndexVersionTrigger extends BeforeUpgradeVersionTrigger implements IDatamodelChange<BeforeUpgradeVersionTrigger>
{
  public CreateSpatialIndexVersionTrigger( int minorVersionWhenTriggerIsApplicable )
  {
    super( minorVersionWhenTriggerIsApplicable );
  }

  /**
   * Creates a spatial index on the specified table/column.
   *
   * @param tableName The table name
   * @param ddl       The SQL to issue.
   * @param columnName The name of the column
   */
  public void createSpatialIndex( final String tableName, final String columnName, final String ddl )
  {
    final IBeforeUpgradeTable table = this.getTable( tableName );
    final AbstractTable dbTable = UpgraderContext.getActiveContext().getDatamodelTable( table.getName() );
    // The JDBC type is read from the datamodel table that the upgrader context holds, not from the
    // live database.
    final GWJdbcType jdbcType = dbTable.getDBColumn( columnName ).getDataType().asPersistentDataType().getJdbcType();
    if( !jdbcType.isSpatial() )
    {
      throw new IllegalArgumentException( DisplayKey.get( "Java.Database.Spatial.Upgrade.NotASpatialColumn",
        table.getName(), columnName, jdbcType ) );
    }

    final DBColumnBasedIndex[] indexes = dbTable.getColumnBasedIndexes();
    DBColumnBasedIndex spatialIndex = null;
    // Takes the first index whose only column is columnName, so multi-column indexes that include
    // the column are skipped.
    for( DBColumnBasedIndex index : indexes )
    {
      final DBColumn[] dbColumns = index.getDBColumns();
      if( dbColumns.length == 1 && dbColumns[0].getName().equals( columnName ) )
      {
        spatialIndex = index;
        break;
      }
    }
    assert spatialIndex != null;

    UpgradeOperationUtil.executeInTransaction( new GWRunnable()
    {
      public void run() throws Exception
      {
        // Registration and the DDL share one transaction, and on Oracle the column is always
        // registered before the index SQL is issued.
        if( DBType.getCurrentType().isOracle() )
        {
          final OracleDdlSupport support = (OracleDdlSupport) DatabaseDependencies.getDatabase().getDBDdlSupport();
          support.registerSpatialColumn( table.getName(), columnName );
        }
        UpgradeOperationUtil.executeSQL( ddl );
      }
    }, new ProfilerTag( "CreateSpatialIndex" ), "createSpatialIndex" );

    // Reached only after executeInTransaction returns, so the context hears of the index once the
    // DDL has been issued.
    UpgraderContext.getActiveContext().indexCreated( spatialIndex );
  }

  @Override
  public boolean hasVersionCheck()
  {
    // This trigger carries no version check of its own.
    return false;
  }

  @Override
  public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger()
  {
    return this;
  }

  @Override
  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger()
  {
    // No counterpart exists for archived documents, so callers get null.
    return null;
  }


}
