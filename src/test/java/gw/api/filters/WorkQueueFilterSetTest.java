package gw.api.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class WorkQueueFilterSetTest {

  /** With no distributed worker manager there are no queues, so only the ALL filter is offered. */
  @Test
  public void noWorkerManagerOffersOnlyAll() {
    StandardQueryFilter[] filters = new WorkQueueFilterSet().getFilterOptions();
    assertEquals(1, filters.length);
    assertSame(StandardQueryFilters.ALL, filters[0]);
  }
}
