package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.ArrayDataDistStubI;

import gw.lang.PublishInGosu;

/**
 * Represents the number of values that have the exact same array size, plus other values.
 */
@PublishInGosu
public interface ArrayDataDist extends ArrayDataDistStubI {

  /**
   * @return an array of the pairs, sorted by the array size (ascending array sizes)
   */
  public ArraySizeCntDD[] getPairsSortedBySizeAscending();

  /**
   * @return an array of the pairs, sorted by the count (descending counts)
   */
  public ArraySizeCntDD[] getPairsSortedByCountDescending();

}
