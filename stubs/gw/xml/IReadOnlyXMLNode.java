// Stand-in for the scripting-language runtime's gw.xml.IReadOnlyXMLNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.util.List;
import java.util.Map;

/**
 * A node of an XML tree, read only: its name, attributes, text, children and where it was read.
 */
public interface IReadOnlyXMLNode<T> {

  String getElementName();

  String getAttributeValue(String name);

  Map<String, String> getAttributes();

  String getText();

  List<T> getChildren();

  T getParent();

  FileNameAndLineNumber getFileNameAndLineNumber();
}
