// Stand-in for the scripting-language runtime's gw.xml.xsd.XSDNodeFormat (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd;

import gw.xml.IXMLNodeFormat;

/**
 * The layout schemas are written in: all attributes of an element on its line.
 */
public class XSDNodeFormat implements IXMLNodeFormat {

  public boolean attributesOnSeparateLines() {
    return false;
  }
}
