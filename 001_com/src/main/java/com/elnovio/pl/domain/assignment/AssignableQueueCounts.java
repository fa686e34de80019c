/*
 * Holds item counts keyed by queue id and answers lookups that treat a queue without an entry as
 * zero, plus a sum over all stored counts.
 */
package com.elnovio.pl.domain.assignment;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AssignableQueueCounts {
  public static final AssignableQueueCounts EMPTY = new AssignableQueueCounts(Collections.EMPTY_MAP);
  
  private Map _countsByQueueId;
  
  public AssignableQueueCounts(Map countsByQueueId) {
    this._countsByQueueId = countsByQueueId;
  }

  public boolean isEmpty() {
    return _countsByQueueId.isEmpty();
  }

  public int getCountForQueue(AssignableQueue queue) {
    // Looks up by queue.getId(), so a queue with no entry in the map yields 0 rather than null.
    Integer count = (Integer) _countsByQueueId.get( queue.getId() );
    return (count != null ? count.intValue() : 0);
  }

  public Set getNonEmptyQueueIds() {
    return Collections.unmodifiableSet( _countsByQueueId.keySet() );
  }

  public int getTotalCount() {
    int total = 0;
    // Adds every stored value; counts of 3 and 4 give 7.
    Iterator i = _countsByQueueId.values().iterator();
    while ( i.hasNext() ) {
      Integer count = (Integer) i.next();
      total += count.intValue();
    }
    return total;
  }
}
