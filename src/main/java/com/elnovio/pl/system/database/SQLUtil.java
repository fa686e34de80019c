package com.elnovio.pl.system.database;

import gw.datatype.DataTypes;

import java.util.StringTokenizer;

@SuppressWarnings({"IfStatementWithoutBraces"})
public final class SQLUtil {

  /**
   * Cleanses a string according to SQL quoting requirements.
   */
  public static String escapeSqlString(String str) {
    // Doubles each single quote and drops NUL characters, so "it's" becomes "it''s". No
    // surrounding quotes are added.
    StringBuffer sb = new StringBuffer();
    // With returnDelims set, each quote and NUL comes back as its own token. Adding one per token
    // to the capacity covers the case where every token is a quote.
    StringTokenizer st = new StringTokenizer(str, "'\0", true);
    int ntokens = st.countTokens();
    sb.ensureCapacity(str.length() + ntokens);
    for (int i = 0; i < ntokens; i++) {
      String next = st.nextToken();
      if (next.equals("'")) sb.append("'");  // double all quotes
      if (!next.equals("\0"))        // do not allow embedded nulls
        sb.append(next);
    }
    return sb.toString();
  }

  /**
   * Returns the value of the object to be used as a string literal in an SQL string.
   */
  public static String getSQLStringValue(Object obj) {
    // Null becomes the bare keyword NULL. Any other value is rendered by the data type registered
    // for its runtime class.
    return obj == null ? "NULL" : DataTypes.get(obj.getClass()).asPersistentDataType().toSqlLiteral(obj);
  }

  // SQL "=" never matches NULL, so a null value yields "is null" instead.
  public static String compareIfEqualTo(Object comparedTo) {
    if (comparedTo == null) {
      return "is null";
    } else {
      return "= " + getSQLStringValue(comparedTo);
    }
  }

  public static String compareIfEqualToLowerCase(Object comparedTo) {
    // For the lower case, we only care about Strings.
    if (comparedTo instanceof String) {
      return compareIfEqualTo(((String) comparedTo).toLowerCase());
    } else {
      return compareIfEqualTo(comparedTo);
    }
  }

  /**
   * Replaces {n} placeholders in the input string with the corresponding element in the
   * supplied objects array, where n is the zero-based index of the object in the array.
   *
   * @param input     The input string
   * @param arguments The list of arguments to be substituted in the message.
   * @return The formatted SQL
   */
  public static String format(String input, Object[] arguments) {
    // Placeholders are consumed strictly in order: {1} is only looked for after {0} has been
    // replaced, and each index is used once. "{1} {0}" with arguments a and b gives "{1} a". A
    // null argument fails on toString.
    if (input == null || arguments == null) return input;
    final int iLen = input.length();
    if (iLen == 0 || arguments.length == 0) return input;
    final StringBuffer result = new StringBuffer();

    int argNum = 0;
    String pattern = "{" + 0 + "}";
    int pLen = pattern.length();
    String replacement = arguments[0].toString();

    for (int i = 0; i < iLen; i++) {
      // The length check keeps regionMatches within the input. Once all arguments are used, the
      // rest of the input is copied unchanged.
      if (argNum < arguments.length && i <= iLen - pLen && input.regionMatches(i, pattern, 0, pLen)) {
        result.append(replacement);
        // Subtracts one because the loop increment moves past the last placeholder character.
        i += pLen - 1;
        argNum++;
        if (argNum < arguments.length) {
          pattern = "{" + argNum + "}";
          pLen = pattern.length();
          replacement = arguments[argNum].toString();
        }
      } else {
        result.append(input.charAt(i));
      }
    }

    return result.toString();
  }

  public static String prettyPrintSQL(String sql, boolean html) {
    SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter(sql, html);
    return prettyPrinter.print();
  }

}
