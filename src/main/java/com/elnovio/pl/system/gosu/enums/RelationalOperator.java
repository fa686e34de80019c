package com.elnovio.pl.system.gosu.enums;

import com.elnovio.commons.util.AbstractEnumConstant;

/**
 * Comparison that an attribute-based assignment criterion applies to a user's attribute value. The
 * code is what an AttributeCriteriaElement stores as its operator.
 */
public class RelationalOperator extends AbstractEnumConstant {

  public static final RelationalOperator E = new RelationalOperator("E", "=");
  public static final RelationalOperator GT = new RelationalOperator("GT", ">");
  public static final RelationalOperator GE = new RelationalOperator("GE", ">=");
  public static final RelationalOperator LT = new RelationalOperator("LT", "<");
  public static final RelationalOperator LE = new RelationalOperator("LE", "<=");

  private RelationalOperator(String code, String displayName) {
    super(code, displayName);
  }
}
