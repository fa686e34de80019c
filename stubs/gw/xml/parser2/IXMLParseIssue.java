// Stand-in for the scripting-language runtime's gw.xml.parser2.IXMLParseIssue (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import gw.xml.FileNameAndLineNumber;

/**
 * A problem found in an XML file: where it is and what it says.
 */
public interface IXMLParseIssue extends Comparable<IXMLParseIssue> {

  /** The node the issue is about, or null. */
  PLXMLNode getNode();

  FileNameAndLineNumber getFileNameAndLineNumber();

  String getElementName();

  String getAttribute();

  int getIssueLine();

  int getIssueColumn();

  String getUIMessage();
}
