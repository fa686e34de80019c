/*
 * Holds one table's load metrics: source and staging row and block counts, the range of new IDs,
 * its integrity checks and index elements, and a link back to the owning LoaderContext.
 * buildLoaderIntegrityChecks passes that context to the staging table's loader support.
 * setNumBlocksInStagingTable also rescales the resulting block count of every index element
 * already added, so indexes added later are not adjusted.
 */
package com.elnovio.pl.system.database.datamodel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"deprecation", "unused"})
public class LoaderContextElement implements LoaderIntegrityCheckContainer {
  private long _numRowsInSourceTable;
  private long _numRowsInStagingTable;
  private int _numBlocksInSourceTable;
  private int _numBlocksInStagingTable;
  // Both bounds stay 0 until set; getNewIDRange builds its range from them.
  private long _firstNewID;
  private long _lastNewID;
  // There is essentially a foreign key relationship between the LoaderContextElement
  // and the DBStagingTable
  private DBStagingTable _stagingTable;
  private LoaderContext _loaderContext;
  private List<LoaderSQLIntegrityCheck> _integrityChecks;
  private List<LoaderContextIndexElement> _loadContextIndexElements;
  // Opaque to this class; it is only stored and returned.
  private Object _applicationStoredObject;

  public LoaderContextElement(LoaderContext loaderContext, DBStagingTable stagingTable, long numRowsInSourceTable, long numRowsInStagingTable, int numBlocksInSourceTable, int numBlocksInStagingTable) {
    _integrityChecks = new ArrayList<LoaderSQLIntegrityCheck>();
    _loadContextIndexElements = new ArrayList<LoaderContextIndexElement>();
    _loaderContext = loaderContext;
    _stagingTable = stagingTable;
    _numRowsInSourceTable = numRowsInSourceTable;
    _numRowsInStagingTable = numRowsInStagingTable;
    _numBlocksInSourceTable = numBlocksInSourceTable;
    _numBlocksInStagingTable = numBlocksInStagingTable;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<LoaderSQLIntegrityCheck> getLoaderIntegrityChecks() {
    return _integrityChecks;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LoaderIntegrityCheckContainerContext getLoaderIntegrityCheckContainerContext() {
    return _loaderContext;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getNumRowsInSourceTable() {
    return _numRowsInSourceTable;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getNumRowsInStagingTable() {
    return _numRowsInStagingTable;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setNumRowsInSourceTable(long n) {
    _numRowsInSourceTable = n;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setNumRowsInStagingTable(long n) {
    _numRowsInStagingTable = n;
  }

  @Override
  public void setNumBlocksInStagingTable(int n) {
    _numBlocksInStagingTable = n;
    //scale each index's resulting block count by the staging table's block count relative to the source table
    double percentBlockCountIncrease = ((double)_numBlocksInStagingTable / (_numBlocksInSourceTable == 0 ? 1 : _numBlocksInSourceTable))*.01;
    for (LoaderContextIndexElement lcie : _loadContextIndexElements) {
      int oldResultingBlockCount = lcie.getNumResultingBlocks();
      int newResultingBlockCount = 0;
      if (oldResultingBlockCount > 0) {
        // The int cast truncates: 50 + 0.5 becomes 50.
        newResultingBlockCount = (int) (oldResultingBlockCount + (oldResultingBlockCount * percentBlockCountIncrease));
      }
      else if (_numBlocksInStagingTable > 0) {
        // An index with no blocks gets a tenth of the staging blocks, at least 1. For example, 200
        // staging blocks give 20 and 5 give 1; with 0 staging blocks the count stays 0.
        newResultingBlockCount = Math.max(_numBlocksInStagingTable / 10, 1);
      }
      lcie.setNumResultingBlocks(newResultingBlockCount);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void increaseNumRowsInStagingTable(long additionalRowsInStagingTable) {
    // The count is added as given, so a negative value lowers it.
    _numRowsInStagingTable += additionalRowsInStagingTable;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getFirstNewID() {
    return _firstNewID;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setFirstNewID(long id) {
    _firstNewID = id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getLastNewID() {
    return _lastNewID;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLastNewID(long id) {
    _lastNewID = id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDRange getNewIDRange() {
    // Each call builds a new IDRange from the current bounds.
    return new IDRange(_firstNewID, _lastNewID);
  }

  @Override
  public DBStagingTable getStagingTable() {
    return _stagingTable;
  }

  @Override
  public int getNumBlocksInSourceTable() {
    return _numBlocksInSourceTable;
  }

  @Override
  public int getNumBlocksInStagingTable() {
    return _numBlocksInStagingTable;
  }

  @Override
  public List getLoaderIntegrityCheckContainerIndexes() {
    return _loadContextIndexElements;
  }

  @Override
  public void addLoaderIntegrityCheck(LoaderSQLIntegrityCheck alv) {
    _integrityChecks.add(alv);
  }

  @Override
  public void storeObject(Object object) {
    // store for application use
    this._applicationStoredObject = object;
  }

  @Override
  public Object getStoredObject() {
    return this._applicationStoredObject;
  }

  public void addLoadContextIndexElement(LoaderContextIndexElement lcie) {
    _loadContextIndexElements.add(lcie);
  }

  /**
   * Create the loader integrity checks for this staging table
   */
  void buildLoaderIntegrityChecks() {
    // The loader support receives the whole LoaderContext, not just this element.
    _stagingTable.getLoaderSupport().buildIntegrityChecks(_loaderContext);
  }
}
