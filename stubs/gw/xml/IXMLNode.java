// Stand-in for the scripting-language runtime's gw.xml.IXMLNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.util.List;

/**
 * A node of an XML tree that can be changed; T is the node type of the tree.
 */
public interface IXMLNode<T> {

  String getElementName();

  String getAttributeValue(String name);

  void setAttributeValue(String name, String value);

  String getText();

  void setText(String text);

  FileNameAndLineNumber getFileNameAndLineNumber();

  IXMLNode getParent();

  /** The child nodes, in document order. */
  List<T> getChildren();

  /** This node and the nodes below it that the predicate accepts, depth first. */
  @SuppressWarnings("rawtypes")
  List findAll(XMLNodePredicate predicate);

  /** The node written out as XML text. */
  String asUTFString();
}
