package gw.plugin.messaging;

import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import entity.Message;

import gw.lang.PublishInGosu;

@MultiplePlugin
@PublishInGosu
/**
 * Implementors are business rules that require action to be taken right after a message is sent.
 * The message status will be 'awaiting acknowledgement' or 'error', depending on whether retry is required.
 *
 * Reference the message's retries to determine if the sender is 'awaiting a response' (retry required)
 * or 'error' (retry not required, whether due to success or an unrecoverable error)
 */
public interface MessageAfterSend extends MessagePlugin {
  /**
   * Runs after the transport's send. The message's retries, not its status alone, tell an awaited
   * reply apart from a final outcome.
   */
  public void afterSend(Message message) throws Exception;
}
