package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.server.config.Mimetypemapping;
import com.elnovio.pl.system.server.config.Tablegroup;
import com.elnovio.pl.system.server.config.VelocityParam;

import gw.api.system.ParameterKey;

import java.util.Collection;
import java.util.List;

/**
 * This interface represents the access item to the full set of configuration parameters.  It extends multiple other
 * interfaces so that classes interested in accessing various levels of information can define an instance of just their
 * interface, thereby making clear what methods and information are intended.
 * <p/>
 * This interface is simplified a set of interfaces as it is expected that this singleton will be used rarely in the
 * final system, and only by those components very high up on the dependency chain, as most components have the ability
 * to work with a select set of "default" parameters that can be passed in, or with direct access to objects representing
 * those objects.  This would be components like the DB layer and the bundle.  However, there are certain use cases
 * where these other components need to get access to other parameters that are generic in nature, but not specific to
 * the data in the system.  Those items will interact through the SystemConfiguration
 * <p/>
 * For more detailed information on the nature of the methods, see the underlying interfaces
 */
public interface SystemConfiguration extends ParameterMBeans, Startable
{
  /**
   * This name will be used to validate the tablegroup.  If a table group has a shardname that is for an unsharded
   * (HOSTID based) db, it has to be exactly this.  An error is thrown if this is the case and another shard is found.
   */
  public static final String UNSHARDED = "unsharded";

  /**
   * Get value corresponding to the specified parameter enum
   *
   * @param paramDef - parameter definition
   * @return  current value
   */
  @Override
  <T> T getParameterValue(ParameterKey<T> paramDef);

  /**
   * Updates the value of the specified parameter
   * The value and the parameter defintion must align except for StringParamDefs, in which case the values get converted
   * to strings for setting
   *
   * @param paramDef - the system parameter definition
   * @param value    new value
   * @throws IllegalArgumentException - throws error if value does not match paramDef type, min/max, max length, or regex
   */
  @Override
  void setParameterValue(ParameterKey paramDef, Object value) throws IllegalArgumentException;

  /**
   * Get the available parameter definition
   *
   * @return A collection of parameter definitions
   */
  @Override
  Collection<ParameterKey> getParameterDefinitions();

  /**
   * Get the configured velocity free marker params
   * Currently we do not have a clean way to do this so it will right now be directly exposing ConfigParam settings
   * and can be addressed as the final implementation is implemented
   *
   */
  VelocityParam[] getVelocityParam();

  /**
   * Get the configured Mimetype Mapping
   * Currently we do not have a clean way to do this so it will right now be directly exposing ConfigParam settings
   * and can be addressed as the final implementation is implemented
   *
   */
  Mimetypemapping getMimeTypeMapping();

  /**
   * Get the configured tablegroups
   * Currently we do not have a clean way to do this so it will right now be directly exposing ConfigParam settings
   * and can be addressed as the final implementation is implemented
   *
   */
  List<Tablegroup> getTablegroups();

  /**
   * Returns the enum for the given string name
   *
   * @param paramName - the name of the param
   * @return the enum, or null if not found
   */
  @Override
  ParameterKey getParameterByName(String paramName);

  /**
   * Adds a listener which will be called after the parameter has been changed
   *
   * @throws IllegalArgumentException, throws error if attempting to add after the system has started
   * */
  void registerPostCallback(ParameterKey paramDef, PostParameterSetCallback callback);

  /**
   * Adds a listener which will be called before the parameter is changed
   *
   * @throws IllegalArgumentException, throws error if attempting to add after the system has started
   * */
  void registerPreCallback(ParameterKey paramDef, PreParameterSetCallback callback);

  /**
   * Remove a previously installed parameter set listener
   */
  public void unregisterPreCallback(ParameterKey param, PreParameterSetCallback callback);

  /**
   * Remove a previously installed parameter set listener
   */

  public void unregisterPostCallback(ParameterKey param, PostParameterSetCallback callback);

  /**
   * Turns the logging of errors on or off
   * @param shouldLog - true to log errors, false otherwise
   */
  void setLogErrors(boolean shouldLog);

}
