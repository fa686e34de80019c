/*
 * Implemented by widgets whose values are recomputed from other widgets. getReflectionValues asks
 * for every ReflectAspectType in turn and packs each present result as a value plus a JavaScript
 * flag, which forms the map the request handler sends back. A widget counts as a reflector only
 * when its reflect element has at least one trigger. ReflectionValue wraps one result together
 * with its expression and whether it changed.
 */
package com.elnovio.pl.web.value.reflect;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.JavascriptMethodHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Reflector {
    String VALUE_PROP = "value";
    String IS_JS_PROP = "isJavascript";

    String getRenderIdForReflection();

    Optional<ReflectElement> findReflectElement();

    Optional<ReflectionValue> getReflectionValue(ReflectAspectType aspect, ReflectRequest reflectRequest);

    default Map<ReflectAspectType, Map<String, Object>> getReflectionValues(ReflectRequest reflectRequest) {
      Map<ReflectAspectType, Map<String, Object>> valuesByAspectType = new HashMap<>();

      // Aspects with no value are left out of the map, so the client receives keys only for
      // aspects that produced something.
      for (ReflectAspectType aspectType : ReflectAspectType.values()) {
        getReflectionValue(aspectType, reflectRequest).ifPresent(reflectionValue -> {
          Object value = reflectionValue.get();
          // null is sent as an empty string, so the client cannot distinguish between the two
          valuesByAspectType.put(aspectType, ImmutableMap.of(VALUE_PROP, value == null ? "" : value, IS_JS_PROP, reflectionValue.isJavascript()));
        });
      }

      return valuesByAspectType;
    }

    default boolean isReflector() {
      // getTriggers asserts that the triggers were prepared, so this must run after the reflect
      // element has been entered.
      return findReflectElement()
          .filter(reflectElement -> !reflectElement.getTriggers().isEmpty())
          .isPresent();
    }

    Optional<ReflectionDetails> calcReflectionDetails();
  final public class ReflectionValue<T> {
    private static final String NO_CHANGE_VALUE = "<NOCHANGE>";

    private final T _value;
    private final boolean _changed;
    private final IMethodHandle _reflectionExpression;
    private final boolean _isJavascript;

    private ReflectionValue(IMethodHandle reflectionExpression, T value, boolean changed) {
      _reflectionExpression = reflectionExpression;
      _value = value;
      _changed = changed;
      _isJavascript = reflectionExpression instanceof JavascriptMethodHandle;
    }

    public static <T> ReflectionValue<T> value(IMethodHandle reflectionExpression, T value) {
      // A value equal to the NO_CHANGE_VALUE marker string is flagged as unchanged; any other
      // value, null included, counts as changed.
      return new ReflectionValue<>(reflectionExpression, value, !NO_CHANGE_VALUE.equals(value));
    }

    public static <T> ReflectionValue<T> value(T value) {
      // Without an expression, the value always counts as changed and isJavascript is false.
      return new ReflectionValue<>(null, value, true);
    }

    public boolean isChanged() {
      return _changed;
    }

    public boolean isJavascript() {
      return _isJavascript;
    }

    public T get() {
      return _value;
    }

    public IMethodHandle getExpression() {
      return _reflectionExpression;
    }

    public <U> ReflectionValue<U> map(BiFunction<IMethodHandle, ? super T, ? extends U> mapper) {
      // Both map overloads keep the expression and run the no-change check again on the mapped
      // result.
      return value(_reflectionExpression, mapper.apply(_reflectionExpression, _value));
    }

    public <U> ReflectionValue<U> map(Function<? super T, ? extends U> mapper) {
      return value(_reflectionExpression, mapper.apply(_value));
    }
  }
}
