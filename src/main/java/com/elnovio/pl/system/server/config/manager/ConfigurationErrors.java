/*
 * Collects configuration parameter problems into public per-category lists and implements
 * ParamErrorHandler so that validators can report into it. hasFatalErrors sorts the categories:
 * undefined, illegal local and system-overridden parameters alone never make it return true. clear
 * resets every field so the same instance can be reused.
 */
package com.elnovio.pl.system.server.config.manager;

import java.io.Serializable;
import java.util.ArrayList;

import static com.elnovio.pl.system.logging.PLLoggerCategory.SERVER_RUNLEVEL;

public class ConfigurationErrors implements ParamErrorHandler, Serializable {

  public ArrayList<String> missingRequiredParams = new ArrayList<>();
  public ArrayList<String> undefinedParams = new ArrayList<>();
  public ArrayList<String> badParamValues = new ArrayList<>();
  public ArrayList<String> duplicateParams = new ArrayList<>();
  public ArrayList<String> illegalLocalParams = new ArrayList<>();
  public Exception dbPasswordFileException;
  public Exception dbAuthPluginException;
  public ArrayList<String> dbauthPluginErrors = new ArrayList<>();
  public ArrayList<String> systemOverriddenParams = new ArrayList<>();

  public ConfigurationErrors() {}

  public void addUndefinedParameter(String key) {
    undefinedParams.add(key);
  }

  public void addBadParameterValue(String errStr) {
    badParamValues.add(errStr);
  }

  public void addDuplicateParameter(String key) {
    duplicateParams.add(key);
  }

  public void addIllegalLocalParameter(String key) {
    illegalLocalParams.add(key);
  }

  public void addSystemOverriddenParameter(String key) {
    systemOverriddenParams.add(key);
  }

  public void addMissingRequiredParameter(String key) {
    missingRequiredParams.add(key);
  }

  @Override
  public void addBadParameterDefinition(String paramName) {
    SERVER_RUNLEVEL.warn("Parameter " + paramName + " must be either required, " +
        "required dependent on another key, given a default value, or specified as nullokay.");
  }

  /**
   * A single duplicate parameter makes this true, while any number of undefined parameters alone
   * leaves it false.
   */
  public boolean hasFatalErrors() {
    return !missingRequiredParams.isEmpty() ||
        !badParamValues.isEmpty() ||
        dbPasswordFileException != null ||
        !dbauthPluginErrors.isEmpty() ||
        dbAuthPluginException != null ||
        !duplicateParams.isEmpty();
  }

  public void addDBAuthPluginError(String s) {
    dbauthPluginErrors.add(s);
  }

  /**
   * Empties each list and nulls both exception fields, so a reused instance reports only errors
   * added afterwards.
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
    systemOverriddenParams.clear();
  }
}
