package com.elnovio.ab.system.integration.messaging.events;

import com.elnovio.pl.system.graph.DBLinkFactory;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.integration.messaging.events.EventGenerator;
import com.elnovio.pl.system.integration.messaging.events.MessageGeneratorImpl;

import entity.Message;
import entity.MessageContext;

import gw.pl.persistence.core.Bundle;
import gw.transaction.Transaction;

import java.util.Collection;
import java.util.SortedSet;

/**
 * The message generator of the product "ab": platform messages and message contexts. The product has no root
 * entities, so the events it generates lock nothing.
 */
public class ABMessageGenerator extends MessageGeneratorImpl {

  public ABMessageGenerator() {
    super(new ABEventGenerator());
  }

  @Override
  protected Message createNewMessage(Bundle expectedBundle) {
    return Message.TYPE.newInstance(expectedBundle);
  }

  @Override
  protected MessageContext createMessageContext() {
    // The caller sets the context's message bundle; the context itself is never written.
    return MessageContext.TYPE.newInstance(Transaction.newBundle());
  }

  private static class ABEventGenerator extends EventGenerator<Object> {
    ABEventGenerator() {
      super(new DBLinkFactory());
    }

    @Override
    protected SortedSet getReferencedRootEntities(Collection<EventDescriptor> eventList) {
      return EMTPY_SORTED_SET;
    }

    @Override
    protected void acquireLocks(SortedSet<Object> referencedRootEntities) {
    }
  }
}
