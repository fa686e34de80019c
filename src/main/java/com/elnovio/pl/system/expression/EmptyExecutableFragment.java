/*
 * Represents null or blank source as one shared instance. Every method returns null or an empty
 * list, or does nothing, and the declared type is Object.
 */
package com.elnovio.pl.system.expression;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParsedElement;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IExternalSymbolMap;
import gw.lang.reflect.java.JavaTypes;

import java.util.Collections;
import java.util.List;

/**
 * Null or blank source: evaluating it gives null.
 */
public final class EmptyExecutableFragment implements IExecutableFragment {

  public static final EmptyExecutableFragment INSTANCE = new EmptyExecutableFragment();

  /**
   * Private, so INSTANCE is the only instance.
   */
  private EmptyExecutableFragment() {
  }

  public Object evaluate(IExternalSymbolMap externalSymbolMap) {
    return null;
  }

  public Object evaluateRoot(IExternalSymbolMap externalSymbolMap) {
    return null;
  }

  public List<IParseIssue> getParseWarnings() {
    return Collections.emptyList();
  }

  public void clearParseTreeInformation() {
  }

  public IParsedElement getParsedElement() {
    return null;
  }

  public String getMemberName() {
    return null;
  }

  /**
   * Object rather than a narrower type, since the null that evaluate returns fits any reference
   * type.
   */
  public IType getType() {
    return JavaTypes.OBJECT();
  }
}
