package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.FrozenSetMember;
import entity.MessageHistory;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.util.GWRunnable;

import java.util.Date;

/**
 * Handles deletions of messages.
 */
public class MessageCleaner {

  /**
   * Removes completed messages with a send time that is null or < 'before'
   */
  public void removeCompletedMessages(final Date before) throws TransactionException {

    // If a session is already open, simply do the work inside the current session
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      doRemoveCompletedMessages(before);
    } else {
      // No session is open, so start a new system session in which to do the work
      GWRunnable operation = new GWRunnable() {
        public void run() throws Exception {
          doRemoveCompletedMessages(before);
        }
      };
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(operation));
    }
  }

  /**
   * Deletes MessageHistory rows whose SendTime is null or earlier than before. Because a row
   * matches either condition, the restrictions are combined with or.
   */
  private void doRemoveCompletedMessages(final Date before) {
    {
      IEntityType messageHistoryType = MessageHistory.TYPE.get();
      Query<Bean> query = Queries.createQuery(messageHistoryType);

      query.or(restriction -> {
        restriction.compare(MessageHistory.SENDTIME_PROP.get(), Relop.Equals, null);
        restriction.compare(MessageHistory.SENDTIME_PROP.get(), Relop.LessThan, before);
      });

      // Rows belonging to a frozen set are kept. This filter applies only when MessageHistory is a
      // FrozenSetMember type.
      if (TypeUtil.isNominallyOrStructurallyAssignable(FrozenSetMember.TYPE.get(), MessageHistory.TYPE.get())) {
        query.compare(FrozenSetMember.FROZENSET_DYNPROP.get(messageHistoryType), Relop.Equals, null);
      }

      // Deletes by query; no history beans are loaded.
      new DeleteBuilder(query).execute();
    }
  }

  private static String getMessageTable() {
    return SchemaConstants.getConstants().getTableName("messagehistory");
  }
}
