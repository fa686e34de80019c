/*
 * Pairs a staging table and its load operation with a raw list of load-callback items, which the
 * getter returns.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;

import entity.LoadOperation;

import java.util.List;

/**
 * Wrapper for DBStagingTable and its associated LoadOperation to make processing easier.
 *
 */
public class DBStagingTableLoadCallbackWrapper extends DBStagingTableItemWrapper
{
	/**
	 * Raw List, so element types are not checked and callers must cast the entries themselves.
	 */
	private List _lcWrappers;
	
	public DBStagingTableLoadCallbackWrapper(DBStagingTable stagingTable, LoadOperation op, List lcWrappers)
	{
		super(stagingTable, op);
		_lcWrappers = lcWrappers;
	}

	public List getICWrappers()
	{
		return _lcWrappers;
	}
}
