/*
 * Debugger context for a single smoke test script, identified only by its pathname. The pathname
 * is the breakpoint title and enclosing type, and it ends every stack trace title. Equality and
 * hash code compare only the pathname.
 */
package com.elnovio.commons.system.smoketest;

import gw.lang.debugger.DebugLocationContext;
import gw.lang.debugger.IDebugContextProperties;

import java.io.Serializable;

/**
 * Uniquely identifies this context so that we can group processing/code by context.
 */
public class SmokeTestDebugContextProperties implements IDebugContextProperties {
  /**
   * The only key getContextProperty accepts.
   */
  public static final String SCRIPT_PATHNAME = "_scriptPathname";


  private String _scriptPathname;

  public SmokeTestDebugContextProperties(String scriptPathname) {
    if (scriptPathname == null) {
      throw new RuntimeException("Undefined script pathname");
    }
    _scriptPathname = scriptPathname;
  }

  /**
   * Any other key throws a RuntimeException, so callers must ask only for SCRIPT_PATHNAME.
   */
  public Serializable getContextProperty(String strProperty) {
    if (strProperty.equals(SCRIPT_PATHNAME)) {
      return _scriptPathname;
    } else {
      throw new RuntimeException("Invalid context property: " + strProperty);
    }
  }

  public String getFormattedStackTraceTitle(String strContext, DebugLocationContext location) {
    // For example, context "at " and location title "run" give "at run, /a.txt" when the pathname
    // is "/a.txt".
    return strContext + location.getTitle() + ", " + _scriptPathname;
  }

  public String getBreakpointTitle() {
    return _scriptPathname;
  }

  public String getEnclosingType() {
    return _scriptPathname;
  }

  public boolean hasSource() {
    // Always true, since the constructor rejects a null pathname.
    return getContextProperty(SCRIPT_PATHNAME) != null;
  }

  public boolean isDebuggable(boolean customerMode) {
    return true;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final SmokeTestDebugContextProperties that = (SmokeTestDebugContextProperties) o;

    if (!_scriptPathname.equals(that._scriptPathname)) return false;

    return true;
  }

  public int hashCode() {
    return _scriptPathname.hashCode();
  }

  public String toString() {
    return "Script Pathname: " + _scriptPathname;
  }
}
