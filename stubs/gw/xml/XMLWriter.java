// Stand-in for the scripting-language runtime's gw.xml.XMLWriter (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * Writes XML as a stream of start tags, attributes, text and end tags. Names are written as given (a prefixed name
 * such as {@code xs:element}, or {@code xmlns:x} for a namespace declaration); text and attribute values are escaped.
 * The writer options can be changed until the first element is started. The runtime's newer name for it is
 * {@code gw.internal.xml.XmlWriter}.
 */
public class XMLWriter {

  private final Writer _out;
  private final XmlSerializationOptions _options;
  private final Deque<Open> _open = new ArrayDeque<>();
  private boolean _tagOpen;
  private boolean _started;

  private static final class Open {
    final String _name;
    boolean _hasElements;
    boolean _hasText;

    Open(String name) {
      _name = name;
    }
  }

  public XMLWriter(OutputStream out, XmlSerializationOptions options) {
    this(new OutputStreamWriter(out, Charset.forName(options.getEncoding())), options);
  }

  public XMLWriter(Writer out, XmlSerializationOptions options) {
    _out = out;
    _options = options;
  }

  public XmlSerializationOptions getWriterOptions() {
    return _options;
  }

  public void startElement(String name) throws IOException {
    start();
    closeStartTag();
    Open parent = _open.peek();
    if (parent != null) {
      parent._hasElements = true;
    }
    if (_options.getPretty() && (parent != null || _options.getXmlDeclaration())) {
      newLine(_open.size());
    }
    _out.write('<');
    _out.write(name);
    _open.push(new Open(name));
    _tagOpen = true;
  }

  public void addAttribute(String name, String value) throws IOException {
    if (!_tagOpen) {
      throw new IllegalStateException("No start tag is open for attribute " + name);
    }
    if (_options.getPretty() && _options.getAttributeNewLine()) {
      newLine(_open.size() - 1);
      for (int i = 0; i < _options.getAttributeIndent(); i++) {
        _out.write(' ');
      }
      _out.write(_options.getIndent());
    }
    else {
      _out.write(' ');
    }
    _out.write(name);
    _out.write("=\"");
    escape(value == null ? "" : value, true);
    _out.write('"');
  }

  public void addText(String text) throws IOException {
    if (text == null || text.isEmpty()) {
      return;
    }
    closeStartTag();
    Open current = _open.peek();
    if (current != null) {
      current._hasText = true;
    }
    escape(text, false);
  }

  public void endElement() throws IOException {
    Open current = _open.pop();
    if (_tagOpen) {
      _out.write("/>");
      _tagOpen = false;
      return;
    }
    if (_options.getPretty() && current._hasElements && !current._hasText) {
      newLine(_open.size());
    }
    _out.write("</");
    _out.write(current._name);
    _out.write('>');
  }

  /** Writes a whole element: its attributes, then the value as text (an empty element when the value is null). */
  public void writeElement(String name, Map<String, String> attributes, String value) throws IOException {
    startElement(name);
    for (Map.Entry<String, String> attribute : attributes.entrySet()) {
      addAttribute(attribute.getKey(), attribute.getValue());
    }
    addText(value);
    endElement();
  }

  public void writeComment(String comment) throws IOException {
    start();
    closeStartTag();
    Open parent = _open.peek();
    if (parent != null) {
      parent._hasElements = true;
    }
    if (_options.getPretty()) {
      newLine(_open.size());
    }
    _out.write("<!--");
    _out.write(comment.replace("--", "- -"));
    _out.write("-->");
  }

  /** Writes a comment (older name of {@link #writeComment}). */
  public void addComment(String comment) throws IOException {
    writeComment(comment);
  }

  /** Starts a new line, closing an open start tag first. */
  public void newLine() throws IOException {
    start();
    closeStartTag();
    Open current = _open.peek();
    if (current != null) {
      current._hasText = true;
    }
    _out.write('\n');
  }

  public void flush() throws IOException {
    _out.flush();
  }

  /** Ends every element still open and flushes; the stream stays open. */
  public void finish() throws IOException {
    while (!_open.isEmpty()) {
      endElement();
    }
    if (_options.getPretty()) {
      _out.write('\n');
    }
    _out.flush();
  }

  public void close() throws IOException {
    _out.close();
  }

  private void start() throws IOException {
    if (!_started) {
      _started = true;
      if (_options.getXmlDeclaration()) {
        _out.write("<?xml version=\"1.0\" encoding=\"" + _options.getEncoding() + "\"?>");
      }
    }
  }

  private void closeStartTag() throws IOException {
    if (_tagOpen) {
      _out.write('>');
      _tagOpen = false;
    }
  }

  private void newLine(int depth) throws IOException {
    _out.write('\n');
    for (int i = 0; i < depth; i++) {
      _out.write(_options.getIndent());
    }
  }

  /** The text with the characters XML reserves written as references ({@code "} too, for attribute values). */
  public static String xmlEncode(String s, boolean attribute) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append(attribute ? "&quot;" : "\""); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private void escape(String s, boolean attribute) throws IOException {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': _out.write("&lt;"); break;
        case '>': _out.write("&gt;"); break;
        case '&': _out.write("&amp;"); break;
        case '"': _out.write(attribute ? "&quot;" : "\""); break;
        case '\n': _out.write(attribute ? "&#10;" : "\n"); break;
        case '\r': _out.write("&#13;"); break;
        case '\t': _out.write(attribute ? "&#9;" : "\t"); break;
        default: _out.write(c);
      }
    }
  }
}
