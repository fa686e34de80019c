/*
 * Base holder that pairs one staging table with its load operation, both set once at construction.
 * The step-specific subclasses add only their own extra data.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;

import entity.LoadOperation;

/**
 * Wrapper for DBStagingTable and its associated LoadOperation to make processing easier.
 *
 */
class DBStagingTableItemWrapper
{
	private DBStagingTable _stagingTable;
	private LoadOperation _loadOperation;

	/**
	 * Protected constructor on a package-private class, so instances are made through the
	 * subclasses or from within this package.
	 */
	protected DBStagingTableItemWrapper(DBStagingTable stagingTable, LoadOperation loadOperation)
	{
		_stagingTable = stagingTable;
		_loadOperation = loadOperation;
	}

	public LoadOperation getLoadOperation()
	{
		return _loadOperation;
	}
	
	public DBStagingTable getStagingTable()
	{
		return _stagingTable;
	}
}
