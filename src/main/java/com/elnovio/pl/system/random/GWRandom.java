package com.elnovio.pl.system.random;

import java.util.Random;

/**
 * A source of random numbers over a java.util.Random, shared by the helpers of this package.
 */
public class GWRandom {
  private final Random _random;

  GWRandom(Random random) {
    _random = random;
  }

  /**
   * Returns a random int from 0 (inclusive) to bound (exclusive).
   */
  public int nextInt(int bound) {
    return _random.nextInt(bound);
  }
}
