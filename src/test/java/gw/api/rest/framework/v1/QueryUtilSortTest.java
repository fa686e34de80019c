package gw.api.rest.framework.v1;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * An in-memory sort on a property whose value is null for some elements puts those elements
 * first instead of failing.
 */
public class QueryUtilSortTest {

  @Test
  public void sortsElementsWithNullSortValueFirst() {
    Map<String, Function<String, ? extends Comparable>> sortFetch =
        Collections.singletonMap("name", s -> s.isEmpty() ? null : s);
    List<QueryUtil.SortAction> sort = Collections.singletonList(new QueryUtil.SortAction("name", "a"));

    List<String> sorted = QueryUtil.filterStream(Stream.of("b", "", "a"), null, sort,
        new PageInfo(0, 25, 1000, false, null), sortFetch, Collections.emptyMap())
        .collect(Collectors.toList());

    assertEquals(Arrays.asList("", "a", "b"), sorted);
  }
}
