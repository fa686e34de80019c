package com.elnovio.pl.system.integration.plugins;

/**
 * Told of each class a plugin may not load from the server.
 */
public interface BlockedClassHandler
{
  void handleBlockedClass(String className);
}
