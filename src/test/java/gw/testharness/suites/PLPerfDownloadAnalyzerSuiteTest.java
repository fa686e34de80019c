package gw.testharness.suites;

import junit.framework.Test;

import org.junit.runner.RunWith;
import org.junit.runners.AllTests;

/**
 * Runs the perf-download analyzer's own JUnit 3 suite (in 006's main sources) as part of the
 * build's tests. Its tests check asserted preconditions, so they need assertions enabled.
 */
@RunWith(AllTests.class)
public class PLPerfDownloadAnalyzerSuiteTest {
  public static Test suite() {
    return PLPerfDownloadAnalyzerSuite.suite();
  }
}
