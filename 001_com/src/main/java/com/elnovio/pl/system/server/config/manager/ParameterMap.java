package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.server.config.Param;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.api.system.BooleanParameterKey;
import gw.api.system.ParameterKey;
import gw.util.CaseInsensitiveHashMap;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * Values are keyed by parameter name without regard to case, and keys come from the finder.
 */
class ParameterMap
    implements Serializable
{
  private ParameterKeyFinder _finder;
  private CaseInsensitiveHashMap<String, ParamValue> _paramValuesByName;

  /**
   * Constructor
   */
  public ParameterMap(GWEnvironment gwEnv, ParameterKeyFinder finder)
  {
    _finder = finder;
    _paramValuesByName = new CaseInsensitiveHashMap<String, ParamValue>();
    // Sets the environment that ConfigFilter later uses in addConfigParams to decide which params
    // apply.
    ConfigFilter.setEnv(gwEnv);
  }

  /**
   * Returns the value for the parameter or <code>null</code> if it has not been setup.
   */
  public ParamValue getParamValue(String name)
  {
    return _paramValuesByName.get(name);
  }

  /**
   * Add all the default defined param values
   *
   * @param paramNames The names of all the default defined param values
   * @param errors     Records the errors and warnings found
   */
  public void addDefaultConfigParams(Set<String> paramNames, ParamErrorHandler errors)
  {

    // Iterate through all of the parameter definitions
    Iterator<String> nameIter = paramNames.iterator();
    while (nameIter.hasNext())
    {
      Object defaultValue;
      String name = nameIter.next();
      // Every name must be known to the finder; an unknown name gives null, which fails on the
      // next line.
      ParameterKey paramDef = _finder.getParamDef(name);
      // If parameter has not already been given a value
      if (!_paramValuesByName.containsKey(paramDef.getName()))
      {
        // Check to see if it has a default value
        defaultValue = getDefault(paramDef);
        if (defaultValue != null)
        {
          // Transform it during initial construction so it gets bounds checked
          ParamValue paramValue = new ParamValue(defaultValue, paramDef);
          _paramValuesByName.put(paramDef.getName(), paramValue);
        }
        else
        {
          // If no default value was found
          // If neither of these flags is set
          // and a DependsOn was not specified
          // Record an error indicating the config parameter definition is invalid
          if (!paramDef.isRequired()
              && paramDef.getDependsOn() == null
              && !paramDef.isNullOK()
              )
          {
            // Without a default, not required, without DependsOn and not allowing null, the key
            // could never hold a legal value.
            errors.addBadParameterDefinition(paramDef.getName());
          }
        }
      }
    }
  }

  /**
   * A constant default wins. Failing that, the current value of the referenced key is used, or
   * null if that key has none.
   */
  private Object getDefault(ParameterKey<?> paramDef)
  {
    Object defaultValue = paramDef.getDefaultConstant();
    if (defaultValue == null)
    {
      ParameterKey<?> defaultValueKey = paramDef.getDefaultValueKey();
      if (defaultValueKey != null)
      {
        ParamValue paramValue = getParamValue(defaultValueKey.getName());
        defaultValue = paramValue == null ? null : paramValue.getValue();
      }
    }
    return defaultValue;
  }

  /**
   * Make sure all required params are specified
   *
   * @param defaultConfigParameters The names of all config params to check
   * @param errors                  Records of the errors and warnings found
   */
  public void checkRequiredConfigParams(Set<String> defaultConfigParameters, ParamErrorHandler errors)
  {
    // Iterate through all of the parameter definitions
    Iterator<String> nameIter = defaultConfigParameters.iterator();
    while (nameIter.hasNext())
    {
      String name = nameIter.next();
      ParameterKey paramDef = _finder.getParamDef(name);
      // If the config parameter is required
      if (paramDef.isRequired())
      {
        // Check the previously calculated values for the parameter
        //  and if not found record an error
        if (getParamValue(paramDef.getName()) == null)
        {
          errors.addMissingRequiredParameter(paramDef.getName());
        }
      }
      else if (paramDef.getDependsOn() != null)
      {
        ParameterKey dependsDef = paramDef.getDependsOn();
        // A dependent key is reported missing when it has no value while its dependency has one and
        // the dependency is neither required nor boolean.
        if (getParamValue(paramDef.getName()) == null
           && getParamValue(dependsDef.getName()) != null
           && !dependsDef.isRequired()
           // don't require parameters that are only needed if a boolean is set to true or false
           && !(dependsDef instanceof BooleanParameterKey)
        )
        {
         errors.addMissingRequiredParameter(paramDef.getName());
        }
      }
    }
  }

  /**
   * Add a list of Param instances
   *
   * @param params A list of Param instances
   * @param errors Records the errors and warnings found
   */
  public void addConfigParams(List<Param> params, ParamErrorHandler errors)
  {
    // Create a temporary map for storing the params, so then errors don't cause
    // the param value map to be left in a partially constructed state
    Map<String, ParamValue> paramValueMap = new CaseInsensitiveHashMap<String, ParamValue>();
    // Also, must keep track of Param instances keyed by the parameter name
    Map<String, Param> paramMap = new CaseInsensitiveHashMap<String, Param>();
    // Iterate through the list of Param instances
    for (Param param : params)
    {
      // Undefined names and server-specific values on keys that disallow local use are reported
      // and skipped. Later params are still processed.
      ParameterKey paramDef = _finder.getParamDef(param.getName());
      if (paramDef == null)
      {
        // If no paramValue definition could be found, record an error
        errors.addUndefinedParameter(param.getName());
        continue;
      }

      // Make sure paramValue is valid for local use
      if (!paramDef.isLocalOk() && param.getServer() != null)
      {
        // If a server is specified for a parameter that can't be local, record an error
        errors.addIllegalLocalParameter(param.getName());
        continue;
      }

      // Calculate the server specific flag
      EnvSpecific envSpecific = ConfigFilter.getEnvSpecific(param);
      // Params for another environment are dropped without an error.
      if (ConfigFilter.include(envSpecific))
      {
        try
        {
          // Transform the paramValue to the proper type
          ParamValue paramValue = ParamValue.fromString(param.getValue(), paramDef);

          // Use any Param which overrides this paramValue in this system content
          Param existing = paramMap.get(paramDef.getName());
          // For two params with the same name, ConfigFilter decides which wins. A duplicate is
          // reported, and the new param is stored only if the result also says add.
          ConfigFilter.Result result = ConfigFilter.Result.ADD;
          if (existing != null)
          {
            EnvSpecific existingEnvSpecific = ConfigFilter.getEnvSpecific(existing);
            result = ConfigFilter.overwriteEntry(envSpecific, existingEnvSpecific);
            if (result.isDuplicate())
            {
              errors.addDuplicateParameter(param.getName());
            }
          }
          if (result.isAdd())
          {
            paramValueMap.put(param.getName(), paramValue);
            paramMap.put(param.getName(), param);
          }
        }
        catch (IllegalArgumentException e)
        {
          // Parse and bounds failures are reported for this param only; the rest are still added.
          errors.addBadParameterValue(param.getName()
              + ": "
              + e.getMessage());
        }
      }
    }
    // Transfer the temp map of param values to the actual map of param values
    _paramValuesByName.putAll(paramValueMap);
  }

  /**
   * The name must be defined. With checkMod set, non-dynamic keys are refused. A String is parsed
   * first. An unchanged value triggers no callbacks, and a false before() leaves the old value and
   * skips after().
   */
  public void changeParam(String name, Object value, boolean checkMod, ParamChangeCallback callback)
      throws IllegalArgumentException
  {
    ParameterKey paramDef = _finder.getParamDef(name);
    if (checkMod && !paramDef.isDynamic())
    {
      throw new IllegalArgumentException("Parameter " + name + " is not modifiable");
    }

    if (value instanceof String)
    {
      value = paramDef.fromString((String) value);
    }
    ParamValue paramValue = new ParamValue(value, paramDef);
    ParamValue existing = getParamValue(paramDef.getName());
    if (existing == null || !ObjectUtils.equals(paramValue.getValue(), existing.getValue()))
    {
      Object oldValue = existing != null ? existing.getValue() : null;
      if (callback.before(name, oldValue, paramValue.getValue()))
      {
        _paramValuesByName.put(paramDef.getName(), paramValue);
        callback.after(name, oldValue, paramValue.getValue());
      }
    }
  }
}
