// Stand-in for the scripting-language runtime's gw.xml.parser2.IXMLParseError (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

/**
 * An error found in an XML file.
 */
public interface IXMLParseError extends IXMLParseIssue {
}
