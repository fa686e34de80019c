package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.server.config.Param;

import gw.api.system.BooleanParameterKey;
import gw.api.system.ParameterKey;
import gw.util.CiHashMap;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * Container for all information about the actual parameters that have been configured
 * <p/>
 * This class will manage the set of parameters, the entire set of available parameters, and provide common methods for
 * setting and getting these parameters.  This information should also be exposed to the JMX layer.
 * <p/>
 * Other components needing access to the param settings will should go through this container.
 * <p/>
 * Defaults are handled here, but checking for whether a parameter is required and whether or not a value is set must be
 * done through a ParamErrorHandler.
 * <p/>
 * This is an internal class not meant to be exposed outside of this package.
 */
class ParameterMap implements Serializable
{
  private ParameterKeyFinder _finder;
  /**
   * Case-insensitive: "Foo" and "foo" address the same value.
   */
  private CiHashMap<String, ParamValue> _paramValuesByName;
  /**
   * A plain HashSet, so isHidden matches only the exact spelling returned by paramDef.getName().
   */
  private Set<String> _hiddenParams = new HashSet<String>();

  /**
   * Constructor
   */
  public ParameterMap(ParameterKeyFinder finder)
  {
    _finder = finder;
    _paramValuesByName = new CiHashMap();
  }

  /**
   * Get parameter value from name
   *
   * @param name Name of parameter
   * @return Value object
   */
  public ParamValue getParamValue(String name)
  {
    return _paramValuesByName.get(name);
  }

  /**
   * Checks whether or not the specified parameter has been hidden from the local file
   *
   * @param name the name of the parameter
   * @return true if hidden, false otherwise
   */
  public boolean isHidden(String name)
  {
    return _hiddenParams.contains(name);
  }

  /**
   * Adds default values for any parameters not explicitly provided in the config file.
   * The default is the parameter's default constant or, if that is not set, the value of its default value key
   *
   * @param paramNames the list of params in the config file
   * @param errors     the error callback
   */
  public void addDefaultConfigParams(Set<String> paramNames, ParamErrorHandler errors)
  {
    for (final String name : paramNames)
    {

      // Each name must resolve to a definition, because the result is used without a null check.
      ParameterKey paramDef = _finder.getParamDef(name);
      //Check if already set
      if (!_paramValuesByName.containsKey(paramDef.getName()))
      {
        //Check if default has been set at default location
        Object defaultValue = getDefault(paramDef);
        // The default goes through the ParamValue constructor. A default of the wrong type or out
        // of range throws out of this method instead of being reported to errors.
        if (defaultValue != null)
        {
          ParamValue paramValue = new ParamValue(defaultValue, paramDef);
          _paramValuesByName.put(paramDef.getName(), paramValue);
          if (paramDef.isHideImplicit())
          {
            _hiddenParams.add(paramDef.getName());
          }
        }
        else
        {
          // With no default, an optional parameter that has no dependency and does not allow null
          // can never get a value, so its definition is reported as bad.
          if (!paramDef.isRequired() && paramDef.getDependsOn() == null && !paramDef.isNullOK())
          {
            errors.addBadParameterDefinition(paramDef.getName());
          }
        }
      }
    }
  }

  /**
   * A default constant wins over the default key. Only values already stored count, so a default
   * key that is itself filled in later in the same pass yields null here.
   */
  private Object getDefault(ParameterKey<?> paramDef)
  {
    Object defaultValue = paramDef.getDefaultConstant();
    if (defaultValue == null) {
      ParameterKey<?> defaultValueKey = paramDef.getDefaultValueKey();
      if (defaultValueKey != null) {
        ParamValue paramValue = getParamValue(defaultValueKey.getName());
        defaultValue = paramValue == null ? null : paramValue.getValue();
      }
    }
    return defaultValue;
  }

  /**
   * Checks the current configuration of parameters against the list of required parameters
   *
   * @param paramNames the list of params in the config file
   * @param errors     the error callback
   */
  public void checkRequiredConfigParams(Set<String> paramNames, ParamErrorHandler errors)
  {
    for (final String name : paramNames)
    {
      ParameterKey paramDef = _finder.getParamDef(name);
      if (paramDef.isRequired())
      {
        if (getParamValue(paramDef.getName()) == null)
        {
          errors.addMissingRequiredParameter(paramDef.getName());
        }
      }
      else
      {
        // The error names this parameter, not the one it depends on.
        if (paramDef.getDependsOn() != null)
        {
          ParameterKey dependsDef = paramDef.getDependsOn();
          // exceptions: if the dependent setting is set and isn't required and isn't a boolean, then this one should be explicitly set.
          if (getParamValue(paramDef.getName()) == null && getParamValue(dependsDef.getName()) != null && !dependsDef.isRequired() && !(dependsDef instanceof BooleanParameterKey))
          {
            errors.addMissingRequiredParameter(paramDef.getName());
          }
        }
      }
    }
  }

  /**
   * Adds parameter values to the container using the provided list of parameters
   *
   * @param params the configured parameters
   * @param errors the error callback
   */
  public void addConfigParams(List<Param> params, ParamErrorHandler errors)
  {
    // Entries are staged locally and committed only after the loop. The maps are case-insensitive,
    // so names differing only in case collide as duplicates.
    Map<String, ParamValue> paramValueMap = new CiHashMap();
    Map<String, Param> paramMap = new CiHashMap();
    for (Param param : params)
    {
      ParameterKey paramDef = _finder.getParamDef(param.getName());
      if (paramDef == null)
      {
        //The config file names a parameter that is not defined
        errors.addUndefinedParameter(param.getName());
      }
      else
      {
        if (!paramDef.isLocalOk() && param.getServer() != null)
        {
          //This is an illegal local parameter
          errors.addIllegalLocalParameter(param.getName());
          // Entries tied to a server are rejected before conversion when the definition disallows
          // local values.
          continue;
        }
        if (ConfigFilter.shouldInclude(param))
        {
          try
          {
            // Conversion comes before the duplicate check, so a bad value is reported as a bad
            // value even if it would also be a duplicate.
            ParamValue paramValue = ParamValue.fromString(param.getValue(), paramDef);

            Param existing = paramMap.get(paramDef.getName());  //these are IGNORING CASE
            ConfigFilter.Result result = ConfigFilter.compareEntries(param, existing);

            // Results other than DUPLICATE and ADD leave the earlier entry in place and report
            // nothing.
            if (result == ConfigFilter.Result.DUPLICATE)
            {
              errors.addDuplicateParameter(param.getName());
            }
            else if (result == ConfigFilter.Result.ADD)
            {
              paramValueMap.put(param.getName(), paramValue);
              paramMap.put(param.getName(), param);
            }
          }
          catch (IllegalArgumentException e)
          {
            // A bad value is recorded, and the loop goes on with the remaining entries.
            errors.addBadParameterValue(param.getName() + ": " + e.getMessage());
          }
        }
      }
    }
    // Staged values overwrite existing ones. Parameters missing from the list keep their current
    // values.
    _paramValuesByName.putAll(paramValueMap);
  }


  /**
   * Updates the value of the specified parameter
   *
   * @param name     Name of parameter
   * @param value    New value, either typed or in string format
   * @param checkMod true  if parameters not defined as dynamic should be rejected
   * @param callback Pre- and post- intercept callback
   * @throws IllegalArgumentException if case of a bad name or value
   */
  public void changeParam(String name, Object value, boolean checkMod, ParamChangeCallback callback) throws IllegalArgumentException
  {
    // The name must be a defined parameter.
    ParameterKey paramDef = _finder.getParamDef(name);
    if (checkMod && !paramDef.isDynamic())
    {
      throw new IllegalArgumentException("Parameter " + name + " is not modifiable");
    }
    //Convert string values into the parameter's type
    if (value instanceof String)
    {
      // Strings are converted first and then re-validated by the ParamValue constructor.
      value = paramDef.fromString((String) value);
    }
    ParamValue paramValue = new ParamValue(value, paramDef);

    ParamValue existing = getParamValue(paramDef.getName());
    // When the value is unchanged, nothing is stored and neither callback runs. ObjectUtils.equals
    // treats two nulls as equal.
    if (existing == null || !ObjectUtils.equals(paramValue.getValue(), existing.getValue()))
    {
      Object oldValue = (existing != null) ? existing.getValue() : null;

      // A false result from before vetoes the change, and after runs only once the value is
      // stored. The callbacks receive the caller's spelling of the name, while the value is stored
      // under paramDef.getName().
      if (callback.before(name, oldValue, paramValue.getValue()))
      {
        _paramValuesByName.put(paramDef.getName(), paramValue);
        callback.after(name, oldValue, paramValue.getValue());
      }
    }
  }


  /**
   * Remove parameter value from name.
   */
  public void removeParam(String name)
  {
    // Removes the entry under the definition's own name, so the name passed in must be defined.
    ParameterKey paramDef = _finder.getParamDef(name);
    _paramValuesByName.remove(paramDef.getName());
  }
}
