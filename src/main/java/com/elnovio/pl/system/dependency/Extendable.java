package com.elnovio.pl.system.dependency;

/**
 * Interface to register extensions for use. This allows objects to register one or more extensions to extend their
 * functionality.
 *
 * Note that this functionality is typically implemented via an
 * {@link com.elnovio.pl.system.dependency.ExtensionDelegate}
 *
 * @param <T> The type of extensions which may be registered.
 *
 */
public interface Extendable<T> {

  /**
   * Registers an extension. Attempting to register the same extension twice will have no effect.
   *
   * @param extension Extension to register
   */
  void registerExtension(T extension);

  /**
   * Unregisters an extension.
   *
   * @param extension Extension to unregister
   */
  void unregisterExtension(T extension);
}
