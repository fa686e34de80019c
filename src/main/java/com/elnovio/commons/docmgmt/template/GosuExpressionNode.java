/*
 * Holds a parsed text node and returns its text unchanged from getGosu.
 */
package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.xml.parser.AbstractTextNode;

public class GosuExpressionNode extends AbstractTextNode {

  public String getGosu() {
    return getText();
  }
}
