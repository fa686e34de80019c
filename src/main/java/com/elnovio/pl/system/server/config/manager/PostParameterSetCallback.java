package com.elnovio.pl.system.server.config.manager;

/**
 * Called after a configuration parameter has taken a new value.
 */
public interface PostParameterSetCallback {

  void parameterSet(String parameterName, Object oldValue, Object newValue);
}
