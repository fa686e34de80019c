package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.server.config.Database;
import com.elnovio.pl.system.server.config.Mimetypemapping;
import com.elnovio.pl.system.server.config.VelocityParam;

import gw.api.system.ParameterKey;

import java.util.Collection;

/**
 * Represents the system configuration.  The configuration file is used to customize the
 * system to all application servers running the same GW application in all
 * installations at a customer.
 */
public interface SystemConfiguration extends ParameterMBeans, Startable
{
  /**
   * @param <T> Parameter type
   * @param key Parameter key
   * @return parameter value or null if value of parameter is null
   */
  public <T> T getParameterValue(ParameterKey<T> key) ;

  /**
   * Set a configuration parameter.
   *
   * @param key   Parameter key
   * @param value New parameter value
   * @throws IllegalArgumentException if the parameter is not dynamic, if the value is not valid or
   *                                  if a pre-set callback returned false
   */
  public void setParameterValue(ParameterKey key, Object value) throws IllegalArgumentException;

  /**
   * @return all defined configuration parameters
   */
  public Collection<ParameterKey> getParameterDefinitions();
  
  /**
   * Database chosen for the current environment, or null when no loaded file defines one that
   * applies.
   */
  public Database getDatabase();

  /**
   * Taken from the last loaded file that has a security section; null if none has one.
   */
  public Integer getSessionTimeoutSecs();

  /**
   * Velocity parameters from all loaded files, keyed by name, with the last file loaded winning.
   */
  public VelocityParam[] getVelocityParam();

  /**
   * Taken from the last loaded file that defines a mapping.
   */
  public Mimetypemapping getMimeTypeMapping();

  /**
   * Add a callback that will be invoked before a parameter is modified.  It behaves just like a {@link PreParameterSetCallback}.
   *
   * @param key      Key of parameter
   * @param callback Callback
   */
  public void registerPreCallback(ParameterKey key, PreParameterSetCallback callback);

  /**
   * Add a callback that will be invoked after a parameter is modified.  It behaves just like a {@link PostParameterSetCallback}.
   *
   * @param key      Key of parameter
   * @param callback Callback
   */
  public void registerPostCallback(ParameterKey key, PostParameterSetCallback callback);


  /**
   * Removing a callback that was never registered for this key does nothing.
   */
  public void unregisterPreCallback(ParameterKey key, PreParameterSetCallback callback);

  /**
   * Removing a callback that was never registered for this key does nothing.
   */
  public void unregisterPostCallback(ParameterKey key, PostParameterSetCallback callback);

  /** @return parameter key for specified parameter name or null if not found */
  public ParameterKey getParameterByName(String name);
}
