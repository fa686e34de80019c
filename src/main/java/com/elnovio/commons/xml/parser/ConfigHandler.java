package com.elnovio.commons.xml.parser;

import gw.xml.parser2.BaseAbstractNode;
import gw.xml.parser2.ConfigParserContext;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Process callbacks from the SAX parser: each element becomes the object the parser context makes
 * for its name, its attributes are set on it, and it is added to the element it is nested in (a
 * {@link ParentNode}). The outermost element is the root.
 */
public abstract class ConfigHandler extends DefaultHandler {

  private final ConfigParserContext _parserContext;
  private final Deque<BaseAbstractNode> _openElements = new ArrayDeque<BaseAbstractNode>();
  private Object _root;

  public ConfigHandler(ConfigParserContext parserContext) {
    _parserContext = parserContext;
  }

  public ConfigParserContext getParserContext() {
    return _parserContext;
  }

  /**
   * The object made for the outermost element of the last document parsed, or null before a parse.
   */
  public Object getRoot() {
    return _root;
  }

  /**
   * Called for an attribute the element has no setter for.
   */
  public abstract void handleUnknownColumn(BaseAbstractNode node, String name, String valueToSet);

  public void startDocument() {
    _openElements.clear();
    _root = null;
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    BaseAbstractNode element = _parserContext.makeChildElement(qName);
    BaseAbstractNode parent = _openElements.peek();
    element.setParent(parent);
    element.initFromNameAndAttributes(_parserContext, qName, attributes);
    if (parent == null) {
      _root = element;
    } else {
      ((ParentNode) parent).addChild(element);
    }
    _openElements.push(element);
  }

  public void endElement(String uri, String localName, String qName) {
    _openElements.pop().nodeFinished();
  }
}
