/*
 * Collects the problems found while checking configuration parameters, sorted into public lists by
 * kind through the ParamErrorHandler callbacks, plus the two database exceptions. hasFatalErrors
 * decides from these whether startup must stop, and clear empties everything so one instance can
 * be reused for another check.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigurationErrors implements ParamErrorHandler, Serializable {
  /**
   * Public and mutable, so callers may read or add messages directly instead of going through the
   * callbacks.
   */
  public ArrayList<String> missingRequiredParams = new ArrayList<String>();
  public ArrayList<String> undefinedParams = new ArrayList<String>();
  public ArrayList<String> badParamValues = new ArrayList<String>();
  public ArrayList<String> duplicateParams = new ArrayList<String>();
  public ArrayList<String> illegalLocalParams = new ArrayList<String>();
  public Exception dbPasswordFileException;
  public Exception dbAuthPluginException;
  public ArrayList<String> dbauthPluginErrors = new ArrayList<String>();

  @Override
  public void addUndefinedParameter(String msg) {
    undefinedParams.add(msg);
  }

  @Override
  public void addBadParameterValue(String msg) {
    badParamValues.add(msg);
  }

  @Override
  public void addDuplicateParameter(String msg) {
    duplicateParams.add(msg);
  }

  @Override
  public void addIllegalLocalParameter(String msg) {
    illegalLocalParams.add(msg);
  }

  @Override
  public void addMissingRequiredParameter(String msg) {
    missingRequiredParams.add(msg);
  }

  @Override
  public void addBadParameterDefinition(String paramName) {
    // Bad definitions are only logged, not stored, so they never count toward hasFatalErrors.
    PLLoggerCategory.SERVER_RUNLEVEL.warn(
            "Parameter " + paramName + " must be either required, required dependent on another key, given a default value, or specified as nullokay.");
  }

  public boolean hasFatalErrors() {
    // Undefined and illegal local parameters are recorded but do not make the result fatal; any
    // entry in the other lists, or a set exception, does.
    return !missingRequiredParams.isEmpty() ||
            !badParamValues.isEmpty()       ||
            dbPasswordFileException != null ||
            !dbauthPluginErrors.isEmpty()   ||
            dbAuthPluginException != null   ||
            !duplicateParams.isEmpty();
  }

  public void addDBAuthPluginError(String value) {
    dbauthPluginErrors.add(value);
  }

  /**
   * Resets all six lists and both exception fields to their initial empty state.
   */
  public void clear() {
    missingRequiredParams.clear();
    undefinedParams.clear();
    badParamValues.clear();
    duplicateParams.clear();
    illegalLocalParams.clear();
    dbPasswordFileException = null;
    dbAuthPluginException = null;
    dbauthPluginErrors.clear();
  }
}
