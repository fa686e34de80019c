// Stand-in for the scripting-language runtime's gw.internal.xml.module.RuntimeModule (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.module;

import gw.internal.xml.XmlSchemaResource;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A module of generated XML types known at run time: the schema file of each generated package, and where the
 * schema of each namespace lives. A module named {@code N} is the class {@code gw.internal.xml.modules.XmlModule_N}.
 */
public class RuntimeModule implements XmlModule {

  private static final Map<String, RuntimeModule> MODULES = new ConcurrentHashMap<>();

  private final String _name;
  private final ClassLoader _classLoader;
  private final List<XmlModule> _dependencies;
  private final Map<String, String> _properties;
  private final Map<String, URI> _resourceByNamespace = new ConcurrentHashMap<>();
  private final Map<String, XmlSchemaResource> _resourceByPackage = new ConcurrentHashMap<>();

  protected RuntimeModule(String name, ClassLoader classLoader, List<XmlModule> dependencies, Map<String, String> properties) {
    _name = name;
    _classLoader = classLoader;
    _dependencies = dependencies;
    _properties = properties;
    MODULES.put(name, this);
  }

  public String getName() {
    return _name;
  }

  public ClassLoader getClassLoader() {
    return _classLoader;
  }

  public List<XmlModule> getDependencies() {
    return Collections.unmodifiableList(_dependencies);
  }

  public String getProperty(String name) {
    return _properties.get(name);
  }

  protected void putLocalResourcePathByXmlNamespace(String namespace, URI path) {
    _resourceByNamespace.put(namespace, path);
  }

  /** The class-path locations of the schemas of the namespaces the module knows of. */
  public Collection<URI> getLocalResourcePaths() {
    return Collections.unmodifiableCollection(_resourceByNamespace.values());
  }

  /** The class-path location of the schema of the namespace, or null. */
  public URI getLocalResourcePathByXmlNamespace(String namespace) {
    return _resourceByNamespace.get(namespace);
  }

  protected void addRuntimeResource(String packageName, String path, XmlSchemaResource resource) {
    _resourceByPackage.put(packageName, resource);
  }

  public XmlSchemaResource getRuntimeResource(String packageName) {
    return _resourceByPackage.get(packageName);
  }

  /** Pairs of strings (name, value, name, value, ...) as a map. */
  protected static Map<String, String> makeStringStringMap(String[] namesAndValues) {
    Map<String, String> map = new LinkedHashMap<>();
    for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
      map.put(namesAndValues[i], namesAndValues[i + 1]);
    }
    return map;
  }

  /** The module of this name, loading its class on first use, or null when there is none. */
  public static RuntimeModule forName(String name) {
    RuntimeModule module = MODULES.get(name);
    if (module == null) {
      try {
        Class.forName("gw.internal.xml.modules.XmlModule_" + name, true, RuntimeModule.class.getClassLoader());
      }
      catch (ClassNotFoundException e) {
        return null;
      }
      module = MODULES.get(name);
    }
    return module;
  }

  /** The schema file of a generated package, looked up in the module and then in the modules it depends on. */
  public static XmlSchemaResource findRuntimeResource(String moduleName, String packageName) {
    RuntimeModule module = forName(moduleName);
    if (module == null) {
      return null;
    }
    XmlSchemaResource resource = module.getRuntimeResource(packageName);
    if (resource == null) {
      for (XmlModule dependency : module._dependencies) {
        resource = findRuntimeResource(dependency.getName(), packageName);
        if (resource != null) {
          break;
        }
      }
    }
    return resource;
  }
}
