// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLFieldOrderingElement (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import java.util.List;

/**
 * A place in the order of a node's children: one field, or a group of fields that may come in any order.
 */
public interface XMLFieldOrderingElement {

  boolean matches(XMLFieldDeclaration field);

  /** The node classes of the children that go in this place. */
  List<Class<? extends PLXMLNode>> getClasses();
}
