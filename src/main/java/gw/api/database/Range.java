package gw.api.database;

public abstract class Range<T> {

  /**
   * Lowest value in range
   */
  public abstract T getFirst();

  /**
   * Highest value in range
   */
  public abstract T getLast();

  /**
   * Whether this is a range and not a set of values or all
   */
  public boolean isRange() {
    // True only with both bounds. A range open on one side is neither isRange nor isAll.
    return isLowerBounded() && isUpperBounded();
  }

  /**
   * Whether this is a range of all values
   */
  public boolean isAll() {
    return !isLowerBounded() && !isUpperBounded();
  }

  /**
   * Whether this range has a lower bound
   */
  public abstract boolean isLowerBounded();

  /**
   * Whether this range has an upper bound
   */
  public abstract boolean isUpperBounded();

  /**
   * Whether the lower bound itself is in the range; bounds are inclusive unless a subclass says
   * otherwise.
   */
  public boolean isLowerBoundInclusive() {
    return true;
  }

  /**
   * Whether the upper bound itself is in the range
   */
  public boolean isUpperBoundInclusive() {
    return true;
  }

  /**
   * A comment to add to the query that searches on this range; empty for none.
   */
  public String getCommentForQuery() {
    return "";
  }

}
