package com.elnovio.pl.system.random;

import java.util.Random;

/**
 * The server-wide random source. java.util.Random is thread safe, so one instance serves all threads.
 */
public final class GlobalRandomSource {
  public static final GWRandom GW_RANDOM = new GWRandom(new Random());

  private GlobalRandomSource() {
  }
}
