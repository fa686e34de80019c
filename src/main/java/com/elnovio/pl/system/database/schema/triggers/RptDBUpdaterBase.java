/*
 * Builds upgrade-time SQL for rpt tables and runs it through the database accessor. Each run
 * returns a DBOperationResult holding system-clock start and end times and the row count. Insert
 * and update statements arrive already wrapped. Delete and INSERT ... SELECT statements are
 * assembled here as strings, with IDs and ID ranges written as literals. insertRptRows lines up
 * its column list and value list by position: caller map entries first, then the editable and
 * retireable columns from VersionTriggerUtil. deleteIndexes and rebuildIndexes both do nothing
 * when the catalog reports that constraints need backing indexes.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.IDRange;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.Date;
import java.util.List;
import java.util.Map;

import typekey.SQLStatementType;

public abstract class RptDBUpdaterBase {
  
  /**
   * Alias for the source table in the INSERT ... SELECT; appendEditableRetireableValuesExceptForID
   * qualifies the public ID column with it, so the FROM clause must use this same alias.
   */
  protected static final String c_TABLE_ALIAS = "t";

  protected DBOperationResult executeInsertRows( WrappedSQLStatement wrappedSQLStatement ) {
    DBOperationResult result = update( wrappedSQLStatement );
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug( "Inserted " + result.getRowCount() + " row(s) into " + wrappedSQLStatement.getTableName() );
    return result;
  }

  protected DBOperationResult executeUpdateRows( WrappedSQLStatement wrappedSQLStatement ) {
    DBOperationResult result = update( wrappedSQLStatement );
    StringBuilder logSB = new StringBuilder();
    logSB.append("Updated ").append( result.getRowCount() ).append( " row(s) on " ).append( wrappedSQLStatement.getTableName() );
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(logSB.toString());
    return result;
  }
  
  /**
   * Brackets only the accessor call with system-clock readings, so the result's start and end
   * times cover statement execution alone; the table name in the result is taken from the wrapper.
   */
  private DBOperationResult update( WrappedSQLStatement wrappedSQLStatement ) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    int count = DatabaseDependencies.getDatabaseAccessor().update( wrappedSQLStatement.getSql() );
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    return new DBOperationResult( startTime, endTime, count, wrappedSQLStatement.getTableName(), wrappedSQLStatement );
  }

  /**
   * Deletes the listed IDs, or empties the whole table when deletableIDs is null or empty; when
   * the table does not exist nothing runs and null is returned, so callers must handle a null
   * result.
   */
  protected DBOperationResult executeDeleteRows( IEntityType eit, IEntityPropertyInfo id, Key[] deletableIDs ) {
    String tableName = tableName( eit );

    if( !DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists( tableName ) ) {
      return null;
    }

    String sql;
    SQLStatementType statementType;
    String statementDescription;

    //if the array is not null and has at least one element
    //then delete only those rows identified in the array
    //otherwise truncate the table
    if ( (deletableIDs != null) && (deletableIDs.length > 0) ) {

      StringBuilder sb = new StringBuilder();
      sb.append( "DELETE FROM " ).append( tableName );
      sb.append( " WHERE " );
      sb.append( columnName( id ) );
      sb.append( " IN (" );

      // Writes raw key values separated by commas, e.g. keys 5, 9 and 12 give "WHERE <id column>
      // IN (5, 9, 12)".
      for( int i = 0; i < deletableIDs.length; i++ ) {
        if( i > 0 ) {
          sb.append( ", " );
        }
        sb.append( deletableIDs[i].getValue() );
      }

      sb.append( ")" );
      sql = sb.toString();
      statementType = SQLStatementType.TC_DELETE.get();
      statementDescription = "Deletes selected rows from " + tableName;
    }
    else {
      // Truncate syntax comes from the catalog support for the current database type; the reported
      // row count is whatever the accessor returns for that statement.
      sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL( tableName );
      statementType = SQLStatementType.TC_TRUNCATETABLE.get();
      statementDescription = "Truncates table " + tableName;
    }

    WrappedSQLStatement wrappedSQLStatement = new WrappedSQLStatement( sql,
                                                                        statementDescription,
                                                                        statementType,
                                                                        tableName );
    DBOperationResult result = update( wrappedSQLStatement );
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug( "Deleted " + result.getRowCount() + " row(s) from " + tableName );
    return result;
  }

  /**
   * Drops every existing index on each given table, running one statement list per index, unless
   * the database requires backing indexes for constraints.
   */
  protected void deleteIndexes( DBCatalogSupport dbSupport, DBTable[] rptTables ) {
    if( dbSupport.isBackingIndexRequiredForConstraint() ) {
      return;
    }
    for( DBTable table : rptTables ) {
      String tableName = table.getName();
      String[] indexNames = DatabaseDependencies.getDatabase().getDBCatalogSupport().getNamesOfAllExistingIndexes( tableName );
      for (String indexName : indexNames) {
        List<String> dropIndexSQLs = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropIndexSQL( tableName, indexName );
        DatabaseDependencies.getDatabaseAccessor().update( dropIndexSQLs );
      }
    }
  }

  /**
   * Recreates all indices defined on each DBTable, under the same backing-index check as
   * deleteIndexes, so the two calls either both act or both skip.
   */
  protected void rebuildIndexes( DBCatalogSupport dbSupport, DBTable[] rptTables ) {
    if( dbSupport.isBackingIndexRequiredForConstraint() ) {
      return;
    }
    for( DBTable rptTable : rptTables ) {
      DatabaseDependencies.getDatabase().getDBDdlSupport().createAllIndices( rptTable );
    }
  }
    
  /**
   * Reserves a block of IDs the size of the range from the key generator and returns its distance
   * from the range's first ID; e.g. first ID 1000 and next key 5000 give 4000, so old ID 1000 plus
   * the offset is 5000. A null range returns 0 and reserves nothing.
   */
  protected long calculateNewIdOffset( IDRange idRange, IEntityType entityType ) {
    if( idRange == null ) {
      return 0;
    }

    Key nextKey = DatabaseDependencies.getKeyGenerator().getNextIDRange( entityType, idRange.getIDRange() );
    return (nextKey.getValue() - idRange.getFirstID());
  }
    
  /**
   * Copies rows from sourceTable into the target type's table; fieldValueMap keys are target
   * column names and its values are SQL expressions, which may refer to alias t. When
   * appendWhereClause is true, sourceTableType must be non-null and only source IDs inside idRange
   * are copied; a null idRange adds no filter.
   */
  protected DBOperationResult insertRptRows( IDRange idRange, Key userId, IEntityType tagetTableType, IEntityType sourceTableType, AbstractTable sourceTable, Map fieldValueMap, boolean appendWhereClause ) {
    String targetTableName = TableMetadata.getTableName( tagetTableType );
    StringBuffer buf = new StringBuffer();
    buf.append( "INSERT INTO " ).append( targetTableName );

    buf.append( "(" );
    // Keys are copied once into an array so the column list and the SELECT list walk the same
    // order; every key must be a String or the array copy fails.
    String[] fields = (String[]) fieldValueMap.keySet().toArray( new String[fieldValueMap.size()] );
    for( String field : fields ) {
      buf.append( field ).append( ", " );
    }
    // These seven columns, public ID through update user, must match the seven values from
    // appendEditableRetireableValuesExceptForID position for position.
    VersionTriggerUtil.appendEditableRetireableFieldsExceptForID( buf );
    buf.append( ") " );

    buf.append( "SELECT " );

    // Oracle reads an optimizer hint only when it directly follows the SELECT keyword, so it goes
    // before any selected value.
    addOracleParallelHint( buf );

    for( String field : fields ) {
      buf.append( fieldValueMap.get( field ) ).append( ", " );
    }
    appendEditableRetireableValuesExceptForID( buf, c_TABLE_ALIAS, userId );

    buf.append( " FROM " ).append( sourceTable.getName() ).append( " " ).append( c_TABLE_ALIAS );
    if( appendWhereClause ) {
      // Assert.check gets null when the type is present and the message otherwise.
      Assert.check( (sourceTableType != null) ? null : "expected non-null sourceTableType when appending where clause" );
      appendWhereIdBetweenClause( KeyableBean.ID_DYNPROP.get( sourceTableType ), buf, idRange );
    }

    WrappedSQLStatement wrappedSQLStatement = new WrappedSQLStatement( buf.toString(),
                                                                        "Insert rows into rpt table",
                                                                        SQLStatementType.TC_INSERT.get(),
                                                                        targetTableName );

    return executeInsertRows( wrappedSQLStatement );
  }

  /**
   * Emits seven values in the order of appendEditableRetireableFieldsExceptForID: the source row's
   * public ID through the alias, then version 0, session start time twice, retired 0 and userId
   * twice; userId must be non-null.
   */
  public static void appendEditableRetireableValuesExceptForID( StringBuffer buf, String sourceTableAlias, Key userId ) {
    buf.append( sourceTableAlias ).append( "." ).append( KeyableBean.PUBLICID_DYNPROP ).append( ", " );
    VersionTriggerUtil.appendNonIDEditableRetireableValues( buf, userId );
  }

  /**
   * Writes "WHERE <col> BETWEEN first AND last"; BETWEEN includes both ends, so 100 to 199 covers
   * 100 IDs. The buffer must not already hold a WHERE clause; a null range appends nothing.
   */
  protected void appendWhereIdBetweenClause( IEntityPropertyInfo columnEPI, StringBuffer buf, IDRange idRange ) {
    if( idRange == null ) {
      return;
    }

    buf.append( " WHERE " );
    buf.append( columnName( columnEPI ) );
    buf.append( " BETWEEN " );
    buf.append( idRange.getFirstID() );
    buf.append( " AND " );
    buf.append( idRange.getLastID() );
  }
  
  protected static String columnName( IEntityPropertyInfo epi ) {
    return DBColumnMetadata.getColumn( epi ).getColumnName();
  }

  public static String tableName( IEntityType eit ) {
    return TableMetadata.getTableMetadata( eit ).getTableName();
  }

  protected DataModel getDataModel() {
    return DatabaseDependencies.getDatabase().getDataModel();
  }
  
  private void addOracleParallelHint( StringBuffer sb ) {
    int degreeOfParallelism = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDegreeOfParallelism();

   if( DBType.getCurrentType().isOracle() ) {
      if( degreeOfParallelism != 1 ) {
        sb.append( "/*+ PARALLEL " );

        if( degreeOfParallelism != 0 ) {
          sb.append( "(" ).append( degreeOfParallelism ).append( ")" );
        }

        sb.append( " */ " );
      }
   } 
  }
}
