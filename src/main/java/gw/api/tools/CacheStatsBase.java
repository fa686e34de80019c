package gw.api.tools;

/**
 * Base of the cache statistics records: turns a count and a total into a percentage.
 */
public abstract class CacheStatsBase {

  /**
   * Returns count as a percentage of total, from 0 to 100. A total of 0 gives 0.
   */
  public static double getPercentage(long count, long total) {
    return total == 0 ? 0.0 : (count * 100.0) / total;
  }

  /**
   * Returns count as a percentage of total with one decimal, for example "75.0%" for 3 of 4.
   */
  public static String formatAsPercentage(long count, long total) {
    return String.format("%.1f%%", getPercentage(count, total));
  }
}
