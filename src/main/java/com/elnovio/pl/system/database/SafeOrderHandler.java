package com.elnovio.pl.system.database;

import java.util.List;

/**
 * Orders beans so that each is written after the beans it refers to.
 */
public interface SafeOrderHandler
{
  /**
   * Splits the beans into sub-lists that can be written one after the other in the order given.
   */
  List[] buildSafelyOrderedSparseSubListsOfBeans( List beans );
}
