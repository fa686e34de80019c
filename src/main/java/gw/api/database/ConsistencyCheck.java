package gw.api.database;

import com.elnovio.pl.system.database.datamodel.AbstractTable;

import gw.api.webservice.systemTools.DBConsistencyCheckResult;

import typekey.ConsistencyCheckType;

public interface ConsistencyCheck {
	DBConsistencyCheckResult run();

	AbstractTable getAssociatedTable();

	ConsistencyCheckType getConsistencyCheckType();

	String getCheckCommand();

	String getDescription();

	/** At a minimum, several columns should be selected: tablename, RowID/ROWID, type, and check description */
	String getQueryToIdentifyRows();

	/**
	 * The identifier is assigned from outside through this setter rather than derived by the check
	 * itself.
	 */
	void setUniqueIdentifier(int pUniqueIdentifier);

	int getUniqueIdentifier();

	String getSqlString();

	public String getFingerprint();
}
