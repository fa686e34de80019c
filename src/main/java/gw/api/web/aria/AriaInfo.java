package gw.api.web.aria;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * A value class, which maps keys to values. Keys not present in the map will be considered as if they
 * were mapped to null, and will not be generated when converting to HTML.
 *
 * A given AriaInfo object should be considered either mutable or immutable. Mutable AriaInfo objects
 * may be manipulated. Immutable AriaInfo objects (created by calling freeze()) should not be manipulated.
 */
public class AriaInfo {

  private final Map<AriaInfoKey<?>, Object> _values;

  private AriaInfo() {
    _values = new HashMap<>();
  }

  private AriaInfo(Map<AriaInfoKey<?>, Object> values) {
    _values = values;
  }

  public static AriaInfo create() {
    return new AriaInfo();
  }

  /**
   * Stores the value even when it is null. A null value makes freeze throw, since ImmutableMap
   * rejects nulls, and makes attribute conversion throw; withNullable avoids this. On a frozen
   * instance the put throws UnsupportedOperationException.
   */
  public <T> AriaInfo with(AriaInfoKey<T> key, T value) {
    _values.put(key, value);
    return this;
  }

  public <T> AriaInfo withOptional(AriaInfoKey<T> key, Optional<T> maybeValue) {
    // An empty Optional leaves any existing value for the key in place rather than removing it.
    maybeValue.ifPresent(value -> _values.put(key, value));
    return this;
  }

  public <T> AriaInfo withNullable(AriaInfoKey<T> key, T value) {
    if (value != null) {
      _values.put(key, value);
    }
    return this;
  }

  public <T> AriaInfo withConditional(boolean predicate, AriaInfoKey<T> key, T value) {
    if (predicate) {
      _values.put(key, value);
    }
    return this;
  }

  public <T> T get(AriaInfoKey<T> key) {
    return (T) _values.get(key);
  }

  public String getAsString(AriaInfoKey<?> key) {
    Object value = _values.get(key);
    return value != null ? key.convertValueToString(value) : null;
  }

  public AriaInfo copyWithDefaults(AriaInfo defaults) {
    Map<AriaInfoKey<?>, Object> newValues = new HashMap<>();
    for (Map.Entry<AriaInfoKey<?>, Object> entry : this._values.entrySet()) {
      newValues.put(entry.getKey(), entry.getValue());
    }
    for (Map.Entry<AriaInfoKey<?>, Object> entry : defaults._values.entrySet()) {
      // Values already in this object win, and defaults only fill missing keys. For example,
      // {LABEL:"a"} with defaults {LABEL:"b", HIDDEN:true} gives {LABEL:"a", HIDDEN:true}. A key
      // mapped to null here also takes the default. The result is always mutable.
      newValues.putIfAbsent(entry.getKey(), entry.getValue());
    }
    return new AriaInfo(newValues);
  }

  public AriaInfo freeze() {
    ImmutableMap.Builder<AriaInfoKey<?>, Object> newValues = new ImmutableMap.Builder<>();
    for (Map.Entry<AriaInfoKey<?>, Object> entry : _values.entrySet()) {
      newValues.put(
        entry.getKey(),
        entry.getKey().freezeValue(entry.getValue())
      );
    }
    // The result is backed by an ImmutableMap, so the with methods throw on it. This instance
    // stays mutable.
    return new AriaInfo(newValues.build());
  }

  public void processAttributesExcluding(
    BiConsumer<String, String> attributeConsumer,
    Set<AriaInfoKey<?>> excluded
  ) {
    // Attribute order follows map iteration order, not the order in which keys are declared.
    for (Map.Entry<AriaInfoKey<?>, Object> entry : _values.entrySet()) {
      if (!excluded.contains(entry.getKey())) {
        attributeConsumer.accept(
          entry.getKey().getName(),
          entry.getKey().convertValueToString(entry.getValue())
        );
      }
    }
  }
}
