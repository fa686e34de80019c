package gw.api.iterator;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Passed along to {@link IteratorBackingData#getEntries(int, int, List)} so that implemenations of this interface know if a sort needs to be
 * applied when getting entries, and also how to sort entries.
 */
public class IteratorBackingDataSorting {
  public enum Direction {
    ASC, DESC, NONE
  }

  private final List<String> _sortFields;
  private final Direction _sortDirection;

  /**
   * The list is stored by reference, so later changes to the caller's list show through
   * getSortFields.
   */
  private IteratorBackingDataSorting(List<String> sortFields, Direction sortDirection) {
    _sortFields = sortFields;
    _sortDirection = sortDirection;
  }

  public static IteratorBackingDataSorting fromSortFieldsAndDirection(List<String> sortFields, Direction direction) {
    return new IteratorBackingDataSorting(sortFields, direction);
  }

  /**
   * @return A copy of the list of fields to sort by.
   */
  public List<String> getSortFields() {
    // Copies on every call so callers cannot change the stored list. Guava's copyOf throws
    // NullPointerException when the list or any field in it is null.
    return ImmutableList.copyOf(_sortFields);
  }

  /**
   * @return The direction of the sort.
   */
  public Direction getSortDirection() {
    return _sortDirection;
  }
}
