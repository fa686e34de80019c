/*
 * Declares the sink that PCF verification reports configuration errors to, keyed by either a built
 * element or its config, and from which the collected errors and warnings are read.
 */
package com.elnovio.pl.web.config;

import gw.lang.parser.resources.ResourceKey;
import gw.xml.parser2.IXMLParseIssue;

import java.util.Collection;

public interface PCFVerificationContext {

  /**
   * Records a PCF configuration error for the given element.
   */
  public void addError( PCFElement pcfElement, ResourceKey messageKey, Object... messageArguments );
  public void addError( PCFElementConfig pcfElement, ResourceKey messageKey, Object... messageArguments );
  public void addError( PCFElement pcfElement, Throwable t, ResourceKey messageKey, Object... messageArguments );
  public void addError( PCFElementConfig pcfElement, Throwable t, ResourceKey messageKey, Object... messageArguments );
  /**
   * A variant that also records which attribute of the config the error concerns.
   */
  public void addError( PCFElementConfig pcfElement, String attribute, ResourceKey messageKey, Object... messageArguments );

  public Collection<IXMLParseIssue> getErrors();

  public Collection<IXMLParseIssue> getWarnings();


}
