/*
 * Deletes message history rows whose send time is null or earlier than a given date, using one SQL
 * delete statement. removeCompletedMessages runs the delete inside the already open session when
 * there is one; otherwise it wraps the delete in a new SystemServiceTransaction.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.util.GWRunnable;

import java.util.Date;

public class MessageCleaner {

  public void removeCompletedMessages(final Date before) throws TransactionException {
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      doRemoveCompletedMessages(before);
    } else {
      GWRunnable operation = new GWRunnable() {
        @Override
        public void run() throws Exception {
          doRemoveCompletedMessages(before);
        }
      };
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(operation));
    }
  }

  private void doRemoveCompletedMessages(Date before) {
    StringBuffer sql = new StringBuffer();
    // Rows with a null sendtime are deleted whatever date is passed.
    sql.append("delete from ").append(getMessageTable()).append(" where sendtime is null or sendtime < ");
    // The date is written into the SQL as a datetime literal rather than passed as a bind
    // parameter.
    sql.append(PLDataTypes.datetime().asPersistentDataType().toSqlLiteral(before));

    DatabaseDependencies.getDatabase().update(sql.toString());
  }

  private static String getMessageTable() {
    // The physical table name is looked up from the logical name "messagehistory" through the
    // schema constants.
    return SchemaConstants.getConstants().getTableName("messagehistory");
  }

}
