/*
 * Checks that a finished Duration and a running one, whose second argument is null, sort together
 * when they share one start, and that their comparison is antisymmetric.
 */
package gw.api.web.tools;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Durations sort on a tools page whether they have finished or are still running.
 */
public class DurationTest {

  @Test
  public void finishedAndRunningDurationsWithTheSameStartSort() {
    Date start = new Date(0L);
    Duration finished = new Duration(start, new Date(30000L), new Date(60000L));
    Duration running = new Duration(start, null, new Date(60000L));

    List<Duration> durations = new ArrayList<>(Arrays.asList(running, finished));
    Collections.sort(durations);

    assertEquals(2, durations.size());
    // The signs of the two comparisons must be opposite, e.g. -1 and 1, or both 0 when the two
    // tie.
    assertEquals(Integer.signum(finished.compareTo(running)), -Integer.signum(running.compareTo(finished)));
  }
}
