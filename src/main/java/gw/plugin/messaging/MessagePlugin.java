package gw.plugin.messaging;

import gw.plugin.messaging.InitializationException;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Lifecycle contract shared by the messaging plugins; only resume declares a checked exception,
 * InitializationException.
 */
@PublishInGosu
public interface MessagePlugin
  extends InternalPlugin
{
  @Scriptable
  public void shutdown();

  @Scriptable
  public void suspend();

  @Scriptable
  public void resume()
    throws InitializationException;

  /**
   * Set the destination ID for this plugin
   * @param nId the id to which we should subscribe
   */
  @Scriptable
  public void setDestinationID(int nId);
}
