package com.elnovio.pl.system.database.sql.builder;

import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.CompoundSearchCondition;
import com.elnovio.pl.system.database.sql.impl.CompoundSearchConditionImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds lists and groups of boolean expressions for the SQL tree.
 */
public final class BooleanExpressions {

  private BooleanExpressions() {
  }

  /**
   * Appends the second list to the first, in place, and returns the first; a null first list
   * becomes a new list.
   */
  public static List<BooleanExpression> appendBooleanExpression(List<BooleanExpression> expressions,
                                                                List<BooleanExpression> toAppend) {
    List<BooleanExpression> result = expressions != null ? expressions : new ArrayList<BooleanExpression>();
    if (toAppend != null) {
      result.addAll(toAppend);
    }
    return result;
  }

  public static CompoundSearchCondition createCompoundSearchCondition(List<BooleanExpression> expressions) {
    return new CompoundSearchConditionImpl(expressions);
  }
}
