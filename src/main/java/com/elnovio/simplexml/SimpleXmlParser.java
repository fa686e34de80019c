package com.elnovio.simplexml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML into a tree of {@link SimpleXmlNode}s. Element and attribute names are taken without
 * their namespace prefix; namespace declarations and xsi: attributes (schema locations) are not kept
 * as attributes. Malformed input throws
 * the parser's SAXParseException, which carries the line and column.
 */
public class SimpleXmlParser {
  private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

  private SimpleXmlParser() {
  }

  public static SimpleXmlNode parseString(String xml) throws IOException, SAXException {
    return parse(new InputSource(new StringReader(xml)), null);
  }

  public static SimpleXmlNode parseFile(InputStream input) throws IOException, SAXException {
    try (InputStream in = input) {
      return parse(new InputSource(in), null);
    }
  }

  public static SimpleXmlNode parseFile(Path file) throws IOException, SAXException {
    try (InputStream in = Files.newInputStream(file)) {
      return parse(new InputSource(in), file);
    }
  }

  private static SimpleXmlNode parse(InputSource source, Path path) throws IOException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    SAXParser parser;
    try {
      parser = factory.newSAXParser();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    TreeBuilder builder = new TreeBuilder(path);
    parser.parse(source, builder);
    return builder._root;
  }

  private static class TreeBuilder extends DefaultHandler {
    private final Path _path;
    private final Deque<SimpleXmlNode> _open = new ArrayDeque<>();
    private final Deque<StringBuilder> _texts = new ArrayDeque<>();
    private Locator _locator;
    private SimpleXmlNode _root;

    TreeBuilder(Path path) {
      _path = path;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
      _locator = locator;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      SimpleXmlNode node = new SimpleXmlNode(localName.isEmpty() ? qName : localName);
      if (_locator != null) {
        node.setParseLocation(new ParseLocation(_path, _locator.getLineNumber(), _locator.getColumnNumber()));
      } else {
        node.setParseLocation(new ParseLocation(_path, 0, 0));
      }
      for (int i = 0; i < attributes.getLength(); i++) {
        if (XSI_NAMESPACE.equals(attributes.getURI(i))) {
          continue;
        }
        String name = attributes.getLocalName(i);
        node.setAttribute(name.isEmpty() ? attributes.getQName(i) : name, attributes.getValue(i));
      }
      if (_open.isEmpty()) {
        _root = node;
      } else {
        _open.peek().addChild(node);
      }
      _open.push(node);
      _texts.push(new StringBuilder());
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      if (!_texts.isEmpty()) {
        _texts.peek().append(ch, start, length);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      SimpleXmlNode node = _open.pop();
      String text = _texts.pop().toString().trim();
      node.setText(text.isEmpty() ? null : text);
    }
  }
}
