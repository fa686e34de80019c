package com.elnovio.simplexml.api;

import com.elnovio.simplexml.ParseLocation;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An element of a parsed XML tree: its name, attributes, text and child elements, and where it
 * was read from.
 */
public interface IXmlElement<T extends IXmlElement<T>> {

  String getName();

  /**
   * @return the attribute value, or null when the element has no such attribute
   */
  String getAttribute(String name);

  /**
   * Sets an attribute; a null value removes it.
   */
  void setAttribute(String name, String value);

  Map<String, String> getAttributes();

  Set<String> getAttributeNames();

  /**
   * @return the text directly inside the element, or null when it has none
   */
  String getText();

  List<T> getChildren();

  int getNumChildren();

  T getChild(int index);

  T getParent();

  ParseLocation getParseLocation();
}
