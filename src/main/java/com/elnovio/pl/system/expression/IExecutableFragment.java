package com.elnovio.pl.system.expression;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParsedElement;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IExternalSymbolMap;

import java.util.List;

/**
 * A parsed piece of script that can be run against a map of outside symbols. Fragments that need
 * no parse tree (literals, display keys, empty source) return null for the parse tree methods.
 */
public interface IExecutableFragment {

  Object evaluate(IExternalSymbolMap externalSymbolMap);

  /**
   * For a member access such as a.b, the value of a; null when the fragment is not a member access.
   */
  Object evaluateRoot(IExternalSymbolMap externalSymbolMap);

  List<IParseIssue> getParseWarnings();

  void clearParseTreeInformation();

  IParsedElement getParsedElement();

  /**
   * For a member access such as a.b, the name b; otherwise null.
   */
  String getMemberName();

  IType getType();
}
