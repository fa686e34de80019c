/*
 * Builds one consistency check for the message history table: a query that returns the id and
 * status of any row whose status is below 10. The query is wrapped in an SQLCheck with the history
 * entity type and passed to the inherited buildConsistencyChecks. A synchronized accessor keeps
 * one shared instance, and loader integrity checks add nothing.
 */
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
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;

import java.util.ArrayList;
import java.util.List;

public class MessageHistoryDBCheckBuilder extends DBCheckBuilderBase {
  private static MessageHistoryDBCheckBuilder instance = null;
  private static final String THERE_SHOULD_ONLY_BE_INACTIVE_MESSAGES_IN_THE_MESSAGEHISTORY_TABLE =
      "There should not be any active messages in the message history table.";

  /**
   * Synchronized so concurrent first calls create a single instance.
   */
  public static synchronized MessageHistoryDBCheckBuilder instance() {
    if (instance == null) {
      instance = new MessageHistoryDBCheckBuilder();
    }
    return instance;
  }

  public void buildConsistencyChecks(ConsistencyCheckList ccList) {
    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();

    sqlList.add(createOnlyInactiveMessagesInMessageHistoryTable(new CheckerSelectBuilder(StandardCheckerSQLBuilder.INSTANCE)));

    buildConsistencyChecks(ccList, sqlList);
  }

  /**
   * Adds nothing to lvc, so no loader integrity checks come from this builder.
   */
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> lvc, LoaderIntegrityCheckContainerContext lvcc) {
  }

  /**
   * The table comes from the history entity, while the id and status column names come from
   * MessageBase properties, so the query relies on the history table using those same column
   * names. A history row in status 4 is reported and one in status 10 is not; a null status fails
   * the comparison and is not reported.
   */
  private SQLCheck createOnlyInactiveMessagesInMessageHistoryTable(CheckerSelectBuilder selectBuilder) {
    TableName messageHistoryTable = selectBuilder.addTable(MessageHistoryBase.TYPE.get(), "m");
    String statusColumn = getColumnName(MessageBase.STATUS_PROP.get());
    CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();

    selectBuilder.addSelectColumn(messageHistoryTable, MessageBase.ID_PROP.get());
    selectBuilder.addSelectColumn(messageHistoryTable, MessageBase.STATUS_PROP.get());
    // statuses below 10 are not expected in the history table
    whereBuilder.addPredicate("m." + statusColumn + "<" + 10);

    return new SQLCheck(
        selectBuilder.getSQL(),
        THERE_SHOULD_ONLY_BE_INACTIVE_MESSAGES_IN_THE_MESSAGEHISTORY_TABLE,
        false, null, null,
        MessageHistoryBase.TYPE.get(), null);
  }
}
