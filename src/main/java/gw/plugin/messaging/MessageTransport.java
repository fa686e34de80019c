/*
 * Plugin contract for sending a message with a separately supplied payload; send may throw any
 * exception.
 */
package gw.plugin.messaging;

import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import entity.Message;

import gw.lang.PublishInGosu;

@MultiplePlugin
@PublishInGosu
public interface MessageTransport extends MessagePlugin {
  public void send(Message message, String payloadToSend) throws Exception;
}
