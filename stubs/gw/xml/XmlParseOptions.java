// Stand-in for the scripting-language runtime's gw.xml.XmlParseOptions (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * Options for parsing XML into elements.
 */
public class XmlParseOptions {

  private boolean _validate;

  /** Whether the document must use only the elements and attributes its generated type declares. */
  public boolean getValidate() {
    return _validate;
  }

  public void setValidate(boolean validate) {
    _validate = validate;
  }
}
