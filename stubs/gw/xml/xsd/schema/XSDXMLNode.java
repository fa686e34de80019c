// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDXMLNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

import gw.xml.AbstractXMLNode;
import gw.xml.IXMLNode;

import java.util.Comparator;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * An element of an XML Schema document (prefix {@code xsd}) that code builds a schema from. A comment on a node is
 * written as its {@code xsd:annotation/xsd:documentation}.
 */
public abstract class XSDXMLNode extends AbstractXMLNode<AbstractXMLNode> {

  public static final String PREFIX = "xsd";

  private Documentation _documentation;

  protected XSDXMLNode(String localName) {
    super(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, localName, PREFIX));
  }

  /** Sets the node's documentation; null removes it. */
  public void setComment(String comment) {
    if (_documentation != null) {
      getChildren().remove(_documentation.getParent());
      _documentation = null;
    }
    if (comment != null) {
      Annotation annotation = new Annotation();
      _documentation = new Documentation();
      _documentation.setText(comment);
      annotation.addChild(_documentation);
      addChild(annotation, 0);
    }
  }

  public String getComment() {
    return _documentation == null ? null : _documentation.getText();
  }

  /** Sorts the children; the documentation stays first, as the schema language wants it. */
  public void sortChildren(final Comparator<IXMLNode> comparator) {
    AbstractXMLNode annotation = _documentation == null ? null : _documentation.getParent();
    if (annotation != null) {
      getChildren().remove(annotation);
    }
    getChildren().sort(comparator);
    if (annotation != null) {
      getChildren().add(0, annotation);
    }
  }

  private static class Annotation extends XSDXMLNode {
    Annotation() {
      super("annotation");
    }
  }

  private static class Documentation extends XSDXMLNode {
    Documentation() {
      super("documentation");
    }
  }
}
