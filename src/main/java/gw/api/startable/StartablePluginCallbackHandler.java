package gw.api.startable;

import entity.User;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;

/**
 * Published to Gosu, so renaming or changing any signature here also affects Gosu callers.
 */
@PublishInGosu
public interface StartablePluginCallbackHandler {
  public StartablePluginState getState();
  public StartablePluginState getState( StartablePluginState defaultPluginState );
  /**
   * The new state is written through the caller's bundle.
   */
  public void setState( Bundle bundle, StartablePluginState newState );
  /**
   * The execute overloads declare Exception, so callers must handle whatever the runnable throws.
   */
  public void execute( GWRunnable runnable ) throws Exception;
  public void execute( GWRunnable runnable, User user ) throws Exception;
  public void execute( GWRunnable runnable, String userName ) throws Exception;
  /**
   * Logs a message for the plugin.
   * 
   * @param p_message
   *          the message to be written.
   */
  public void log( String p_message );

  /**
   * Logs a start message for the plugin.
   * 
   * @param p_message
   *          the message to be written.
   */
  public void logStart( String p_message );

  /**
   * Logs a stop message for the plugin.
   * 
   * @param p_message
   *          the message to be written.
   */
  public void logStop( String p_message );
}
