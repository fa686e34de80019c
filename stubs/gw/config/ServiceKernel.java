// Stand-in for the scripting-language runtime's service registry: interface class to the implementation bound to it (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceKernel
{
  private final Map<Class<?>, Object> _services = new ConcurrentHashMap<Class<?>, Object>();

  public ServiceKernel()
  {
    // Implementations named in META-INF/services/gw.config.ServiceKernelInit bind their services.
    for( ServiceKernelInit init : ServiceLoader.load( ServiceKernelInit.class ) )
    {
      init.init( this );
    }
  }

  public <T> void redefineService( Class<? super T> service, T impl )
  {
    _services.put( service, impl );
  }

  public <T> T getService( Class<T> service )
  {
    Object impl = _services.get( service );
    if( impl instanceof IService && !((IService)impl).isInited() )
    {
      ((IService)impl).init();
    }
    return service.cast( impl );
  }
}
