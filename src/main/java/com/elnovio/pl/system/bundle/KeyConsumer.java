package com.elnovio.pl.system.bundle;

/**
 * Takes a block of new ids for one entity type. It is handed the current maximum id and answers
 * how many ids after it it used, so the maximum can be advanced by that many.
 */
public interface KeyConsumer
{
  /**
   * @param currentMaxID the highest id already given out; the ids this consumer may use start at
   *                     currentMaxID + 1
   * @return how many ids were used; zero or less uses none
   */
  int consumeIDs(long currentMaxID);
}
