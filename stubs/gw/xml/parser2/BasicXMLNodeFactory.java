// Stand-in for the scripting-language runtime's gw.xml.parser2.BasicXMLNodeFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import gw.xml.XMLNodeFactory;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Makes a plain {@link PLXMLNode} for every element.
 */
public class BasicXMLNodeFactory implements XMLNodeFactory<PLXMLNode> {

  public static final BasicXMLNodeFactory INSTANCE = new BasicXMLNodeFactory();

  public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes) {
    return new PLXMLNode(qname);
  }
}
