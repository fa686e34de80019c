package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import typekey.SQLStatementType;

/**
 * This class moves all inactive Messages (current tables/entities) out into
 * the message_hist (prior tables/entities) table. After moving them it
 * deletes the original. This trigger executes after the upgrade as it adds from "current" to "prior" entities
 * with a select and delete.
 */
public class MoveInactiveMessagesToHistoryTableTrigger extends AbstractDMLVersionTrigger {

  public MoveInactiveMessagesToHistoryTableTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion,
      int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  @Override
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    StringBuffer sb = new StringBuffer();
    String messageTable = getTableName(MessageBase.TYPE.get());
    String messageId = getColumnName(MessageBase.ID_PROP.get());

    // Build the insert statement to move the messages.
    String messageHistoryTable = getTableName(MessageHistoryBase.TYPE.get());
    // The list ends with a comma so one more column can follow. The insert adds the
    // original-message-ID column and the select adds the message ID at that same position. Both
    // halves use this one string, so their column positions line up.
    String sharedColunmnsWithEndingComma = getMessageTableColumnsAsCommaSepString();
    // The append hint from the database support goes between INSERT and INTO.
    sb.append(" INSERT ").append(getDBSupport().getAppendHintForInsert()).append(" INTO ").append(messageHistoryTable);
    sb.append("(").append(sharedColunmnsWithEndingComma);
    sb.append(getColumnName(MessageHistoryBase.ORIGMSGID_PROP.get())).append(")");
    sb.append(" SELECT ").append(sharedColunmnsWithEndingComma).append(messageId);
    sb.append(" FROM ").append(messageTable);
    addInactiveStatesCondition(sb);
    WrappedSQLStatement insertHistoryStatement = new WrappedSQLStatement(sb.toString(),
        getDescription(), SQLStatementType.TC_INSERT, messageHistoryTable);

    // Build the delete statement.
    sb = new StringBuffer();
    sb.append("DELETE FROM ").append(messageTable);
    // The delete uses the same status range as the insert, so it removes the rows that were just
    // copied.
    addInactiveStatesCondition(sb);
    WrappedSQLStatement deleteInactiveStatement = new WrappedSQLStatement(sb.toString(),
        getDescription(), SQLStatementType.TC_DELETE, messageTable);

    //In the unlikely event that there are retry messages (status 5) at the time of the upgrade, reset them
    //to pending send (status 1)
    sb = new StringBuffer();
    String statusColumn = getColumnName(MessageBase.STATUS_PROP.get());
    sb.append("UPDATE ").append(messageTable).append(" SET ").append(statusColumn).append("=").append(1);
    sb.append(" WHERE ").append(statusColumn).append("=5");
    WrappedSQLStatement resetRetryMessages = new WrappedSQLStatement(sb.toString(),
        "Reset all retry messages to pending send.",
        SQLStatementType.TC_UPDATE, messageTable);

    // The order is required. The insert must run before the delete, or the rows are gone before
    // they are copied. Resetting status 5 to 1 leaves both outside 10-13, so it does not change
    // which rows were moved.
    return new WrappedSQLStatement[]{insertHistoryStatement, deleteInactiveStatement, resetRetryMessages};
  }

  @Override
  public String getDescription() {
    return "Move all inactive messages to the message history table.";
  }

  @Override
  protected ExecutionTime getExecuteTime() {
    return ExecutionTime.AFTER_UPGRADE;
  }

  @Override
  protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
    // Does at least one such row exist?
    StringBuffer sb = new StringBuffer();
    String messageTable = getTableName(MessageBase.TYPE.get());
    // Only the FROM/WHERE fragment is built here; rowFound receives it together with the table
    // name.
    sb.append(" FROM ").append(messageTable);
    addInactiveStatesCondition(sb);

    return rowFound(sqlInstrumentor, sb.toString(), messageTable);
  }

  private String getMessageTableColumnsAsCommaSepString() {
    StringBuffer sb = new StringBuffer();
    // The column list comes from the current message table, so every one of those columns must
    // also exist in the history table or the insert fails.
    DBTable messageTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(
        MessageBase.TYPE.get());

    for (DBColumn column : messageTable.getDBColumns()) {
      sb.append(column.getName()).append(",");
    }
    return sb.toString();
  }

  // Inactive messages have a status between 10 and 13 inclusive.
  private void addInactiveStatesCondition(StringBuffer sb) {
    String statusColumn = getColumnName(MessageBase.STATUS_PROP.get());
    sb.append(" WHERE ").append(statusColumn).append(" BETWEEN ").append(10);
    sb.append(" AND ").append(13);
  }
}
