package com.elnovio.pl.integration.inbound.startable;

import gw.api.server.Availability;
import gw.api.server.AvailabilityLevel;

/**
 * The startable plugin of an integration of inbound-integration-config.xml (file, JMS or custom):
 * its "integrationservice" parameter names the integration, whose work agent it starts with the
 * integration's handler plugin. The work agent and the handler need nothing more once prepared.
 * It starts with the daemons, when the inbound integration service has configured the work agents.
 */
@Availability(AvailabilityLevel.DAEMONS)
public class InboundIntegrationStartablePluginImpl extends AbstractStartablePlugin
{
  public InboundIntegrationStartablePluginImpl()
  {
  }

  @Override
  public void init()
  {
  }
}
