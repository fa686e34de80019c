// Stand-in for the scripting-language runtime's gw.xml.parser2.TextNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

/**
 * A node that takes the text of its element.
 */
public interface TextNode {

  void addText(String text);

  void trimText();
}
