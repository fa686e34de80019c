/*
 * Records an index's name and block counts for one LoaderContextElement. The existing-block count
 * is fixed at construction, while the resulting count can be rewritten, as
 * LoaderContextElement.setNumBlocksInStagingTable does when the staging table's block count
 * changes.
 */
package com.elnovio.pl.system.database.datamodel;

/**
 * LoadContextIndexElement is instantiated to contain pre and
 * post loader integrity check property settings for an index.
 */
@SuppressWarnings({"deprecation", "unused"})
public class LoaderContextIndexElement implements LoaderIntegrityCheckContainerIndex {
  // A back-reference that is stored but never read in this class.
  private final LoaderContextElement _loaderContextElement;
  private final String _name;
  private final int _numExistingBlocks;
  // The only mutable field; it starts at the constructor value until setNumResultingBlocks
  // replaces it.
  private int _numResultingBlocks;

  public LoaderContextIndexElement(LoaderContextElement loaderContextElement, String name, int numExistingBlocks, int numResultingBlocks) {
    _loaderContextElement = loaderContextElement;
    _name = name;
    _numExistingBlocks = numExistingBlocks;
    _numResultingBlocks = numResultingBlocks;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return _name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getNumExistingBlocks() {
    return _numExistingBlocks;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getNumResultingBlocks() {
    return _numResultingBlocks;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setNumResultingBlocks(int resultingBlocks) {
    _numResultingBlocks = resultingBlocks;
  }
}
