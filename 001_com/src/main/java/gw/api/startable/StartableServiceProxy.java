/*
 * Wraps the startable service so the work runs only on the batch server. There, each call goes to
 * the wrapped implementation. Elsewhere, start and stop do nothing and per-plugin calls are
 * forwarded by method name and parameter types. init installs the proxy as the application's
 * startable service.
 */
package gw.api.startable;

import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.lang.reflect.Method;

/**
 * Proxy that runs {@link StartableServiceImpl} on the batch server and forwards calls otherwise
 */
public class StartableServiceProxy 
    extends ForwardingProxyBase
    implements IStartableService {
  private final IStartableService _startableService;

  static public void init() {
    PLDependencies.setStartableService(new StartableServiceProxy(new StartableServiceImpl()));
  }

  private StartableServiceProxy(IStartableService startableService) {
    super();
    _startableService = startableService;
  }

  @Override
  public void start()
      throws Exception {
    // On a non-batch server this does nothing, so plugins are booted and shut down only on the
    // batch server.
    if (isBatchServer()) {
      _startableService.start();
    }
  }

  public void stop()
      throws Exception {
    if (isBatchServer()) {
      _startableService.stop();
    }
  }

  @Override
  protected Class getImplementingClass() {
    return IStartableService.class;
  }

  @Override
  protected Method getMethodFromName(String methodName, Class[] paramTypes)
      throws NoSuchMethodException {
    // Forwarded calls are resolved against the interface, so the method-name strings passed below
    // must match IStartableService methods exactly.
    return IStartableService.class.getMethod(methodName, paramTypes);
  }

  @Override
  public StartablePluginState getPluginState(String pluginName) {
    if (isBatchServer()) {
      return _startableService.getPluginState(pluginName);
    }
    else {
      // The forwarded result comes back as Object and is cast to the state type.
      return (StartablePluginState) forwardCallWrapExceptions("getPluginState", new Class[] { String.class }, new Object[]{pluginName});
    }
  }

  @Override
  public void startPlugin(String pluginName) {
    if (isBatchServer()) {
      _startableService.startPlugin(pluginName);
    }
    else {
      forwardCallWrapExceptions("startPlugin", new Class[] { String.class }, new Object[]{pluginName});
    }
  }

  @Override
  public void stopPlugin(String pluginName) {
    if (isBatchServer()) {
      _startableService.stopPlugin(pluginName);
    }
    else {
      forwardCallWrapExceptions("stopPlugin", new Class[] { String.class }, new Object[]{pluginName});
    }
  }
}
