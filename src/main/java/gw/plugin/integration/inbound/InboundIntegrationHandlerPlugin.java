package gw.plugin.integration.inbound;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.api.integration.inbound.work.Handler;
import gw.lang.PublishInGosu;

/**
 * Plugin for handling messages received by an inbound integration plugin.
 */
@PublishInGosu
@MultiplePlugin
public interface InboundIntegrationHandlerPlugin extends InternalPlugin, Handler {
}
