// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.XSDTypeLoaderBase (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.lang.reflect.gs.IGosuClassRepository;
import gw.xml.xsd.URLXSDSource;
import gw.xml.xsd.XSDSchemaIndex;

import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the schemas of packages of XSD types. A subclass says which packages it knows and loads the schema of
 * each; the loaded schemas are kept. Statically, the package {@code a.b.c} is the schema {@code a/b/c.xsd} on the
 * class path.
 */
public abstract class XSDTypeLoaderBase<T> {

  private final IGosuClassRepository _repository;
  private final Map<String, Optional<XSDSchemaIndex<T>>> _schemas = new ConcurrentHashMap<>();

  protected XSDTypeLoaderBase(IGosuClassRepository repository) {
    _repository = repository;
  }

  /** Where the loader's resources are found (null when it finds them elsewhere). */
  public IGosuClassRepository getRepository() {
    return _repository;
  }

  /** The schema of the package, or null when this loader does not know it. */
  protected abstract XSDSchemaIndex<T> loadSchemaForNamespace(String namespace);

  /** The packages whose schemas this loader knows. */
  protected abstract Collection<String> loadAllSchemaNamespaces();

  /** The schema of the package, loaded once; null when this loader does not know it. */
  public XSDSchemaIndex<T> findSchemaForNamespace(String namespace) {
    return _schemas.computeIfAbsent(namespace, ns -> Optional.ofNullable(loadSchemaForNamespace(ns))).orElse(null);
  }

  public Collection<String> getAllSchemaNamespaces() {
    return loadAllSchemaNamespaces();
  }

  public static <T> XSDSchemaIndex<T> getSchemaFromXSDTypeLoaders(String namespace) {
    String path = namespace.replace('.', '/') + ".xsd";
    URL url = Thread.currentThread().getContextClassLoader().getResource(path);
    if (url == null) {
      throw new IllegalArgumentException("No schema for " + namespace + " (" + path + ") on the class path");
    }
    return new XSDSchemaIndex<T>(namespace, new URLXSDSource(url));
  }
}
