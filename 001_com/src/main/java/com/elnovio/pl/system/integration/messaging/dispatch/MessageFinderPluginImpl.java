/*
 * Implements the platform message finder plugin by delegating lookups to the MessageFinder from
 * PLDependencies and reloading what it finds. Messages are reloaded through
 * AckHelper.lockAndLoadMessage, and history rows through the current session's bundle.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;

import gw.lang.Scriptable;

public class MessageFinderPluginImpl implements gw.plugin.messaging.MessageFinder {

  @Override
  public MessageBase findById(int messageID) {
    return AckHelper.lockAndLoadMessage(messageID);
  }

  @Override
  public MessageBase findBySenderRefID(String senderRefID) {
    // -1 searches all destinations, and because it is -1 it also turns off the unique-match
    // requirement.
    return findBySenderRefID(senderRefID, -1);
  }
  
  @Override
  public MessageBase findBySenderRefID(String senderRefID, int destinationId) throws MultipleMatchesException {
    MessageFinder finder = PLDependencies.getMessageFinder();
    // A specific destination requires a unique match, so several matches surface as
    // MultipleMatchesException; with -1 the match with the highest send order is used.
    Key messageId = finder.findMessageIDBySenderRefID(senderRefID, destinationId, destinationId != -1);
    
    if (messageId != null) {
      return AckHelper.lockAndLoadMessage(messageId.getValue());
    }
    
    return null;
  }

  @Override
  @Scriptable
  public MessageHistoryBase findHistoryByOriginalMessageId(int originalMessageId) {
    return loadHistory(PLDependencies.getMessageFinder().getMessageHistory(originalMessageId));
  }

  @Override
  @Scriptable
  public MessageHistoryBase findHistoryBySenderRefID(String senderRefID, int destinationId) {
    return loadHistory(PLDependencies.getMessageFinder().findMessageHistoryBySenderRefId(senderRefID, destinationId));
  }

  private MessageHistoryBase loadHistory(MessageHistoryBase history) {
    if (history != null) {
      // Reloads the found history row by id through the current transaction session's bundle, and
      // returns the bean that bundle loads.
      EntityBundleImpl bundle = (EntityBundleImpl) ServerDependencies.getTransactionManager().getSession().getBundle();
      return (MessageHistoryBase) bundle.loadBean(history.getId());
    } else {
      return null;
    }
  }

}
