/*
 * Describes one named configuration parameter: its tag, a default, the dynamic, nullable, required
 * and permanent flags, an optional dependency and an optional key that supplies the default. The
 * constructor registers the key in the given map under its tag. The builder methods return this,
 * so subclasses can chain them where a key is declared. Values are read through the server's
 * system configuration, and subclasses supply the type and the string parsing.
 */
package gw.api.system;

import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Map;

public abstract class ParameterKey <T> {
  private String _tag;
  private String _entityName;
  private boolean _localOk;
  private ParameterKey _dependsOn;
  private ParameterKey <T> _defaultValueKey;  // if set, use another ParameterKey as the defaultValue
  private T _default;
  private boolean _dynamic = false;
  private boolean _nullOK = false;
  private boolean _required = false;
  private boolean _permanent = false;

  public ParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, T dfalt){
    _tag = tag;
    _localOk = localOk;
    // Registration comes before _default is set, but getName reads only _tag, so the entry is
    // keyed correctly. A later key with the same tag replaces this one in the map.
    keyMap.put(getName(),this);
    _default = dfalt;
  }

  public final String getName(){
    return _tag;
  }

  public T getDefault() {
    // A non-null constant default wins. Otherwise the default-value key's current configured value
    // is returned, and null when neither is set.
    if (_default == null) {
      if (_defaultValueKey == null) {
        return null;
      } else {
        return _defaultValueKey.getValue();
      }
    } else {
      return _default;
    }
  }

  // use this when you really want the default of the parameter, rather than whatever
  // another parameter says is the default (as set by withDefaultValueKey).
  public T getDefaultConstant() {
    return _default;
  }

  public boolean isLocalOk(){
    return _localOk;
  }

  ParameterKey<T> dependsOn(ParameterKey parameterKey) {
    // This only records the dependency; nothing in this class acts on it.
    _dependsOn = parameterKey;
    return this;
  }

  public ParameterKey getDependsOn() {
    return _dependsOn;
  }

  public ParameterKey <T> withDefaultValueKey(ParameterKey <T> defaultValueKey) {
    _defaultValueKey = defaultValueKey;
    return this;
  }

  public ParameterKey <T> getDefaultValueKey() {
    return _defaultValueKey;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ParameterKey <T> withDynamic() {
    _dynamic = true;
    return this;
  }

  ParameterKey <T> nullOK() {
    _nullOK = true;
    return this;
  }

  ParameterKey <T> withRequired() {
    _required = true;
    return this;
  }

  ParameterKey <T>withPermanent() {
    _permanent = true;
    return this;
  }

  public boolean isPermanent() {
    return _permanent;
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
  public abstract Object fromString(String string);

  public String asString(Object value) {
    // String.valueOf turns null into "null". Subclasses with their own text format override this.
    return String.valueOf(value);
  }

  public T getValue(){
    // Reads from the system configuration on every call, so the result follows the live
    // configuration rather than the stored default.
    return ServerDependencies.getSystemConfiguration().getParameterValue(this);
  }

  public String getEntityName() {
    return _entityName;
  }

  public ParameterKey <T> withEntityName(String entityName) {
    _entityName = entityName;
    return this;
  }
}
