// Stand-in for the scripting-language runtime's gw.xml.XmlBase (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * The common base of XML elements and type instances.
 */
public abstract class XmlBase {
}
