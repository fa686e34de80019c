package com.elnovio.pl.domain.currency.dbchecks;

import com.elnovio.pl.domain.currency.ExchangeRate;
import com.elnovio.pl.domain.currency.ExchangeRateSet;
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

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SQL checks for exchange rate sets. One check set serves the staging builder when
 * loading, and the other serves the standard builder for consistency checks.
 */
public class ExchangeRateDBCheckBuilder extends DBCheckBuilderBase {

  /**
   * Staging integrity checks run the common checks plus the market-rate check. The market-rate
   * check is added only here, never to consistency checks.
   */
  @Override
  public void buildLoaderIntegrityChecks(DBStagingTable table,
      List<LoaderSQLIntegrityCheck> checks, LoaderIntegrityCheckContainerContext lvcc) {
    //Fetching the ICC builder first
    CheckerSQLBuilder builder = StagingCheckerSQLBuilder.INSTANCE;

    //Creating A list to hold all the different check objects
    List<SQLCheck> sqlList = buildCommonChecks(builder);

    //Now adding other checks that are specific to the StagingCheckerSQLBuilder
    sqlList.add(createExchangeRateSetsNotMarketRate(builder));

    //Now build all ICCs
    buildIntegrityChecks(checks, sqlList);
  }

  /**
   * Consistency checks run only the common checks; the MarketRates=0 rule is not checked against
   * standard tables.
   */
  @Override
  public void buildConsistencyChecks(ConsistencyCheckList checks) {
    //Fetching the CC builder first
    CheckerSQLBuilder builder = StandardCheckerSQLBuilder.INSTANCE;

    //Creating A list to hold all the different check objects
    List<SQLCheck> sqlList = buildCommonChecks(builder);

    //Now build all CCs
    buildConsistencyChecks(checks, sqlList);
  }

  /**
   * This method builds checks that are common for both the Builders
   * @param builder ICC/CC builder
   * @return List of SQLCheck objects
   */
  private List<SQLCheck> buildCommonChecks(
      CheckerSQLBuilder builder) {
    // A new list is made on each call, so appending the staging-only check cannot leak into the
    // consistency checks.
    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();

    sqlList.add(createCustomExchangeRateSetsMatchExchangeRatesOneToOne(builder));

    return sqlList;
  }

  /**
   * An exchange rate set can be marked as MarketRates or not.  Non-retired exchange rate sets
   * are not allowed to be marked as MarketRates.
   *
   * @param builder  The builder to use to generate the module specific portion of the query.
   *
   * @return A check that finds non-retired exchange rate sets marked as using market rates.
   */
  SQLCheck createExchangeRateSetsNotMarketRate(CheckerSQLBuilder builder) {
    final StringBuffer sb = new StringBuffer();
    // Any row returned is a violation, so an empty result means the check passes. A row fails only
    // when MarketRates is 1 and the set is not retired.
    sb.append("SELECT ").append(builder.getIDFieldName()).
        append(" FROM ").append(getTableName(builder, ExchangeRateSet.TYPE.get())).
        append(" s").
        append(" WHERE s.").append(builder.getColumnName(ExchangeRateSet.MARKETRATES_PROP.get())).
        append(" = 1 AND").
        append(" s.").append(ExchangeRateSet.RETIRED_DYNPROP.getColumnName()).
        append(" = 0");

    final String desc = "ExchangeRateSets must have MarketRates=0";
    // ExchangeRateSet is given as the checked entity type; the other options are left false or
    // null.
    return new SQLCheck(sb.toString(), desc, false, null, null, ExchangeRateSet.TYPE.get(), null);
  }

  /**
   * An exchange rate set can be marked as MarketRates or not.  If an exchange rate set is not marked
   * as MarketRates then it should contain exactly one non-retired exchange rate.
   *
   * @param builder  The builder to use to generate the module specific portion of the query.
   *
   * @return A check to determine if the exchange rate set is marked as not using market rates and it
   *         does not have exactly one exchange rate.
   */
  SQLCheck createCustomExchangeRateSetsMatchExchangeRatesOneToOne(CheckerSQLBuilder builder) {
    final StringBuffer sb = new StringBuffer();
    // A set is returned when it is not retired, has MarketRates 0, and does not have exactly one
    // non-retired rate. Example: two active rates plus one retired gives a count of 2 and fails; a
    // lone retired rate gives 0 and also fails.
    sb.append("SELECT s.").append(builder.getIDFieldName()).
        append(" FROM ").append(getTableName(builder, ExchangeRateSet.TYPE.get())).
        append(" s").
        append(" WHERE s.").append(builder.getColumnName(ExchangeRateSet.MARKETRATES_PROP.get())).
        append(" = 0 AND").
        append(" s.").append(ExchangeRateSet.RETIRED_DYNPROP.getColumnName()).
        append(" = 0 AND").
        append(" (SELECT COUNT(*)").
        append(" FROM ").append(getTableName(builder, ExchangeRate.TYPE.get())).
        append(" r").
        append(" WHERE r.").append(getColumnName(ExchangeRate.EXCHANGERATESET_PROP.get())).
        append(" = s.").append(builder.getIDFieldName()).
        append(" AND").
        append(" r.").append(ExchangeRate.RETIRED_DYNPROP.getColumnName()).
        append(" = 0) <> 1");

    final String desc = "ExchangeRateSets with MarketRates=0 must have exactly one ExchangeRate";
    return new SQLCheck(sb.toString(), desc, false, null, null, ExchangeRateSet.TYPE.get(), null);
  }

  /**
   * The builder transforms the table name, so one query shape works with both the staging and the
   * standard builder.
   */
  private String getTableName(CheckerSQLBuilder builder, final IEntityType tableEIT) {
    return builder.transformTableName(TableMetadata.getTableName(tableEIT));
  }

}
