/*
 * Holds the common state of a plugin definition and creates its instances lazily. Subclasses
 * implement createInternalPlugin and must store the result through setInternalPlugin, because
 * getInternalPlugin returns only that field. Both the internal and external instances are wrapped
 * with the call trace when stored. The external form comes from proxying the unwrapped internal
 * plugin through the bean converter's plugin interface converter.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.util.ArgCheck;

import java.util.Map;

public abstract class PluginDefBase implements PluginDef
{
  private String _name;
  private Class<? extends InternalPlugin> _internalInterface;
  private InternalPlugin _internalPlugin;
  private Object _externalPlugin;
  private ExternalClassConverter _beanConverter;
  private CallBoundary _callBoundary;
  private PluginCallTrace _callTrace;
  private Map<String, String> _params;
  private boolean _enabled;

  protected PluginDefBase(String name,
                          Class<? extends InternalPlugin> pluginInterface,
                          Map<String, String> params,
                          boolean enabled,
                          ExternalClassConverter beanConverter,
                          CallBoundary boundary)
  {
    // Only the interface is checked; name, params, converter and boundary may be null.
    ArgCheck.nonNull(pluginInterface, "pluginInterface");

    _name = name;
    _internalInterface = pluginInterface;
    _params = params;
    _enabled = enabled;
    _beanConverter = beanConverter;
    _callBoundary = boundary;
    // Each definition gets its own trace. A replacement from setCallTrace affects only instances
    // stored after it, because wrapping happens at set time.
    _callTrace = new PluginCallTraceImpl();
  }

  public String getName() {
    return _name;
  }

  public Map<String, String> getParams() {
    return _params;
  }


  public Class<? extends InternalPlugin> getInternalInterface()
  {
    return _internalInterface;
  }

  /**
   * Synchronized on this definition, so concurrent first calls create the plugin only once.
   */
  public synchronized InternalPlugin getInternalPlugin()
  {
    if ( _internalPlugin == null ) {
      createInternalPlugin();
    }

    return _internalPlugin;
  }

  public synchronized Object getExternalPlugin()
  {
    if ( _externalPlugin == null ) {
      createExternalPlugin();
    }

    return _externalPlugin;
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  abstract void createInternalPlugin();

  /**
   * Runs under getExternalPlugin's lock; the nested getInternalPlugin call re-enters the same
   * monitor. The second null check keeps any external plugin already set while the internal one
   * was being created.
   */
  void createExternalPlugin()
  {
    Object internalPlugin = getInternalPlugin();
    if (_externalPlugin == null)
    {
      setExternalPlugin(wrapInternalAsExternal(internalPlugin),
                        getBeanConverter().getPluginInterfaceConverter().getExternalInterface(_internalInterface));
    }
  }

  void setInternalPlugin(InternalPlugin internalPlugin)
  {
    // The plugin gets wrapped with the call trace.
    _internalPlugin = _callTrace.wrapWithCallTrace(internalPlugin, _internalInterface);
  }

  void setExternalPlugin(Object externalPlugin, Class<?> externalInterface)
  {
    _externalPlugin = _callTrace.wrapWithCallTrace(externalPlugin, externalInterface);
  }

  InternalPlugin wrapExternalAsInternal(Object externalPlugin)
  {
    // The trace wrapper is removed before proxying, so the proxy targets the plain object; the
    // returned proxy itself is not traced.
    externalPlugin = _callTrace.unwrapCallTrace(externalPlugin);
    return getBeanConverter().getPluginInterfaceConverter().getInternalProxy(_internalInterface,
                                                                      externalPlugin,
                                                                      _beanConverter,
                                                                      _callBoundary);
  }

  Object wrapInternalAsExternal(Object internalPlugin)
  {
    internalPlugin = _callTrace.unwrapCallTrace(internalPlugin);
    // The external interface is looked up from the internal interface each time this is called.
    Class externalInterface = getBeanConverter().getPluginInterfaceConverter().getExternalInterface(_internalInterface);
    return getBeanConverter().getPluginInterfaceConverter().getExternalProxy(externalInterface,
                                                                             internalPlugin,
                                                                             _beanConverter,
                                                                             _callBoundary);
  }

  ExternalClassConverter getBeanConverter()
  {
    return _beanConverter;
  }

  CallBoundary getCallBoundary()
  {
    return _callBoundary;
  }

  void setParams(Map<String, String> params)
  {
    _params = params;
  }

  void setCallTrace(PluginCallTrace callTrace)
  {
    _callTrace = callTrace;
  }

}
