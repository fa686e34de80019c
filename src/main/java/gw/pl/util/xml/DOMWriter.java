/*
 * Creates empty namespace-aware DOM documents and turns them into XML text through a JAXP
 * Transformer. Every write overload passes through the four-argument write, which sets UTF-8 and
 * the optional indentation. writeEscaped stands apart: it streams text straight to a writer,
 * replacing the markup characters. Parser and transformer configuration errors are rethrown as
 * IllegalStateException, and I/O errors as UncheckedIOException.
 */
package gw.pl.util.xml;

import org.w3c.dom.Document;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Creates DOM documents and writes them out as XML text.
 */
public class DOMWriter {
  /**
   * Used when a caller passes a negative indent, as the three-argument write always does with -1.
   */
  private static final int DEFAULT_INDENT = 2;

  protected DOMWriter() {
  }

  /**
   * A new, empty, namespace-aware document.
   */
  public static Document create() {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void write(Document doc, Writer writer, boolean pretty) {
    write(doc, writer, pretty, -1);
  }

  /**
   * Writes the document as UTF-8 XML. When pretty, elements are indented by the given number of
   * spaces (-1 for the default of two). The writer is flushed, not closed.
   */
  public static void write(Document doc, Writer writer, boolean pretty, int indent) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      if (pretty) {
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // INDENT only turns on line breaks; this processor-specific key sets how many spaces each
        // level gets, so an indent of -1 becomes "2" and 4 stays "4".
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent < 0 ? DEFAULT_INDENT : indent));
      }
      transformer.transform(new DOMSource(doc), new StreamResult(writer));
      // The OutputStreamWriter that the stream overload wraps around its stream holds encoded
      // bytes in a buffer, so without this flush the output may never reach the stream.
      writer.flush();
    } catch (TransformerException e) {
      throw new IllegalStateException(e);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void write(Document doc, OutputStream out, boolean pretty) {
    // The wrapper is never closed, so the caller's stream stays open; its UTF-8 charset matches
    // the encoding declared in the output.
    write(doc, new OutputStreamWriter(out, StandardCharsets.UTF_8), pretty);
  }

  public static String documentToPrettyString(Document doc) {
    StringWriter writer = new StringWriter();
    write(doc, writer, true);
    return writer.toString();
  }

  /**
   * Writes text escaped for XML content or a double-quoted attribute value.
   */
  public static void writeEscaped(Writer writer, String text) throws IOException {
    if (text == null) {
      return;
    }
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': writer.write("&lt;"); break;
        case '>': writer.write("&gt;"); break;
        case '&': writer.write("&amp;"); break;
        case '"': writer.write("&quot;"); break;
        // Apostrophes pass through unchanged, so the output suits content or double-quoted
        // attributes but not single-quoted ones.
        default: writer.write(c);
      }
    }
  }
}
