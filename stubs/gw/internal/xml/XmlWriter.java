// Stand-in for the scripting-language runtime's gw.internal.xml.XmlWriter (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XMLWriter;
import gw.xml.XmlSerializationOptions;

import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes XML as a stream of start tags, attributes, text and end tags (see {@link XMLWriter}, its older name).
 */
public class XmlWriter extends XMLWriter {

  public XmlWriter(OutputStream out, XmlSerializationOptions options) {
    super(out, options);
  }

  public XmlWriter(Writer out, XmlSerializationOptions options) {
    super(out, options);
  }
}
