// Stand-in for the scripting-language runtime's gw.xml.parser2.IXMLParseWarning (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

/**
 * A warning about an XML file.
 */
public interface IXMLParseWarning extends IXMLParseIssue {
}
