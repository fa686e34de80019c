/*
 * Holds a reflector's trigger IDs, its expression handle for each aspect and the
 * direct-changes-only flag, and maps each reflection aspect to the handle configured for it.
 */
package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import org.apache.commons.lang.NotImplementedException;

public class ReflectElementConfig extends PCFElementConfig {
  private String[] _triggerIds;
  private IMethodHandle _value;
  private IMethodHandle _available;
  private IMethodHandle _valueRange;
  private IMethodHandle _inputMask;
  private IMethodHandle _custom;
  private IMethodHandle _reflectionValue;
  private boolean _reflectDirectChangesOnly;

  public String[] getTriggerIds() {
    return _triggerIds;
  }

  public IMethodHandle getMethodExpression(final ReflectAspectType type) {
    // VALUE maps to the reflection value handle, not to the _value field, and OPTIONS maps to the
    // value range; an enum constant without a case falls through to the exception.
    switch (type) {
      case VALUE:
        return _reflectionValue;
      case AVAILABLE:
        return _available;
      case CUSTOM:
        return _custom;
      case OPTIONS:
        return _valueRange;
      case MASK:
        return _inputMask;
    }

    throw new NotImplementedException("Forgot to implement reflection type? " + type);
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public boolean isReflectDirectChangesOnly() {
    return _reflectDirectChangesOnly;
  }
}
