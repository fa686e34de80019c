// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.XSDTypeLoaderBase (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.xml.xsd.XSDSchemaIndex;
import gw.xml.xsd.XSDSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Finds the schema of a package of XSD types: the package {@code a.b.c} is the schema {@code a/b/c.xsd} on the
 * class path.
 */
public abstract class XSDTypeLoaderBase<T> {

  public static <T> XSDSchemaIndex<T> getSchemaFromXSDTypeLoaders(String namespace) {
    final String path = namespace.replace('.', '/') + ".xsd";
    final URL url = Thread.currentThread().getContextClassLoader().getResource(path);
    if (url == null) {
      throw new IllegalArgumentException("No schema for " + namespace + " (" + path + ") on the class path");
    }
    return new XSDSchemaIndex<T>(namespace, new XSDSource() {
      @Override
      public String getDescription() {
        return url.toString();
      }

      @Override
      public InputStream getInputStream() throws IOException {
        InputStream in = url.openStream();
        if (in == null) {
          throw new FileNotFoundException(path);
        }
        return in;
      }
    });
  }
}
