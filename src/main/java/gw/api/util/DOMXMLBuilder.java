/*
 * Builds a W3C DOM document from a root element name through a fluent chain of ElementBuilder
 * calls. Each ElementBuilder wraps one element and keeps its parent builder, and every builder
 * writes into the one Document held by the enclosing DOMXMLBuilder. Adding a child element returns
 * the child's builder, while adding attributes, text, CDATA, comments or processing instructions
 * returns the same builder, so end() is how a chain climbs back up. create() and toString() both
 * act on the whole shared document, whichever builder they are called on.
 */
package gw.api.util;

import com.elnovio.pl.system.util.XMLUtil;

import gw.pl.util.GWDOMDocumentFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.invoke.MethodHandles;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMXMLBuilder {

  public static void write(Writer writer, Document doc) throws IOException {
    XMLUtil.writeFragment(writer, doc, true);
  }

  public static final String XML_PREAMBLE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
  public static final String HTML_PREAMBLE = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n";

  public static final org.slf4j.Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  private final Document _doc;

  public DOMXMLBuilder(final String docRoot) throws ParserConfigurationException, IOException, SAXException {
    DocumentBuilder db = GWDOMDocumentFactory.getDocumentBuilder();
    // The root name is wrapped as an empty element and parsed, so "root" becomes "<root/>"; any
    // root text that does not yield one well-formed element makes the parse fail with
    // SAXException.
    _doc = db.parse(new InputSource(new StringReader("<" + docRoot + "/>")));
  }

  public ElementBuilder with() {
    // The root builder gets a null parent, which is what end() checks to stop climbing.
    return new ElementBuilder(null, _doc.getDocumentElement());
  }

  /**
   *
   * @param root root element name. Cannot contain any attributes. For example, "<div id='foo' />" will throw an exception.
   */
  public static ElementBuilder start(String root) throws IOException, SAXException, ParserConfigurationException {
    return new DOMXMLBuilder(root).with();
  }

  public class ElementBuilder {
    private final Element _elm;
    /**
     * Null only for the root builder; otherwise this is the builder that created this one through
     * withElement or withElementNS.
     */
    private final ElementBuilder _parent;

    private ElementBuilder(ElementBuilder parent, final Element element) {
      _parent = parent;
      _elm = element;
    }

    public ElementBuilder withAttribute(String attrName, String value) {
      _elm.setAttribute(attrName, value);
      return this;
    }

    public ElementBuilder attr(String attrName, String value) {
      return withAttribute(attrName, value);
    }

    public ElementBuilder withAttributeNS(String namespaceURI, String attrName, String value) {
      _elm.setAttributeNS(namespaceURI, attrName, value);
      return this;
    }

    public ElementBuilder withIdAttribute(String attrName, boolean isId) {
      _elm.setIdAttribute(attrName, isId);
      return this;
    }

    public ElementBuilder withIdAttributeNS(String namespaceURI, String attrName, boolean isId) {
      _elm.setIdAttributeNS(namespaceURI, attrName, isId);
      return this;
    }

    /**
     * The CDATA node is appended after any existing children of this element, and the builder
     * stays on the same element.
     */
    public ElementBuilder withCDATA(String content) {
      Node node = _doc.createCDATASection(content);
      _elm.appendChild(node);
      return this;
    }

    public ElementBuilder withProcessingInstruction(String target, String data) {
      Node node = _doc.createProcessingInstruction(target, data);
      _elm.appendChild(node);
      return this;
    }

    public ElementBuilder withElement(String name) {
      Element element = _doc.createElement(name);
      _elm.appendChild(element);
      // Returns the new child's builder, so the calls that follow target the child until end() is
      // called.
      return new ElementBuilder(this, element);
    }

    public ElementBuilder elem(String name) {
      return withElement(name);
    }

    public ElementBuilder withElementNS(String namespaceURI, String name) {
      Element element = _doc.createElementNS(namespaceURI, name);
      _elm.appendChild(element);
      return new ElementBuilder(this, element);
    }

    public ElementBuilder withText(String text) {
      Text node = _doc.createTextNode(text);
      _elm.appendChild(node);
      return this;
    }

    public ElementBuilder text(String name) {
      return withText(name);
    }

    public ElementBuilder withComment(String comment) {
      Comment node = _doc.createComment(comment);
      _elm.appendChild(node);
      return this;
    }

    public Document create() {
      // Returns the shared document itself, so later calls on any builder still change it.
      return _doc;
    }

    @Override
    public String toString() {
      // Serializes the entire document, not just this element, with indentation and without an XML
      // declaration.
      StringWriter writer = new StringWriter();
      try {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(_doc), new StreamResult(writer));
      } catch (TransformerException e) {
        // On a transform failure the error is only logged, and the method returns whatever text
        // had been written so far, which may be empty.
        log.error("Failed to build XML", e);
      }
      return writer.getBuffer().toString();
    }

    public ElementBuilder end() {
      // At the root this returns the same builder, so extra end() calls stay on the root instead
      // of failing.
      return _parent == null ? this : _parent;
    }
  }

}
