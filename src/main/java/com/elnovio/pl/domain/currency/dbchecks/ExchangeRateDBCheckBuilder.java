/*
 * Builds SQL checks on exchange rate sets, where each query returns the IDs of set rows that break
 * a rule. Loader integrity checks use the staging builder and add a check on market-rate sets to
 * the shared list. Consistency checks use the standard builder and run only the shared check. Each
 * query is built as a string with table and column names from the given builder, then wrapped in
 * an SQLCheck with a display-key message and the ExchangeRateSet entity type.
 */
package com.elnovio.pl.domain.currency.dbchecks;

import com.elnovio.pl.system.database.checker.CheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StagingCheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.ExchangeRate;
import entity.ExchangeRateSet;

import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRateDBCheckBuilder extends DBCheckBuilderBase {

  @Override
  public void buildLoaderIntegrityChecks(DBStagingTable table, List<LoaderSQLIntegrityCheck> checks, LoaderIntegrityCheckContainerContext lvcc) {
    CheckerSQLBuilder builder = StagingCheckerSQLBuilder.INSTANCE;
    final List<SQLCheck> sqlList = buildCommonChecks(builder);

    // Only loader integrity checks include this one, so any active set with the market-rates flag
    // set to true is reported when loading.
    sqlList.add(createExchangeRateSetsNotMarketRate(builder));

    buildIntegrityChecks(checks, sqlList);
  }

  @Override
  public void buildConsistencyChecks(ConsistencyCheckList checks) {
    CheckerSQLBuilder builder = StandardCheckerSQLBuilder.INSTANCE;
    final List<SQLCheck> sqlList = buildCommonChecks(builder);

    buildConsistencyChecks(checks, sqlList);
  }

  /**
   * Returns a new mutable list so that callers can append their own checks before passing it on.
   */
  private List<SQLCheck> buildCommonChecks(CheckerSQLBuilder builder) {
    final List<SQLCheck> sqlList = new ArrayList<SQLCheck>();

    sqlList.add(createCustomExchangeRateSetsMatchExchangeRatesOneToOne(builder));

    return sqlList;
  }

  SQLCheck createExchangeRateSetsNotMarketRate(CheckerSQLBuilder builder) {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT ").append(builder.getIDFieldName()).append(" FROM ").append(getTableName(builder, ExchangeRateSet.TYPE.get())).append(" s");
    sb.append(" WHERE s.").append(builder.getColumnName(ExchangeRateSet.MARKETRATES_PROP.get()))
            .append(" = ").append(getDBSupport().getSQLStringValue(true, GWJdbcType.BIT));
    // The retired column must be 0, so only active sets are checked and retired sets are never
    // reported.
    sb.append(" AND s.").append(ExchangeRateSet.RETIRED_DYNPROP.getColumnName()).append(" = 0");

    return new SQLCheck(sb.toString(),
            DisplayKey.get("Java.Web.ConsistencyCheck.ExchangeRateSetsNotMarketRate"), false, null,
            null, ExchangeRateSet.TYPE.get(), null);
  }

  SQLCheck createCustomExchangeRateSetsMatchExchangeRatesOneToOne(CheckerSQLBuilder builder) {
    // Custom (non-market) sets that do not have exactly one active exchange rate
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT s.").append(builder.getIDFieldName()).append(" FROM ").append(getTableName(builder, ExchangeRateSet.TYPE.get())).append(" s");
    sb.append(" WHERE s.").append(builder.getColumnName(ExchangeRateSet.MARKETRATES_PROP.get()))
            .append(" = ").append(getDBSupport().getSQLStringValue(false, GWJdbcType.BIT));
    sb.append(" AND s.").append(ExchangeRateSet.RETIRED_DYNPROP.getColumnName()).append(" = 0");
    sb.append(" AND");
    // This correlated subquery counts the active rates that point at each custom set. The <> 1
    // test reports both empty sets and sets with extra rates: a set with 2 active rates gives a
    // count of 2 and is returned, while a set with exactly one is not.
    sb.append(" (SELECT COUNT(*)");
    sb.append(" FROM ").append(getTableName(builder, ExchangeRate.TYPE.get())).append(" r");
    sb.append(" WHERE r.").append(getColumnName(ExchangeRate.EXCHANGERATESET_PROP.get())).append(" = s.").append(builder.getIDFieldName());
    sb.append(" AND r.").append(ExchangeRate.RETIRED_DYNPROP.getColumnName()).append(" = 0) <> 1");

    return new SQLCheck(sb.toString(),
            DisplayKey.get("Java.Web.ConsistencyCheck.CustomExchangeRateSetsMatchExchangeRatesOneToOne"), false, null,
            null, ExchangeRateSet.TYPE.get(), null);
  }

  /**
   * The metadata table name is passed through the builder, so the same check logic can target the
   * tables that builder works on.
   */
  private String getTableName(CheckerSQLBuilder builder, IEntityType tableEIT) {
    return builder.transformTableName(TableMetadata.getTableName(tableEIT));
  }
}
