package com.elnovio.commons.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A relational operator, e.g. "=", "&lt;&gt;", "&lt;", "&lt;=", "&gt;" or "&gt;=".
 */
@SuppressWarnings({"deprecation"})
public class Relop implements Serializable
{
  // Always the primary symbol such as "<=", never the alternate name. equals, hashCode and
  // readResolve all depend on it.
  private final String _operator;

  private static final String EQ_RELOP_STR = "=";
  private static final String EQ_RELOP_STR_ALT = "EQ";

  private static final String NE_RELOP_STR = "<>";
  private static final String NE_RELOP_STR_ALT = "NE";

  private static final String LT_RELOP_STR = "<";
  private static final String LT_RELOP_STR_ALT = "LT";

  private static final String LE_RELOP_STR = "<=";
  private static final String LE_RELOP_STR_ALT = "LE";

  private static final String GT_RELOP_STR = ">";
  private static final String GT_RELOP_STR_ALT = "GT";

  private static final String GE_RELOP_STR = ">=";
  private static final String GE_RELOP_STR_ALT = "GE";

  // These constants must stay above the static block. It reads them during class initialization
  // and would store nulls if they were declared later.
  public static final Relop EQ_RELOP = new Relop(EQ_RELOP_STR);
  public static final Relop NE_RELOP = new Relop(NE_RELOP_STR);
  public static final Relop LT_RELOP = new Relop(LT_RELOP_STR);
  public static final Relop LE_RELOP = new Relop(LE_RELOP_STR);
  public static final Relop GT_RELOP = new Relop(GT_RELOP_STR);
  public static final Relop GE_RELOP = new Relop(GE_RELOP_STR);

  // Maps both spellings of each operator to the one shared instance.
  private static final Map MAP_RELOPS = new HashMap();
  static
  {
    MAP_RELOPS.put(EQ_RELOP_STR, EQ_RELOP);
    MAP_RELOPS.put(EQ_RELOP_STR_ALT, EQ_RELOP);

    MAP_RELOPS.put(NE_RELOP_STR, NE_RELOP);
    MAP_RELOPS.put(NE_RELOP_STR_ALT, NE_RELOP);

    MAP_RELOPS.put(LT_RELOP_STR, LT_RELOP);
    MAP_RELOPS.put(LT_RELOP_STR_ALT, LT_RELOP);

    MAP_RELOPS.put(LE_RELOP_STR, LE_RELOP);
    MAP_RELOPS.put(LE_RELOP_STR_ALT, LE_RELOP);

    MAP_RELOPS.put(GT_RELOP_STR, GT_RELOP);
    MAP_RELOPS.put(GT_RELOP_STR_ALT, GT_RELOP);

    MAP_RELOPS.put(GE_RELOP_STR, GE_RELOP);
    MAP_RELOPS.put(GE_RELOP_STR_ALT, GE_RELOP);
  }

  /**
   * Maps a string to a relop.
   *
   * @param strRelop the operator text or its alternate name, surrounding whitespace is ignored
   * @return the relop associated with strRelop; or null if there is no relop associated with strRelop.
   */
  public static Relop getRelop(String strRelop)
  {
    if (strRelop == null)
      return null;

    // Trimming lets padded text from getOperatorText, such as " <= ", round-trip. The lookup is
    // case-sensitive, so "le" gives null.
    return (Relop) MAP_RELOPS.get(strRelop.trim());
  }

  // ----- Instance members

  /**
   * Constructor.
   *
   * @param operator the operator text - without leading or trailing whitespace.
   */
  private Relop(String operator)
  {
    _operator = operator;
  }

  /**
   * Gets the operator text without surrounding whitespace, e.g. "<=".
   */
  public String getOperator()
  {
    return _operator;
  }

  /**
   * Gets the operator text - including leading and trailing whitespace.
   *
   * @return the operator text.
   */
  public String getOperatorText()
  {
    // Padded on both sides so it can be spliced between operands: "a" + LE_RELOP + "b" gives "a <=
    // b".
    return " " + _operator + " ";
  }

  /**
   * Returns the operator text - including leading and trailing whitespace.
   *
   * @return the operator text.
   */
  public String toString()
  {
    return getOperatorText();
  }

  /**
   * Indicates whether some other object is equal to this one.
   *
   * @param o the object to compare with
   * @return <code>true</code> if this relop equals <code>o</code>.
   */
  public boolean equals(Object o)
  {
    if (this == o)
      return true;

    if (!(o instanceof Relop))
      return false;

    final Relop relop = (Relop) o;

    if (!_operator.equals(relop._operator))
      return false;

    return true;
  }

  /**
   * Returns a hash code value for this relop.
   *
   * @return a hash code value for this relop.
   */
  public int hashCode()
  {
    return _operator.hashCode();
  }

  /**
   * Handles instantiation from serialized forms.
   *
   * @return the relop for this relops operator.
   */
  private Object readResolve()
  {
    // Swaps a deserialized copy for the shared constant, so identity comparisons with EQ_RELOP and
    // the others keep working.
    return getRelop(_operator);
  }
}
