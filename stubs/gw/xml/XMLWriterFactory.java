// Stand-in for the scripting-language runtime's gw.xml.XMLWriterFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes {@link XMLWriter}s over a stream: UTF-8, pretty-printed.
 */
public class XMLWriterFactory {

  public XMLWriter newXMLWriter(OutputStream out) throws IOException {
    return new XMLWriter(out, new XmlSerializationOptions());
  }
}
