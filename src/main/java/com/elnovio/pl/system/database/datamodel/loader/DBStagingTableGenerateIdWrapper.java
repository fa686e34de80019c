package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;

import entity.LoadOperation;

/**
 * Wrapper for DBStagingTable and its associated LoadOperation to make processing easier.
 *
 */
public class DBStagingTableGenerateIdWrapper extends DBStagingTableItemWrapper
{
	/**
	 * Adds nothing to the base wrapper; the separate type keeps ID-generation items distinct.
	 */
	public DBStagingTableGenerateIdWrapper(DBStagingTable stagingTable, LoadOperation loadOp)
	{
		super(stagingTable, loadOp);
	}
}
