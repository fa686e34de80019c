/*
 * Turns an inbound integration plugin into a message reply plugin. The callback handler, message
 * finder and destination ID it receives go to the work handler only when that handler is an
 * InboundIntegrationMessageReplyHandler; other handlers are left alone. init passes them on once
 * start has found the handler, and setDestinationID also forwards at once when a handler is
 * already present. suspend stops the agent but keeps it, resume reloads parameters from the
 * service descriptor and starts again, and shutdown stops and tears down.
 */
package com.elnovio.pl.integration.inbound.reply;

import com.elnovio.pl.integration.inbound.AbstractIntegrationPlugin;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.ServiceDescriptor;

import gw.api.integration.inbound.work.Handler;
import gw.plugin.PluginCallbackHandler;
import gw.plugin.integration.inbound.InboundIntegrationMessageReply;
import gw.plugin.integration.inbound.InboundIntegrationMessageReplyHandler;
import gw.plugin.messaging.InitializationException;
import gw.plugin.messaging.MessageFinder;

import java.util.Map;

public class AbstractIntegrationMessageReply extends AbstractIntegrationPlugin implements InboundIntegrationMessageReply {
  
  private PluginCallbackHandler _handler;
  private MessageFinder _msgFinder;
  /**
   * Kept so that init can pass it to a handler that is found only later, during start.
   */
  private int _destinationID;

  protected AbstractIntegrationMessageReply() {
    PLLoggerCategory.INTEGRATION_MSGREPLY.debug("start: {}", this);
  }

  @Override
  public void init() {
    Handler h = this.getHandler();
    if(h instanceof InboundIntegrationMessageReplyHandler) {
      ((InboundIntegrationMessageReplyHandler)h).setDestinationID(this._destinationID);
      ((InboundIntegrationMessageReplyHandler)h).initTools(this._handler, this._msgFinder);
    }
  }

  @Override
  public void initTools(PluginCallbackHandler handler, MessageFinder msgFinder) {
    this._handler = handler;
    this._msgFinder = msgFinder;
  }

  @Override
  public void shutdown() {
    super.stop();
    // Teardown after stop clears the agent, so any later start would look it up afresh.
    super.teardown();
    Handler h = this.getHandler();
    if(h instanceof InboundIntegrationMessageReplyHandler) {
      ((InboundIntegrationMessageReplyHandler)h).shutdown();
    }
  }

  @Override
  public void suspend() {
    PLLoggerCategory.INTEGRATION_MSGREPLY.info("Suspending message reply plugin");
    super.stop();
    Handler h = this.getHandler();
    if(h instanceof InboundIntegrationMessageReplyHandler) {
      ((InboundIntegrationMessageReplyHandler)h).suspend();
    }
    PLLoggerCategory.INTEGRATION_MSGREPLY.info("Message reply plugin suspended");
  }

  @Override
  public void resume() throws InitializationException {
    PLLoggerCategory.INTEGRATION_MSGREPLY.info("Resuming message reply plugin");
    // Parameters are re-read from the service descriptor's configuration before start. Because
    // suspend skips teardown, start reuses the existing agent rather than preparing again.
    super.setParameters(getConfiguration());
    super.start();
    Handler h = this.getHandler();
    if(h instanceof InboundIntegrationMessageReplyHandler) {
      ((InboundIntegrationMessageReplyHandler)h).resume();
    }
    PLLoggerCategory.INTEGRATION_MSGREPLY.info("Message reply plugin resumed");
  }

  @Override
  public void setDestinationID(int destinationID) {
    this._destinationID = destinationID;
    Handler h = this.getHandler();
    if(h instanceof InboundIntegrationMessageReplyHandler) {
      ((InboundIntegrationMessageReplyHandler)h).setDestinationID(destinationID);
    }
  }

  private Map<String, String> getConfiguration() {
    ServiceDescriptor sd = PLDependencies.getInboundIntegrationService().getServiceDescriptor(getIntegrationServiceName());
    if (null == sd) {
      throw new IllegalStateException("Inbound Integration message reply plugin not initialized: "+getPluginName()+" service: "+getIntegrationServiceName());
    }
    return sd.getConfiguration();
  }

  private String getIntegrationServiceName() {
    // Reads the same 'integrationservice' key the base class uses for its name; a value that is
    // not a String makes the cast throw a ClassCastException.
    return String.class.cast(getProps().get("integrationservice"));
  }
}
