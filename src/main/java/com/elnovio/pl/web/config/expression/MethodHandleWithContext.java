/*
 * A null handle counts as empty, and the provider is fixed at construction, so callers evaluate
 * the pair without passing arguments.
 */
package com.elnovio.pl.web.config.expression;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

/**
 * Pairs a method handle with the symbol provider it is invoked against.
 */
public class MethodHandleWithContext {
  private final IMethodHandle _methodHandle;
  private final SymbolProviderElement _context;

  public MethodHandleWithContext(IMethodHandle methodHandle, SymbolProviderElement context) {
    _methodHandle = methodHandle;
    _context = context;
  }

  public Object invoke() {
    // An empty pair yields null instead of failing, and a present handle is invoked with no
    // arguments.
    return isEmpty() ? null : _methodHandle.invoke(_context);
  }

  public String invokeAsStringOrNull() {
    // Unlike invoke, there is no emptiness check here; how a null handle is treated is left to
    // ExpressionUtil.asStringOrNull.
    return ExpressionUtil.asStringOrNull(_methodHandle, _context);
  }
  public boolean isEmpty() {
    return _methodHandle == null;
  }
  public IMethodHandle getMethodHandle() {
    return _methodHandle;
  }
}
