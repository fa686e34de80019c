package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;

import entity.LoadOperation;

/**
 * Wrapper for DBStagingTable and its associated LoadOperation to make processing easier.
 *
 */
public class DBStagingTableClearOverwrittenWrapper extends DBStagingTableItemWrapper
{
	/**
	 * Adds nothing to the base wrapper; the separate type keeps clear-overwritten items distinct.
	 */
	public DBStagingTableClearOverwrittenWrapper(DBStagingTable stagingTable, LoadOperation loadOp)
	{
		super(stagingTable, loadOp);
	}
}
