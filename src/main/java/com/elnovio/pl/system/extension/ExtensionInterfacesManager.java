package com.elnovio.pl.system.extension;

import com.elnovio.pl.system.dependency.Startable;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * A singleton that encapsulates access to Java interface-based extension implementations.
 */
public interface ExtensionInterfacesManager extends Startable {

  /**
   * Returns an implementation of the specified Gosu interface type.
   *
   * @throws java.lang.IllegalArgumentException if the interface is not known
   */
  Object getImplementation( IType gosuInterface );

  /**
   * Returns an implementation of the specified Java interface.
   *
   * @throws java.lang.IllegalArgumentException if the interface is not known
   */
  default <T> T getImplementation( Class<T> extensionInterface ) {
    // Looks up by the Gosu type of the class; the cast throws ClassCastException if the bound
    // object is not an instance of T.
    return extensionInterface.cast( getImplementation( TypeSystem.get( extensionInterface ) ) );
  }

}
