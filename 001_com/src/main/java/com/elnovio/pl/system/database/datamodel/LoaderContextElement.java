/*
 * Holds one staging table's load statistics: row and block counts for the source and staging
 * tables, and the first and last newly assigned IDs. It also owns the integrity checks to run and
 * the index elements whose estimated block counts are rescaled each time the staging block count
 * is set. Through the container interface it exposes its checks, indexes and owning context.
 * buildLoaderIntegrityChecks passes that same context to the staging table's loader support. Any
 * application object can be attached and read back.
 */
package com.elnovio.pl.system.database.datamodel;

import java.util.ArrayList;
import java.util.List;

public class LoaderContextElement implements LoaderIntegrityCheckContainer {
	private int _numRowsInSourceTable;
	private int _numRowsInStagingTable;
	private int _numBlocksInSourceTable;
	private int _numBlocksInStagingTable;
	private int _firstNewID;
	private int _lastNewID;
	private DBStagingTable _stagingTable;
	private LoaderContext _loaderContext;
	/**
	 * Both lists start empty and are returned directly by their getters, so callers that change
	 * them change this element.
	 */
	private List<LoaderSQLIntegrityCheck> _integrityChecks = new ArrayList<LoaderSQLIntegrityCheck>();
	private List<LoaderContextIndexElement> _loadContextIndexElements = new ArrayList<LoaderContextIndexElement>();
	private Object _applicationStoredObject;

	public LoaderContextElement(LoaderContext loaderContext, DBStagingTable stagingTable,
								int numRowsInSourceTable, int numRowsInStagingTable, int numBlocksInSourceTable,
								int numBlocksInStagingTable) {
		_loaderContext = loaderContext;
		_stagingTable = stagingTable;
		_numRowsInSourceTable = numRowsInSourceTable;
		_numRowsInStagingTable = numRowsInStagingTable;
		_numBlocksInSourceTable = numBlocksInSourceTable;
		_numBlocksInStagingTable = numBlocksInStagingTable;
	}

	public List<LoaderSQLIntegrityCheck> getLoaderIntegrityChecks() {
		return _integrityChecks;
	}

	public LoaderIntegrityCheckContainerContext getLoaderIntegrityCheckContainerContext() {
		return _loaderContext;
	}

	public int getNumRowsInSourceTable() {
		return _numRowsInSourceTable;
	}

	public int getNumRowsInStagingTable() {
		return _numRowsInStagingTable;
	}

	public void setNumRowsInSourceTable(final int numRowsInSourceTable) {
		_numRowsInSourceTable = numRowsInSourceTable;
	}

	public void setNumRowsInStagingTable(final int numRowsInStagingTable) {
		_numRowsInStagingTable = numRowsInStagingTable;
	}


	public void setNumBlocksInStagingTable( final int numBlocksInStagingTable ) {
		_numBlocksInStagingTable = numBlocksInStagingTable;
		// Staging blocks divided by source blocks, times 0.01; a source count of zero is treated
		// as one to avoid dividing by zero. Example: 50 staging and 200 source blocks give 0.25 *
		// 0.01 = 0.0025.
		final double percentBlockCountIncrease = (double) _numBlocksInStagingTable / (_numBlocksInSourceTable == 0 ? 1 : _numBlocksInSourceTable) * 0.01;
		// resize indexes
		for ( final LoaderContextIndexElement lcie : _loadContextIndexElements ) {
			final int oldResultingBlockCount = lcie.getNumResultingBlocks();
			int newResultingBlockCount = 0;
			if ( oldResultingBlockCount > 0 ) {
				// The int cast truncates. Example: an old count of 400 with factor 0.0025 gives
				// 400 + 1.0 = 401.
				newResultingBlockCount = (int) (oldResultingBlockCount + (oldResultingBlockCount * percentBlockCountIncrease));
			} else { // No previous block count, so estimate one as a tenth of the blocks in the staging table
				if ( _numBlocksInStagingTable > 0 ) {
					// Example: 5 staging blocks give 5/10 = 0, raised to 1 by max; zero staging
					// blocks leave the estimate at 0.
					newResultingBlockCount = Math.max(_numBlocksInStagingTable/10, 1);
				}
			}
			lcie.setNumResultingBlocks( newResultingBlockCount );
		}
	}

	/**
	 * Adds to the current count, so a negative argument lowers it.
	 */
	public void increaseNumRowsInStagingTable(final int additionalRowsInStagingTable) {
		_numRowsInStagingTable+=additionalRowsInStagingTable;
	}

	public int getFirstNewID() {
		return _firstNewID;
	}

	public void setFirstNewID(final int firstNewID) {
		_firstNewID = firstNewID;
	}

	public int getLastNewID() {
		return _lastNewID;
	}

	public void setLastNewID(final int lastNewID) {
		_lastNewID = lastNewID;
	}

	/**
	 * Builds a new IDRange from the current first and last IDs on each call.
	 */
	public IDRange getNewIDRange() {
		return new IDRange(_firstNewID, _lastNewID);
	}

	public DBStagingTable getStagingTable() {
		return _stagingTable;
	}

	public int getNumBlocksInSourceTable() {
		return _numBlocksInSourceTable;
	}

	public int getNumBlocksInStagingTable() {
		return _numBlocksInStagingTable;
	}

	/**
	 * Raw List view of the same index-element list that setNumBlocksInStagingTable resizes.
	 */
	public List getLoaderIntegrityCheckContainerIndexes() {
		return _loadContextIndexElements;
	}

	public void addLoaderIntegrityCheck(final LoaderSQLIntegrityCheck loaderIntegrityCheck) {
		_integrityChecks.add(loaderIntegrityCheck);
	}

	public void storeObject(final Object object) {
		_applicationStoredObject = object;
	}

	public Object getStoredObject() {
		return _applicationStoredObject;
	}

	void buildLoaderIntegrityChecks() {
		_stagingTable.getLoaderSupport().buildIntegrityChecks(_loaderContext);
	}

	public void addLoadContextIndexElement(final LoaderContextIndexElement lcie) {
		_loadContextIndexElements.add(lcie);
	}
}
