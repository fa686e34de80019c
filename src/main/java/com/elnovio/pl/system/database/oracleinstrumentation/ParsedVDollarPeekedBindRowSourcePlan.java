/*
 * Holds a plan hash value parsed from V$ data together with its peeked bind variable strings, kept
 * in the order added; getBindVariableStrings returns the live list, not a copy.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ParsedVDollarPeekedBindRowSourcePlan {
  private final BigDecimal _planHashValue;
  private final List<String> _bindVariableStrings = new ArrayList<String>();

  public ParsedVDollarPeekedBindRowSourcePlan(BigDecimal planHashValue) {
    _planHashValue = planHashValue;
  }

  public BigDecimal getPlanHashValue() {
    return _planHashValue;
  }

  public void addBindVariableString(String bindVariableString) {
    _bindVariableStrings.add(bindVariableString);
  }

  public List<String> getBindVariableStrings() {
    return _bindVariableStrings;
  }
}
