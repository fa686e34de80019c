package gw.plugin.integration.inbound;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.lang.PublishInGosu;
import gw.plugin.messaging.MessageReply;

/**
 * Plugin for handling messages ACKs or ERRORs received from an external system.<br>
 * It is paired with a destination in order to receive its replies.
 */
@PublishInGosu
@MultiplePlugin
public interface InboundIntegrationMessageReplyHandler extends InternalPlugin, InboundIntegrationHandlerPlugin, MessageReply {
}
