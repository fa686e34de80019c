// Stand-in for the scripting-language runtime's gw.xml.TextNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * A node that takes the text of its element.
 */
public interface TextNode {

  void addText(String text);

  void trimText();
}
