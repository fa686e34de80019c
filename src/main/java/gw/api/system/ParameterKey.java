package gw.api.system;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

/**
 * A typed configuration parameter. The constructor registers the key in the supplied map under its
 * tag, and the with* methods change this same instance and return it, so flags can be chained onto
 * a new key.
 */
public abstract class ParameterKey<T> {
  private String _tag;
  private String _entityName;
  private boolean _localOk;
  private ParameterKey _dependsOn;
  private ParameterKey<T> _defaultValueKey;
  private T _default;

  //Flags on the parameter key
  private boolean _dynamic = false;
  private boolean _nullOK = false;
  private boolean _required = false;
  private boolean _permanent = false;
  private boolean _semipermanent = false;
  private RestrictConfigParamValueTransitionCheck<?> _transitionCheck;
  private boolean _hideImplicit = false;


  public ParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, T defaultValue, ParameterKey dependsOn, boolean required) {
    _tag = tag;
    _localOk = localOk;
    // This runs before the remaining fields are set. getName reads only _tag, which is assigned
    // above. A later key with the same tag replaces this entry in the map.
    keyMap.put(getName(), this);
    _default = defaultValue;
    _dependsOn = dependsOn;
    _required = required;
  }

  final public String getName() {
    return _tag;
  }

  /**
   * A non-null constant default always wins. Only when it is null is the default value key asked
   * for its current value, and that key may fall back further along its own chain.
   */
  public T getDefault() {
    if(_default == null) {
      if(_defaultValueKey == null) {
        return null;
      }
      return _defaultValueKey.getValue();
    }
    return _default;
  }
  
  /**
   * Returns the constant alone and never follows the default value key, so this can be null even
   * when getDefault is not.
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

  /**
   * @return the parameter key set by calling dependsOn
   */
  public ParameterKey getDependsOn() {
    return _dependsOn;
  }

  /**
   * Makes the default value of this parameter key the same as the value returned by getValue on the given parameter key.
   * Note that the default value is given by getDefault which will be constant (the default) if the default
   * value key is null or transitively through any set of links (through defaultValueKey) to the actual value of
   * the terminating key.
   * @param defaultValueKey The matching key with the actual value.
   * @return the key
   */
  public ParameterKey<T> withDefaultValueKey(ParameterKey<T> defaultValueKey ) {
    _defaultValueKey = defaultValueKey;
    return this;
  }

  /**
   *
   * @return the parameter key set by calling withDefaultValueKey
   */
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

  /**
   * This reads _localOk, which is fixed in the constructor, so the check holds whatever order the
   * flags are chained in.
   */
  ParameterKey<T> withPermanent() {
    if(isLocalOk()) {
      throw new IllegalStateException("A parameter cannot be both LocalOk and Permanent: " + getName());
    }
    _permanent = true;
    return this;
  }

  public boolean isPermanent() {
    return _permanent;
  }

  ParameterKey<T> withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    if (isLocalOk()) {
      throw new IllegalStateException("A parameter cannot be both LocalOk and Semi-Permanent: " + getName());
    }
    _semipermanent = true;
    _transitionCheck = transitionCheck;
    return this;
  }

  public boolean isSemiPermanent() {
    return _semipermanent;
  }

  ParameterKey<T> withHideImplicit() {
    _hideImplicit = true;
    return this;
  }

  public boolean isHideImplicit() {
    return _hideImplicit;
  }

  public RestrictConfigParamValueTransitionCheck<?> getSemiPermanentTransitionCheck() {
    // With assertions disabled, a key that is not semi-permanent returns null here instead of
    // failing.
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

  //Interface methods

  public abstract Class getType();

  public abstract T fromString(String value);

  /**
   * A null value becomes the text "null".
   */
  public String asString(Object value) {
    return String.valueOf(value);
  }

  //Utilities

  public T getValue() {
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
