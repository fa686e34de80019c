package com.elnovio.commons.xml.parser;

import gw.xml.parser2.BaseAbstractNode;
import gw.xml.parser2.ConfigParserContext;

import org.xml.sax.Attributes;

/**
 * Use this as a ConfigElement when a section of the config file does not apply.
 */

public class IGNORE_ELEMENT extends BaseAbstractNode implements ParentNode {

  /**
   * Children and attributes are discarded, so the whole section is dropped.
   */
  public void addChild(Object c) {
    // ignore
  }

  public void initFromNameAndAttributes(ConfigParserContext driver, String qName, Attributes attributes) {
    // ignore
  }
}
