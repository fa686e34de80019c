package gw.api.tools;

import com.elnovio.pl.domain.geodata.proximitysearch.statistics.MinMaxCounter;

/**
 * This class represents a set of proximity search statistics for one radius or
 * ordinal value.
 */
public class ProximitySearchStatistics {
  /**
   * Each counter is created once, and the getters hand out these same objects, so callers record
   * values into them in place.
   */
  private MinMaxCounter resultsReturned = new MinMaxCounter();
  private MinMaxCounter resultCountsReturned = new MinMaxCounter();
  private MinMaxCounter ordinalRadii = new MinMaxCounter();
  private MinMaxCounter expansions = new MinMaxCounter();
  private MinMaxCounter rowsReturned = new MinMaxCounter();
  /**
   * Only addExecution is synchronized here. The counters are updated through their own methods.
   */
  private long executions = 0;

  /**
   * Counts of the results actually returned to the UI.
   *
   * @return the internal MinMaxCounter for that element
   */
  public MinMaxCounter getResultsReturned() {
    return resultsReturned;
  }

  /**
   * Counts of the rows returned before filtering.
   *
   * @return the internal MinMaxCounter for that element
   */
  public MinMaxCounter getRowsReturned() {
    return rowsReturned;
  }

  /**
   * This tells the number of times proximity expanded to get a given ordinal count
   *
   * @return the internal MinMaxCounter for that element
   */
  public MinMaxCounter getExpansions() {
    return expansions;
  }

  /**
   * Result counts returned after filtering.
   *
   * @return the internal MinMaxCounter for that element
   */
  public MinMaxCounter getResultCountsReturned() {
    return resultCountsReturned;
  }

  /**
   * Radii used by ordinal searches.
   *
   * @return the internal MinMaxCounter for that element
   */
  public MinMaxCounter getOrdinalRadii() {
    return ordinalRadii;
  }

  /**
   * @return the number of executions recorded
   * @see ProximitySearchStatistics#addExecution
   */
  public long getExecutions() {
    return executions;
  }

  /**
   * Increments the execution count by one.  Does not otherwise impact the internal counters.
   */
  public synchronized void addExecution() {
    executions++;
  }

  /**
   * The value order must match the header order in ProximitySearchInfoPageHelper.getAllCSVHeaders.
   * The explicit ", " is inserted only between the rows-returned group and the ordinal-radii
   * group.
   */
  public String getCSVString() {
    StringBuffer sb = new StringBuffer();
    sb.append(getResultCountsReturned().getResultsAsCSVString());
    sb.append(getResultsReturned().getResultsAsCSVString());
    sb.append(getRowsReturned().getResultsAsCSVString());
    sb.append(", ");
    sb.append(getOrdinalRadii().getResultsAsCSVString());
    sb.append(getExpansions().getResultsAsCSVString());
    return sb.toString();
  }

}
