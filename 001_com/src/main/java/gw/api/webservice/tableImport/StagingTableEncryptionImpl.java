/*
 * Runs staging-table encryption through the table import manager from PLDependencies. The direct
 * call first creates a load command of type TC_TABLESENCRYPTED with no parameters, then returns
 * the manager's count of encrypted rows. The batch call creates no command, returns the manager's
 * ProcessID, and rewraps any exception as SOAPServerException carrying only its message.
 */
package gw.api.webservice.tableImport;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.TableImportManager;
import com.elnovio.pl.system.typelist.tl.LoadCommandType;

import gw.api.tools.ProcessID;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;

/**
 * Staging table encryption methods only.
 */
public class StagingTableEncryptionImpl {

	public int encryptDataOnStagingTables() throws SOAPException {
		TableImportManager tim = PLDependencies.getTableImportManager();
		LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_TABLESENCRYPTED.get(), new NameValuePair[0]);
		return tim.encryptDataOnStagingTables(loadCommand);
	}

	public ProcessID encryptDataOnStagingTablesAsBatchProcess() throws SOAPException {
		try {
			return PLDependencies.getTableImportManager().encryptDataOnStagingTablesAsBatchProcess();
		} catch (Exception e) {
			throw new SOAPServerException(e.getMessage());
		}
	}

}
