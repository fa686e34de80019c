package com.elnovio.pl.system.random;

public class RandomNumberGenerator {
  private final GWRandom GW_RANDOM;

  RandomNumberGenerator(GWRandom gwRandom) {
    GW_RANDOM = gwRandom;
  }

  /**
   * Returns a random between the two specified bounds inclusive.
   *
   * @param min Both the least integer that can be returned, and inclusive.
   * @param max Both the greatest integer that can be returned, and inclusive.
   * @return a randomly-chosen integer between the two bounds inclusive.
   * @throws IllegalArgumentException if max is less than min.
   */
  public int nextInt(int min, int max) {
    if (max < min) {
      throw new IllegalArgumentException("'max' must be greater than or equal to 'min'");
    }
    // The range holds max - min + 1 values. For min 3 and max 7 this passes 5, then adds 3.
    return min + GW_RANDOM.nextInt(((max - min) + 1));
  }
}
