// Stand-in for the scripting-language runtime's gw.xml.XMLWriterFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes {@link XMLWriter}s over a stream: UTF-8, pretty-printed with the factory's indent.
 */
public class XMLWriterFactory {

  private String _indent = "  ";

  public void setIndent(String indent) {
    _indent = indent;
  }

  public XMLWriter newXMLWriter(OutputStream out) throws IOException {
    return new XMLWriter(out, new XmlSerializationOptions().withIndent(_indent));
  }
}
