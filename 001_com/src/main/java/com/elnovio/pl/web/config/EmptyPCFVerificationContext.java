/*
 * Verification context that discards everything. Each add, handle and usage call does nothing, the
 * error count stays at zero, and queries return empty collections or null. One shared instance is
 * exposed through getInstance, and it reports itself as a shell context.
 */
package com.elnovio.pl.web.config;

import gw.xml.parser2.IVerificationError;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmptyPCFVerificationContext implements PCFVerificationContext
{
  /**
   * The class holds no state, so one instance serves every caller.
   */
  private static EmptyPCFVerificationContext INSTANCE = new EmptyPCFVerificationContext();

  public static EmptyPCFVerificationContext getInstance() {
    return INSTANCE;
  }

  // see PCFVerificationContext
  public void addError( String message, Throwable cause )
  {
    // ignored
  }

  public void addError(PCFElement pcfElement, String message, Throwable cause) {
    // ignored
  }

  // see PCFVerificationContext
  public void addError( PCFElementConfig pcfConfig, String message, String attribute, Throwable cause )
  {
    // ignored
  }

  // see PCFVerificationContext
  public void addError( PCFElementConfig pcfConfig, String message, int line, Throwable cause )
  {
    // ignored
  }

  // see PCFVerificationContext
  public int getNumErrors()
  {
    // Always zero, whatever addError calls came before.
    return 0;
  }

  // see PCFVerificationContext
  public boolean isShellContext() {
    return true;
  }

  public void handleException(PCFElementConfig element, PCFExceptionContext ctx, Throwable t) {
    // ignored
  }

  // see PCFVerificationContext
  public void handleException(PCFElement pe, PCFExceptionContext ctx, Throwable e) {
    // ignored
  }

  public void addErrors(List<? extends IVerificationError> parseErrors) {
    // ignored
  }

  // see PCFVerificationContext
  public void addToUsageMap(SectionWidget widget)
  {
    // ignored
  }

  public void setMaintainUsageMap(boolean maintainUsageMap) {
    // ignored
  }

  public Map getUsageMap() {
    // Returns null rather than an empty map, so callers must check it before use.
    return null; // ignored
  }

  public List<IVerificationError> getErrors() {
    // Collections.emptyList is immutable, so adding to the returned list throws
    // UnsupportedOperationException.
    return Collections.emptyList();
  }

  public List<IVerificationError> getWarnings() {
    return Collections.emptyList();
  }

  public void addWarning(PCFElement pcfElement, String message, Throwable cause) {
    // ignored
  }

  public void addWarning( PCFElementConfig pcfConfig, String message, Throwable cause )
  {
    // ignored
  }

  public Map<SectionWidgetConfig, PCFElement> getVerifyCacheMapForConfig(PCFElement compiledElement) {
    // ignored
    return Collections.emptyMap();
  }

  public void clearVerifyCacheMapForConfig() {
    // ignored
  }

  public PCFSecondPassVerificationContext getSecondPassContext() {
    // ignored
    return null;
  }
}
