// Stand-in for the scripting-language runtime's gw.xml.XMLNodeWriter (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import gw.internal.xml.XmlWriter;
import gw.xml.XmlSerializationOptions;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Writes a node tree as XML: attributes in their order, text, children, and commented nodes inside comments.
 */
public class XMLNodeWriter {

  private final Writer _writer;
  private final IXMLNodeFormat _format;
  private final boolean _xmlDeclaration;
  private final boolean _skipCommented;

  public XMLNodeWriter(Writer writer, IXMLNodeFormat format, boolean xmlDeclaration, boolean skipCommented) {
    _writer = writer;
    _format = format;
    _xmlDeclaration = xmlDeclaration;
    _skipCommented = skipCommented;
  }

  public void write(AbstractXMLNode<?> node) throws IOException {
    XmlWriter out = writer(_xmlDeclaration);
    writeNode(node, out);
    out.finish();
  }

  private XmlWriter writer(boolean declaration) {
    XmlSerializationOptions options = new XmlSerializationOptions()
            .withXmlDeclaration(declaration)
            .withAttributeNewLine(_format.attributesOnSeparateLines())
            .withIndent("  ");
    return new XmlWriter(_writer, options);
  }

  private void writeNode(AbstractXMLNode<?> node, XmlWriter out) throws IOException {
    if (node.getComment() != null && !(node.isCommented() && _skipCommented)) {
      out.writeComment(" " + node.getComment() + " ");
    }
    if (node.isCommented()) {
      if (!_skipCommented) {
        java.io.StringWriter text = new java.io.StringWriter();
        XmlWriter inner = new XmlWriter(text, new XmlSerializationOptions().withXmlDeclaration(false).setPretty(false));
        writeElement(node, inner);
        inner.finish();
        out.writeComment(" " + text.toString().trim() + " ");
      }
      return;
    }
    writeElement(node, out);
  }

  private void writeElement(AbstractXMLNode<?> node, XmlWriter out) throws IOException {
    out.startElement(node.getElementName());
    for (Map.Entry<String, String> attribute : node.getAttributes().entrySet()) {
      if (node.writesAttribute(attribute.getKey())) {
        out.addAttribute(attribute.getKey(), attribute.getValue());
      }
    }
    if (node.getText() != null) {
      out.addText(node.getText());
    }
    for (Object child : node.getChildren()) {
      writeNode((AbstractXMLNode<?>) child, out);
    }
    out.endElement();
  }
}
