/*
 * Runs the load step that clears overwritten tables and columns from each staging table in the
 * context, in two phases. persistBeans must run first: it creates one load operation per staging
 * table, numbered from 1 in list order, and stores a wrapper for each. execute then walks those
 * wrappers inside the step's execution scope. For each one it asks the table's loader support to
 * clear overwritten data and records the affected row count on that table's operation.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

import entity.LoadOperation;
import entity.LoadStep;

import java.util.ArrayList;
import java.util.List;

import typekey.LoadStepType;

/**
 * A wrapper class around the data model step that clears overwritten tables and columns in the staging tables.
 *
 */
public class DataModelClearOverwrittenWrapper extends DataModelStepWrapperBase
{
	/**
	 * Filled by persistBeans and read by execute. If execute runs before persistBeans, the list is
	 * empty and no table is processed.
	 */
	private List<DBStagingTableClearOverwrittenWrapper> _wrappers = new ArrayList<DBStagingTableClearOverwrittenWrapper>();

	public DataModelClearOverwrittenWrapper(LoaderIntegrityCheckContainerContext context)
	{
		super(context, LoadStepType.TC_OVERWRITTENCLEARED);
	}

	@Override
	public void persistBeans()
	{
		try (PersistBeanOperation exec = new PersistBeanOperation()) {
			getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

			// Sequence number for each operation; with three staging tables the operations get 1,
			// 2 and 3.
			int opCtr = 1;

			List<DBStagingTable> dbStagingTables = getContext().getDBStagingTables();
			for (DBStagingTable dbStagingTable : dbStagingTables)
			{
				LoadOperation op = exec.createOperation(0L, dbStagingTable.getName(), opCtr++);
				DBStagingTableClearOverwrittenWrapper wrapper = new DBStagingTableClearOverwrittenWrapper(dbStagingTable, op);
				_wrappers.add(wrapper);
			}

			getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
		}

	}

	@Override
	public DBLoadResult execute()
	{
		try (ExecuteOperation<LoadStep> stepExec = new ExecuteOperation<LoadStep>(getStep())) {

			getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

			for (DBStagingTableClearOverwrittenWrapper wrapper : _wrappers)
			{
				try (ExecuteOperation<LoadOperation> exec = new ExecuteOperation<LoadOperation>(wrapper.getLoadOperation())) {
					DBStagingTable stagingTable = wrapper.getStagingTable();
					LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable());

					long numAffected = stagingTable.getLoaderSupport().clearOverwritten(getContext());
					// The staging row count is refreshed only when rows were affected, so tables
					// with nothing cleared skip the extra count query.
					if(numAffected > 0) {
						licc.setNumRowsInStagingTable(stagingTable.getRowCount(null));
					}
					exec.getTimedLoaderObject().setAffectedRowCount(numAffected);
				}

			}

			getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

		}

		// Always returns null; the per-table results are recorded on the load operations instead.
		return null;
	}

	@Override
	protected String getWrapperNameForLogMessage()
	{
		return "clearing tables and columns that are overwritten";
	}
}
