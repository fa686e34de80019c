package gw.plugin.integration.inbound;

import gw.api.startable.IStartablePlugin;

/**
 * Inbound integration plugin that the server starts and stops as a startable plugin.
 */
public interface InboundIntegrationStartablePlugin extends InboundIntegrationPlugin, IStartablePlugin {
}
