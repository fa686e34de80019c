/*
 * Verification context that records nothing: each addError overload has an empty body, and both
 * getErrors and getWarnings return an immutable empty list, so adding to either list throws
 * UnsupportedOperationException. getInstance hands out one shared instance.
 */
package com.elnovio.pl.web.config;

import gw.lang.parser.resources.ResourceKey;
import gw.xml.parser2.IXMLParseIssue;

import java.util.Collections;
import java.util.List;

public class EmptyPCFVerificationContext implements PCFVerificationContext
{
  /**
   * Created once at class initialization; getInstance returns this same object on every call.
   */
  private static EmptyPCFVerificationContext INSTANCE = new EmptyPCFVerificationContext();

  public static EmptyPCFVerificationContext getInstance()
  {
    return INSTANCE;
  }

  @Override
  public void addError( PCFElement pcfElement, ResourceKey messageKey, Object... messageArguments )
  {

  }

  @Override
  public void addError( PCFElementConfig pcfElement, ResourceKey messageKey, Object... messageArguments )
  {

  }

  @Override
  public void addError( PCFElement pcfElement, Throwable t, ResourceKey messageKey, Object... messageArguments )
  {

  }

  @Override
  public void addError( PCFElementConfig pcfElement, Throwable t, ResourceKey messageKey, Object... messageArguments )
  {

  }

  @Override
  public void addError( PCFElementConfig pcfElement, String attribute, ResourceKey messageKey, Object... messageArguments )
  {

  }

  @Override
  public List<IXMLParseIssue> getErrors()
  {
    return Collections.emptyList();
  }

  @Override
  public List<IXMLParseIssue> getWarnings()
  {
    return Collections.emptyList();
  }
}
