// Stand-in for the scripting-language runtime's gw.xml.xsd.info.XSDElementRefInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.info;

/**
 * What a schema says about a reference to a global element; child declarations carry it along.
 */
public class XSDElementRefInfo {
}
