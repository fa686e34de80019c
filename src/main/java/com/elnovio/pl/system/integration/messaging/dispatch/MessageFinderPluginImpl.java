/*
 * Implements the platform MessageFinder plugin by delegating queries to the internal MessageFinder
 * from PLDependencies and then loading the found entities. Message lookups resolve an ID and pass
 * it to AckHelper.lockAndLoadMessage with the reason text "find executed"; history lookups reload
 * the found MessageHistory by ID into the bundle of the current transaction session.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import entity.Message;
import entity.MessageHistory;

import gw.api.database.MultipleMatchesException;
import gw.pl.persistence.core.Key;

public class MessageFinderPluginImpl implements gw.plugin.messaging.MessageFinder {
  @Override
  public Message findById(long messageID) {
    return AckHelper.lockAndLoadMessage(messageID, "find executed");
  }

  @Override
  public Message findBySenderRefID(String senderRefID) {
    // -1 stands for no destination; the overload turns it into destinationSpecified false.
    return findBySenderRefID(senderRefID, -1);
  }

  @Override
  public Message findBySenderRefID(String senderRefID, int destinationId) throws MultipleMatchesException {
    MessageFinder finder = PLDependencies.getMessageFinder();
    Key messageId = finder.findMessageIDBySenderRefID(senderRefID, destinationId, destinationId != -1);
    // A null key means no match, so null is returned without loading anything.
    if (messageId != null) {
      return AckHelper.lockAndLoadMessage(messageId.getValue(), "find executed");
    }
    return null;
  }

  @Override
  public MessageHistory findHistoryByOriginalMessageId(long originalMessageId) {
    return loadHistory(PLDependencies.getMessageFinder().getMessageHistory(originalMessageId));
  }

  @Override
  public MessageHistory findHistoryBySenderRefID(String senderRefID, int destinationId) {
    return loadHistory(PLDependencies.getMessageFinder().findMessageHistoryBySenderRefId(senderRefID, destinationId));
  }

  /**
   * Reloads by ID so the returned bean belongs to the current session's bundle; null in gives null
   * out.
   */
  private MessageHistory loadHistory(MessageHistory history) {
    if (history != null) {
      EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
      return (MessageHistory) bundle.loadBean(history.getID());
    }
    return null;
  }
}
