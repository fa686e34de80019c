/*
 * Pairs a staging table and its load operation with the integrity-check wrappers to run for that
 * table. The table and operation are held by the base class.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;

import entity.LoadOperation;

import java.util.List;

/**
 * Wrapper for DBStagingTable and its associated LoadOperation to make processing easier.
 *
 */
public class DBStagingTableIntegrityCheckWrapper extends DBStagingTableItemWrapper
{
	/**
	 * Stored as passed in, and the getter returns this same list, so changes a caller makes to it
	 * show up here.
	 */
	private List<IntegrityCheckWrapper> _icWrappers;
	
	public DBStagingTableIntegrityCheckWrapper(DBStagingTable stagingTable, LoadOperation op, List<IntegrityCheckWrapper> icWrappers)
	{
		super(stagingTable, op);
		_icWrappers = icWrappers;
	}

	public List<IntegrityCheckWrapper> getICWrappers()
	{
		return _icWrappers;
	}
}
