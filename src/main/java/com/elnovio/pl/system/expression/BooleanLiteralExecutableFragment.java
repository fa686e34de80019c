/*
 * Provides fragments for the literals true and false that return a fixed Boolean. They hold no
 * parse tree, so the parse-tree methods return null or an empty list, or do nothing.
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
 * The source "true" or "false", answered without parsing. The two shared instances are immutable.
 */
public final class BooleanLiteralExecutableFragment implements IExecutableFragment {

  public static final BooleanLiteralExecutableFragment TRUE = new BooleanLiteralExecutableFragment(Boolean.TRUE);
  public static final BooleanLiteralExecutableFragment FALSE = new BooleanLiteralExecutableFragment(Boolean.FALSE);

  private final Boolean _value;

  /**
   * Private, so TRUE and FALSE are the only instances and callers can compare them with ==.
   */
  private BooleanLiteralExecutableFragment(Boolean value) {
    _value = value;
  }

  public Object evaluate(IExternalSymbolMap externalSymbolMap) {
    return _value;
  }

  /**
   * A literal is not a member access, so it has no root value.
   */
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
   * Reports primitive boolean, although evaluate returns a boxed Boolean.
   */
  public IType getType() {
    return JavaTypes.pBOOLEAN();
  }
}
