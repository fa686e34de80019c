package com.elnovio.pl.system.entity.proxy;

/**
 * What a copied effdated branch takes as its based-on branch and based-on rows.
 */
public enum BasedOnHandling {
  /**
   * The copy is based on the branch it was copied from.
   */
  Reset,
  /**
   * The copy keeps the based-on branch of the branch it was copied from.
   */
  Preserve,
  /**
   * The copy is based on nothing.
   */
  Clear
}
