package com.elnovio.commons.docmgmt.template;

/**
 * The text shown for true.
 */
public class TrueDisplayValue extends DisplayValueModifierNode {

  public TrueDisplayValue() {
  }
}
