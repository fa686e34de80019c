// Stand-in for the scripting-language runtime's default web service invoker (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.xml.XmlElement;
import gw.xml.ws.WebServiceException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

/**
 * Calls ports whose address is {@code local:}: such an address names a web service of this server by its
 * path ({@code local:///gw/wsi/pl/DataChangeAPI} is the class {@code gw.wsi.pl.DataChangeAPI}, a port path may
 * go on after the service's name). The call is made in process, on a new instance of that class, to the public
 * method of the operation's name that takes the call's arguments; a trailing SOAP headers argument is not passed
 * on. Other addresses are not served by this runtime.
 */
class LocalWsdlInvoker extends WsdlInvoker {

  @Override
  @SuppressWarnings("unchecked")
  public <T> T invoke(WsdlPortImpl port, String operationName, Object[] args) {
    URI address = URI.create(port.getAddress());
    if (!"local".equals(address.getScheme())) {
      throw new WebServiceException("Cannot call " + address + ": only local addresses are served by this runtime");
    }
    Object[] callArgs = args;
    if (args.length > 0 && args[args.length - 1] instanceof WsdlSoapHeadersImpl) {
      callArgs = Arrays.copyOf(args, args.length - 1);
    }
    Class<?> serviceClass = findServiceClass(address, port.getServiceQName().getLocalPart());
    Method method = findMethod(serviceClass, operationName, callArgs);
    try {
      Object service = serviceClass.getDeclaredConstructor().newInstance();
      return (T) method.invoke(service, callArgs);
    }
    catch (InvocationTargetException e) {
      Throwable fault = e.getCause();
      if (fault instanceof RuntimeException) {
        throw (RuntimeException) fault;
      }
      throw new WebServiceException(operationName + " failed", fault);
    }
    catch (ReflectiveOperationException e) {
      throw new WebServiceException("Cannot call " + operationName + " on " + serviceClass.getName(), e);
    }
  }

  @Override
  public AsyncResponseImpl<?, ? extends XmlElement> invokeAsync(WsdlPortImpl port, String operationName, Object[] args) {
    CompletableFuture<Object> result = CompletableFuture.supplyAsync(() -> invoke(port, operationName, args));
    return new AsyncResponseImpl<Object, XmlElement>(result, null);
  }

  private static Class<?> findServiceClass(URI address, String serviceName) {
    String[] segments = address.getPath().replaceFirst("^/+", "").split("/");
    int end = segments.length;
    for (int i = 0; i < segments.length; i++) {
      if (segments[i].equals(serviceName)) {
        end = i + 1;
        break;
      }
    }
    String className = String.join(".", Arrays.copyOf(segments, end));
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try {
      return Class.forName(className, true, loader != null ? loader : LocalWsdlInvoker.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new WebServiceException("No web service at " + address, e);
    }
  }

  private static Method findMethod(Class<?> serviceClass, String operationName, Object[] args) {
    for (Method method : serviceClass.getMethods()) {
      if (method.getName().equals(operationName) && method.getParameterCount() == args.length
          && !Modifier.isStatic(method.getModifiers()) && accepts(method.getParameterTypes(), args)) {
        return method;
      }
    }
    throw new WebServiceException("Web service " + serviceClass.getName() + " has no operation " + operationName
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
    return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
  }
}
