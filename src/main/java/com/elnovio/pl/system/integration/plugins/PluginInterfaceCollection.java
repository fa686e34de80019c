package com.elnovio.pl.system.integration.plugins;

import com.google.common.collect.ImmutableSet;

import gw.lang.reflect.java.IJavaClassInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * PluginInterfaceCollection is a collection that associates names with plugin interfaces
 * and keeps track of the registered interface class names.
 */
public class PluginInterfaceCollection {
  /**
   * Keyed by registration name. Registering a name again replaces its interface.
   */
  private final Map<String, IJavaClassInfo> _pluginInterfaceByName = new HashMap<String,IJavaClassInfo>();
  /**
   * Holds interface class names, not registration names. Entries are never removed, so a class
   * name stays registered after its name is re-registered with another interface.
   */
  private final Set<String> _allInterfaces = new HashSet<String>();
  /**
   * Only registrations with allowEarlyLoad true add a name. A later registration of the same name
   * without it does not clear the flag.
   */
  private final Set<String> _earlyLoadable = new HashSet<String>();

  /**
   * Registers a plugin interface in this collection.
   * The new interface will not be allowed to be early loadable.
   *
   * @param name name used to access the registered interface
   * @param pluginInterface registered interface
   */
  public synchronized void register( String name, IJavaClassInfo pluginInterface ) {
    register( name, pluginInterface, false );
  }

  /**
   * Registers a plugin interface in this collection.
   *
   * @param name name used to access the registered interface
   * @param pluginInterface registered interface
   * @param allowEarlyLoad indicates plugin may be loaded very early in the application process
   */
  public synchronized void register( String name, IJavaClassInfo pluginInterface, boolean allowEarlyLoad ) {
    // pluginInterface must be non-null, since its name is read below.
    _pluginInterfaceByName.put( name, pluginInterface );
    _allInterfaces.add( pluginInterface.getName() );
    if( allowEarlyLoad ) {
      _earlyLoadable.add( name );
    }
  }

  /**
   * Returns a set of all plugin interface names.
   * This returns an immutable copy thus it is safe to iterate over.
   *
   * @return a set of names
   */
  public synchronized Set<String> names() {
    return ImmutableSet.copyOf( _pluginInterfaceByName.keySet() );
  }

  /**
   * Returns the a plugin interface associated with a given name.
   *
   * @param name the name the interface associated with
   * @return the interface associated to the input name
   */
  public synchronized IJavaClassInfo get( String name ) {
    return _pluginInterfaceByName.get( name );
  }

  /**
   * Returns whether the specified class name belongs to a registered interface.
   *
   * @param className the class name of a plugin interface
   * @return whether a plugin interface with the class name is registered
   */
  public synchronized boolean isRegistered( String className ) {
    return _allInterfaces.contains( className );
  }

  /**
   * Returns whether the specified name is associated with an early loadable interface.
   *
   * @param name the name used to register a plugin interface
   * @return whether the associated plugin interface is early loadable
   */
  public synchronized boolean allowEarlyLoad( String name ) {
    return _earlyLoadable.contains( name );
  }
}
