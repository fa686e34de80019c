package com.elnovio.commons.xml.parser;

/**
 * A config element that takes child elements: the config handler hands it each child element
 * once the child's attributes are set.
 */
public interface ParentNode {
  void addChild(Object child);
}
