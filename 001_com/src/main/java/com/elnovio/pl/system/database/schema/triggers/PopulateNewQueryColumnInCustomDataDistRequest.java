/*
 * Copies each row's old Query column value into the QueryLong column of the CustomDataDistRequest
 * table with one UPDATE, so existing queries carry over to the new column during upgrade.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.CustomDataDistRequest;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import typekey.SQLStatementType;

public class PopulateNewQueryColumnInCustomDataDistRequest extends AbstractDMLVersionTrigger {

  public PopulateNewQueryColumnInCustomDataDistRequest(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  public String getDescription() {
    return "Updates CustomDataDist new field 'QueryLong' with values in old Query column.";
  }

  /**
   * Returns exactly what the inherited shouldExecute returns, with no extra condition.
   */
  @Override
  public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
    if (!super.shouldExecute(upgrader, oldVersion, upgradingToVersion)) {
      return false;
    } else {
      return true;
    }
  }

  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    String customDataDistTable = TableMetadata.getTableMetadata(CustomDataDistRequest.TYPE.get()).getTableName();
    String oldQueryColumn = getColumnName(CustomDataDistRequest.QUERY_PROP.get());
    // QueryLong is a literal name rather than one looked up from metadata like the old column, and
    // the SQL uses it as given.
    String newQueryColumn =  "QueryLong";

    StringBuffer linkPoliciesSQL = new StringBuffer();
    linkPoliciesSQL.append("UPDATE ").append(customDataDistTable).append(" ");
    // There is no WHERE clause, so every row is overwritten; e.g. a row with Query 'x' ends with
    // QueryLong 'x', whatever it held before.
    linkPoliciesSQL.append("SET ").append(newQueryColumn).append(" = ").append(oldQueryColumn);

    return new WrappedSQLStatement[]{
      new WrappedSQLStatement(linkPoliciesSQL.toString(), getDescription(), SQLStatementType.TC_UPDATE, customDataDistTable)
    };
  }

}
