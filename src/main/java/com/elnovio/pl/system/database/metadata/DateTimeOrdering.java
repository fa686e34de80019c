/*
 * Holds an ordering rule between two columns, either left <= right or left < right, chosen by the
 * string LE or LT. The string is turned into an internal code once, at construction. The two
 * operator methods map that code to SQL operator text padded with spaces, giving either the
 * operator itself or its opposite.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.util.Assert;

import java.io.Serializable;

public class DateTimeOrdering implements Serializable {
  //  ~ 'class' Data Members ---------------------------------------------------

  public static final String LE_STRING = "LE";
  public static final String LT_STRING = "LT";

  private static final String LE_COMPARISON_OPERATOR = " <= ";
  private static final String LT_COMPARISON_OPERATOR = " < ";

  private static final String GE_COMPARISON_OPERATOR = " >= ";
  private static final String GT_COMPARISON_OPERATOR = " > ";

  /**
   * Internal codes for the two orderings; any unrecognized operator string is stored as -1
   * instead.
   */
  private static final int _LE = 0;
  private static final int _LT = 1;


  //  ~ Construction -----------------------------------------------------------

  public DateTimeOrdering(DBColumnMetadata lhsFieldData,
                          String operatorString,
                          DBColumnMetadata rhsFieldData) {
    _lhsFieldData = lhsFieldData;
    _rhsFieldData = rhsFieldData;

    _operator = convertOperatorStringToInt(operatorString);
  }


  //  ~ Methods ----------------------------------------------------------------

  public String getSQLOperator() {
    switch (_operator) {
      case _LE:
        return LE_COMPARISON_OPERATOR;
      case _LT:
        return LT_COMPARISON_OPERATOR;
      default:
        Assert.check("Invalid value for _operator - " + _operator);
        return null;
    }
  }

  /**
   * Returns the comparison that holds exactly when the rule fails, for non-null values. With LE on
   * columns a and b, a <= b becomes a > b, and with LT, a < b becomes a >= b.
   */
  public String getInverseSQLOperator() {
    switch (_operator) {
      case _LE:
        return GT_COMPARISON_OPERATOR;
      case _LT:
        return GE_COMPARISON_OPERATOR;
      default:
        Assert.check("Invalid value for _operator - " + _operator);
        return null;
    }
  }

  public DBColumnMetadata getLHSFieldData() {
    return _lhsFieldData;
  }

  public DBColumnMetadata getRHSFieldData() {
    return _rhsFieldData;
  }

  //  ~ Instance Data Members --------------------------------------------------

  private DBColumnMetadata _lhsFieldData;
  private DBColumnMetadata _rhsFieldData;
  private int _operator;


  //  ~ Private Methods --------------------------------------------------------

  private static int convertOperatorStringToInt(String operatorString) {
    // Matching is exact and case-sensitive through String.equals, and a null string throws
    // NullPointerException.
    if (operatorString.equals(LE_STRING)) {
      return _LE;
    } else if (operatorString.equals(LT_STRING)) {
      return _LT;
    } else {
      Assert.check("Invalid value for operator string - " + operatorString);
      return -1;
    }
  }
}
