/*
 * Builds a database consistency check that finds ScriptParameter rows with more than one typed
 * value column set. Each value column gets a sub-select that returns the IDs of rows where that
 * column is not null. The sub-selects are joined with UNION ALL, grouped by ID, and any ID that
 * appears more than once is reported. No loader integrity checks are added for staging tables.
 */
package com.elnovio.pl.system.gosu.entity.dbchecks;

import com.elnovio.pl.system.database.checker.CheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.ScriptParameter;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;

import java.util.Collections;
import java.util.List;

/**
 * Shared instance; the class keeps no state of its own, so one builder serves every caller.
 */
public class ScriptParameterDBCheckBuilder extends DBCheckBuilderBase {
  public static final ScriptParameterDBCheckBuilder INSTANCE = new ScriptParameterDBCheckBuilder();

  /**
   * Intentionally adds nothing to the writes list, so loading ScriptParameter staging data runs no
   * extra integrity SQL from this builder.
   */
  @Override
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> writes, LoaderIntegrityCheckContainerContext ctx) {

  }

  @Override
  public void buildConsistencyChecks(ConsistencyCheckList lvCheck) {
    // Wraps the single check in a one-element list and hands it to the base class overload, which
    // registers it on the check list.
    buildConsistencyChecks(lvCheck, Collections.singletonList(createOnlyOneValueFieldNonNullCheck(StandardCheckerSQLBuilder.INSTANCE)));
  }

  /**
   * Rows with zero or one value column set appear in at most one branch, so the HAVING clause
   * filters them out. For example, a row with both VARCHARVALUE and INTEGERVALUE set appears in
   * two branches, so its ID group has COUNT 2 > 1 and is returned. UNION ALL is required because
   * plain UNION would collapse the duplicate IDs and hide the violation. Each returned row is one
   * offending ID with its count as c.
   */
  SQLCheck createOnlyOneValueFieldNonNullCheck(CheckerSQLBuilder sqlBuilder) {
    final StringBuilder sql = new StringBuilder();
    sql.append("SELECT COUNT(*) c");
    sql.append(" FROM (");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.VARCHARVALUE_PROP.get()) ).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.INTEGERVALUE_PROP.get()) ).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.BITVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.DATETIMEVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.DECIMALVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.MONEYVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.NONNEGATIVEMONEYVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.RISKVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.POSTALCODEVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.SPEEDVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.PHONEVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.YEARVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.PERCENTAGEVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.PERCENTAGEDECVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.MONTHLYFREQUENCYVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.WEEKLYFREQUENCYVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.POSITIVEMONEYVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.POSITIVEINTEGERVALUE_PROP.get())).append(" UNION ALL ");
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.USER_PROP.get())).append(" UNION ALL ");
    // The last branch has no trailing UNION ALL. A new value column must be inserted before this
    // line, keeping this line as the final branch.
    sql.append(getSelectIDFromNonNullColumnSQL(sqlBuilder, ScriptParameter.GROUP_PROP.get())).append("");
    // Groups on the same ID field name that each branch selects, so the column exists in the
    // derived table t1.
    sql.append( ") t1").append(" GROUP BY ").append(sqlBuilder.getIDFieldName())
            .append(" HAVING COUNT(*) > 1 ");
    // Attaches the localized message for this violation and ties the check to the ScriptParameter
    // entity type.
    return new SQLCheck(sql.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.OnlyOneValueFieldNonNull"), true, null, null, ScriptParameter.TYPE.get(), null);

  }

  /**
   * Produces " SELECT <id> FROM <table> WHERE <column not null>". The table name goes through the
   * builder's transform. The leading space lets the fragment follow "(" or "UNION ALL" directly.
   */
  private String getSelectIDFromNonNullColumnSQL(CheckerSQLBuilder sqlBuilder, IEntityPropertyInfo prop) {
    StringBuilder sql = new StringBuilder();
    sql.append(" SELECT ").append(sqlBuilder.getIDFieldName());
    sql.append(" FROM ").append(sqlBuilder.transformTableName(TableMetadata.getTableName(ScriptParameter.TYPE.get())));
    sql.append(" WHERE ");
    sql.append(sqlBuilder.buildColumnNameIsNotNull(prop));
    return sql.toString();
  }
}
