/*
 * Fragment for a source that is only a DisplayKey.get call with a literal key. Evaluation looks
 * the key up through DisplayKey, ignores the symbol map, and the type is String.
 */
package com.elnovio.pl.system.expression;

import gw.api.locale.DisplayKey;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParsedElement;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IExternalSymbolMap;
import gw.lang.reflect.java.JavaTypes;

import java.util.Collections;
import java.util.List;

public class DisplayKeyExecutableFragment implements IExecutableFragment {

  private String _displayKey;

  public DisplayKeyExecutableFragment(String displayKey) {
    _displayKey = displayKey;
  }

  public Object evaluate(IExternalSymbolMap externalSymbolMap) {
    return DisplayKey.get(_displayKey);
  }

  public List<IParseIssue> getParseWarnings() {
    return Collections.emptyList();
  }

  public void clearParseTreeInformation() {
  }

  /**
   * No parse tree exists here, so the parsed element, root value and member name are null and
   * there are no warnings.
   */
  public IParsedElement getParsedElement() {
    return null;
  }

  public Object evaluateRoot(IExternalSymbolMap externalSymbolMap) {
    return null;
  }

  public String getMemberName() {
    return null;
  }

  public IType getType() {
    return JavaTypes.STRING();
  }
}
