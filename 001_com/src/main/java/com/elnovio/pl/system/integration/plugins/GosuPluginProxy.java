/*
 * Implements a plugin interface for a Gosu type through a Java dynamic proxy. newProxy builds one
 * handler, which creates the type once through its no-argument constructor and, if it is an
 * InitializablePlugin, hands it a copy of the parameters. Each interface call then goes through
 * invoke. invoke makes sure a symbol table and an outer debug manager are pushed for the thread,
 * enters the optional call boundary and forwards the call reflectively. In a finally block it then
 * pops what it pushed and exits the boundary.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.debugger.IDebugManager;
import gw.lang.debugger.StandardDebugManager;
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

/**
 * @exclude
 */
class GosuPluginProxy implements GenericPluginInvocationHandler
{
  private final HashMap<String, String> _params;
  private final CallBoundary _boundary;
  private final Object _impl;

  public static <T extends InternalPlugin> T newProxy(Class<T> pluginInterface, IType implType, Map<? extends String, ? extends String> params, CallBoundary boundary)
  {
    return pluginInterface.cast(
      Proxy.newProxyInstance(pluginInterface.getClassLoader(), new Class[]{pluginInterface},
      new GosuPluginProxy(implType, params, boundary)));
  }

  private GosuPluginProxy(IType implType, Map<? extends String, ? extends String> params, CallBoundary boundary)
  {
    // Copied so that later changes to the caller's map do not reach this proxy's parameters.
    _params = new HashMap<String, String>( params );
    _boundary = boundary;
    _impl = createImpl(implType);
  }

  private Object createImpl(IType implType)
  {
    IConstructorInfo ctor = implType.getTypeInfo().getConstructor(new IType[0]);
    if (ctor == null)
    {
      throw new IllegalArgumentException("No empty constructor found for class " + implType);
    }
    Object impl = ctor.getConstructor().newInstance(new Object[0]);
    // The plugin receives a clone of the parameters, so any changes it makes stay out of the
    // proxy's own map.
    if (impl instanceof InitializablePlugin)
    {
      ((InitializablePlugin) impl).setParameters((Map) _params.clone());
    }
    return impl;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    ISymbolTable newSymbolTable = setupThreadLocalContext();
    try
    {
      if (_boundary != null)
      {
        _boundary.enter();
      }
      // A call to equals on a proxy may be passed another proxy. Swapping in that proxy's
      // underlying instance lets the implementation compare against the real object.
      if (isEquals(method))
      {
        assert args.length == 1;
        args = new Object[]{GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(args[0])};
      }
      try
      {
        return method.invoke(_impl, args);
      }
      catch (InvocationTargetException e)
      {
        // Rethrowing the target exception lets callers see the plugin's own exception rather than
        // the reflection wrapper. A Gosu evaluation exception is unwrapped one more level when it
        // has a cause.
        Throwable cause = e.getTargetException();
        if (cause instanceof IEvaluationException)
        {
          Throwable evalCause = cause.getCause();
          if (evalCause != null)
          {
            cause = evalCause;
          }
        }
        throw cause;
      }
    }
    finally
    {
      clearThreadLocalContext(newSymbolTable);
      if (_boundary != null)
        _boundary.exit();
    }
  }

  public Object getUnderlyingInstance()
  {
    return _impl;
  }

  private boolean isEquals(Method method)
  {
    return Object.class.equals(method.getDeclaringClass()) && "equals".equals(method.getName());
  }

  protected ISymbolTable setupThreadLocalContext()
  {
    // Gosu generated code assumes that the symbol table is there... while in reallity it might not be.
    // If there is no symbol table set symbol table on current thread
    ISymbolTable symbolTable = TypeSystem.getSymTableCtx();
    ISymbolTable newSymbolTable = null;
    // A table is pushed only when the thread has none. It is returned so that
    // clearThreadLocalContext pops only what was pushed here, leaving a caller's existing table in
    // place.
    if ( symbolTable == null )
    {
      newSymbolTable = new StandardSymbolTable( true );
      TypeSystem.pushSymTableCtx( newSymbolTable );
    }

    // Record the context debugger as the outer debugger (in case we enter debug mode).
    TypeSystem.pushOuterDebugManager( getDebugManager() );

    return newSymbolTable;
  }

  protected void clearThreadLocalContext( ISymbolTable newSymbolTable )
  {
    // Pops in reverse order of setupThreadLocalContext: the debug manager was always pushed, and
    // the symbol table only when newSymbolTable is non-null.
    TypeSystem.popOuterDebugManager();
    // If symbol table was set on current thread clean it up
    if ( newSymbolTable != null )
    {
      TypeSystem.popSymTableCtx();
    }
  }

  private IDebugManager getDebugManager()
  {
    return StandardDebugManager.instance();
  }

}
