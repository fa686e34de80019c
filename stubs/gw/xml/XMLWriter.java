// Stand-in for the scripting-language runtime's gw.xml.XMLWriter (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import gw.internal.xml.XmlWriter;

import java.io.OutputStream;

/**
 * The older name of the runtime's streaming XML writer ({@link XmlWriter}).
 */
public class XMLWriter extends XmlWriter {

  public XMLWriter(OutputStream out, XmlSerializationOptions options) {
    super(out, options);
  }
}
