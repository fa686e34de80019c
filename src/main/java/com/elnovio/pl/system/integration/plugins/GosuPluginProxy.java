/*
 * Instantiates a Gosu plugin implementation from its IType and exposes it through a
 * java.lang.reflect.Proxy. The proxy implements the requested plugin interface plus extra
 * interfaces computed from the new instance. Every proxied call runs inside a symbol-table context
 * and, when a CallBoundary was given, an enter/exit pair. It is then forwarded reflectively to the
 * implementation, and failures are rethrown as their underlying cause.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.plugin.InitializablePlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

class GosuPluginProxy implements GenericPluginInvocationHandler {
  private final HashMap<String, String> _params;
  private final CallBoundary _boundary;

  private final Object _impl;

  /**
   * The handler is built first, so the implementation exists before its class loader is used and
   * before getAdditionalInterfaces is applied to it.
   */
  public static <T extends InternalPlugin> T newProxy(
      Class<T> pluginInterface,
      IType implType,
      Map<? extends String, ? extends String> params,
      CallBoundary boundary,
      Function<Object, Class<?>[]> getAdditionalInterfaces) {
    GosuPluginProxy handler = new GosuPluginProxy( implType, params, boundary );
    return pluginInterface.cast( Proxy.newProxyInstance( handler._impl.getClass().getClassLoader(),
        PluginInterfaceConverter.createInterfaceArray( pluginInterface, getAdditionalInterfaces.apply( handler._impl ) ), handler ) );
  }

  private GosuPluginProxy( IType implType, Map<? extends String, ? extends String> params, CallBoundary boundary ) {
    // Parameters are copied before createImpl runs, because createImpl reads _params. Later
    // changes to the caller's map therefore never reach the plugin.
    _params = new HashMap<>( params );
    _boundary = boundary;
    _impl = createImpl( implType );
  }

  private Object createImpl( IType implType ) {
    // Only a no-argument constructor is accepted. A type without one fails here with
    // IllegalArgumentException.
    IConstructorInfo ctor = implType.getTypeInfo().getConstructor( new IType[0] );
    if (ctor == null) {
      throw new IllegalArgumentException( "No empty constructor found for class " + implType );
    }
    Object impl = ctor.getConstructor().newInstance( new Object[0] );
    if (impl instanceof InitializablePlugin) {
      ((InitializablePlugin) impl).setParameters( (Map<String, String>) _params.clone() );
    }
    return impl;
  }

  @Override
  public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
    // environment setup
    // proxy implementation does not run in gosu consistencie's environment, guarantee the environment in the sake of robustness
    ISymbolTable newSymbolTable = setupThreadLocalContext();
    try {
      if (_boundary != null) {
        _boundary.enter();
      }

      // call it!
      if (isEquals( method )) {
        // special case: allow our proxies for the underlying plugin instance
        assert args.length == 1;
        // The argument of equals is replaced by its underlying instance. When comparing with
        // another proxy, the implementation therefore sees the other raw plugin rather than a
        // proxy.
        args = new Object[] {GenericPluginInvocationHandler.UTIL.getUnderlyingInstance( args[0] )};
      }

      try {
        return method.invoke( _impl, args );
      } catch (InvocationTargetException e) {
        Throwable cause = e.getTargetException();
        // An IEvaluationException that has a cause is unwrapped one level, so callers see the
        // exception the plugin raised. Without a cause, the evaluation exception itself is thrown.
        if (cause instanceof IEvaluationException) {
          Throwable evalCause = cause.getCause();
          if (evalCause != null) {
            cause = evalCause;
          }
        }
        throw cause;
      }
    } finally {
      // clean up
      clearThreadLocalContext( newSymbolTable );
      if (_boundary != null) {
        _boundary.exit();
      }
    }
  }

  @Override
  public Object getUnderlyingInstance() {
    return _impl;
  }

  private boolean isEquals( Method method ) {
    return Object.class.equals( method.getDeclaringClass() ) && "equals".equals( method.getName() );
  }

  protected ISymbolTable setupThreadLocalContext() {
    ISymbolTable symbolTable = TypeSystem.getSymTableCtx();
    ISymbolTable newSymbolTable = null;
    // A fresh context is pushed only when the thread has none. Returning null otherwise makes
    // clearThreadLocalContext do nothing, so an outer caller's context stays in place.
    if (symbolTable == null) {
      TypeSystem.pushSymTableCtx( newSymbolTable = new StandardSymbolTable( true ) );
    }
    return newSymbolTable;
  }

  protected void clearThreadLocalContext( ISymbolTable newSymbolTable ) {
    if (newSymbolTable != null) {
      TypeSystem.popSymTableCtx();
    }
  }
}
