package com.elnovio.pl.system.database.awr;

import java.util.Comparator;

/**
 * Comparator for Object[] rows that compares the number at a given index.
 * The rows are ordered by that number in descending order.
 */
class ObjectArrayNumberDescendingComparator<T extends Number> implements Comparator<Object[]>
{
  private final int _bdIndex;
  public ObjectArrayNumberDescendingComparator(int bdIndex)
  {
    _bdIndex = bdIndex;
  }

  public int compare(Object[] o1, Object[] o2)
  {
    T lhs = (T) o1[_bdIndex];
    T rhs = (T) o2[_bdIndex];
    // Comparing rhs to lhs reverses natural order, so 5 sorts before 2. Values at the index must
    // be non-null and comparable to each other.
    return ((Comparable) rhs).compareTo(lhs);
  }
}
