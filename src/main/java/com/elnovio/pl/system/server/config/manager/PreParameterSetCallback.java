package com.elnovio.pl.system.server.config.manager;

/**
 * Called before a configuration parameter takes a new value. Returning false vetoes the change.
 */
public interface PreParameterSetCallback {

  boolean parameterSet(String parameterName, Object currentValue, Object newValue);
}
