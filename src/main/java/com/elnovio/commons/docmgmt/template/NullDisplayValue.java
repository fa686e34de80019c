package com.elnovio.commons.docmgmt.template;

/**
 * The text shown for a null value.
 */
public class NullDisplayValue extends DisplayValueModifierNode {

  public NullDisplayValue() {
  }
}
