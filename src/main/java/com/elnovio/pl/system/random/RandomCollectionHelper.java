package com.elnovio.pl.system.random;

import java.util.List;

/**
 * Picks elements at random using the GWRandom given to the package-private constructor.
 */
public class RandomCollectionHelper {
  private final GWRandom GW_RANDOM;

  RandomCollectionHelper(GWRandom gwRandom) {
    GW_RANDOM = gwRandom;
  }

  /**
   * Returns an element chosen uniformly at random from the specified List.
   *
   * @param list the list
   * @return a randomly-chosen element from the specified List
   */
  public <E> E nextElementFrom(List<E> list) {
    // Each call draws a fresh index, so repeated calls can return the same element.
    return list.get(GW_RANDOM.nextInt(list.size()));
  }

  /**
   * Returns an element chosen uniformly at random.
   *
   * @param array the array
   * @return a randomly-chosen element from the specified array
   */
  public <E> E nextElementFrom(E[] array) {
    return array[GW_RANDOM.nextInt(array.length)];
  }

  /**
   * Returns an element chosen uniformly at random.
   *
   * @param charArray the char array
   * @return a randomly-chosen element from the specified array
   */
  public char nextCharFrom(char[] charArray) {
    return charArray[GW_RANDOM.nextInt(charArray.length)];
  }
}
