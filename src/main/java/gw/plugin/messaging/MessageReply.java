package gw.plugin.messaging;

import gw.plugin.PluginCallbackHandler;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Unlike MessagePlugin itself, marked MultiplePlugin; initTools hands over the callback handler
 * and the message finder for lookups.
 */
@MultiplePlugin
@PublishInGosu
public interface MessageReply
  extends MessagePlugin
{
  /**
   * Provides this plugin access to various tools that it needs to do its job.
   *
   * @param callbackHandler used to callback into the app server
   * @param messageFinder used to search for messages and retrieve text lazily
   */
  @Scriptable
  public void initTools( PluginCallbackHandler callbackHandler, MessageFinder messageFinder );

}
