/*
 * Callbacks through which parameter validation reports each kind of problem, identified by key or
 * message.
 */
package com.elnovio.pl.system.server.config.manager;

interface ParamErrorHandler {

  void addIllegalLocalParameter(String key);

  void addUndefinedParameter(String key);

  void addBadParameterValue(String errStr);

  void addDuplicateParameter(String key);

  void addMissingRequiredParameter(String key);

  void addBadParameterDefinition(String paramName);

  void addSystemOverriddenParameter(String key);

}
