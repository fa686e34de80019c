// Stand-in for the scripting-language runtime's gw.internal.xml.ws.WsdlPortImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.xml.ws.AsyncResponse;
import gw.xml.ws.WebServiceException;
import gw.xml.ws.WsdlConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * The base of a generated web service port. A call to an operation goes to the port's address (or the
 * configured override). A {@code local:} address names a web service of this server by its path
 * ({@code local:///gw/wsi/pl/DataChangeAPI} is the class {@code gw.wsi.pl.DataChangeAPI}); the call is made in
 * process, on a new instance of that class, to the public method of the operation's name that takes the
 * call's arguments. Other addresses are not served by this runtime.
 */
public abstract class WsdlPortImpl {

  private final WsdlPortTypeDataImpl _typeData;
  private final WsdlConfig _config;

  protected WsdlPortImpl(WsdlPortTypeDataImpl typeData, WsdlConfig config) {
    _typeData = typeData;
    _config = config;
  }

  public WsdlConfig getConfig() {
    return _config;
  }

  /** Calls the operation and waits for its result; a fault the service throws is thrown here. */
  protected Object invoke(String operation, Object[] args) {
    URI address = getAddress();
    if (!"local".equals(address.getScheme())) {
      throw new WebServiceException("Cannot call " + address + ": only local addresses are served by this runtime");
    }
    Object[] callArgs = args;
    if (args.length > 0 && args[args.length - 1] instanceof WsdlSoapHeadersImpl) {
      callArgs = Arrays.copyOf(args, args.length - 1);
    }
    Class<?> serviceClass = findServiceClass(address);
    Method method = findMethod(serviceClass, operation, callArgs);
    try {
      Object service = serviceClass.getDeclaredConstructor().newInstance();
      return method.invoke(service, callArgs);
    }
    catch (InvocationTargetException e) {
      Throwable fault = e.getCause();
      if (fault instanceof RuntimeException) {
        throw (RuntimeException) fault;
      }
      throw new WebServiceException(operation + " failed", fault);
    }
    catch (ReflectiveOperationException e) {
      throw new WebServiceException("Cannot call " + operation + " on " + serviceClass.getName(), e);
    }
  }

  /** Calls the operation on another thread; the response gives its result once it has come. */
  @SuppressWarnings("rawtypes")
  protected AsyncResponse invokeAsync(String operation, Object[] args) {
    CompletableFuture<Object> result = CompletableFuture.supplyAsync(() -> invoke(operation, args));
    return new AsyncResponse<Object, Object>() {
      @Override
      public Object get() {
        try {
          return result.get();
        }
        catch (ExecutionException e) {
          if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
          }
          throw new WebServiceException(operation + " failed", e.getCause());
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new WebServiceException(operation + " was interrupted", e);
        }
      }

      /** A local call is made in process: no envelope is sent. */
      @Override
      public Object getRequestEnvelope() {
        return null;
      }

      /** A local call is made in process: no envelope is received. */
      @Override
      public Object getResponseEnvelope() {
        return null;
      }
    };
  }

  private URI getAddress() {
    String override = _config == null ? null : _config.getServerOverrideUrl();
    return override != null ? URI.create(override) : _typeData.getAddress();
  }

  /** The class named by the path up to the service's name (a port path may go on, e.g. {@code /soap11}). */
  private Class<?> findServiceClass(URI address) {
    String[] segments = address.getPath().replaceFirst("^/+", "").split("/");
    String serviceName = _typeData.getServiceQName().getLocalPart();
    int end = segments.length;
    for (int i = 0; i < segments.length; i++) {
      if (segments[i].equals(serviceName)) {
        end = i + 1;
        break;
      }
    }
    String className = String.join(".", Arrays.copyOf(segments, end));
    try {
      return Class.forName(className, true, Thread.currentThread().getContextClassLoader() != null
          ? Thread.currentThread().getContextClassLoader() : WsdlPortImpl.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new WebServiceException("No web service at " + address, e);
    }
  }

  private static Method findMethod(Class<?> serviceClass, String operation, Object[] args) {
    for (Method method : serviceClass.getMethods()) {
      if (method.getName().equals(operation) && method.getParameterCount() == args.length
          && !Modifier.isStatic(method.getModifiers()) && accepts(method.getParameterTypes(), args)) {
        return method;
      }
    }
    throw new WebServiceException("Web service " + serviceClass.getName() + " has no operation " + operation
        + " taking " + args.length + " argument(s)", true);
  }

  private static boolean accepts(Class<?>[] types, Object[] args) {
    for (int i = 0; i < types.length; i++) {
      if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }

  private static Class<?> wrap(Class<?> type) {
    if (!type.isPrimitive()) {
      return type;
    }
    return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass();
  }
}
