package com.elnovio.pl.web.config;

import gw.lang.parser.IParseIssue;

/**
 * A parse issue that points at a PCF element and, for some kinds, at one of its attributes.
 */
public interface VerificationException extends IParseIssue {
  /**
   * The element on which the issue was found.
   */
  public PCFElementConfig getElement();

  /**
   * An attribute must be specified for some verification exceptions.  For verification
   * exceptions that don't need to specify an attribute, return null.  When adding a new
   * PCF verification exception type, be sure to correctly determine whether a non-null
   * attribute must be provided.
   *
   * @return the attribute name on the element referenced by this exception
   */
  public CharSequence getAttribute();

  public String getConsoleMessage();

  public Throwable getCause();

  public int getLineNumberOffset();
}
