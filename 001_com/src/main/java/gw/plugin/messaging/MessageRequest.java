/*
 * Declares a messaging plugin with two hooks that each take a message: beforeSend yields a String,
 * afterSend yields nothing, and either may throw any exception.
 */
package gw.plugin.messaging;

import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;
import com.elnovio.pl.system.messaging.MessageBase;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@MultiplePlugin
@PublishInGosu
public interface MessageRequest
  extends MessagePlugin
{
  @Scriptable
  public String beforeSend(MessageBase msg)
    throws Exception;

  @Scriptable
  public void afterSend(MessageBase msg)
    throws Exception;
}
