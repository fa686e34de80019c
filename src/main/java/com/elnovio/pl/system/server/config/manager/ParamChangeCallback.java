package com.elnovio.pl.system.server.config.manager;

/**
 * Told by ParameterMap about a change of one parameter: before is asked first and may veto the
 * change by returning false; after runs once the new value is stored.
 */
public interface ParamChangeCallback {

  boolean before(String name, Object oldValue, Object newValue);

  void after(String name, Object oldValue, Object newValue);
}
