package gw.pl.util;

/**
 * Null-safe comparison; null comes before any value.
 */
public class ComparableUtil {

  protected ComparableUtil() {
  }

  @SuppressWarnings("unchecked")
  public static int compare(Comparable c1, Comparable c2) {
    if (c1 == null || c2 == null) {
      return c1 == null ? (c2 == null ? 0 : -1) : 1;
    }
    return c1.compareTo(c2);
  }
}
