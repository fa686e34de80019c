/*
 * Wraps one column's SQL in the database-specific search-denormalization function and types the
 * result as VARCHAR. The DUMMY name only satisfies the one-column base constructor: both
 * getDisplayName and appendSQLString are overridden, so it never reaches the output. As with the
 * base class, a column given by name must be resolved through verifyColumns before rendering.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.datatype.GWJdbcType;

import java.util.List;

final class BeforeUpgradeDBFunctionSearchDenorm extends BeforeUpgradeDBFunctionWithOneColumn {

  private static final String DUMMY_FUNCTION = "DUMMY";

  public BeforeUpgradeDBFunctionSearchDenorm(IBeforeUpgradeReadOnlyColumn prototypeColumn) {
    super(DUMMY_FUNCTION, prototypeColumn, GWJdbcType.VARCHAR);
  }

  public BeforeUpgradeDBFunctionSearchDenorm(String prototypeColumnName) {
    super(DUMMY_FUNCTION, prototypeColumnName, GWJdbcType.VARCHAR);
  }

  public BeforeUpgradeDBFunctionSearchDenorm(IBeforeUpgradeColumnRefInternal prototypeColumnRef) {
    super(DUMMY_FUNCTION, prototypeColumnRef, GWJdbcType.VARCHAR);
  }

  @Override
  public String getDisplayName() {
    return "Wrap column " + getColumnName() + " in linguistic search function for denorm";
  }

  /**
   * No wildcard or null check is made here, unlike the base method. If the column ref was never
   * resolved, getRHSExpression() returns null and this call fails.
   */
  @Override
  public void appendSQLString(StringBuilder bsql, List<ADTValuePair> whereParamsList, boolean useBindVariables) {
    // The inner SQL goes to a scratch buffer because the database wrapper takes the finished
    // column text as a string. Any bind parameters still go straight into whereParamsList.
    StringBuilder tempSql = new StringBuilder();
    getRHSExpression().appendSQLString(tempSql, whereParamsList, useBindVariables);
    String output = DatabaseDependencies.getDatabase().getDBSupport().wrapWithSearchDenormFunction(tempSql.toString());
    bsql.append(output);
  }

}
