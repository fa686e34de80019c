/*
 * Serves the table import web service by delegating every operation to the TableImportManager
 * fetched from PLDependencies on each call. Synchronous operations first create a LoadCommand
 * whose LoadCommandType names the operation, then hand that command to the manager; integrity
 * checks also store their arguments on it as name/value strings. The synchronous integrity checks
 * return the manager's error count and the command's public ID in a TableImportResult. Batch
 * variants create no load command here and return the manager's ProcessID. The regular and zone
 * check-and-load entry points share one overload that differs only in command type and one flag.
 */
package gw.api.webservice.tableImport;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.TableImportManager;
import com.elnovio.pl.system.typelist.tl.LoadCommandType;

import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;

/**
 * This class implements the methods of the TableImport WS ITableImportAPI class.
 */
public class TableImportImpl implements ITableImportAPI {

	/********************************************************************************************
	 * These methods delegate to the TableImportManager, creating a load command first.
	 */

	@Override
	public void clearErrorTable() {
		// The load command is obtained before the manager touches any table and is passed in, so
		// the manager's work is tied to that command; the empty array means it records no
		// parameters.
		TableImportManager tim = PLDependencies.getTableImportManager();
		LoadCommand lh = tim.createAndCommitLoadCommand(LoadCommandType.TC_ERRORCLEARED.get(), new NameValuePair[0]);
		tim.clearErrorTable(lh);
	}

	@Override
	public void clearExclusionTable() {

		TableImportManager tim = PLDependencies.getTableImportManager();
		LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_EXCLUSIONCLEARED.get(), new NameValuePair[0]);
		tim.clearExclusionTable(loadCommand);
	}

	@Override
	public void clearStagingTables() {

		TableImportManager tim = PLDependencies.getTableImportManager();
		LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_STAGINGCLEARED.get(), new NameValuePair[0]);
		tim.clearStagingTables(loadCommand);
	}

	@Override
	public void deleteExcludedRowsFromStagingTables() {

		TableImportManager tim = PLDependencies.getTableImportManager();
		// The type differs per operation (TC_EXCLUDEDDELETED here), which is what distinguishes
		// otherwise identical command records for these parameterless operations.
		LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_EXCLUDEDDELETED.get(), new NameValuePair[0]);
		tim.deleteExcludedRowsFromStagingTables(loadCommand);
	}

	@Override
	public ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess() throws SOAPServerException, PermissionException {
		// Synchronous methods have no try/catch, so their runtime exceptions reach the caller
		// unwrapped, while batch methods convert any Exception into SOAPServerException built from
		// the message alone, so the original type and stack trace are not attached here.
		try {
			return PLDependencies.getTableImportManager().deleteExcludedRowsFromStagingTablesAsBatchProcess();
		} catch (Exception e) {
			throw new SOAPServerException(e.getMessage());
		}
	}

	@Override
	public void populateExclusionTable() {

		TableImportManager tim = PLDependencies.getTableImportManager();
		LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_EXCLUSIONPOP.get(), new NameValuePair[0]);
		tim.populateExclusionTable(loadCommand);
	}

	@Override
	public ProcessID populateExclusionTableAsBatchProcess() throws SOAPServerException, PermissionException {
		try {
			return PLDependencies.getTableImportManager().populateExclusionTableAsBatchProcess();
		} catch (Exception e) {
			throw new SOAPServerException(e.getMessage());
		}
	}

	@Override
	public void updateStatisticsOnStagingTables() {
		TableImportManager tim = PLDependencies.getTableImportManager();
		LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_DBSTATSUPDATED.get(), new NameValuePair[0]);
		tim.updateStatisticsOnStagingTables(loadCommand);
	}
	
	@Override
	public ProcessID updateStatisticsOnStagingTablesAsBatchProcess() throws SOAPServerException {
		try {
			return PLDependencies.getTableImportManager().updateStatisticsOnStagingTablesAsBatchProcess();
		} catch (Exception e) {
			throw new SOAPServerException(e.getMessage());
		}
	}

	@Override
	public int encryptDataOnStagingTables() throws SOAPException {
		// The returned int is whatever the manager reports as encrypted rows; no load command ID
		// is returned, unlike the integrity checks.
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

	@Override
	public TableImportResult integrityCheckStagingTableContents(
			Boolean clearErrorTable, Boolean populateExclusionTable,
			Boolean allowRefsToExistingNonAdminRows) {
		TableImportManager tim = PLDependencies.getTableImportManager();
		// Each Boolean is recorded as its toString() text, "true" or "false", or as a null value
		// when the caller passed null; the Booleans themselves, nulls included, are forwarded
		// unchanged to the manager below.
		NameValuePair[] nvps = new NameValuePair[3];
		nvps[0] = new NameValuePair<>("clearErrorTable", (clearErrorTable != null) ? clearErrorTable.toString() : null);
		nvps[1] = new NameValuePair<>("populateExclusionTable", (populateExclusionTable != null) ? populateExclusionTable.toString() : null);
		nvps[2] = new NameValuePair<>("allowRefsToExistingNonAdminRows", (allowRefsToExistingNonAdminRows != null) ? allowRefsToExistingNonAdminRows.toString() : null);

		LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_INTEGRITYCHECKED.get(), nvps);
		int numErrors = tim.integrityCheckStagingTableContents(clearErrorTable, populateExclusionTable, allowRefsToExistingNonAdminRows, loadCommand);
		// Pairs the manager's error count with the command's public ID, so the caller can tell
		// which recorded run produced the count.
		return new TableImportResult(numErrors, loadCommand.getPublicID());
	}

	@Override
	public ProcessID integrityCheckStagingTableContentsAsBatchProcess(
			Boolean clearErrorTable, Boolean populateExclusionTable,
			Boolean allowRefsToExistingNonAdminRows) throws SOAPServerException {
		try {
			return PLDependencies.getTableImportManager()
					.integrityCheckStagingTableContentsAsBatchProcess(clearErrorTable, populateExclusionTable, allowRefsToExistingNonAdminRows);
		} catch (Exception e) {
			throw new SOAPServerException(e.getMessage());
		}
	}

	@Override
	public TableImportResult integrityCheckStagingTableContentsAndLoadSourceTables(
			Boolean clearErrorTable, Boolean populateExclusionTable,
			Boolean updateDBStatisticsWithEstimates,
			Boolean allowRefsToExistingNonAdminRows) throws SOAPException,
			PermissionException {

		// Regular check-and-load uses the five-argument overload with type TC_SOURCELOADED,
		// passing the caller's flag through.
		return integrityCheckStagingTableContentsAndLoadSourceTables(clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates,
				allowRefsToExistingNonAdminRows, LoadCommandType.TC_SOURCELOADED.get());

	}

	@Override
	public TableImportResult integrityCheckZoneStagingTableContentsAndLoadZoneSourceTables(
			Boolean clearErrorTable, Boolean populateExclusionTable,
			Boolean updateDBStatisticsWithEstimates) throws SOAPException,
			PermissionException {

		// Zone loads always pass false for allowRefsToExistingNonAdminRows, so the command records
		// "false" and the manager never receives null or true for it, and the command is tagged
		// TC_ZONESOURCELOADED.
		return integrityCheckStagingTableContentsAndLoadSourceTables(clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates,
				false, LoadCommandType.TC_ZONESOURCELOADED.get());

	}


	/**
	 * Shared body for regular and zone check-and-load; numErrors starts at 0 but is either
	 * overwritten by the manager's count or the method throws, so 0 is never returned by default.
	 */
	public TableImportResult integrityCheckStagingTableContentsAndLoadSourceTables(
			Boolean clearErrorTable, Boolean populateExclusionTable,
			Boolean updateDBStatisticsWithEstimates,
			Boolean allowRefsToExistingNonAdminRows, LoadCommandType type) throws SOAPServerException {
		int numErrors = 0;
		TableImportManager tim = PLDependencies.getTableImportManager();
		// Four parameters instead of three; for example (true, null, false, false) records "true",
		// null, "false", "false" under the four names below.
		NameValuePair[] nvps = new NameValuePair[4];
		nvps[0] = new NameValuePair<>("clearErrorTable", (clearErrorTable != null) ? clearErrorTable.toString() : null);
		nvps[1] = new NameValuePair<>("populateExclusionTable", (populateExclusionTable != null) ? populateExclusionTable.toString() : null);
		nvps[2] = new NameValuePair<>("updateDBStatisticsWithEstimates", (updateDBStatisticsWithEstimates != null) ? updateDBStatisticsWithEstimates.toString() : null);
		nvps[3] = new NameValuePair<>("allowRefsToExistingNonAdminRows", (allowRefsToExistingNonAdminRows != null) ? allowRefsToExistingNonAdminRows.toString() : null);

		final LoadCommand loadCommand = tim.createAndCommitLoadCommand(type, nvps);
		// This commit sits outside the try block, so a failure while committing propagates as-is
		// rather than being rewrapped as SOAPServerException.
		loadCommand.getBundle().commit();
		try {
			numErrors = tim.integrityCheckStagingTableContentsAndLoadSourceTables(clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates, allowRefsToExistingNonAdminRows, loadCommand);
		} catch (Exception e) {
			// Only this path prints the stack trace to standard error before rewrapping, since the
			// SOAPServerException built next keeps just the message.
			e.printStackTrace();
			throw new SOAPServerException(e.getMessage());
		}
		return new TableImportResult(numErrors, loadCommand.getPublicID());
	}

	@Override
	public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(
			Boolean clearErrorTable, Boolean populateExclusionTable,
			Boolean updateDBStatisticsWithEstimates,
			Boolean allowRefsToExistingNonAdminRows) throws SOAPException,
			PermissionException {
		// Regular batch check-and-load passes TC_SOURCELOADED to the five-argument batch overload.
		return integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates, allowRefsToExistingNonAdminRows, LoadCommandType.TC_SOURCELOADED.get());
	}

	/**
	 * No load command is created here; the type and raw Booleans go straight to the manager's
	 * batch method, whose ProcessID is returned.
	 */
	public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(
			Boolean clearErrorTable, Boolean populateExclusionTable,
			Boolean updateDBStatisticsWithEstimates,
			Boolean allowRefsToExistingNonAdminRows, LoadCommandType type) throws SOAPServerException, PermissionException {
		try {
			return PLDependencies
					.getTableImportManager()
					.integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(clearErrorTable, populateExclusionTable,
							updateDBStatisticsWithEstimates, allowRefsToExistingNonAdminRows, type);
		} catch (Exception e) {
			throw new SOAPServerException(e.getMessage());
		}
	}
}
