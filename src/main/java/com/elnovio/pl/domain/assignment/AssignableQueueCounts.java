/*
 * Wraps a map from queue ID to Integer item count and answers per-queue and total counts from it.
 * EMPTY shares one instance over an empty map.
 */
package com.elnovio.pl.domain.assignment;

import entity.AssignableQueue;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AssignableQueueCounts {
  public AssignableQueueCounts(final Map countsByQueueId) {
    _countsByQueueId = countsByQueueId;
  }

  public boolean isEmpty() {
    return _countsByQueueId.isEmpty();
  }

  public int getCountForQueue(final AssignableQueue queue) {
    final Integer count = (Integer) _countsByQueueId.get(queue.getID());
    // A queue absent from the map counts as zero; with a map {q1=3}, any other queue gives 0 and
    // getTotalCount gives 3.
    return count != null ? count.intValue() : 0;
  }

  public Set getNonEmptyQueueIds() {
    return Collections.unmodifiableSet(_countsByQueueId.keySet());
  }

  public int getTotalCount() {
    int total = 0;
    for (Iterator i = _countsByQueueId.values().iterator(); i.hasNext();) {
      final Integer count = (Integer) i.next();
      total += count.intValue();
    }
    return total;
  }

  private Map _countsByQueueId;

  public static final AssignableQueueCounts EMPTY = new AssignableQueueCounts( Collections.EMPTY_MAP );
}
