/*
 * Base for inbound integration plugins that can be started and stopped; start and stop go through
 * innerStart and innerStop, each given the superclass method as a callback.
 */
package com.elnovio.pl.integration.inbound.startable;

import com.elnovio.pl.integration.inbound.AbstractIntegrationPlugin;

import gw.api.startable.StartablePluginCallbackHandler;
import gw.plugin.integration.inbound.InboundIntegrationStartablePlugin;

public abstract class AbstractStartablePlugin
    extends AbstractIntegrationPlugin
    implements InboundIntegrationStartablePlugin
{
  protected AbstractStartablePlugin()
  {
  }

  @Override
  public void start( StartablePluginCallbackHandler pluginCallbackHandler, boolean serverStarting )
  {
    // super::start is bound to the parent method, so calling it later does not loop back into this
    // override.
    innerStart( pluginCallbackHandler, serverStarting, super::start );
  }

  @Override
  public void stop( boolean serverShuttingDown )
  {
    innerStop( serverShuttingDown, super::stop );
  }
}
