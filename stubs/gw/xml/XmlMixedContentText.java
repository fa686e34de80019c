// Stand-in for the scripting-language runtime's gw.xml.XmlMixedContentText (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * A run of text in an element's mixed content (text among its child elements).
 */
public class XmlMixedContentText {

  private final String _text;

  public XmlMixedContentText(String text) {
    _text = text;
  }

  public String getText() {
    return _text;
  }

  @Override
  public String toString() {
    return _text;
  }
}
