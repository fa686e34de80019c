package com.elnovio.commons.docmgmt.template;

/**
 * The format of time values, used when no date format is set.
 */
public class TimeFormat extends DisplayValueModifierNode {

  public TimeFormat() {
  }
}
