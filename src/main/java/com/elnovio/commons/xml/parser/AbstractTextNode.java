package com.elnovio.commons.xml.parser;

import gw.xml.TextNode;
import gw.xml.parser2.BaseAbstractNode;

/**
 * A config element whose content is its text.
 */
public abstract class AbstractTextNode extends BaseAbstractNode implements TextNode {

  private String _text;

  /**
   * The text of the element, or null when it has none.
   */
  public String getText() {
    return _text;
  }

  /**
   * Text given in several parts is joined.
   */
  public void addText(String text) {
    _text = _text == null ? text : _text + text;
  }

  public void trimText() {
    if (_text != null) {
      _text = _text.trim();
    }
  }
}
