package gw.api.iterator;

import gw.api.filters.IFilter;

import java.util.List;
import java.util.stream.Stream;

/**
 * Filters are applied and later reset around a query, and getNumEntries and getEntries reflect
 * whichever filters are applied at the time.
 */
public interface IteratorBackingData<T, F extends IFilter> {
  /**
   * Returns the type of the {@link IFilter} that this {@link IteratorBackingData} understands.
   */
  Class<F> getFilterType();

  /**
   * Applies the filters in the list to the {@link IteratorBackingData}. The implementation could also handle the
   * filters one at time (useful in certain cases if the backing data is a view of another dataset, that itself is
   * filtered)
   */
  void applyFilters(List<F> filters);

  /**
   * Resets the filters on the {@link IteratorBackingData} to its original state. This is called to revert the changes
   * done on filter fields during a filtering operation.
   */
  void resetFilters();

  /**
   * Returns the number of entries matching the filters set on this {@link IteratorBackingData}
   */
  int getNumEntries();

  /**
   *
   * Gets the entries.
   *
   * The resulting list should be sorted globally based on the sorting passed to this method.
   *
   * @param offset an offset used for pagination purposes
   * @param limit a value by which to limit the number of items returned
   * @param sorting the sorting to apply to the entries
   * @return A list of entries from the data set
   */
  List<T> getEntries(int offset, int limit, List<IteratorBackingDataSorting> sorting);

  /**
   * Return true if the backing data supports summing the data in memory. If this returns true,
   * {@link #getEntryStream()} must be implemented.
   */
  default boolean supportsInMemorySumming() {
    // Callers should not rely on getEntryStream unless an implementation overrides this to return
    // true.
    return false;
  }

  /**
   * Return a {@link Stream} for the entries in the backing data. It will be possible to sum the data based on this stream.
   * Note that returning a stream that runs processing the records in parallel is a supported scenario. But the {@link IteratorBackingData}
   * needs to support and implement parallel summing.
   */
  default Stream<T> getEntryStream() {
    // The empty default means an implementation that claims in-memory summing without overriding
    // this sums over no entries rather than failing.
    return Stream.empty();
  }

  /**
   * Calculates the sum of the field provided in the argument. The result may hold a number, a money amount,
   * or a paired money amount.
   *
   * @param field the field to sum
   */
  IteratorSumResult calcSum(String field);
}
