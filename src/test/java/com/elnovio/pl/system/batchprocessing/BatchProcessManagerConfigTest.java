/*
 * With an empty map, the numbers 10 and 60 and an empty list, the startup delay for index 0 is
 * expected to be zero.
 */
package com.elnovio.pl.system.batchprocessing;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class BatchProcessManagerConfigTest {

  @Test
  public void startupDelayIsZeroWithoutDelays() {
    assertEquals(0, new BatchProcessManagerConfig(Collections.emptyMap(), 10, 60, Collections.emptyList()).getStartupDelay(0));
  }
}
