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

import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates consistency checks on the message table.
 * <p/>
 * Subclasses may override getPrimaryObjectColumn to enable the checks that depend on a primary object.
 */
public class MessageDBCheckBuilder extends DBCheckBuilderBase {

  private static MessageDBCheckBuilder instance = null;

  /**
   * Returns the singleton MessageDBCheckBuilder, creating it on first use.
   */
  public static synchronized MessageDBCheckBuilder instance() {
    // This always builds the base class, whose getPrimaryObjectColumn returns null, so this
    // instance never adds the primary-object checks.
    if (instance == null) {
      instance = new MessageDBCheckBuilder();
    }
    return instance;
  }


  /**
   * Builds consistency checks.
   */
  public void buildConsistencyChecks(ConsistencyCheckList ccList) {
    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();
    // Each check gets its own select builder, so the tables, predicates and groupings of one check
    // don't carry into another.
    sqlList.add(createOnlyActiveMessageInMessageTable(new CheckerSelectBuilder(StandardCheckerSQLBuilder.INSTANCE)));
    sqlList.add(createNoDuplicateSenderRefIdsForADestination(new CheckerSelectBuilder(StandardCheckerSQLBuilder.INSTANCE)));

    // Checks that only apply when there is a primary object column.
    if (getPrimaryObjectColumn() != null) {
      sqlList.add(createAtMostOneBlockingMessagePerPrimaryObject(new CheckerSelectBuilder(StandardCheckerSQLBuilder.INSTANCE)));
      sqlList.add(createBlockingMessagePerPrimaryObjectHasLowestSendOrderSQL());
    }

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
   * Returns the column on the message table that is the foreign key to the object that the message applies to.
   *
   * @return the column of the primary object that is a foreign key to the table.  This may be null, which indicates
   * that we don't have a primary object.
   */
  protected IEntityPropertyInfo getPrimaryObjectColumn() {
    return null;
  }

  /**
   * Detects when there is more than one blocking message (status between 2 and 4) per destination
   * for the same primary object:
   * - Select the primary object and destination of the blocking records.
   * - Skip records without a primary object.
   * - Group by the foreign key to the primary object and the destination, and keep groups with a count > 1.
   */
  private SQLCheck createAtMostOneBlockingMessagePerPrimaryObject(CheckerSelectBuilder selectBuilder) {

    final IEntityPropertyInfo primaryObjectColumn = getPrimaryObjectColumn();
    final TableName messageTable = selectBuilder.addTable(Message.TYPE.get(), "m");
    final CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();

    // Select it.
    selectBuilder.addSelectColumn(messageTable, primaryObjectColumn);
    selectBuilder.addSelectColumn(messageTable, Message.DESTINATIONID_PROP.get());

    // BETWEEN is inclusive, so statuses 2, 3 and 4 count as blocking.
    whereBuilder.addColumnBetweenPredicate(messageTable, Message.STATUS_PROP.get(), 2, 4);

    // Skip records where the primary object is null.
    whereBuilder.addColumnIsNotNullPredicate(messageTable, primaryObjectColumn);

    //group by primary object FK and destination and see if we have more than 1
    selectBuilder.addGroupByColumn(messageTable, primaryObjectColumn);
    selectBuilder.addGroupByColumn(messageTable, Message.DESTINATIONID_PROP.get());
    selectBuilder.addHavingPredicate(" COUNT(*) > 1");

    return new SQLCheck(
        selectBuilder.getSQL(),
        DisplayKey.get("Java.Web.ConsistencyCheck.PrimaryObjectShouldNotHaveMoreThanOneBlockingMessage"),
        false, null, null, Message.TYPE.get(), null);
  }

  /**
   * The blocking message per primary object must have the lowest send order.
   * Finds blocking messages (status between 2 and 4) whose send order is not the lowest among the messages
   * of the same primary object and destination.
   */
  private SQLCheck createBlockingMessagePerPrimaryObjectHasLowestSendOrderSQL() {
    final StringBuilder sql = new StringBuilder();
    final String messageTable = getTableName(Message.TYPE.get());
    final String primaryObjectIdColumn = getColumnName(getPrimaryObjectColumn());
    final String destIdColumn = getColumnName(Message.DESTINATIONID_PROP.get());
    final String statusColumn = getColumnName(Message.STATUS_PROP.get());
    final String sendOrderColumn = getColumnName(Message.SENDORDER_PROP.get());

    // Built as plain SQL because it needs a correlated subquery, with the aliases m and m2 telling
    // the outer and inner rows apart.
    sql.append(" SELECT ")
        .append(primaryObjectIdColumn)
        .append(" FROM ").append(messageTable).append(" m")
        .append(" WHERE ")
        .append("m.").append(statusColumn)
        .append(" BETWEEN ").append(2)
        .append(" AND ").append(4)
        .append(" AND ").append("m.").append(primaryObjectIdColumn).append(" IS NOT NULL")
        .append(" AND ").append("m.").append(sendOrderColumn).append("<> (")
        .append(" SELECT MIN(").append(sendOrderColumn).append(")")
        .append(" FROM ").append(messageTable)
        .append(" m2 WHERE ")
        .append("m2.").append(primaryObjectIdColumn).append("=").append("m.").append(primaryObjectIdColumn).append(" AND ")
        .append("m2.").append(destIdColumn).append("=").append("m.").append(destIdColumn).append(")  ");

    return new SQLCheck(sql.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.BlockingMessagePerPrimaryObjectMustHaveLowestSendOrder"),
        false, null, null, Message.TYPE.get(), null);
  }


  /**
   * Finds messages in the message table whose status is outside the range 1 to 4.
   */
  private SQLCheck createOnlyActiveMessageInMessageTable(CheckerSelectBuilder selectBuilder) {
    final TableName messageTable = selectBuilder.addTable(Message.TYPE.get(), "m");
    final String statusColumn = getColumnName(Message.STATUS_PROP.get());
    final CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();

    selectBuilder.addSelectColumn(messageTable, Message.ID_PROP.get());
    selectBuilder.addSelectColumn(messageTable, Message.STATUS_PROP.get());

    // Statuses 1 to 4 pass. A NULL status makes both comparisons unknown, so such rows are not
    // reported.
    whereBuilder.addPredicate("m." + statusColumn + " < " + 1 +
        " OR m." + statusColumn + " > " + 4);

    return new SQLCheck(selectBuilder.getSQL(), DisplayKey.get("Java.Web.ConsistencyCheck.ThereShouldOnlyBeActiveMessagesInTheMessageTable"),
        false, null, null, Message.TYPE.get(), null);
  }

  /**
   * Finds sender reference ids that are used more than once for the same destination.
   */
  private SQLCheck createNoDuplicateSenderRefIdsForADestination(CheckerSelectBuilder selectBuilder) {
    final TableName messageTable = selectBuilder.addTable(Message.TYPE.get(), "m");

    selectBuilder.addSelectColumn(messageTable, Message.SENDERREFID_PROP.get());
    selectBuilder.addSelectColumn(messageTable, Message.DESTINATIONID_PROP.get());


    final CheckerWhereClauseBuilder whereBuilder = selectBuilder.getWhereClauseBuilder();
    // NULL sender reference ids are excluded. Otherwise, all messages without one would form a
    // single group per destination and be reported.
    whereBuilder.addPredicate("m." + getColumnName(Message.SENDERREFID_PROP.get()) + " IS NOT NULL ");
    //group by sender reference id and destination and see if we have more than 1
    selectBuilder.addGroupByColumn(messageTable, Message.SENDERREFID_PROP.get());
    selectBuilder.addGroupByColumn(messageTable, Message.DESTINATIONID_PROP.get());
    selectBuilder.addHavingPredicate("COUNT(*) > 1");

    return new SQLCheck(selectBuilder.getSQL(), DisplayKey.get("Java.Web.ConsistencyCheck.NoDuplicateSenderRefIdsForADestination"),
        false, null, null, Message.TYPE.get(), null);
  }

}
