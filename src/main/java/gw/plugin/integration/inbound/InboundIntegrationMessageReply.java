/*
 * Joins the inbound work-receiving contract with the message reply contract, adding no members.
 */
package gw.plugin.integration.inbound;

import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.lang.PublishInGosu;
import gw.plugin.messaging.MessageReply;

@PublishInGosu
@MultiplePlugin
public interface InboundIntegrationMessageReply extends InboundIntegrationPlugin, MessageReply {
}
