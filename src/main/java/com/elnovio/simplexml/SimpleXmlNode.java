/*
 * One element of a parsed XML tree: its name, attributes in insertion order, its own text, its
 * children, a link to its parent and its source position. A tree is built top-down by addChild,
 * which also sets each child's parent link. The read accessors return unmodifiable views, so a
 * caller changes the node only through the setters and addChild.
 */
package com.elnovio.simplexml;

import com.elnovio.simplexml.api.IXmlElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One element of a tree read by {@link SimpleXmlParser}. Attributes keep document order; the text
 * is the element's own character data, trimmed, or null when it has only whitespace.
 */
public class SimpleXmlNode implements IXmlElement<SimpleXmlNode> {
  private final String _name;
  private final Map<String, String> _attributes = new LinkedHashMap<>();
  private final List<SimpleXmlNode> _children = new ArrayList<>();
  /**
   * Set by the parent's addChild; null for the root or a node not yet added.
   */
  private SimpleXmlNode _parent;
  private String _text;
  /**
   * Null until setParseLocation is called; toString then leaves out the position.
   */
  private ParseLocation _parseLocation;

  public SimpleXmlNode(String name) {
    _name = name;
  }

  /**
   * Reads a whole file; parse problems are rethrown unchecked, naming the file.
   */
  public static SimpleXmlNode parse(File file) {
    try {
      return SimpleXmlParser.parseFile(file.toPath());
    } catch (Exception e) {
      // Every exception, checked or not, is wrapped, so callers need no throws clause; the cause
      // keeps the parser's own message.
      throw new RuntimeException("Could not parse " + file, e);
    }
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String getAttribute(String name) {
    return _attributes.get(name);
  }

  @Override
  public void setAttribute(String name, String value) {
    // A null value removes the name, so a stored null never exists and the name also drops out of
    // getAttributeNames.
    if (value == null) {
      _attributes.remove(name);
    } else {
      _attributes.put(name, value);
    }
  }

  @Override
  public Map<String, String> getAttributes() {
    // A view rather than a copy, so later setAttribute calls show through it.
    return Collections.unmodifiableMap(_attributes);
  }

  @Override
  public Set<String> getAttributeNames() {
    return Collections.unmodifiableSet(_attributes.keySet());
  }

  @Override
  public String getText() {
    return _text;
  }

  public void setText(String text) {
    _text = text;
  }

  @Override
  public List<SimpleXmlNode> getChildren() {
    return Collections.unmodifiableList(_children);
  }

  @Override
  public int getNumChildren() {
    return _children.size();
  }

  @Override
  public SimpleXmlNode getChild(int index) {
    return _children.get(index);
  }

  /**
   * @return the first child element with the given name, or null
   */
  public SimpleXmlNode getChild(String name) {
    for (SimpleXmlNode child : _children) {
      // Scans in child order, so with two children named "item" the first one is returned.
      if (child.getName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  public void addChild(SimpleXmlNode child) {
    // The parent link is set here, so getParent on the added child answers this node.
    child._parent = this;
    _children.add(child);
  }

  @Override
  public SimpleXmlNode getParent() {
    return _parent;
  }

  @Override
  public ParseLocation getParseLocation() {
    return _parseLocation;
  }

  public void setParseLocation(ParseLocation parseLocation) {
    _parseLocation = parseLocation;
  }

  @Override
  public String toString() {
    return "<" + _name + (_parseLocation == null ? "" : "> at " + _parseLocation);
  }
}
