// Stand-in for the scripting-language runtime's gw.xml.XmlSerializationOptions (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * How XML is written out: pretty-printed or not, the indent, where attributes go, whether the XML declaration is
 * written.
 */
public class XmlSerializationOptions {

  private boolean _pretty = true;
  private String _indent = "  ";
  private int _attributeIndent = 2;
  private boolean _attributeNewLine = false;
  private boolean _xmlDeclaration = true;
  private String _encoding = "UTF-8";

  public boolean getPretty() {
    return _pretty;
  }

  public XmlSerializationOptions setPretty(boolean pretty) {
    _pretty = pretty;
    return this;
  }

  public XmlSerializationOptions withPretty(boolean pretty) {
    return setPretty(pretty);
  }

  public String getIndent() {
    return _indent;
  }

  public XmlSerializationOptions withIndent(String indent) {
    _indent = indent;
    return this;
  }

  public int getAttributeIndent() {
    return _attributeIndent;
  }

  public XmlSerializationOptions withAttributeIndent(int attributeIndent) {
    _attributeIndent = attributeIndent;
    return this;
  }

  public boolean getAttributeNewLine() {
    return _attributeNewLine;
  }

  public XmlSerializationOptions withAttributeNewLine(boolean attributeNewLine) {
    _attributeNewLine = attributeNewLine;
    return this;
  }

  public boolean getXmlDeclaration() {
    return _xmlDeclaration;
  }

  public XmlSerializationOptions withXmlDeclaration(boolean xmlDeclaration) {
    _xmlDeclaration = xmlDeclaration;
    return this;
  }

  public String getEncoding() {
    return _encoding;
  }

  public XmlSerializationOptions withEncoding(String encoding) {
    _encoding = encoding;
    return this;
  }
}
