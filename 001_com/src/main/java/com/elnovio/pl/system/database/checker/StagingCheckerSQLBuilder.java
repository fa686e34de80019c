/*
 * Builds checker SQL against staging tables rather than the standard ones. Table names are mapped
 * to their staging names, rows are identified by the public ID column, and type keys are compared
 * by their code. It is a single shared instance, and addCheck wraps an SQLCheck as a loader check
 * on the matching staging table.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.commons.entity.Sourceable;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderHandCodedSQLValidation;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.typelist.tl.LoadErrorType;

import gw.entity.IEntityType;
import gw.entity.TypeKey;

import java.util.List;

public class StagingCheckerSQLBuilder extends CheckerSQLBuilderBase {

  public static final StagingCheckerSQLBuilder INSTANCE = new StagingCheckerSQLBuilder();

  private StagingCheckerSQLBuilder() {
  }

  @Override
  public String transformTableName(String standardTableName) {
    return SchemaConstants.getConstants().transformTableToStagingTable(standardTableName);
  }

  @Override
  public String transformTableName(IEntityType type) {
    String standardTableName = TableMetadata.getTableName(type);
    // Resolving the entity's standard table name first keeps both overloads on the same
    // staging-name mapping.
    return transformTableName(standardTableName);
  }

  /**
   * @return the name of the ID field
   */
  @Override
  public String getIDFieldName() {
    return Sourceable.PUBLICID_DYNPROP.getColumnName().toString();
  }

  @Override
  public String getTypeKeyValue(TypeKey typeKey) {
    return SQLUtil.getSQLStringValue(typeKey.getCode());
  }


  /**
   * Adds a new loader check to the given check list.
   */
  public void addCheck(List<LoaderSQLIntegrityCheck> checkList, SQLCheck sqlCheck) {
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(sqlCheck.getEntityIntrinsicType());
    // When the entity type maps to no table, the check is built with a null staging table.
    DBStagingTable stagingTable = dbTable != null ? dbTable.getStagingTable() : null;

    LoadErrorType loadErrorType =
        sqlCheck.getLoadErrorType() != null ? sqlCheck.getLoadErrorType() : LoadErrorType.TC_NOMATCHLVQUERY.get();

    LoaderSQLIntegrityCheck lv;
    // SQL that already has its select clause becomes a hand-coded validation; otherwise it becomes
    // a plain integrity check.
    if (sqlCheck.includesSelectClause()) {
      lv = new LoaderHandCodedSQLValidation(stagingTable, sqlCheck.getSql(), sqlCheck.getDesc(), loadErrorType);
    } else {
      lv = new LoaderSQLIntegrityCheck(stagingTable, sqlCheck.getSql(), sqlCheck.getDesc(), loadErrorType);
    }
    checkList.add(lv);
  }
}
