// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLPrimaryAttribute (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

/**
 * Names the attribute that identifies a node among its siblings.
 */
public class XMLPrimaryAttribute {

  private final XMLAttributeDeclaration<?> _attribute;

  public XMLPrimaryAttribute(XMLAttributeDeclaration<?> attribute) {
    _attribute = attribute;
  }

  public XMLAttributeDeclaration<?> getAttr() {
    return _attribute;
  }
}
