package com.elnovio.commons.docmgmt.template;

/**
 * The format of date values.
 */
public class DateFormat extends DisplayValueModifierNode {

  public DateFormat() {
  }
}
