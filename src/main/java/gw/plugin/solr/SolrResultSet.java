/*
 * Holds one page of Solr results with the total hit count, top score and starting row, plus a
 * creation time on the monotonic nanosecond clock so callers can tell how old the page is.
 */
package gw.plugin.solr;

import gw.lang.PublishInGosu;

import java.util.List;

@PublishInGosu
public class SolrResultSet<T> {

  private final int _numFound;
  private final float _maxScore;
  private final int _startRow;
  private final List<T> _results;
  private final long _timeStamp;

  @Deprecated
  public SolrResultSet(int numFound, int startRow, List<T> results) {
    // The older form, which sets the max score to 0.
    this(numFound, 0f, startRow, results);
  }
  public SolrResultSet(int numFound, float maxScore, int startRow, List<T> results) {
    _numFound = numFound;
    _maxScore = maxScore;
    _startRow = startRow;
    // The list is stored by reference.
    _results = results;
    _timeStamp = System.nanoTime();
  }

  public int getNumFound() { return _numFound; }
  public float getMaxScore() { return _maxScore; }
  public int getStartRow() { return _startRow; }
  public List<T> getRecords() { return _results; }
  public long getAgeInSeconds() {
    long current = System.nanoTime();
    // Adding half a second before dividing rounds to the nearest second, so 1.4 s gives 1 and 1.6
    // s gives 2.
    return (current - _timeStamp + 500000000L) / 1000000000L;
  }
}
