/*
 * Base type for a typed configuration parameter definition. Each constructor registers the key in
 * the caller's map under its tag. The package-private with methods set flags in place and return
 * the same instance, so definitions can be chained. Subclasses supply the value type and text
 * parsing through getType and fromString. getValue reads the current value from the system
 * configuration, and getDefault falls back to another key's value when no constant default is set.
 */
package gw.api.system;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

public abstract class ParameterKey<T> {
  private String _tag;
  private String _entityName;
  private boolean _localOk;
  private ParameterKey _dependsOn;
  private ParameterKey<T> _defaultValueKey;
  private T _default;
  private boolean _dynamic = false;
  private boolean _nullOK = false;
  private boolean _required = false;
  private boolean _permanent = false;
  private boolean _semipermanent = false;
  private RestrictConfigParamValueTransitionCheck<?> _transitionCheck;

  public ParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, T dfalt, ParameterKey dependsOn, boolean required) {
    this._tag = tag;
    this._localOk = localOk;
    // The key registers itself before the other fields are assigned; a later key with the same tag
    // replaces the earlier one in the map.
    keyMap.put(getName(), this);
    _default = dfalt;
    _dependsOn = dependsOn;
    _required = required;
  }

  final public String getName() {
    return _tag;
  }

  /**
   * A constant default wins even when a default value key is also set. Without a constant default,
   * the result is the other key's live value from getValue, and with neither the result is null.
   */
  public T getDefault() {
    if (_default == null) {
      if (_defaultValueKey == null) {
        return null;
      }
      else {
        return _defaultValueKey.getValue();
      }
    }
    else {
      return _default;
    }
  }

  /**
   * Get the *constant* default value of the parameter (even if it is blank)
   *
   * @return the default value
   */
  public T getDefaultConstant() {
    return _default;
  }

  public boolean isLocalOk() {
    return _localOk;
  }

  ParameterKey<T> dependsOn(ParameterKey parameterKey) {
    _dependsOn = parameterKey;
    return this;
  }

  public ParameterKey getDependsOn() {
    return _dependsOn;
  }

  public ParameterKey<T> withDefaultValueKey(ParameterKey<T> defaultValueKey) {
    _defaultValueKey = defaultValueKey;
    return this;
  }

  public ParameterKey<T> getDefaultValueKey() {
    return _defaultValueKey;
  }

  ParameterKey<T> withDynamic() {
    _dynamic = true;
    return this;
  }

  ParameterKey<T> nullOK() {
    _nullOK = true;
    return this;
  }

  ParameterKey<T> withRequired() {
    _required = true;
    return this;
  }

  ParameterKey<T> withPermanent() {
    _permanent = true;
    return this;
  }

  public boolean isPermanent() {
    return _permanent;
  }

  ParameterKey<T> withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    _semipermanent = true;
    _transitionCheck = transitionCheck;
    return this;
  }

  /**
   * @return value cannot be changed once not null, but whose value still must be validated when it changes.
   */
  public boolean isSemiPermanent() {
    return _semipermanent;
  }

  public RestrictConfigParamValueTransitionCheck<?> getSemiPermanentTransitionCheck() {
    // The assertion catches misuse only when assertions are enabled. Otherwise a key that is not
    // semi-permanent returns null, because only withSemiPermanent sets the check.
    assert isSemiPermanent();
    return _transitionCheck;
  }

  public boolean isDynamic() {
    return _dynamic;
  }

  public boolean isNullOK() {
    return _nullOK;
  }

  public boolean isRequired() {
    return _required;
  }

  public abstract Class getType();

  public abstract T fromString(String value);

  public String asString(Object value) {
    // The default text form is String.valueOf, so null becomes "null"; subclasses with their own
    // formats override this.
    return String.valueOf(value);
  }

  /**
   * Get the actual value of the parameter from the system configuration.
   */
  public T getValue() {
    // Looks the value up in the system configuration on every call, and the key itself caches
    // nothing.
    return ServerDependencies.getSystemConfiguration().getParameterValue(this);
  }

  public String getEntityName() {
    return _entityName;
  }

  public ParameterKey<T> withEntityName(String entityName) {
    _entityName = entityName;
    return this;
  }
}
