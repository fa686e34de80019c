/*
 * Singleton builder for checks against staging tables. Table names map to their staging
 * counterparts, rows are identified by the public ID column, and a typekey is written as the SQL
 * string value of its code. addCheck turns an SQLCheck into a loader integrity check on the
 * staging table of the check's entity type and appends it to the caller's list.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderHandCodedSQLValidation;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.entity.TypeKey;

import java.util.List;

import typekey.LoadErrorType;

/**
 * Provides services to create SQL queries for staging environment PL cross validations.
 */
public class StagingCheckerSQLBuilder extends CheckerSQLBuilderBase {
  public final static StagingCheckerSQLBuilder INSTANCE = new StagingCheckerSQLBuilder();

  private StagingCheckerSQLBuilder() {
  }

  @Override
  public String transformTableName( String standardTableName ) {
    return SchemaConstants.getConstants().transformTableToStagingTable( standardTableName );
  }

  @Override
  public String transformTableName( IEntityType type ) {
    String standardTableName = TableMetadata.getTableName( type );
    // An entity type resolves first to its standard table name and then goes through the staging
    // mapping above.
    return transformTableName( standardTableName );
  }

  @Override
  public String getIDFieldName() {
    return KeyableBean.PUBLICID_DYNPROP.getColumnName().toString();
  }

  @Override
  public String getTypeKeyValue( TypeKey typeKey ) {
    return SQLUtil.getSQLStringValue( typeKey.getCode() );
  }

  public void addCheck( List<LoaderSQLIntegrityCheck> checkList, SQLCheck sqlCheck ) {
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable( sqlCheck.getEntityIntrinsicType() );
    // When the entity type has no DBTable, the check is built with a null staging table rather
    // than failing here.
    DBStagingTable stagingTable = dbTable != null ? dbTable.getStagingTable() : null;
    // Falls back to TC_NOMATCHLVQUERY when the SQLCheck carries no load error type.
    LoadErrorType loadErrorType =
        sqlCheck.getLoadErrorType() != null ? sqlCheck.getLoadErrorType() : LoadErrorType.TC_NOMATCHLVQUERY.get();
    LoaderSQLIntegrityCheck check;
    // Queries that supply their own SELECT clause become hand-coded validations; all others become
    // plain integrity checks.
    if( sqlCheck.includesSelectClause() ) {
      check = new LoaderHandCodedSQLValidation( stagingTable, sqlCheck.getSql(), sqlCheck.getDesc(), loadErrorType );
    }
    else {
      check = new LoaderSQLIntegrityCheck( stagingTable, sqlCheck.getSql(), sqlCheck.getDesc(), loadErrorType );
    }
    checkList.add( check );
  }
}
