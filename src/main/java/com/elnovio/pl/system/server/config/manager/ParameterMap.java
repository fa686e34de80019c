package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.server.config.Param;

import gw.api.system.BooleanParameterKey;
import gw.api.system.ParameterKey;
import gw.util.CiHashMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.ObjectUtils;

/**
 * Holds a set of config parameters
 */
class ParameterMap implements Serializable {
  public static final String SYSTEM_OVERRIDE_PREFIX = "gw.config.";

  private ParameterKeyFinder _finder;
  private CiHashMap<String, ParamValue> _paramValuesByName;
  private Set<String> _hiddenParams = new HashSet<>();

  public ParameterMap(ParameterKeyFinder finder) {
    _finder = finder;
    _paramValuesByName = new CiHashMap<>();
  }

  public ParamValue getParamValue(String name) {
    return _paramValuesByName.get(name);
  }

  /**
   * @param name name of a parameter
   * @return true if the param's value should not be displayed
   */
  public boolean isHidden(String name) {
    return _hiddenParams.contains(name);
  }

  /**
   * Adds all parameters not yet set, using their default constant, or the value of their default key if no
   * constant is given. System property overrides take precedence.
   *
   * @param params all parameter definitions
   * @param errors error handler for any error constraints
   */
  public void addDefaultConfigParams(Collection<ParameterKey> params, ParamErrorHandler errors) {

    // First, get a list of all system property overrides. For each ParameterKey name, the default when the
    // key is set will be overridden with this value. After processing, we will see if there are any properties
    // that start with gw.config., but don't match any param definitions

    Set<String> unusedSystemOverrideProperties = System.getProperties().stringPropertyNames().stream()
            .filter(s -> s.startsWith(SYSTEM_OVERRIDE_PREFIX)).collect(Collectors.toSet());

    // Get all the remaining default parameters ...

    for( ParameterKey<?> paramDef : params ) {
      // A system property wins over any value already in the map, including one set by
      // addConfigParams, and no default is applied.
      if (setFromSystemOverride(paramDef, errors)) { // Did we override using a system property?
        unusedSystemOverrideProperties.remove(SYSTEM_OVERRIDE_PREFIX + paramDef.getName()); // Remove this property name from the unused list
      } else {  // Nope, so use a default value; report a bad definition if there is none and null isn't OK

        // Only parameters still without a value get a default; values set earlier are kept.
        if (!_paramValuesByName.containsKey(paramDef.getName())) {
          // A default taken from another key reads the map as it stands now, so it is found only
          // if that key was set earlier or came before this one in params.
          Object defaultValue = getDefault(paramDef);

          if(defaultValue != null) {
            ParamValue paramValue = new ParamValue(defaultValue, paramDef);
            _paramValuesByName.put(paramDef.getName(), paramValue);
            if (paramDef.isHideImplicit())
              _hiddenParams.add(paramDef.getName());
          }  else if (!paramDef.isRequired() && paramDef.getDependsOn() == null && !paramDef.isNullOK()) {
            errors.addBadParameterDefinition(paramDef.getName());
          }
        }
      }
    }

    // Finally, see if there are any system override params that don't match any parameter keys and report an error.

    unusedSystemOverrideProperties.forEach(errors::addUndefinedParameter);
  }

  /**
   * Sets _paramValuesByName if the system property override is available for this parameter key
   * @param paramDef paramKey
   * @param errors error handler for overridden or bad values
   * @return true if a system property override exists for this parameter key, false otherwise.
   */
  private boolean setFromSystemOverride(final ParameterKey paramDef, final ParamErrorHandler errors) {
    final String systemOverride = System.getProperty(SYSTEM_OVERRIDE_PREFIX + paramDef.getName());
    if (systemOverride != null) {
      try {
        _paramValuesByName.put(paramDef.getName(), ParamValue.fromString(systemOverride, paramDef));
        errors.addSystemOverriddenParameter(paramDef.getName());
      } catch (IllegalArgumentException e) {
        errors.addBadParameterValue(paramDef.getName() + ": " + e.getMessage());
      }
      // Returns true even when the override failed to parse, so no default is used and the
      // property is not later reported as undefined.
      return true;
    }
    return false;
  }

  private Object getDefault(ParameterKey<?> paramDef) {
    Object defaultValue = paramDef.getDefaultConstant();
    if( defaultValue == null ) {
      ParameterKey<?> defaultValueKey = paramDef.getDefaultValueKey();
      if( defaultValueKey != null ) {
        ParamValue paramValue = getParamValue(defaultValueKey.getName());
        defaultValue = (paramValue == null) ? null : paramValue.getValue();
      }
    }
    return defaultValue;
  }

  /**
   * Check the given parameters and verify that required ones, and those whose dependency is set, have a value.
   *
   * @param paramNames names of the parameters to check
   * @param errors error handler for missing parameters
   */
  public void checkRequiredConfigParams(Set<String> paramNames, ParamErrorHandler errors) {
    for( String name : paramNames ) {
      ParameterKey paramDef = _finder.getParamDef(name);
      if ( paramDef.isRequired() ) {
        if( getParamValue(paramDef.getName()) == null ) {
          errors.addMissingRequiredParameter(paramDef.getName());
        }
      }
      else if( paramDef.getDependsOn() != null ) {
        ParameterKey dependsDef = paramDef.getDependsOn();
        // Reported as missing only when it has no value while the dependency has one and is neither
        // required nor a BooleanParameterKey.
        if( (getParamValue(paramDef.getName()) == null) && (getParamValue(dependsDef.getName()) != null) && !(dependsDef.isRequired() || (dependsDef instanceof BooleanParameterKey) ) ) {
          errors.addMissingRequiredParameter(paramDef.getName());
        }
      }
    }
  }

  /**
   * <p>
   *   Add parameters to the param value list.  Duplicate checks are made against the other params in the given list.
   *   Local (server) values are only accepted for params that allow them.
   * </p>
   * @param params the list of config parameters
   * @param errors any error events will be added to this handle
   */
  public void addConfigParams(List<Param> params, ParamErrorHandler errors) {

    // New param values and definitions are collected in shadow structures first.  The shadow param definitions
    // give the filter access to the previous entry for a param (needed to process overrides correctly).

    Map<String, ParamValue> paramValueMap = new CiHashMap<>();
    // Holds the Param accepted so far for each name, so compareEntries can compare each entry with
    // an earlier one of the same name. The result depends on the order of params.
    Map<String, Param> paramMap = new CiHashMap<>();

    for( Param param : params ) {
      ParameterKey paramDef = _finder.getParamDef(param.getName());
      if( paramDef == null ) {
        errors.addUndefinedParameter(param.getName());
      }
      else if( !paramDef.isLocalOk() && param.getServer() != null ) {
        // local (server) value provided where global (null server) value expected
        errors.addIllegalLocalParameter(param.getName());
      }
      else if( ConfigFilter.shouldInclude(param) ) {
        try {
          // The value is parsed before the duplicate check, so a bad value is reported even for an
          // entry that would not be added.
          ParamValue paramValue = ParamValue.fromString(param.getValue(), paramDef);
          Param existing = paramMap.get(paramDef.getName());
          ConfigFilter.Result result = ConfigFilter.compareEntries(param, existing);
          if( result == ConfigFilter.Result.DUPLICATE ) {
            errors.addDuplicateParameter(param.getName());
          } else if ( result == ConfigFilter.Result.ADD ) {
            // These maps are merged into _paramValuesByName only after the loop. Values from this
            // list replace existing ones but never remove any.
            paramValueMap.put(param.getName(), paramValue);
            paramMap.put(param.getName(), param);
          }
        } catch( IllegalArgumentException e ) {
          errors.addBadParameterValue(param.getName() + ": " + e.getMessage());
        }
      }
    }

    // Add the shadow param value map to the parameter/parameterValue map used by getters
    _paramValuesByName.putAll(paramValueMap);
  }

  /**
   * Change the specified parameter to a new value, either by adding it or replacing a previous value.  Does nothing
   * if the new value is the same as the old value, or if the callback rejects the change.
   *
   * @param name name of parameter to change
   * @param value new parameter value
   * @param checkMod whether to reject parameters that are not dynamic
   * @param callback notified before and after the change
   * @throws IllegalArgumentException thrown if parameter is invalid or immutable
   */
  public void changeParam(String name, Object value, boolean checkMod, ParamChangeCallback callback)
          throws IllegalArgumentException {

    ParameterKey paramDef = _finder.getParamDef(name);

    // With checkMod false, parameters that are not dynamic can also be changed.
    if( checkMod && !paramDef.isDynamic() ) {
      throw new IllegalArgumentException("Parameter " + name + " is not modifiable");
    }

    // Strings are parsed by the key. Other objects are passed on as they are.
    if(value instanceof String) {
      value = paramDef.fromString((String)value);
    }

    ParamValue paramValue = new ParamValue(value, paramDef); // let's make sure parameter value is valid

    ParamValue existing = getParamValue(paramDef.getName());
    // ObjectUtils.equals treats two nulls as equal. An unchanged value skips both callbacks.
    if( (existing == null) || !ObjectUtils.equals(paramValue.getValue(), existing.getValue()) ) {
      // new parameter, or new value for an existing parameter

      Object oldValue = existing != null ? existing.getValue() : null;
      // If before returns false, the map is left unchanged and after is not called. after runs
      // only once the new value is stored.
      if( callback.before(name, oldValue, paramValue.getValue())) {
        _paramValuesByName.put(paramDef.getName(), paramValue);
        callback.after(name, oldValue, paramValue.getValue()); // notify callback of parameter change
      }
    }
  }

  /**
   * Remove the specified parameter. Doesn't fail if the parameter has no value.
   *
   * @param name name of parameter to remove
   */
  public void removeParam(String name) {
    ParameterKey paramDef = _finder.getParamDef(name);
    // Removes by the definition's name, the same key the other methods use.
    _paramValuesByName.remove(paramDef.getName());
  }
}
