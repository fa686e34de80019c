/*
 * Adapts an inbound integration plugin to the message reply plugin contract. Each reply lifecycle
 * call is passed on to the plugin's handler when that handler is an
 * InboundIntegrationMessageReplyHandler. The destination ID, callback handler and message finder
 * are kept in fields so that init can push them to the handler. initTools must run before init for
 * the handler to receive them. Suspend and resume stop and restart the underlying plugin before
 * passing the call on.
 */
package com.elnovio.pl.integration.inbound.reply;

import com.elnovio.pl.integration.inbound.AbstractIntegrationPlugin;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.integration.inbound.work.Handler;
import gw.plugin.PluginCallbackHandler;
import gw.plugin.integration.inbound.InboundIntegrationMessageReply;
import gw.plugin.integration.inbound.InboundIntegrationMessageReplyHandler;
import gw.plugin.messaging.InitializationException;
import gw.plugin.messaging.MessageFinder;

import java.util.Map;

public class AbstractIntegrationMessageReply extends AbstractIntegrationPlugin implements InboundIntegrationMessageReply
{
  private PluginCallbackHandler _handler;
  private MessageFinder _msgFinder;
  private int _destinationID;
  
  protected AbstractIntegrationMessageReply()
  {
    PLLoggerCategory.INTEGRATION_MSGREPLY.debug( "start: {}", this );
  }
  
  public void init()
  {
    final Handler h = getHandler();
    if( h instanceof InboundIntegrationMessageReplyHandler)
    {
      ((InboundIntegrationMessageReplyHandler)h).setDestinationID(_destinationID);
      ((InboundIntegrationMessageReplyHandler)h).initTools(_handler, _msgFinder);
    }
  }

  public void initTools( PluginCallbackHandler callbackHandler, MessageFinder messageFinder)
  {
    _handler = callbackHandler;
    _msgFinder = messageFinder;
  }

  public void shutdown()
  {
    // The plugin is torn down before its handler is shut down.
    super.teardown();
    
    final Handler h = getHandler();
    if( h instanceof InboundIntegrationMessageReplyHandler)
    {
      ((InboundIntegrationMessageReplyHandler)h).shutdown();
    }
  }

  public void suspend()
  {
    PLLoggerCategory.INTEGRATION_MSGREPLY.info("Suspending message reply plugin");
    super.stop();
    final Handler h = getHandler();
    if( h instanceof InboundIntegrationMessageReplyHandler)
    {
      ((InboundIntegrationMessageReplyHandler)h).suspend();
    }
    PLLoggerCategory.INTEGRATION_MSGREPLY.info("Message reply plugin suspended");
  }

  public void resume() throws InitializationException
  {
    PLLoggerCategory.INTEGRATION_MSGREPLY.info("Resuming message reply plugin");

    // Parameters are reloaded from the integration service's descriptor, so the restarted plugin
    // uses the descriptor's current configuration.
    super.setParameters(getConfiguration());
    super.start();

    final Handler h = getHandler();
    if( h instanceof InboundIntegrationMessageReplyHandler)
    {
      ((InboundIntegrationMessageReplyHandler)h).resume();
    }
    PLLoggerCategory.INTEGRATION_MSGREPLY.info("Message reply plugin resumed");
  }

  public void setDestinationID(int destinationID) {
    _destinationID = destinationID;
    
    // The ID is also forwarded at once, so a handler already in place gets it without waiting for
    // init.
    final Handler h = getHandler();
    if( h instanceof InboundIntegrationMessageReplyHandler)
    {
      ((InboundIntegrationMessageReplyHandler)h).setDestinationID(destinationID);
    }
  }
  
  private Map<String, String> getConfiguration()
  {
    // The descriptor is found by the name in the plugin's integrationservice property.
    return PLDependencies.getInboundIntegrationService().getServiceDescriptor(getIntegrationServiceName()).getConfiguration();
  }  
  
  private String getIntegrationServiceName()
  {
    final Map props = getProps();
    // A missing property yields null; a non-string value makes the cast throw ClassCastException.
    return String.class.cast(props.get("integrationservice"));
  }  
}
