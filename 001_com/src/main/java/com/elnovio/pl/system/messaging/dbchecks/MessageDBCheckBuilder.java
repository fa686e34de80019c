/*
 * Builds SQL consistency checks over the message table and hands them to the inherited
 * buildConsistencyChecks(ccList, sqlList) for registration. Each private factory writes a SELECT
 * that returns offending rows, using either a fresh CheckerSelectBuilder or a hand-built
 * StringBuffer. It then wraps that SQL, a failure message and the message entity type in an
 * SQLCheck. Two checks are always added: no status outside the active range, and no repeated
 * sender ref id per destination. Two more, about blocking messages per primary object and
 * destination, are added only when getPrimaryObjectColumn returns a column, which it does not in
 * this class. Loader integrity checks add nothing.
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

import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDBCheckBuilder extends DBCheckBuilderBase {
  /**
   * Public failure text for the at-most-one-blocking check; the other check messages stay private.
   */
  public static final String PRIMARY_OBJECT_SHOULD_NOT_HAVE_MORE_THAN_ONE_BLOCKING_MESSAGE =
      "A primary object should not have more than one blocking message (pending ack, retry, error, retryable error states) per destination.";

  /**
   * Lazily created shared instance, set only inside the synchronized accessor below.
   */
  private static MessageDBCheckBuilder instance = null;
  private static final String THERE_SHOULD_ONLY_BE_ACTIVE_MESSAGES_IN_THE_MESSAGE_TABLE =
      "There should not be any inactive messages in the message table.";

  private static final String BLOCKING_MESSAGE_PER_PRIMARY_OBJECT_MUST_HAVE_LOWEST_SEND_ORDER =
      "Blocking message per primary object must have lowest send order.";

  /**
   * Synchronized so concurrent first calls create a single instance. The object created is of this
   * exact class, so its getPrimaryObjectColumn returns null and the two primary-object checks are
   * left out of its list.
   */
  public static synchronized MessageDBCheckBuilder instance() {
    if (instance == null) {
      instance = new MessageDBCheckBuilder();
    }
    return instance;
  }

  /**
   * Collects the queries in list order and registers them in one call. Each factory gets its own
   * builder so that tables, columns and predicates added for one query do not carry into the next.
   */
  public void buildConsistencyChecks(ConsistencyCheckList ccList) {
    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();

    sqlList.add(createOnlyActiveMessageInMessageTable(new CheckerSelectBuilder(StandardCheckerSQLBuilder.INSTANCE)));
    sqlList.add(createNoDuplicateSenderRefIdsForADestination(new CheckerSelectBuilder(StandardCheckerSQLBuilder.INSTANCE)));

    // Both primary-object queries put this column into their SQL, so they are built only when it
    // is non-null; without this guard the hand-built query would pass null to getColumnName.
    if (getPrimaryObjectColumn() != null) {
      sqlList.add(createAtMostOneBlockingMessagePerPrimaryObject(new CheckerSelectBuilder(StandardCheckerSQLBuilder.INSTANCE)));
      sqlList.add(createBlockingMessagePerPrimaryObjectHasLowestSendOrderSQL());
    }

    buildConsistencyChecks(ccList, sqlList);
  }

  /**
   * Adds nothing to lvc, so this builder contributes no loader integrity checks for message rows.
   */
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> lvc, LoaderIntegrityCheckContainerContext lvcc) {
  }

  /**
   * Overridable lookup of the column linking a message to its primary object; returning null here
   * turns off the guarded checks in buildConsistencyChecks.
   */
  protected IEntityPropertyInfo getPrimaryObjectColumn() {
    return null;
  }

  /**
   * Reports each primary object and destination pair holding more than one message with status 2
   * to 4. For example, object 7 at destination 3 with one row in status 2 and one in status 4
   * forms a group of count 2 and is returned. Rows with a null primary object are filtered out
   * before grouping, so they never form a group.
   */
  private SQLCheck createAtMostOneBlockingMessagePerPrimaryObject(CheckerSelectBuilder selectBuilder) {
    final IEntityPropertyInfo primaryObjectColumn = getPrimaryObjectColumn();

    TableName messageTable = selectBuilder.addTable(MessageBase.TYPE.get(), "m");
    CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();

    selectBuilder.addSelectColumn(messageTable, primaryObjectColumn);
    selectBuilder.addSelectColumn(messageTable, MessageBase.DESTINATIONID_PROP.get());

    // statuses 2 through 4 are the blocking ones
    whereBuilder.addColumnBetweenPredicate(messageTable, MessageBase.STATUS_PROP.get(), 2, 4);
    whereBuilder.addColumnIsNotNullPredicate(messageTable, primaryObjectColumn);

    selectBuilder.addGroupByColumn(messageTable, primaryObjectColumn);
    selectBuilder.addGroupByColumn(messageTable, MessageBase.DESTINATIONID_PROP.get());
    // A pair with exactly one blocking message passes, and a pair with none produces no group at
    // all.
    selectBuilder.addHavingPredicate(" COUNT(*) > 1");

    return new SQLCheck(
        selectBuilder.getSQL(),
        PRIMARY_OBJECT_SHOULD_NOT_HAVE_MORE_THAN_ONE_BLOCKING_MESSAGE,
        false, null, null,
        MessageBase.TYPE.get(), null);
  }

  /**
   * Writes the SQL text directly, with a correlated subquery, and returns primary object ids of
   * blocking messages whose send order differs from the lowest send order among all messages, of
   * any status, for the same primary object and destination. For example, object 7 at destination
   * 3 has send order 5 in status 1 and 8 in status 3: the minimum is 5, the blocking row has 8, so
   * 7 is reported.
   */
  private SQLCheck createBlockingMessagePerPrimaryObjectHasLowestSendOrderSQL() {
    StringBuffer sql = new StringBuffer();
    // Physical names come from the inherited helpers; alias m marks the outer row and m2 the rows
    // the subquery compares it with.
    String messageTable = getTableName(MessageBase.TYPE.get());
    String primaryObjectIdColumn = getColumnName(getPrimaryObjectColumn());
    String destIdColumn = getColumnName(MessageBase.DESTINATIONID_PROP.get());
    String statusColumn = getColumnName(MessageBase.STATUS_PROP.get());
    String sendOrderColumn = getColumnName(MessageBase.SENDORDER_PROP.get());

    sql.append(" SELECT ").append(primaryObjectIdColumn)
       .append(" FROM ").append(messageTable).append(" m")
       .append(" WHERE ").append("m.").append(statusColumn)
       .append(" BETWEEN ").append(2).append(" AND ").append(4)
       .append(" AND m.").append(primaryObjectIdColumn).append(" IS NOT NULL")
       .append(" AND m.").append(sendOrderColumn).append("<> (")
           .append(" SELECT MIN(").append(sendOrderColumn).append(")")
           .append(" FROM ").append(messageTable).append(" m2")
           .append(" WHERE m2.").append(primaryObjectIdColumn)
           .append("=m.").append(primaryObjectIdColumn)
           .append(" AND m2.").append(destIdColumn).append("=").append("m.").append(destIdColumn)
           .append(")  ");

    return new SQLCheck(
        sql.toString(),
        BLOCKING_MESSAGE_PER_PRIMARY_OBJECT_MUST_HAVE_LOWEST_SEND_ORDER,
        false, null, null,
        MessageBase.TYPE.get(), null);
  }

  /**
   * Reports id and status of every row whose status is below 1 or above 4, so 0 and 5 are returned
   * while 1 through 4 pass. A row with a null status satisfies neither comparison and is not
   * returned.
   */
  private SQLCheck createOnlyActiveMessageInMessageTable(CheckerSelectBuilder selectBuilder) {
    TableName messageTable = selectBuilder.addTable(MessageBase.TYPE.get(), "m");
    String statusColumn = getColumnName(MessageBase.STATUS_PROP.get());
    CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();

    selectBuilder.addSelectColumn(messageTable, MessageBase.ID_PROP.get());
    selectBuilder.addSelectColumn(messageTable, MessageBase.STATUS_PROP.get());

    // active statuses range from 1 to 4
    whereBuilder.addPredicate("m." + statusColumn + " < " + 1 +
        " OR m." + statusColumn + " > " + 4);

    return new SQLCheck(
        selectBuilder.getSQL(),
        THERE_SHOULD_ONLY_BE_ACTIVE_MESSAGES_IN_THE_MESSAGE_TABLE,
        false, null, null,
        MessageBase.TYPE.get(), null);
  }

  /**
   * Reports sender ref id and destination pairs that occur more than once, excluding rows with a
   * null sender ref id. Two rows with id "A" at destination 3 are returned, while "A" once at
   * destination 3 and once at destination 4 is not.
   */
  private SQLCheck createNoDuplicateSenderRefIdsForADestination(CheckerSelectBuilder selectBuilder) {
    TableName messageTable = selectBuilder.addTable(MessageBase.TYPE.get(), "m");

    selectBuilder.addSelectColumn(messageTable, MessageBase.SENDERREFID_PROP.get());
    selectBuilder.addSelectColumn(messageTable, MessageBase.DESTINATIONID_PROP.get());

    CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();
    // This predicate text also depends on alias m from addTable, so renaming one means renaming
    // the other.
    whereBuilder.addPredicate("m." + getColumnName(MessageBase.SENDERREFID_PROP.get()) + " IS NOT NULL ");
    selectBuilder.addGroupByColumn(messageTable, MessageBase.SENDERREFID_PROP.get());
    selectBuilder.addGroupByColumn(messageTable, MessageBase.DESTINATIONID_PROP.get());
    selectBuilder.addHavingPredicate("COUNT(*) > 1");

    return new SQLCheck(
        selectBuilder.getSQL(),
        "There are duplicate sender ref ids for a destination",
        false, null, null,
        MessageBase.TYPE.get(), null);
  }
}
