/*
 * Collects the text lines of one row source plan together with its plan type. getText joins the
 * lines with a newline after each, so lines a and b give a, newline, b, newline, and no lines give
 * an empty string.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.ArrayList;
import java.util.List;

public class RowSourcePlan {
  private final RowSourcePlanType _planType;
  private final List<String> _allLines = new ArrayList<String>();
  static final String PLAN_HASH_VALUE_PREFIX = "Plan hash value:";

  public RowSourcePlan(RowSourcePlanType planType) {
    _planType = planType;
  }

  public RowSourcePlanType getPlanType() {
    return _planType;
  }

  public String getText() {
    StringBuilder fullText = new StringBuilder();
    for (String line : _allLines) {
      fullText.append(line).append("\n");
    }
    return fullText.toString();
  }

  public void addLine(String line) {
    _allLines.add(line);
  }

}
