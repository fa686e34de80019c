// Stand-in for the scripting-language runtime's gw.xml.XMLInternData (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * A node factory that wants the names and attribute values of the nodes it makes interned.
 */
public interface XMLInternData {

  boolean shouldIntern();
}
