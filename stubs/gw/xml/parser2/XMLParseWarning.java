// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLParseWarning (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import gw.lang.parser.resources.ResourceKey;
import gw.xml.FileNameAndLineNumber;

/**
 * A warning about a node of an XML file.
 */
public class XMLParseWarning extends XMLParseIssue implements IXMLParseWarning {

  public XMLParseWarning(PLXMLNode node, ResourceKey messageKey, Object... messageArguments) {
    super(node, null, null, messageKey, messageArguments);
  }

  public XMLParseWarning(PLXMLNode node, String attribute, ResourceKey messageKey, Object... messageArguments) {
    super(node, null, attribute, messageKey, messageArguments);
  }

  public XMLParseWarning(PLXMLNode node, FileNameAndLineNumber location, ResourceKey messageKey, Object... messageArguments) {
    super(node, location, null, messageKey, messageArguments);
  }
}
