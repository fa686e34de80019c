package com.elnovio.pl.system.database.datamodel;

/**
 * Represents an Index from among the set of Indexes managed by an LoaderIntegrityCheckContainer
 *
 */
public interface LoaderIntegrityCheckContainerIndex {
  String getName();

  int getNumExistingBlocks();

  int getNumResultingBlocks();

  /**
   * Estimated blocks after the load. LoaderContextElement rescales this whenever the staging block
   * count is set.
   */
  void setNumResultingBlocks(int numBlocks);
}
