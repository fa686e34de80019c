package gw.api.database;

import java.io.Serializable;

/**
 * ValueRange can be used in calls to Table.compare to "compare" a range of column values.
 * Note: this Range can only be used to construct a restriction. It cannot be returned as a column value.
 */
public class ValueRange<T> extends Range<T> implements Serializable
{
  /**
   * Either bound may be null, which leaves that side unbounded. The default constructor gives a
   * range with neither bound until the setters are called.
   */
  private T _first;
  private T _last;

  /**
   * Default constructor.
   */
  public ValueRange() {}

  /**
   * Construct a range from the given first and last values.
   * @param first The first value in the range.
   * @param last The last value in the range.
   */
  public ValueRange(T first, T last) {
    // No ordering check is made, so first may be greater than last.
    _first = first;
    _last = last;
  }

  /**
   * @return The first value in the range.
   */
  @Override
  public T getFirst() {
    return _first;
  }

  /**
   * @return The last value in the range.
   */
  @Override
  public T getLast() {
    return _last;
  }

  /**
   * Set the first value in the range.
   */
  public void setFirst(T first) {
    _first = first;
  }

  /**
   * Set the last value in the range.
   */
  public void setLast(T last) {
    _last = last;
  }

  /**
   * @return Returns true if the first value is not null.
   */
  @Override
  public boolean isLowerBounded() { return _first != null; }

  /**
   * @return Returns true if the last value is not null.
   */
  @Override
  public boolean isUpperBounded() { return _last != null; }
}
