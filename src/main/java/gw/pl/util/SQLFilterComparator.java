package gw.pl.util;

/**
 * Compares the filter predicates of filtered indexes as written in the data model and as the
 * database reports them. The database adds brackets around names, parentheses and spaces, so those
 * are ignored outside quoted literals, as is letter case outside them; no filter and an empty one
 * are the same.
 */
public class SQLFilterComparator {

  protected SQLFilterComparator() {
  }

  public static boolean filtersMatch(String filter1, String filter2) {
    return normalize(filter1).equals(normalize(filter2));
  }

  private static String normalize(String filter) {
    if (filter == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(filter.length());
    boolean inLiteral = false;
    for (int i = 0; i < filter.length(); i++) {
      char c = filter.charAt(i);
      if (c == '\'') {
        inLiteral = !inLiteral;
        sb.append(c);
      } else if (inLiteral) {
        sb.append(c);
      } else if (c != '[' && c != ']' && c != '(' && c != ')' && !Character.isWhitespace(c)) {
        sb.append(Character.toLowerCase(c));
      }
    }
    return sb.toString();
  }
}
