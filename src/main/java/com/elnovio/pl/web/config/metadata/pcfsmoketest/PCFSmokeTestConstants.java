package com.elnovio.pl.web.config.metadata.pcfsmoketest;

/**
 * Names shared by the generated page smoke tests.
 */
public class PCFSmokeTestConstants {
  /**
   * The package of the generated smoke test classes; a class in it is named after its location,
   * e.g. "pcftest.ClaimSummary".
   */
  public static final String PCF_SMOKE_TEST_PREFIX = "pcftest";

  private PCFSmokeTestConstants() {
  }
}
