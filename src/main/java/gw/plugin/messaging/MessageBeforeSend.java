package gw.plugin.messaging;

import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import entity.Message;

import gw.lang.PublishInGosu;

@MultiplePlugin
@PublishInGosu
/**
 * Implementors are business rules that require action to be taken right before a message is sent.
 * Note that message.senderRefID will be null until the message has been sent (assuming that the
 * sender service has been configured to generate a new senderRefID with every new request)
 */
public interface MessageBeforeSend extends MessagePlugin {
  /**
   * Runs before the transport sends. Do not key work on message.senderRefID here, as it is
   * normally still null.
   */
  public String beforeSend(Message message) throws Exception;
}
