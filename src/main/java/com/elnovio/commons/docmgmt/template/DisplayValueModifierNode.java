package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.xml.parser.AbstractTextNode;

/**
 * A child node of DisplayValues: its text is the display value or format, and its
 * includePrefixAndSuffix attribute tells whether the field's prefix and suffix are still added.
 */
public abstract class DisplayValueModifierNode extends AbstractTextNode {

  /**
   * False unless the attribute says true.
   */
  private boolean _includePrefixAndSuffix;

  public boolean getIncludePrefixAndSuffix() {
    return _includePrefixAndSuffix;
  }

  public void setIncludePrefixAndSuffix(boolean includePrefixAndSuffix) {
    _includePrefixAndSuffix = includePrefixAndSuffix;
  }
}
