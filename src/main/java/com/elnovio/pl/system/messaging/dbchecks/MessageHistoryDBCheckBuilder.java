package com.elnovio.pl.system.messaging.dbchecks;

import com.elnovio.pl.system.database.checker.CheckerSelectBuilder;
import com.elnovio.pl.system.database.checker.CheckerWhereClauseBuilder;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.TableName;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import entity.Message;
import entity.MessageHistory;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates consistency checks on the message history table.
 */
public class MessageHistoryDBCheckBuilder extends DBCheckBuilderBase {

  private static MessageHistoryDBCheckBuilder instance = null;

  /**
   * Returns the singleton MessageHistoryDBCheckBuilder, creating it on first use.
   */
  public static synchronized MessageHistoryDBCheckBuilder instance() {
    if (instance == null) {
      instance = new MessageHistoryDBCheckBuilder();
    }
    return instance;
  }


  /**
   * Builds consistency checks.
   */
  public void buildConsistencyChecks(ConsistencyCheckList ccList) {
    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();
    sqlList.add(createOnlyInactiveMessagesInMessageHistoryTable(new CheckerSelectBuilder(StandardCheckerSQLBuilder.INSTANCE)));
    buildConsistencyChecks(ccList, sqlList);
  }


  /**
   * Builds the loader integrity checks.
   * <p/>
   * default implementation returns with no checks
   *
   * @param stagingTable The staging table that is being read.
   * @param lvc          The integrity check that is being built.
   * @param lvcc         The container of all of the Integrity Checks
   */
  @Override
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> lvc, LoaderIntegrityCheckContainerContext lvcc) {
  }


  /**
   * Finds records in the message history table whose status is below 10.
   */
  private SQLCheck createOnlyInactiveMessagesInMessageHistoryTable(CheckerSelectBuilder selectBuilder) {
    // The history table gets the alias m, which the raw predicate below relies on.
    final TableName messageHistoryTable = selectBuilder.addTable(MessageHistory.TYPE.get(), "m");
    final String statusColumn = getColumnName(Message.STATUS_PROP.get());
    final CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();

    selectBuilder.addSelectColumn(messageHistoryTable, Message.ID_PROP.get());
    selectBuilder.addSelectColumn(messageHistoryTable, Message.STATUS_PROP.get());

    // Example: status 9 is reported and 10 is not. A NULL status makes the comparison unknown, so
    // such rows are not reported.
    whereBuilder.addPredicate("m." + statusColumn + "<" + 10);

    return new SQLCheck(selectBuilder.getSQL(), DisplayKey.get("Java.Web.ConsistencyCheck.ThereShouldOnlyBeInactiveMessagesInTheMessagehistoryTable"),
        false, null, null, MessageHistory.TYPE.get(), null);
  }

}
