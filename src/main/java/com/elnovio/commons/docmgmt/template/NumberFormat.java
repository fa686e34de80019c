package com.elnovio.commons.docmgmt.template;

/**
 * The format of number values.
 */
public class NumberFormat extends DisplayValueModifierNode {

  public NumberFormat() {
  }
}
