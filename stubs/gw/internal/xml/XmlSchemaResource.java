// Stand-in for the scripting-language runtime's schema resource (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A schema file on the class path, read when first asked for.
 */
public class XmlSchemaResource {

  private final ClassLoader _loader;
  private final String _path;
  private volatile byte[] _bytes;

  public XmlSchemaResource(ClassLoader loader, String path) {
    _loader = loader;
    _path = path;
  }

  public String getPath() {
    return _path;
  }

  /** The bytes of the schema file. */
  public byte[] getRawBytes() {
    byte[] bytes = _bytes;
    if (bytes == null) {
      try (InputStream in = _loader.getResourceAsStream(_path)) {
        if (in == null) {
          throw new XmlException("Schema resource not found on the class path: " + _path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        bytes = out.toByteArray();
        _bytes = bytes;
      }
      catch (IOException e) {
        throw new XmlException("Cannot read schema resource " + _path, e);
      }
    }
    return bytes.clone();
  }
}
