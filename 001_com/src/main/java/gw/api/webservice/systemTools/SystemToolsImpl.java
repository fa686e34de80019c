/*
 * Exposes server administration operations: database consistency checks (run inline or queued as a
 * batch job), catalog statistics returned as zip bytes, schema verification, runlevel reads and
 * changes, active session listing, and logging control. Caller-supplied table and check-type names
 * are checked by private validators against the data model, which throw ServerStateException on
 * unknown, wrong-kind or duplicate entries before any check or export starts. Work that needs a
 * transaction goes through executeInTx, and anonymous runnables hand their results back through
 * one-element arrays. Runlevel changes run on a RunLevelThread that the caller joins, and its
 * failure is reported through fields read after the join.
 */
package gw.api.webservice.systemTools;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.util.Log4JUtil;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseSchemaVerifier;
import com.elnovio.pl.system.database.TableGroup;
import com.elnovio.pl.system.database.TableGroups;
import com.elnovio.pl.system.database.checker.ConsistCheckRunParms;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.statistics.DBStatisticsPageWriter;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.RunlevelAdapter;
import com.elnovio.pl.system.server.config.manager.DistributedConfigVerifier;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.server.Runlevel;
import gw.api.tools.DatabaseStatisticsHelper;
import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.RequiredFieldException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;
import gw.api.webservice.exception.ServerStateException;
import gw.util.CaseInsensitiveHashMap;
import gw.util.CaseInsensitiveSet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;

public class SystemToolsImpl implements ISystemTools {
  /**
   * The only log4j levels updateLoggingLevel accepts, matched case-insensitively by their string
   * form; this order is also the order in which they are listed in its error message.
   */
  private static final Level[] VALID_LEVELS = new Level[] {
      Level.INFO,
      Level.DEBUG,
      Level.WARN,
      Level.ERROR,
      Level.TRACE
  };

  /**
   * Table groups keyed by exact group name, filled once by getTableGroupMap on first use; the
   * shown code never rebuilds it, so it reflects the groups present at that time.
   */
  protected Map<String, TableGroup> _tableGroupMap = null;

  public SystemToolsImpl() {
  }

  public ServerVersion getVersion() {
    return InitTab.getInstance().getServerVersion();
  }

  public DBConsistencyCheckResult[] checkDatabaseConsistency(final boolean returnAllResults)
      throws ServerStateException {

    // A final one-element array lets the anonymous runnable pass its result out, since it can only
    // capture final locals; the inner array allocated here is simply replaced.
    final DBConsistencyCheckResult[][] results = new DBConsistencyCheckResult[1][1];
    // Running inside executeInTx means any failure reaches the caller as a ServerStateException.
    executeInTx(new GWRunnable() {
      public void run() throws Exception {
        results[0] = DatabaseDependencies.getDatabase().getDataModel().
            checkDatabaseConsistency(returnAllResults);
      }
    });
    return results[0];
  }

  public DBConsistencyCheckResult[] checkPartialDatabaseConsistency(
      final boolean returnAllResults, String[] tablesToCheck,
      String[] consistencyCheckTypesToCheck) throws ServerStateException {

    // Same result-passing array as in checkDatabaseConsistency.
    final DBConsistencyCheckResult[][] results = new DBConsistencyCheckResult[1][1];
    // -- validate the consistency checks and tables being passed to this call
    final Set<ConsistencyCheckType> ccTypes = validateAndConvertCheckTypes(consistencyCheckTypesToCheck);
    // Group expansion must run before the next line, because validateAndConvertAbstractTableNames
    // looks up every entry as a table name and would reject a "tg." entry. A null array stays
    // null.
    tablesToCheck = convertTableGroupsToTableNames(tablesToCheck);
    // Unlike the statistics validators, this step accepts typelist tables and does not reject
    // duplicates; it only requires that each name exists.
    final AbstractDBTable[] abstractDBTables = validateAndConvertAbstractTableNames(tablesToCheck);
    executeInTx(new GWRunnable() {
      public void run() throws Exception {
        DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
        results[0] = dataModel.checkDatabaseConsistency(
            returnAllResults,
            abstractDBTables,
            ccTypes,
            PLDisplayKeys.Java_Web_ConsistencyCheck_RunFromSystemTools.localize());
      }
    });
    return results[0];
  }

  /**
   * Check types are validated here only so bad codes fail before submission; the resolved set is
   * discarded and the raw codes go to the job. Table names are group-expanded but passed on as
   * strings.
   */
  public ProcessID submitDBCCBatchJob(String[] tablesToCheck,
      String[] consistencyCheckTypesToCheck) throws ServerStateException {

    // -- validate the consistency checks and tables being passed to this call
    validateAndConvertCheckTypes(consistencyCheckTypesToCheck);
    tablesToCheck = convertTableGroupsToTableNames(tablesToCheck);
    // -- pre-populate params for what we want to do for the batch job
    ConsistCheckRunParms consistCheckRunParms = populatedConsistCheckRunParms(tablesToCheck, consistencyCheckTypesToCheck);
    // -- submit a DBCC batch job to the job queue
    try {
      // Returns the ProcessID of the started consistency-check job.
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_DBCONSISTENCYCHECK.get(),new Object[]{consistCheckRunParms});
    } catch (AlreadyRunningException e) {
      // -- only one DBCC job can run at a time so not big deal if something is already running
      e.printStackTrace();
    }
    // Reached only when AlreadyRunningException was caught, so a null ProcessID means no new job
    // was started.
    return null;
  }

  /**
   * A null array sets the matching for-all flag; for example tables null and types {"A"} give
   * forAllTables true and forAllCheckTypes false, with the selected arrays stored as given. The
   * thread count comes from the data model.
   */
  private ConsistCheckRunParms populatedConsistCheckRunParms(String[] tablesToCheck, String[] consistencyCheckTypesToCheck) {
    ConsistCheckRunParms consistCheckRunParms = new ConsistCheckRunParms();
    consistCheckRunParms.setRunDescription("From system_tools command line.");
    consistCheckRunParms.setNumberOfThreads(DatabaseDependencies.getDatabase().getDataModel().getNumDBCheckerThreads());
    consistCheckRunParms.setForAllTables(tablesToCheck == null);
    consistCheckRunParms.setForAllCheckTypes(consistencyCheckTypesToCheck == null);
    consistCheckRunParms.setSelectedTableNames(tablesToCheck);
    consistCheckRunParms.setSelectedCheckTypeCodes(consistencyCheckTypesToCheck);
    return consistCheckRunParms;
  }

  public byte[] reportDatabaseCatalogStatistics() throws ServerStateException {
    // Null for every selection: each validator returns null for null input, and those nulls are
    // passed straight on to the statistics call.
    return reportPartialDatabaseCatalogStatistics(null,null, null);
  }

  public byte[] reportPartialDatabaseCatalogStatistics(String[] selectedTables, String[] selectedStagingTables, String[] selectedTypelistTables) throws ServerStateException {
    // Each validator returns null for null input, otherwise a set of the data model's own table
    // names, so the export sees canonical spellings whatever case the caller used.
    final CaseInsensitiveSet selectedTablesSet = validateAndConvertTableNames(selectedTables);
    final CaseInsensitiveSet selectedStagingTablesSet = validateAndConvertStagingTableNames(selectedStagingTables);
    final CaseInsensitiveSet selectedTypeListTablesSet = validateAndConvertTypeListTableNames(selectedTypelistTables);
    return getDBCatalogStatisticsZipFileAsByteArray(selectedTablesSet,selectedStagingTablesSet,selectedTypeListTablesSet);
  }

  /**
   * Gathers statistics for the selected tables, has the page writer produce a zip file, reads that
   * file fully into memory and then deletes the writer's files and the zip.
   */
  protected byte[] getDBCatalogStatisticsZipFileAsByteArray(CaseInsensitiveSet selectedTablesSet, CaseInsensitiveSet selectedStagingTablesSet,
      CaseInsensitiveSet selectedTypeListTablesSet) throws ServerStateException {
    // An empty array is what the caller gets when the statistics carry no start time.
    byte[] bytes = new byte[0];
    DBCatalogSupport catalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    DatabaseStatistics databaseStatistics = catalogSupport.getDatabaseStatistics(selectedTablesSet,selectedStagingTablesSet,selectedTypeListTablesSet, false, false, null);
    // Only statistics with a start time are written out; otherwise no files are created and
    // nothing needs cleaning up.
    if (databaseStatistics.getStartTime() != null) {
      DBStatisticsPageWriter dbStatisticsPageWriter = new DBStatisticsPageWriter(databaseStatistics,
          new DatabaseStatisticsHelper(), false);
      File zipFile = null;
      try {
        zipFile = dbStatisticsPageWriter.downloadDBCatalogStatistics();
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(zipFile))) {
          // The whole zip is read into memory, so the returned array is as large as the file.
          bytes = IOUtils.toByteArray(in);
        }
      } catch (IOException e) {
        // Any IOException while writing or reading the zip is reported as a ServerStateException
        // carrying the localized message.
        throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_IOExceptionCreatingZipFileOfDatabasestatistics.localize(e.getLocalizedMessage()));
      } finally {
        // Cleanup runs on success and failure; an IOException from it is swallowed so it neither
        // replaces the returned bytes nor the ServerStateException thrown above. The boolean from
        // File.delete is ignored.
        try {
          dbStatisticsPageWriter.deleteFiles();
          if (zipFile != null) {
            zipFile.delete();
          }
        } catch (IOException e) {
          // -- NOP
        }
      }
    }
    return bytes;
  }

  /**
   * Resolves names with a lower-cased lookup and rejects unknown and typelist tables. The
   * canonical name is what gets added, so two spellings of one table, such as "Abc" and "ABC",
   * resolve to the same name and the second triggers the duplicate error.
   */
  private CaseInsensitiveSet validateAndConvertTableNames(String[] selectedTables) throws ServerStateException {
    Map<String, AbstractDBTable> abstractTablesMap = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();
    CaseInsensitiveSet selectedTablesSet = null;
    if(selectedTables != null) {
      selectedTablesSet = new CaseInsensitiveSet();
      for(String tableName : selectedTables) {
        AbstractDBTable abstractDBTable = abstractTablesMap.get(tableName.toLowerCase());
        if(abstractDBTable == null) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_TableShouldExistInDataModel.localize(tableName));
        } else if(abstractDBTable instanceof DBTypeListTable) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_TableExistsButShouldNotBeaTypelistTable.localize(tableName));
        }
        boolean success = selectedTablesSet.add(abstractDBTable.getName());
        if(!success) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_SameTableSpecifiedTwice.localize(tableName));
        }
      }
    }
    return selectedTablesSet;
  }

  private CaseInsensitiveSet validateAndConvertStagingTableNames(String[] selectedStagingTables) throws ServerStateException {
    Map<String, DBStagingTable> stagingTableMap = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTablesByName();
    // Wrapping the map gives a case-insensitive lookup here, where the other validators lower-case
    // the key instead.
    CaseInsensitiveHashMap caseInsensitiveStagingTableMap = new CaseInsensitiveHashMap(stagingTableMap);
    CaseInsensitiveSet selectedStagingTablesSet = null;
    if(selectedStagingTables != null) {
      selectedStagingTablesSet = new CaseInsensitiveSet();
      for(String stagingTableName : selectedStagingTables) {
        DBStagingTable dbStagingTable = (DBStagingTable) caseInsensitiveStagingTableMap.get(stagingTableName);
        if(dbStagingTable == null) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_StagingTableShouldExistInDataModel.localize(stagingTableName));
        }
        // A false return from add means the canonical name is already present, which covers the
        // same staging table named twice in different case.
        boolean success = selectedStagingTablesSet.add(dbStagingTable.getName());
        if(!success) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_SameStagingTableSpecifiedTwice.localize(dbStagingTable));
        }
      }
    }
    return selectedStagingTablesSet;
  }

  /**
   * Accepts any known table that is not a DBTable, and resolves and checks duplicates like the
   * plain-table validator.
   */
  private CaseInsensitiveSet validateAndConvertTypeListTableNames(String[] selectedTypelistTables) throws ServerStateException {
    Map<String, AbstractDBTable> abstractTablesMap = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();
    CaseInsensitiveSet selectedTypeListTablesSet = null;
    if(selectedTypelistTables != null) {
      selectedTypeListTablesSet = new CaseInsensitiveSet();
      for(String typeListTable : selectedTypelistTables) {
        AbstractDBTable abstractDBTable = abstractTablesMap.get(typeListTable.toLowerCase());
        if(abstractDBTable == null) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_TypelistTableShouldExistInDataModel.localize(typeListTable));
        } else if(abstractDBTable instanceof DBTable) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_TableExistsButShouldBeATypelistTable.localize(typeListTable));
        }
        boolean success = selectedTypeListTablesSet.add(abstractDBTable.getName());
        if(!success) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_SameTypelistTableSpecifiedTwice.localize(typeListTable));
        }
      }
    }
    return selectedTypeListTablesSet;
  }

  /**
   * Maps each name to its table in input order, so the result has the same length as the input; a
   * null array yields null and any unknown name aborts the whole call.
   */
  private AbstractDBTable[] validateAndConvertAbstractTableNames(String[] tablesToCheck) throws ServerStateException {
    AbstractDBTable[] dbTablesToCheck = null;
    Map<String,AbstractDBTable> dbAbstractTableByNameMap = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();
    if(tablesToCheck != null) {
      dbTablesToCheck = new AbstractDBTable[tablesToCheck.length];
      int index = 0;
      for(String tableName: tablesToCheck) {
        AbstractDBTable abstractDbTable = dbAbstractTableByNameMap.get(tableName.toLowerCase());
        if(abstractDbTable==null) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_InvalidTableNamePassed.localize(tableName));
        }
        dbTablesToCheck[index++] = abstractDbTable;
      }
    }
    return dbTablesToCheck;
  }

  /**
   * Entries starting with the case-sensitive prefix "tg." are replaced by their group's table
   * names; other entries pass through unchanged and order is kept. For example {"tg.G", "t1"}
   * becomes the tables of group G followed by "t1". Tables shared by overlapping groups appear
   * more than once.
   */
  private String[] convertTableGroupsToTableNames(String[] tablesArg) throws ServerStateException {
    ArrayList<String> tables = new ArrayList<String>();
    if (tablesArg == null) {
      return null;
    }
    for (String tableArg : tablesArg) {
      if (tableArg.startsWith("tg.")) {
        // A bare "tg." has an empty group name and is rejected with its own message.
        if (tableArg.length() == 3) {
          throw new ServerStateException(
              PLDisplayKeys.Java_Web_ConsistencyCheck_InvalidTableGroupNamePassedEmpty.localize());
        }
        String tableGroupName = tableArg.substring(3);
        // Group names are looked up exactly, without case folding.
        TableGroup tableGroup = getTableGroupMap().get(tableGroupName);
        if (tableGroup == null) {
          throw new ServerStateException(
              PLDisplayKeys.Java_Web_ConsistencyCheck_InvalidTableGroupNamePassed.localize(tableGroupName));
        }
        tables.addAll(tableGroup.getTableNames());
      } else {
        tables.add(tableArg);
      }
    }
    return tables.toArray(new String[tables.size()]);
  }

  /**
   * If two groups share a name, the later one returned by TableGroups replaces the earlier in the
   * map.
   */
  private Map<String, TableGroup> getTableGroupMap() {
    if(_tableGroupMap == null) {
      _tableGroupMap = new HashMap<String, TableGroup>();
      for (TableGroup tableGroup : TableGroups.getInstance().getTableGroups()) {
        _tableGroupMap.put(tableGroup.getName(), tableGroup);
      }
    }
    return _tableGroupMap;
  }

  /**
   * Converts codes through the typelist; an unknown code yields null and aborts, and a code given
   * twice is caught because add returns false. Null input returns null.
   */
  private Set<ConsistencyCheckType> validateAndConvertCheckTypes(String[] consistencyCheckTypesToCheck) throws ServerStateException {
    Set<ConsistencyCheckType> ccTypes = null;
    if(consistencyCheckTypesToCheck != null) {
      ccTypes = new HashSet<ConsistencyCheckType>();
      for(String ccTypeString : consistencyCheckTypesToCheck) {
        ConsistencyCheckType type = ConsistencyCheckType.getTypeKey(ccTypeString);
        if(type==null) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_InvalidConsistencyCheckTypePassed.localize(ccTypeString));
        } else if(!ccTypes.add(type)) {
          throw new ServerStateException(PLDisplayKeys.Java_Web_ConsistencyCheck_DuplicateConsistencyCheckTypePassed.localize(ccTypeString));
        }
      }
    }
    return ccTypes;
  }

  public String[] verifyDatabaseSchema() throws SOAPServerException, PermissionException {
    Database database = DatabaseDependencies.getDatabase();

    // The schema is read from the database catalog limited to the application's table prefixes,
    // and then compared by the verifier.
    DatabaseSchema ds = database.getDBCatalogSupport()
        .buildDatabaseSchema(SchemaConstants.getConstants()
            .getApplicationTablePrefixes());

    DatabaseSchemaVerifier verifier = new DatabaseSchemaVerifier();

    // Returns the verifier's messages as an array.
    return verifier.verifyDatabaseSchema(ds).toArray(new String[
        verifier.verifyDatabaseSchema(ds).size()]);
  }

  /**
   * ServerStateException thrown by setRunlevelInTx comes back out of executeInTx as the same
   * object, because executeInTx rethrows a ServerStateException cause directly.
   */
  public void setRunlevel(final SystemRunlevel runLevel) throws ServerStateException {
    executeInTx(new GWRunnable() {
      public void run() throws Exception {
        setRunlevelInTx(runLevel);
      }
    });
  }

  public SystemRunlevel getRunlevel() {
    // Reports this server's runlevel, whereas getHighestRunlevel asks the clustered component for
    // the highest across the cluster.
    return convertRunLevel(InitTab.getInstance().getRunLevel());
  }

  public SystemRunlevel getHighestRunlevel() throws SOAPException {
    return convertRunLevel(ServerDependencies.getClusteredInitTabComponent().getClusterRunlevels().
        getHighestRunlevel());
  }

  /**
   * Converts to the external code with itoe and compares it with three known codes; any other
   * value, including unrecognized ones, is reported as STARTING.
   */
  private SystemRunlevel convertRunLevel(Runlevel toConvert) {
    int rl = RunlevelAdapter.itoe(toConvert);
    SystemRunlevel retVal = SystemRunlevel.STARTING;
    if(rl == SystemRunlevel.MAINTENANCE.getCode()){
      retVal = SystemRunlevel.MAINTENANCE;
    } else if(rl == SystemRunlevel.DAEMONS.getCode()){
      retVal = SystemRunlevel.DAEMONS;
    } else if(rl == SystemRunlevel.MULTIUSER.getCode()){
      retVal = SystemRunlevel.MULTIUSER;
    }
    return retVal;
  }

  /**
   * Builds one entry per active token in the same order. User id and name stay null for tokens
   * without a user, and the name also stays null when loadBean finds no user.
   */
  public SessionData[] getActiveSessionData() throws SOAPServerException, PermissionException {
    ServiceToken[] activeServiceTokens = PLDependencies.getServiceTokenManager().getActiveServiceTokens();
    SessionData[] sessionDatas = new SessionData[activeServiceTokens.length];
    for(int i = 0; i < activeServiceTokens.length; i++){
      ServiceToken activeServiceToken = activeServiceTokens[i];
      String userName = null;
      String userId = null;
      if(activeServiceToken.getUserID() != null){
        userId = String.valueOf(activeServiceToken.getUserID().getValue());
        UserBase user = (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(activeServiceToken.getUserID());
        if(user != null) {
          userName = user.getCredential().getUserName();
        }
      }
      sessionDatas[i] = new SessionData(userId, userName, activeServiceToken.getSessionID());
    }
    return sessionDatas;
  }

  public void updateLoggingLevel(String logger, String strLevel) throws SOAPServerException, PermissionException, RequiredFieldException {
    if (logger == null) {
      // Since logger is null here, the message always ends with "null".
      throw new RequiredFieldException("The required field 'logger' was " + logger);
    }
    boolean foundLevel = false;
    for (Level validLevel : VALID_LEVELS) {
      // equalsIgnoreCase returns false for a null strLevel, so a null level falls through to the
      // error below; for example "debug" matches DEBUG.
      if (validLevel.toString().equalsIgnoreCase(strLevel)) {
        LoggerFactory.setLevel(logger, validLevel);
        foundLevel = true;
        break;
      }
    }
    if (!foundLevel) {
      // Builds the list of accepted levels for the message, giving "INFO, DEBUG, WARN, ERROR,
      // TRACE".
      StringBuffer buffer = new StringBuffer();
      for (int i=0; i<VALID_LEVELS.length; i++) {
        Level validLevel = VALID_LEVELS[i];
        if (i>0) {
          buffer.append(", ");
        }
        buffer.append(validLevel.toString());
      }
      throw new SOAPServerException(strLevel + " is not a valid logging level: " + buffer);
    }
  }

  public void reloadLoggingConfig() throws SOAPServerException, PermissionException {
    // Reconfigures logging from the logging properties file found in configuration, replacing
    // levels set earlier through updateLoggingLevel as far as that file defines them.
    LoggerFactory.configure(Log4JUtil.getLoggingPropsFileFromConfigNoEnv());
  }

  public String[] getLoggingCategories() {
    LoggerCategory[] loggerCats = LoggerCategory.getCategories();
    String[] retVal = new String[loggerCats.length];
    // Names are returned in the order LoggerCategory.getCategories yields them.
    for(int cntr = 0; cntr < loggerCats.length; cntr++) {
      retVal[cntr] = loggerCats[cntr].toString();
    }
    return retVal;
  }

  public boolean recalculateFileChecksums()
      throws SOAPServerException, PermissionException {
    DistributedConfigVerifier verifier = ServerDependencies.getClusteringComponent().getConfigVerifier();
    // False tells the caller there is no config verifier, so no checksums were recalculated; true
    // means recalculation ran.
    if (verifier == null) {
      return false;
    }
    verifier.recalculateChecksums();
    return true;
  }

  private void setRunlevelInTx(SystemRunlevel runLevel) throws ServerStateException {
    // The session is prepared for an external call before the runlevel thread starts and again
    // after it has finished.
    ServerDependencies.getTransactionManager().getSession().
        prepareForExternalCall();
    // The change runs on its own thread, and join makes this call block until that thread ends.
    RunLevelThread t = new RunLevelThread(runLevel.getCode());
    try {
      t.start();
      t.join();
    }
    catch (InterruptedException e) {
      // An interrupt during join is recorded as a failure with the interrupt's message, so the
      // caller gets a ServerStateException.
      t._failed = true;
      t._failureReason = e.getMessage();
    }
    if (t.isFailed()) {
      throw new ServerStateException(t.getFailureReason());
    }
    ServerDependencies.getTransactionManager().getSession().
        prepareForExternalCall();
  }

  /**
   * Records the outcome in fields instead of throwing, since the caller reads them after join;
   * join guarantees the thread's writes are visible to the joining thread.
   */
  private static class RunLevelThread extends Thread
  {
    private boolean _failed = false;
    private final int _runLevel;
    /**
     * Empty until a failure path sets a reason.
     */
    private String _failureReason = "";

    public RunLevelThread( int runLevel )
    {
      _runLevel = runLevel;
    }

    public void run()
    {
      ProfilerFrame frame = Profiler.push(ProfilerTag.RUN_LEVEL_THREAD);
      try
      {
        Runlevel desired;
        try
        {
          // etoi throws IllegalArgumentException for an external code with no internal runlevel,
          // which is recorded as a failure before any change is tried.
          desired = RunlevelAdapter.etoi(_runLevel);
        }
        catch(IllegalArgumentException iae)
        {
          _failed = true;
          _failureReason = "Requested runlevel " + _runLevel + " is not settable";
          return;
        }

        // Make sure we're not already at the desired runlevel.
        if (InitTab.getInstance().getRunLevel().equals(desired))
        {
          // Asking for the current runlevel counts as a failure, so the caller gets an exception
          // instead of a silent no-op.
          _failed = true;
          _failureReason = "Server already at runlevel " + _runLevel;
        }
        else
        {
          try
          {
            // A GWLifecycleException from the change is recorded with its toString text as the
            // reason.
            InitTab.getInstance().setRunLevel(desired);
          }
          catch(GWLifecycleException le)
          {
            _failed = true;
            _failureReason = le.toString();
          }
        }
      }
      finally
      {
        // The profiler frame is popped on every path, including the early return for an unsettable
        // runlevel.
        Profiler.pop(frame);
      }
    }

    public boolean isFailed()
    {
      return _failed;
    }

    public String getFailureReason()
    {
      return _failureReason;
    }
  }

  /**
   * Runs the operation inside an ActiveUserTransaction. A TransactionException is unwrapped: a
   * ServerStateException cause is rethrown as is, any other cause becomes a new
   * ServerStateException with the cause's message, and with no cause the TransactionException's
   * own message is used.
   */
  private static void executeInTx(final GWRunnable operation)
      throws ServerStateException {
    try {
      ServerDependencies.getTransactionManager().execute(
          new ActiveUserTransaction() {
            public void run() throws Exception {
              operation.run();
            }
          }
      );
    }
    catch (TransactionException e) {
      if (e.getCause() instanceof ServerStateException) {
        throw (ServerStateException) e.getCause();
      }
      else if (e.getCause() != null) {
        throw new ServerStateException(e.getCause().getMessage());
      }
      else {
        throw new ServerStateException(e.getMessage());
      }
    }
  }
}
