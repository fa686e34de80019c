// Stand-in for the scripting-language runtime's gw.internal.xml.config.XmlServices (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.config;

import gw.xml.XmlException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The XML library's services by interface: each is an instance of the class registered for it, made on first use.
 */
public class XmlServices {

  private static final Map<Class<?>, String> CLASS_NAMES = new ConcurrentHashMap<>();
  private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

  private XmlServices() {
  }

  /** From now on the service is an instance of the named class. */
  public static <T> void redefineService(Class<T> service, String implementationClassName) {
    CLASS_NAMES.put(service, implementationClassName);
    INSTANCES.remove(service);
  }

  /** The service: an instance of the class registered for it. */
  public static <T> T getService(Class<T> service) {
    return service.cast(INSTANCES.computeIfAbsent(service, s -> {
      String className = CLASS_NAMES.get(s);
      if (className == null) {
        throw new XmlException("No implementation registered for " + s.getName());
      }
      try {
        return Class.forName(className, true, XmlServices.class.getClassLoader()).getConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new XmlException("Cannot make " + className + " for " + s.getName(), e);
      }
    }));
  }
}
