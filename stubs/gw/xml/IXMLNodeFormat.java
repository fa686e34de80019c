// Stand-in for the scripting-language runtime's gw.xml.IXMLNodeFormat (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * How a node tree is laid out when written.
 */
public interface IXMLNodeFormat {

  /** One attribute per line, so that a change to one attribute changes one line. */
  IXMLNodeFormat DIFF_FRIENDLY = new IXMLNodeFormat() {
    public boolean attributesOnSeparateLines() {
      return true;
    }
  };

  /** All attributes of an element on its line. */
  IXMLNodeFormat COMPACT = new IXMLNodeFormat() {
    public boolean attributesOnSeparateLines() {
      return false;
    }
  };

  boolean attributesOnSeparateLines();
}
