package com.elnovio.commons.docmgmt.template;

/**
 * The text shown for false.
 */
public class FalseDisplayValue extends DisplayValueModifierNode {

  public FalseDisplayValue() {
  }
}
