package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;

/**
 * Wrapper for DBStagingTable and the insert/select that fills its target table. The load
 * operation is the one the LoadInsertSelect record belongs to.
 */
public class DBStagingTableInsertSelectWrapper extends DBStagingTableItemWrapper
{
	private final InsertSelectWrapper _wrapper;

	public DBStagingTableInsertSelectWrapper(DBStagingTable stagingTable, InsertSelectWrapper wrapper)
	{
		super(stagingTable, wrapper.getLoadInsertSelect().getLoadOperation());
		_wrapper = wrapper;
	}

	public InsertSelectWrapper getWrapper()
	{
		return _wrapper;
	}
}
