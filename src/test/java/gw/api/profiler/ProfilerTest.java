/*
 * Starts the commons profiler once before the class and stops it after; the test checks that
 * maybeProfileBlock, given a null argument before the block, leaves profiling off for the thread.
 */
package gw.api.profiler;

import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProfilerTest {

  @BeforeClass
  public static void startProfiler() throws Exception {
    // Fully qualified because Profiler in this package is a different class.
    com.elnovio.commons.profiler.Profiler.start();
  }

  @AfterClass
  public static void stopProfiler() throws Exception {
    com.elnovio.commons.profiler.Profiler.stop();
  }

  @Test
  public void profiledBlockWithoutStackHolderEndsProfiling() throws Exception {
    try {
      Profiler.maybeProfileBlock(true, new ProfilerTag("ProfilerTestEntry"), "detail", false, false, false, false, 0, false,
          null, () -> { });
      assertFalse(Profiler.isProfilerEnabledForThisThread());
    } finally {
      // Ends profiling only if the assertion failed with it still on, so later tests start on an
      // unprofiled thread.
      if (Profiler.isProfilerEnabledForThisThread()) {
        Profiler.exitProfiling();
      }
    }
  }
}
