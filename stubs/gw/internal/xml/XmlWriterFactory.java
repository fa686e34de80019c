// Stand-in for the scripting-language runtime's gw.internal.xml.XmlWriterFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlSerializationOptions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes {@link XmlWriter}s over a stream, UTF-8, pretty-printed unless the options say otherwise.
 */
public class XmlWriterFactory {

  public XmlWriter newXmlWriter(OutputStream out) throws IOException {
    return new XmlWriter(out, new XmlSerializationOptions());
  }

  public XmlWriter newXmlWriter(OutputStream out, XmlSerializationOptions options) throws IOException {
    return new XmlWriter(out, options);
  }

  public static XmlWriter newDefaultXmlWriter(OutputStream out) throws IOException {
    return new XmlWriter(out, new XmlSerializationOptions());
  }

  public static XmlWriter newDefaultXmlWriter(OutputStream out, XmlSerializationOptions options) throws IOException {
    return new XmlWriter(out, options);
  }
}
