package gw.plugin.integration.inbound;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.api.integration.inbound.WorkAgent;
import gw.lang.PublishInGosu;

/**
 * Plugin for receiving work from external systems, to be processed by a {@link InboundIntegrationHandlerPlugin}.
 */
@PublishInGosu
@MultiplePlugin
public interface InboundIntegrationPlugin extends InternalPlugin, WorkAgent {
}
