/*
 * Collects database data distributions and records each run as a stored DatabaseDataDist row.
 * Callers first register requests: date-binned typekey or boolean requests go into the run
 * parameters under the table name, and custom or ad hoc requests go into a map keyed by table and
 * then by distribution type. genDataDist stores the run's settings, commits the parent record and
 * then submits one task per selected table (and, if requested, one per typelist table) to a fixed
 * thread pool. Each task loads the parent by ID into its own bundle, builds a TableDataDist
 * through the table object and commits. All tasks share one collection context, including a
 * concurrent map of results keyed by lower-cased table name. Rendering, download and delete calls
 * are passed straight to a render aspect.
 */
package com.elnovio.pl.system.database.datamodel.datadistribution;

import entity.Editable;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import entity.Assignable;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import entity.DatabaseDataDist;
import com.elnovio.pl.system.database.DatabaseDependencies;
import typekey.DateBinDataType;
import com.elnovio.pl.system.database.Query;
import entity.TableDataDist;
import com.elnovio.pl.system.database.datadistribution.DataDistributions;
import com.elnovio.pl.system.database.datadistribution.DateBin;
import com.elnovio.pl.system.database.datadistribution.DateDistRequest;
import com.elnovio.pl.system.database.datadistribution.ResultColumn;
import com.elnovio.pl.system.database.datadistribution.SimpleDataDistRequest;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import typekey.DataDistributionType;
import com.elnovio.util.ExceptionUtil;

import gw.api.database.IQueryBeanResult;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.util.CaseInsensitiveSet;

import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This class contains support functionality for data distributions.
 */
public class DataDistributionSupport
{
  /**
   * Source of the table and typelist-table arrays scanned by genDataDist, and of the name maps
   * used to resolve ad hoc table names.
   */
  private DataModel _dataModel;

  /**
   * Created in the constructor; every render, download and delete method below delegates to it.
   */
  private DataDistributionRenderAspect _renderAspect;

  /**
   * Held for the lifetime of this support object; per-table collection does not use it.
   */
  private final InstrumentationContext _instrumentationContext = new InstrumentationContextBase();

  public DataDistributionSupport(DataModel dataModel)
  {
    _dataModel = dataModel;
    _renderAspect = new DataDistributionRenderAspect();
  }

  /** The context through which this support's own instrumented reads are run. */
  public InstrumentationContext getInstrumentationContext()
  {
    return _instrumentationContext;
  }

  /**
   * Registers a date-binned request keyed on a typekey column, tagged with the TYPEKEY bin data
   * type. Nothing is returned; the request is kept in runParms under the table name. Callers in
   * this class pass null dateBins when they want no explicit bins.
   */
  public void addTypeCodeDistsByDateRequests(DataDistRunParms runParms, AbstractTable abstractTable,
                                             DBTypeKeyColumn typeKeyColumn,
                                             List dateColumns, int initBinDays,
                                             DateBin[] dateBins,
                                             DataDistributionType dataDistType,
                                             String addlColumn,
                                             String descriptionOverride)
  {
    addDistsByDateRequestsInternal(runParms, abstractTable, typeKeyColumn, dateColumns, initBinDays, dateBins,
        dataDistType, addlColumn, descriptionOverride, DateBinDataType.TC_TYPEKEY.get());
  }

  /**
   * Boolean-column counterpart of addTypeCodeDistsByDateRequests; it differs only in tagging the
   * request with the BOOLEAN bin data type.
   */
  public void addBooleanDistsByDateRequests(DataDistRunParms runParms, AbstractTable abstractTable,
                                            DBColumn boolColumn,
                                            List dateColumns, int initBinDays,
                                            DateBin[] dateBins,
                                            DataDistributionType dataDistType,
                                            String addlColumn,
                                            String descriptionOverride)
  {
    addDistsByDateRequestsInternal(runParms, abstractTable, boolColumn, dateColumns, initBinDays, dateBins,
        dataDistType, addlColumn, descriptionOverride, DateBinDataType.TC_BOOLEAN.get());
  }

  /**
   * Shared path for both date-binned kinds. Such requests never enter the custom distributions
   * map; runParms collects them keyed by table name, so several requests for one table accumulate
   * there.
   */
  private void addDistsByDateRequestsInternal(DataDistRunParms runParms, AbstractTable abstractTable,
                                              DBColumn mainColumn,
                                              List dateColumns, int initBinDays,
                                              DateBin[] dateBins,
                                              DataDistributionType dataDistType,
                                              String addlColumn,
                                              String descriptionOverride,
                                              DateBinDataType dataType)
  {
    DateBinnedDDRequest ddr = new DateBinnedDDRequest(mainColumn, dateColumns, initBinDays,
      dateBins, dataDistType, addlColumn, descriptionOverride, dataType);
    runParms.addToDateBinnedDistsMap(abstractTable.getName(), ddr);
  }

  /**
   * Merges a whole list into the two-level map, creating the inner map and the list when they are
   * missing. Existing entries are kept and duplicates are not checked. Example: starting from an
   * empty map, adding [a, b] for table T and type ADHOC gives {T: {ADHOC: [a, b]}}, and repeating
   * the call gives four entries. An empty list still creates both levels.
   */
  public void addRequestsToMap(Map<AbstractTable,Map<DataDistributionType,
      List<CustomDataDistributionRequest>>> distsMap,
                               AbstractTable abstractTable, List<CustomDataDistributionRequest> distRequests,
                               DataDistributionType dataDistributionType)
  {
    Map<DataDistributionType,List<CustomDataDistributionRequest>> types = distsMap.get(abstractTable);
    if(types == null)
    {
      types = new HashMap<DataDistributionType,List<CustomDataDistributionRequest>>();
      distsMap.put(abstractTable,types);
    }
    List<CustomDataDistributionRequest> requests = types.get(dataDistributionType);
    if(requests == null)
    {
      requests = new ArrayList<CustomDataDistributionRequest>();
      types.put(dataDistributionType,requests);
    }
    requests.addAll(distRequests);
  }

  /**
   * Resolves the entity's table and its date columns in the order the properties are given. It
   * then registers a typekey-by-date request with a 30-day initial bin, no explicit bins and the
   * app-specific type. Assignable entity types also get one request per assignment foreign key,
   * but only when the run parameters enable assignable distributions by date.
   */
  public void addTypeKeyDateBinnedDistributionsForType(Map<AbstractTable,Map<DataDistributionType,List<CustomDataDistributionRequest>>> distsMap,
                                                       DataDistRunParms runParms, IEntityType type,
           ITypekeyPropertyInfo typeKeyProperty,
           IEntityPropertyInfo... dateProperties)
  {
    DBTable dbTable = getDatabase().getDataModel().getDBTable(type);
    List<DBColumn> dateColumns = new ArrayList<DBColumn>();
    for (IEntityPropertyInfo dateProperty : dateProperties)
    {
      dateColumns.add(dbTable.getDBColumn(getColumnName(dateProperty)));
    }
    // The cast assumes the property maps to a typekey column; any other column type throws
    // ClassCastException here.
    DBTypeKeyColumn typeKeyColumn = (DBTypeKeyColumn) dbTable.getDBColumn(getColumnName(typeKeyProperty));
    addTypeCodeDistsByDateRequests(runParms, dbTable, typeKeyColumn, dateColumns, 30, null,
        DataDistributionType.TC_APP_SPECIFIC.get(), null, null);
    if (Assignable.TYPE.get().isAssignableFrom(type) &&
        runParms.isCollectAssignableDistributionsByDate())
    {
      addDistsForAssignablesRequests(distsMap, runParms, dbTable, typeKeyColumn, dateColumns, 30, null);
    }
  }

  /**
   * Boolean version of the method above. The property named typeKeyProperty is the boolean column,
   * and there is no assignable branch.
   */
  public void addBooleanDateBinnedDistributionsForType(DataDistRunParms runParms, IEntityType type,
               IColumnPropertyInfo typeKeyProperty, IEntityPropertyInfo... dateProperties)
  {
    DBTable dbTable = getDatabase().getDataModel().getDBTable(type);
    List<DBColumn> dateColumns = new ArrayList<DBColumn>();
    for (IEntityPropertyInfo dateProperty : dateProperties)
    {
      dateColumns.add(dbTable.getDBColumn(getColumnName(dateProperty)));
    }
    DBColumn boolColumn = dbTable.getDBColumn(getColumnName(typeKeyProperty));
    addBooleanDistsByDateRequests(runParms, dbTable, boolColumn, dateColumns, 30, null,
        DataDistributionType.TC_APP_SPECIFIC.get(), null, null);
  }

  /**
   * For a table whose type is Assignable, registers one typekey-by-date request per
   * assignment-related foreign key: seven in all, each carrying the key's column name as the
   * additional column. Tables of other types get nothing.
   */
  public void addDistsForAssignablesRequests(Map<AbstractTable,Map<DataDistributionType,List<CustomDataDistributionRequest>>> distsMap,
                                             DataDistRunParms runParms, DBTable dbTable, DBTypeKeyColumn typeKeyColumn, List dateColumns,
                                             int initBinDays, DateBin[] dateBins)
  {
    List<CustomDataDistributionRequest> requests = new ArrayList<CustomDataDistributionRequest>();
    if (Assignable.TYPE.get().isAssignableFrom(dbTable.getType()))
    {
      String[] foreignKeyNames = new String[]{getColumnName(Assignable.ASSIGNEDBYUSER_DYNPROP.get(dbTable.getType())),
                                              getColumnName(Assignable.ASSIGNEDGROUP_DYNPROP.get(dbTable.getType())),
                                              getColumnName(Assignable.ASSIGNEDUSER_DYNPROP.get(dbTable.getType())),
                                              getColumnName(Assignable.ASSIGNEDQUEUE_DYNPROP.get(dbTable.getType())),
                                              getColumnName(Assignable.PREVIOUSGROUP_DYNPROP.get(dbTable.getType())),
                                              getColumnName(Assignable.PREVIOUSUSER_DYNPROP.get(dbTable.getType())),
                                              getColumnName(Assignable.PREVIOUSQUEUE_DYNPROP.get(dbTable.getType()))};
      // Each foreign key gives a separate request, and all of them share the same typekey column,
      // date columns and bins.
      for (String foreignKeyName : foreignKeyNames)
      {
        addTypeCodeDistsByDateRequests(runParms, dbTable, typeKeyColumn, dateColumns, initBinDays, dateBins,
            DataDistributionType.TC_ASSIGNABLE.get(), foreignKeyName, null);
      }
      // The list passed here is the empty one created above, so this call only ensures that the
      // table's ASSIGNABLE entry exists in distsMap. The actual requests went into runParms in the
      // loop.
      addRequestsToMap(distsMap, dbTable, requests, DataDistributionType.TC_ASSIGNABLE.get());
    }
  }

  /**
   * Copies every collection flag and the thread count onto the run record, so a stored
   * distribution shows how it was gathered. genDataDist calls this before the first commit so the
   * settings are stored together with the record.
   */
  private void storeRunParameters(DataDistRunParms runParms, DatabaseDataDist dbDataDist)
  {
    dbDataDist.setDescription(runParms.getDescription());
    dbDataDist.setArrayDistsCollected(runParms.isCollectArrayDistributions());
    dbDataDist.setAssignableForKeyDistsCollected(runParms.isCollectAssignableForeignKeyDistributions());
    dbDataDist.setBeanDistsCollected(runParms.isCollectBeanVersionDistributions());
    dbDataDist.setBlobDistsCollected(runParms.isCollectBlobColumnDistributions());
    dbDataDist.setClobDistsCollected(runParms.isCollectClobColumnDistributions());
    dbDataDist.setAdHocDistsCollected(runParms.isCollectAdHocDistributions());
    dbDataDist.setForKeyDistsCollected(runParms.isCollectForeignKeyDistributions());
    dbDataDist.setTypeKeyDistsCollected(runParms.isCollectTypeKeyDistributions());
    dbDataDist.setStagingTableDistsCollected(runParms.isCollectStagingTableDistributions());
    dbDataDist.setTypeListTableDistsCollected(runParms.isCollectTypeListTableDistribution());
    dbDataDist.setAssignableDistsByDateCollected(runParms.isCollectAssignableDistributionsByDate());
    dbDataDist.setAppSpecificDistsCollected(runParms.isCollectAppSpecificDistributions());
    dbDataDist.setBooleanColDistsCollected(runParms.isCollectBooleanDistributions());
    dbDataDist.setAllTablesCollected(runParms.isAnalyzeAllTables());
    dbDataDist.setNumThreads(runParms.getNumThreads());
  }

  /**
   * Returns a query over existing DatabaseDataDist objects
   * @return IQueryBeanResult the bean result for query
   */
  public IQueryBeanResult getAvailableDataDistributionsStartTimeDescending()
  {
    Query query = new QueryImpl<DatabaseDataDist>(DatabaseDataDist.TYPE.get());
    IQueryBeanResult processor = query.getProcessor();
    processor.orderByDescending(DatabaseDataDist.STARTTIME_PROP.get());
    return processor;
  }

  public String getColumnName(IEntityPropertyInfo epi)
  {
    // Maps an entity property to its physical column name through column metadata. This yields the
    // name form that DBTable.getDBColumn accepts.
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  protected static DBSupport getDBSupport()
  {
    return getDatabase().getDBSupport();
  }

  static Database getDatabase()
  {
    // Comes from the static dependency holder rather than from _dataModel; the per-type
    // registration methods reach the data model through this path.
    return DatabaseDependencies.getDatabase();
  }

  /*
   * Validates the ad hoc requests and adds them to the custom distributions map or the run parameters.
   * Any validation failure is wrapped in a generic DBException.
   */
  public void validateAndStoreAdhocRequests(Map<AbstractTable,Map<DataDistributionType,List<CustomDataDistributionRequest>>> customDistsMap, DataDistributions dataDistributions, DataDistRunParms runParms)
  {
    // The handler sits outside both loops, so the first bad request stops processing. Requests
    // accepted before it stay in the map or in runParms.
    try
    {
      // A null dataDistributions is a no-op.
      if(dataDistributions != null)
      {
        List simpleDataDistRequests = dataDistributions.getSimpleDataDistRequests();
        for (Object simpleDataDistRequest1 : simpleDataDistRequests)
        {
          // The list is raw, so an element of any other type throws ClassCastException, which is
          // then wrapped below like any other failure.
          SimpleDataDistRequest simpleDataDistRequest = (SimpleDataDistRequest) simpleDataDistRequest1;
          AbstractTable abstractTable = validateAndConvertTableName(simpleDataDistRequest.getTable());
          // Checks the SQL against a live read-only connection, and sets the result column types,
          // before the request is wrapped.
          validateQueryAndResultColumns(simpleDataDistRequest);
          CustomDataDistributionRequest customDataDistributionRequest = new CustomDataDistributionRequest(simpleDataDistRequest);
          // Simple ad hoc requests go into the custom map under ADHOC. Date requests below go into
          // runParms instead.
          addRequestToMap(customDistsMap, customDataDistributionRequest, DataDistributionType.TC_ADHOC.get(), abstractTable);
        }
        List dateDistRequests = dataDistributions.getDateDistRequests();
        for (Object dateDistRequest1 : dateDistRequests)
        {
          DateDistRequest dateDistRequest = (DateDistRequest) dateDistRequest1;
          AbstractTable abstractTable = validateAndConvertTableName(dateDistRequest.getTable());
          // The lookup result is cast before the null check; an existing column that is not a
          // SourceColumn throws ClassCastException rather than the message below.
          SourceColumn dateColumn = (SourceColumn) abstractTable.getDBColumn(dateDistRequest.getDatecolumn());
          if(dateColumn == null)
          {
            throw new IllegalArgumentException("Invalid date column name: " + dateDistRequest.getDatecolumn() + ", specified for Data Distribution Request for table " + dateDistRequest.getTable());
          }
          List<SourceColumn> dateColumns = new ArrayList<SourceColumn>();
          dateColumns.add(dateColumn);
          // Same pattern for the typekey column: a wrong column type fails on the cast, and a
          // missing column fails on the null check.
          DBTypeKeyColumn typeKeyColumn = (DBTypeKeyColumn) abstractTable.getDBColumn(dateDistRequest.getTypekeycolumn());
          if(typeKeyColumn == null)
          {
            throw new IllegalArgumentException("Invalid typekey column name: " + dateDistRequest.getTypekeycolumn() + ", specified for Data Distribution Request for table " + dateDistRequest.getTable());
          }
          DateBin[] dateBins;
          List<DateBin> dateBinList = dateDistRequest.getDateBins();
          // A request with no bins gets a fixed four-entry default list; supplied bins are used in
          // the order given.
          if(dateBinList.size() == 0)
          {
            //Default
            dateBins = new DateBin[4];
            dateBins[0] = new DateBin(180,20);
            dateBins[1] = new DateBin(3600, 10);
            dateBins[2] = new DateBin(36000, 10);
            dateBins[3] = new DateBin(360000, 1);
          }
          else
          {
            dateBins = dateBinList.toArray(new DateBin[dateBinList.size()]);
          }

          // Ad hoc date requests carry the request's own initial bin size, additional column and
          // description override, under the ADHOC type.
          addTypeCodeDistsByDateRequests(runParms, abstractTable, typeKeyColumn,
                                       dateColumns, dateDistRequest.getInitialbinsize(), dateBins,
                                       DataDistributionType.TC_ADHOC.get(), dateDistRequest.getAddlcolumn(),
                                       dateDistRequest.getDescription());
        }
      }

    }
    catch(Exception e)
    {
      // The original exception is kept as the cause, so the specific message (bad table, column or
      // SQL) survives behind the generic display key.
      throw new DBException(PLDisplayKeys.Web_InternalTools_InfoPages_DataDistribution_AdHocDataDistValidationError,e);
    }
  }

  /**
   * Single-request form of addRequestsToMap, with the same lazy creation of both map levels and no
   * duplicate check.
   */
  public void addRequestToMap(Map<AbstractTable,Map<DataDistributionType,List<CustomDataDistributionRequest>>> distsMap,
                              CustomDataDistributionRequest distRequest, DataDistributionType dataDistributionType,
                              AbstractTable abstractTable)
  {
    Map<DataDistributionType,List<CustomDataDistributionRequest>> types = distsMap.get(abstractTable);
    if(types == null)
    {
      types = new HashMap<DataDistributionType,List<CustomDataDistributionRequest>>();
      distsMap.put(abstractTable,types);
    }
    List<CustomDataDistributionRequest> requests = types.get(dataDistributionType);
    if(requests == null)
    {
      requests = new ArrayList<CustomDataDistributionRequest>();
      types.put(dataDistributionType,requests);
    }
    requests.add(distRequest);
  }

  /**
   * Invoke to generate the requested data distribution information
   * @param typeLists the list of type list entities lookups (on the master)
   * @param customRequests a map of custom requests for ad hoc data distribution collection
   * @param runParms parameters provided by the user for running the data distributions
   * @return the DatabaseDataDist record of this run
   */
  public DatabaseDataDist genDataDist(ITypeList[] typeLists, Map customRequests, DataDistRunParms runParms)
  {

    // Foreign keys to the creating and updating user are handed to every table task as columns to
    // skip. They are stored lower-cased.
    Set<String> fkColumnsToSkip = new HashSet<String>();
    fkColumnsToSkip.add(Editable.CREATEUSER_DYNPROP.getColumnName().toLowerCase());
    fkColumnsToSkip.add(Editable.UPDATEUSER_DYNPROP.getColumnName().toLowerCase());

    Date startTime = PLDependencies.getSystemClock().getDateTime();

    Bundle bundle = new EntityBundleImpl();

    // Start and end time are both set before the first commit so the stored record is complete;
    // the end time is overwritten once collection finishes.
    DatabaseDataDist dbDataDist = DatabaseDataDist.TYPE.newInstance(bundle);
    dbDataDist.setStartTime(startTime);
    dbDataDist.setEndTime(startTime);

    // make sure dbDataDist has all parameters of the run
    // including flags about exclusion, inclusion of custom distribution types
    storeRunParameters(runParms,dbDataDist);

    // A case-insensitive set, so requested names match table names regardless of case. When all
    // tables are analyzed it stays empty and is never consulted, because the condition below
    // short-circuits.
    CaseInsensitiveSet<String> tablesToAnalyze = new CaseInsensitiveSet<String>();
    if(!runParms.isAnalyzeAllTables() && runParms.getTablesToAnalyze() != null)
    {
      tablesToAnalyze.addAll(runParms.getTablesToAnalyze());
    }

    MetadataProperties mdProps = MetadataDependencies.getMetadataProperties();
    dbDataDist.setMajorSchemaVersion(mdProps.getApplicationMajorVersion());
    dbDataDist.setMinorSchemaVersion(mdProps.getApplicationMinorVersion());
    dbDataDist.setPlatformMinorSchemaVersion(mdProps.getPlatformMinorVersion());

    DBTable[] dbTables = _dataModel.getDBTables();
    // Concurrent map because table tasks on several pool threads put into it at the same time.
    Map<String, TableDataDist> tddsByName = new ConcurrentHashMap<String, TableDataDist>();
    LinkedList<DBTable> tablesForWork = new LinkedList<DBTable>();
    for (DBTable dbTable : dbTables)
    {
      // Temporary tables are skipped in both modes. With a name filter, tables not named in it are
      // left out.
      if (!dbTable.isTemporary() &&
          (runParms.isAnalyzeAllTables() || tablesToAnalyze.contains(dbTable.getName())))
      {
        tablesForWork.add(dbTable);
      }
    }

    boolean doStagingTableDistributions = runParms.isCollectStagingTableDistributions();

    // Each task reloads this record by ID in its own bundle, so the record has to be stored before
    // any task starts.
    bundle.commit(); // commit the basic dbDataDist record

    long startMillis = System.currentTimeMillis();

    // Executors.newFixedThreadPool rejects a thread count below one with IllegalArgumentException,
    // so runParms must supply a positive count.
    ExecutorService pool = Executors.newFixedThreadPool(runParms.getNumThreads());

    // One context for the whole run, shared by every table and typelist task.
    DataDistributionCollectionContext context = new DataDistributionCollectionContext(typeLists, customRequests,
            runParms, fkColumnsToSkip, dbDataDist, tddsByName, tablesForWork, doStagingTableDistributions, dbTables);
    // Blocks until every table task has finished, so the typelist phase starts only afterwards. If
    // any table task failed it throws, and the end time and second commit are then never reached.
    collectTableDataDistributions(context, pool);

    maybeCollectTypeListTableDistributions(context, pool);

    // Every submitted task has already completed at this point; shutdown only lets the pool
    // threads exit.
    pool.shutdown();
    long endMillis = System.currentTimeMillis();
    PLLoggerCategory.SERVER_DATABASE.debug("Finished datadist in " + (endMillis - startMillis));

    // update end time
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    // Date.equals compares milliseconds. Example: if both readings are 1000 ms, the end time
    // becomes 1001 ms.
    if(endTime.equals(startTime))
    { //keep the end time after the start time if the run completes too quickly
      endTime.setTime(endTime.getTime()+1);
    }
    dbDataDist.setEndTime(endTime);

    // Second commit in the original bundle; it writes only the final end time, because the tasks
    // committed their own results.
    bundle.commit();

    return dbDataDist;

  }

  /**
   * Submits every table task first and then waits on each future in submission order. A failure
   * does not stop the waiting: it is logged and counted. Once all tasks are done and any failed,
   * the pool is shut down and a RuntimeException reports the count; for example, 3 failures out of
   * 10 give "There were 3 aborted tasks". On success the returned futures are all complete.
   */
  private List<Future<?>> collectTableDataDistributions(DataDistributionCollectionContext context, ExecutorService pool)
  {
    List<Runnable> runnables = getTableDataDistributionRunnables(context);
    List<Future<?>> futures = new ArrayList<Future<?>>(runnables.size());
    for (Runnable runnable : runnables)
    {
      futures.add(pool.submit(runnable));
    }

    int abortedThreads = 0;
    for (Future<?> future : futures)
    {
      try
      {
        future.get();
      }
      catch (InterruptedException e)
      {
        abortedThreads++;
        PLLoggerCategory.SERVER_BATCHPROCESS.error(
                "InterruptedException during table Data Distribution batch process was: " +
                        (e.getMessage() == null ? "" : e.getMessage()), e);
      }
      catch (ExecutionException e)
      {
        abortedThreads++;
        PLLoggerCategory.SERVER_BATCHPROCESS.error(
                "ExecutionException during table Data Distribution batch process was: " +
                        (e.getMessage() == null ? "" : e.getMessage()), e);
      }
    }

    // Throwing only after every future has been awaited means no table task is still running when
    // the failure propagates.
    if (abortedThreads > 0)
    {
      pool.shutdown();
      throw new RuntimeException("There were " + abortedThreads +
              " aborted tasks during table Data Distribution batch process.  Aborting.");
    }

    return futures;
  }

  /**
   * Typelist tables are collected only when the run parameters ask for them.
   */
  private void maybeCollectTypeListTableDistributions(DataDistributionCollectionContext context, ExecutorService pool)
  {
    if (context.getRunParms().isCollectTypeListTableDistribution())
    {
      collectTypeListTableDistributions(context, pool);
    }
  }

  /**
   * Takes every typelist table, with no temporary-table or name filter, and uses the same
   * submit-all, wait-all, count-failures scheme as the table phase.
   */
  private void collectTypeListTableDistributions(DataDistributionCollectionContext context, ExecutorService pool)
  {
    DBTypeListTable[] typeListTables = _dataModel.getDBTypeListTables();
    LinkedList<DBTypeListTable> typeListsForWork = new LinkedList<DBTypeListTable>();
    for (DBTypeListTable typeListTable : typeListTables)
    {
      typeListsForWork.addLast(typeListTable);
    }

    List<Runnable> runnables = getTypeListDataDistributionRunnables(context, typeListsForWork);
    List<Future<?>> futures = new ArrayList<Future<?>>(runnables.size());
    for (Runnable runnable : runnables)
    {
      futures.add(pool.submit(runnable));
    }

    int abortedThreads = 0;
    for (Future<?> future : futures)
    {
      try
      {
        future.get();
      }
      catch (InterruptedException e)
      {
        abortedThreads++;
        PLLoggerCategory.SERVER_BATCHPROCESS.error(
                "InterruptedException during typelist Data Distribution batch process was: " +
                        (e.getMessage() == null ? "" : e.getMessage()), e);
      }
      catch (ExecutionException e)
      {
        abortedThreads++;
        PLLoggerCategory.SERVER_BATCHPROCESS.error(
                "ExcecutionException during typelist Data Distribution batch process was: " +
                        (e.getMessage() == null ? "" : e.getMessage()), e);
      }
    }

    if (abortedThreads > 0)
    {
      pool.shutdown();
      throw new RuntimeException("There were " + abortedThreads +
              " aborted tasks during typelist Data Distribution batch process.  Aborting.");
    }
  }

	private List<Runnable> getTableDataDistributionRunnables(DataDistributionCollectionContext context)
	{
		// One task per selected table, in the order of tablesForWork.
		List<Runnable> runnables = new ArrayList<Runnable>();
		for (DBTable table : context.getTablesForWork())
		{
			runnables.add(new TableDataDistributionRunnable(context, table));
		}
		return runnables;
	}

	private List<Runnable> getTypeListDataDistributionRunnables(DataDistributionCollectionContext context,
	                                                            LinkedList<DBTypeListTable> typeListsForWork)
	{
		List<Runnable> runnables = new ArrayList<Runnable>();
		for (DBTypeListTable table : typeListsForWork)
		{
			runnables.add(new TypeListDataDistributionRunnable(context, table));
		}
		return runnables;
	}

	/**
	 * Runs one typelist table. Anything thrown is printed and passed to
	 * ExceptionUtil.throwUnchecked; a throwable that escapes run makes the future's get throw
	 * ExecutionException, which the collector counts.
	 */
	private class TypeListDataDistributionRunnable implements Runnable
	{

		private final DataDistributionCollectionContext _context;
		private final DBTypeListTable _dbTypeListTable;


		public TypeListDataDistributionRunnable(DataDistributionCollectionContext context, DBTypeListTable dbTypeListTable)
		{
			_context = context;
			_dbTypeListTable = dbTypeListTable;
		}

		@Override
		public void run()
		{
			try
			{
				doOneTypelistDistribution(_context, _dbTypeListTable);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				ExceptionUtil.throwUnchecked(t);
			}
		}

	}

	/**
	 * Table counterpart of the runnable above, with the same failure handling.
	 */
	private class TableDataDistributionRunnable implements Runnable
	{

		private final DataDistributionCollectionContext _context;
		private final DBTable _dbTable;


		public TableDataDistributionRunnable(DataDistributionCollectionContext context, DBTable dbTable)
		{
			_context = context;
			_dbTable = dbTable;
		}

		@Override
		public void run()
		{
			try
			{
				doOneDistribution(_context, _dbTable);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				ExceptionUtil.throwUnchecked(t);
			}
		}

	}

  /**
   * Each task uses its own bundle because tasks run concurrently. The task loads the committed
   * parent by ID, links the typelist result to it and commits. Typelist results are not put into
   * the shared name map.
   */
  private void doOneTypelistDistribution(DataDistributionCollectionContext context, DBTypeListTable typeListTable)
  {
    Bundle bundle = new EntityBundleImpl();

    DatabaseDataDist dbDataDist = (DatabaseDataDist)bundle.loadBean(context.getDbDataDist().getID());
    TableDataDist tdd = getTableDataDist(context, typeListTable, bundle, dbDataDist);
    tdd.setDatabaseDataDist(dbDataDist);
    bundle.commit();

  }

  /**
   * Collects one table and, when staging distributions are enabled and the table has a staging
   * table, that staging table too, all in one bundle and one commit.
   */
  private void doOneDistribution(DataDistributionCollectionContext context, DBTable dbTable)
  {
    Bundle bundle = new EntityBundleImpl();
    Map<String, TableDataDist> tddsByName = context.getTddsByName();

    DatabaseDataDist dbDataDist = (DatabaseDataDist)bundle.loadBean(context.getDbDataDist().getID());

    TableDataDist tdd = getTableDataDist(context, dbTable, bundle, dbDataDist);
    // The map is passed to every table's getTableDataDist call, so a table collected later can see
    // results stored here. Keys are lower-cased table names.
    tddsByName.put(tdd.getTableName().toLowerCase(), tdd);

    // now collect tdd for corresponding staging table (if any, and if distributions for it were requested)
    if (context.isDoStagingTableDistributions())
    {
      DBStagingTable stagingTable = dbTable.getStagingTable();
      if(stagingTable != null)
      {
        tdd = getTableDataDist(context, stagingTable, bundle, dbDataDist);
        // The staging result is linked to the parent explicitly and stored under its own
        // lower-cased name.
        tdd.setDatabaseDataDist(dbDataDist);
        tddsByName.put(tdd.getTableName().toLowerCase(), tdd);
      }
    }

    bundle.commit();

  }

  /**
   * Collects one table's distribution, with the table's queries run through a fresh instrumentation context.
   */
  private TableDataDist getTableDataDist(DataDistributionCollectionContext context, AbstractTable table,
                                         Bundle bundle, DatabaseDataDist dbDataDist)
  {
    // The bundle and parent record belong to the calling task; everything else comes from the
    // run-wide shared context.
    return table.getTableDataDist(context, new InstrumentationContextBase(), context.getTddsByName(), context.getTypeLists(),
        context.getCustomRequests(), context.getFkColumnsToSkip(), bundle, dbDataDist, context.getRunParms());
  }


  /*
   * Converts a String table name to a table instance reference
   * @throws IllegalArgumentException if an invalid table name is provided
   */
  public AbstractTable validateAndConvertTableName(String tableName)
  {
    // Lookups use the lower-cased name, first among the abstract tables and then among the staging
    // tables. A name found in neither throws IllegalArgumentException.
    Map abstractDBTablesByName = _dataModel.getAbstractDBTablesByName();
    Map<String, DBStagingTable> dbStagingTablesByName = _dataModel.getDBStagingTablesByName();
    AbstractTable abstractTable = (DBTable) abstractDBTablesByName.get(tableName.toLowerCase());//This can be a staging table, so fall back on the next statement if needed.
    if (abstractTable == null)
    {
      abstractTable = dbStagingTablesByName.get(tableName.toLowerCase());
      if(abstractTable == null)
      {
        throw new IllegalArgumentException("DateDistRequest has an invalid table: " + tableName);
      }
    }
    return abstractTable;
  }

  /**
   * Reserves a read-only connection and asks it for the query's result metadata. It compares the
   * column count with the declared result columns, maps each JDBC type to a Java class on the
   * matching ResultColumn, and gathers every problem into one message. The connection is closed
   * and the reservation released in every case.
   */
  public void validateQueryAndResultColumns(SimpleDataDistRequest simpleRequest)
  {
    boolean wrongNumberOfArguments = false;
    ConnectionHandlerFactory.reserveForReadOnly();
    ConnectionHandler connHandler = ConnectionHandlerFactory.getActiveConnection();
    PreparedSelectByADTValuePairListHandler ps = new PreparedSelectByADTValuePairListHandler(simpleRequest.getQuery(),
                                                                                      Collections.EMPTY_LIST,
                                                                                      10);
    try
    {
      ResultSetMetaData metaData = connHandler.getStatementMetaData(ps);
      if(metaData == null)
      {
        throw new IllegalArgumentException("Invalid SQL statement in ad hoc customer simple data distribution request.\nQuery was  " + ps.getSqlStatementText());
      }
      int colCount = metaData.getColumnCount();
      //now verify that the arraylist has the correct number of elements
      List resultColumns = simpleRequest.getResultColumns();
      // A count mismatch is only noted; type checking still runs so that one message can report
      // both problems.
      if(colCount != resultColumns.size())
      {
        wrongNumberOfArguments = true;
      }
      //go through the args and make sure their type is correct
      int howManyToCheck = Math.min(colCount, resultColumns.size());
      boolean anyUnsupportedType = false;
      boolean[] unsupportedSQLType = new boolean[howManyToCheck];
      Arrays.fill(unsupportedSQLType, 0, howManyToCheck, false);
      for (int i = 0; i < howManyToCheck; i++)
      {
        ResultColumn resultColumn = (ResultColumn)resultColumns.get(i);
        // JDBC column indexes start at 1, hence i + 1.
        int columnType = metaData.getColumnType(i + 1);
        switch (columnType)
        {
          //the following DB types will be stored as Java big decimals
          case java.sql.Types.DECIMAL:
          case java.sql.Types.NUMERIC:
          case java.sql.Types.BIGINT:
            // Setting the type changes the request's own result columns, so validation also fixes
            // the Java types used later. On failure, the types already set stay set.
            resultColumn.setType(BigDecimal.class);
            break;
          //the following DB types will be stored as Java integers
          case java.sql.Types.SMALLINT:
          case java.sql.Types.INTEGER:
            resultColumn.setType(Integer.class);
            break;
          //the following DB types will be stored as Java strings
          case java.sql.Types.VARCHAR:
          case java.sql.Types.CHAR:
          case java.sql.Types.LONGVARCHAR:
            resultColumn.setType(String.class);
            break;
          //the following DB types will be stored as Java booleans
          case java.sql.Types.BOOLEAN:
          case java.sql.Types.BIT:
            resultColumn.setType(Boolean.class);
            break;
          //the following DB types will be stored as Java dates represented as timestamps
          case java.sql.Types.TIMESTAMP:
            resultColumn.setType(Timestamp.class);
            break;
          // Any other JDBC type, such as DATE or DOUBLE, is flagged and does not get a Java type.
          default:
            //Unsupported type
            anyUnsupportedType = true;
            unsupportedSQLType[i] = true;
        }
      }
      String errorMessage = null;
      if(wrongNumberOfArguments)
      {
        errorMessage = "Wrong number of columns (" + resultColumns.size() + ") specified for query.  Should be " + colCount + ".  Query is:  \n'" + simpleRequest.getQuery() + "'.";
      }
      if(anyUnsupportedType)
      {
        // Unsupported-type details are appended after any count message, each naming the position
        // and the database's type name.
        errorMessage = (errorMessage == null ? "" : errorMessage) + "\nUnsupported type in one or more columns. Query is \n'" + simpleRequest.getQuery() + "'.";
        for (int i = 0; i < unsupportedSQLType.length; i++)
        {
          if (unsupportedSQLType[i])
          {
            errorMessage += "\nUnsupported type for column number " + (i + 1) +
                    ".  Type is " + metaData.getColumnTypeName(i + 1);
          }
        }
      }
      if(wrongNumberOfArguments || anyUnsupportedType)
      {
        // Raised inside the try, so it passes through to the caller, where
        // validateAndStoreAdhocRequests wraps it in a DBException.
        throw new IllegalArgumentException(errorMessage);
      }
    }
    catch (SQLException e)
    {
      // Only the SQLException's message is kept; the exception itself is not attached as a cause.
      throw new IllegalArgumentException("SQL Exception validating SimpleDataDistRequest.  Exception was:  " + e.getMessage());
    }
    finally
    {
      // Runs on success and on every exception path, so the reserved read-only connection is
      // always given back.
      connHandler.closeReadOnlyConnection();
      ConnectionHandlerFactory.release();
    }
  }

  /**
   * Renders the data distribution with the given id.
   *
   * @param id the row id of the data distribution to be rendered
   * @return the rendered data distribution
   */
  public String renderDataDist(int id)
  {
    return _renderAspect.renderDataDist(id);
  }

  public void deleteDataDist(Key id)
  {
    // Deletion by key is handled entirely by the render aspect.
    _renderAspect.deleteDataDist(id);
  }

  public File downloadComparisonOfDataDistributions(long[] ids)
  {
    // The ids are the distribution record IDs to compare; building the comparison file is left to
    // the render aspect.
    return _renderAspect.downloadComparisonOfDataDistributions(ids);
  }

  public File downloadDataDist(long id)
  {
    return _renderAspect.downloadDataDist(id);
  }

  public File downloadCombinedDataDist(long[] ids)
  {
    // Combining several distributions into one file is also done by the render aspect.
    return _renderAspect.downloadCombinedDataDist(ids);
  }

  /**
   * Deletes the data distribution files for the given id.
   * @param id the distribution ID whose files are removed via this method.
   */
  public void deleteDataDistFiles(long id)
  {
    _renderAspect.deleteDataDistFiles(id);
  }
}
