/*
 * Declares a messaging plugin whose single method, send, takes a message together with a
 * transaction ID string and may throw any exception.
 */
package gw.plugin.messaging;

import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;
import com.elnovio.pl.system.messaging.MessageBase;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@MultiplePlugin
@PublishInGosu
public interface MessageTransport
  extends MessagePlugin
{
  @Scriptable
  public void send(MessageBase message, String transactionID)
    throws Exception;
}
