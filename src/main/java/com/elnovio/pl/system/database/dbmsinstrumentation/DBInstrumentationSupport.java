/*
 * Runs diagnostic queries that summarize database activity within a time window: batch process
 * runs, worker task throughput, history rows created, and messaging timings, lock times and queue
 * depth. Each public method builds SQL from table and column names resolved through entity
 * metadata. It passes that SQL, with an array of expected JDBC column types, to
 * InstrumentationContext.read, then turns every returned Object[] row into an analysis object by
 * position. Type arrays and select lists must therefore stay in the same order, since each value
 * is cast by index. The messaging entry point fans out through private helpers that build
 * per-segment duration analyses and a per-minute queue depth query.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadataFactory;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.History;
import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;
import entity.Message;
import entity.MessageHistory;
import entity.ProcessHistory;

import gw.api.database.DatePart;
import gw.datatype.GWJdbcType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import typekey.BatchProcessType;
import typekey.HistoryType;

/**
 * Holds no fields, so instances carry no state between calls; every query resolves the current
 * Database through getDatabase, and all results go either into returned objects or into lists and
 * analysis objects supplied by the caller.
 */
public class DBInstrumentationSupport {
  public DBInstrumentationSupport() {
  }

  /**
   * Returns one BatchProcessAnalysis per process history row that overlaps the window, in the
   * order the database returns them. Rows come back for processes that started before startTime
   * and either finished after it or have not finished, plus processes that started between
   * startTime and endTime inclusive.
   */
  public List<BatchProcessAnalysis> getBatchProcessAnalyses(InstrumentationContext context, Date startTime, Date endTime) {
    List<BatchProcessAnalysis> bpas = new ArrayList<BatchProcessAnalysis>();
    StringBuilder sb = new StringBuilder();
    // The type list table's code column is referenced by this literal name, unlike the process
    // history columns, which are resolved from entity property metadata so the SQL follows the
    // physical column names.
    String typecodeColumnName = "typecode";
    String startDateColumnName = InternalMethods.asIEntityPropInfoInternal(ProcessHistory.STARTDATE_PROP.get()).getColumnName();
    String completeDateColumnName = InternalMethods.asIEntityPropInfoInternal(ProcessHistory.COMPLETEDATE_PROP.get()).getColumnName();
    String opsPerformedColumnName = InternalMethods.asIEntityPropInfoInternal(ProcessHistory.OPSPERFORMED_PROP.get()).getColumnName();
    String ranToCompletionColumnName = InternalMethods.asIEntityPropInfoInternal(ProcessHistory.RANTOCOMPLETION_PROP.get()).getColumnName();
    String failedOpsColumnName = InternalMethods.asIEntityPropInfoInternal(ProcessHistory.FAILEDOPS_PROP.get()).getColumnName();
    String failureReasonColumnName = InternalMethods.asIEntityPropInfoInternal(ProcessHistory.FAILUREREASON_PROP.get()).getColumnName();
    String processTypeColumnName = InternalMethods.asIEntityPropInfoInternal(ProcessHistory.PROCESSTYPE_PROP.get()).getColumnName();
    String processHistoryTableName = DatabaseDependencies.getTableMetadataFactory().getTableMetadata(ProcessHistory.TYPE.get()).getTableName();
    String batchProcessTypeTableName = SchemaConstants.getConstants().getTypeListTableName(BatchProcessType.TYPE.get());
    // The four placeholders bind in order to start < startTime, complete > startTime, and BETWEEN
    // startTime AND endTime; the OR of the two branches catches a run that began before the window
    // and is still going, as well as one that began inside it.
    sb.append("SELECT ph.ID, ")
        .append(typecodeColumnName)
        .append(", ")
        .append(startDateColumnName)
        .append(", ")
        .append(completeDateColumnName)
        .append(", ")
        .append(ranToCompletionColumnName)
        .append(", ")
        .append(opsPerformedColumnName)
        .append(", ")
        .append(failedOpsColumnName)
        .append(", ")
        .append(failureReasonColumnName)
        .append(" FROM ")
        .append(processHistoryTableName)
        .append(" ph INNER JOIN ")
        .append(batchProcessTypeTableName)
        .append(" bpt ON ph.")
        .append(processTypeColumnName)
        .append(" = bpt.ID ")
        .append("WHERE (")
        .append(startDateColumnName)
        .append(" < ? AND (")
        .append(completeDateColumnName)
        .append(" > ? OR ")
        .append(completeDateColumnName)
        .append(" IS NULL)) OR ")
        .append(startDateColumnName)
        .append(" BETWEEN ? AND ?");
    // Names of the tables the query touches, passed to the context together with the SQL and the
    // description.
    List<String> tablenames = Arrays.asList(new String[]{processHistoryTableName, batchProcessTypeTableName});
    // One type per selected column, in select-list order (ID, typecode, start, complete,
    // ran-to-completion, ops performed, failed ops, failure reason); the row casts below depend on
    // this order and these types.
    GWJdbcType[] classes = new GWJdbcType[]{
        GWJdbcType.BIGINT,
        GWJdbcType.VARCHAR,
        GWJdbcType.TIMESTAMP,
        GWJdbcType.TIMESTAMP,
        GWJdbcType.BOOLEAN,
        GWJdbcType.BIGINT,
        GWJdbcType.BIGINT,
        GWJdbcType.VARCHAR
    };
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    // The list order must match the placeholder order in the SQL, which is why startTime appears
    // three times before endTime.
    pairs.add(new ADTValuePair(PLDataTypes.datetime(), startTime));
    pairs.add(new ADTValuePair(PLDataTypes.datetime(), startTime));
    pairs.add(new ADTValuePair(PLDataTypes.datetime(), startTime));
    pairs.add(new ADTValuePair(PLDataTypes.datetime(), endTime));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);
    List<Object[]> results = context.read(
        classes, pssh,
        "Analysis of batch processing for interval " + getIntervalString(startTime, endTime),
        tablenames);
    // Any of the date, boolean and count columns may come back null (for example completeDate for
    // an unfinished run), so the wrapper types are kept rather than unboxed.
    for (Object[] row : results) {
      Long processID = (Long) row[0];
      String processType = (String) row[1];
      Date startDate = (Date) row[2];
      Date completeDate = (Date) row[3];
      Boolean ranToCompletion = (Boolean) row[4];
      Long opsPerformed = (Long) row[5];
      Long failedOps = (Long) row[6];
      String failureReason = (String) row[7];
      BatchProcessAnalysis bpa = new BatchProcessAnalysis(
          processID, processType, startDate, completeDate, ranToCompletion, opsPerformed, failedOps, failureReason);
      bpas.add(bpa);
    }
    return bpas;
  }

  /**
   * Aggregates worker task rows that overlap the window and processed at least one item, one row
   * per batch process typecode, completion flag and process history id. It then appends each
   * result to processHistoryBasedWAs when it has a process history id, or to
   * nonProcessHistoryBasedWAs otherwise. Both lists are filled in place and must be non-null and
   * modifiable.
   */
  public void addConcurrentWorkerAnalyses(InstrumentationContext context, Date startTime, Date endTime, List<WorkerAnalysis> processHistoryBasedWAs, List<WorkerAnalysis> nonProcessHistoryBasedWAs) {
    String IW_TABLE_NAME = DatabaseDependencies.getTableMetadataFactory().getTableMetadata(InstrumentedWorkExecutor.TYPE.get()).getTableName();
    String IWT_TABLE_NAME = DatabaseDependencies.getTableMetadataFactory().getTableMetadata(InstrumentedWorkerTask.TYPE.get()).getTableName();
    // The batch process type list table supplies the typecode joined through the executor's work
    // queue id column.
    String BPT_TABLE_NAME = getDatabase().getDataModel().getDBTypeListTable(BatchProcessType.TYPE.get()).getName();

    String TYPECODE_COL_NAME = DatabaseDependencies.getTypeListTableMetadataFactory().getTypeListTableMetadata().getTypecodeColumn().getName();

    // These names come from the entity property names rather than from column metadata, so the SQL
    // uses them directly as column identifiers.
    String RAN_TO_COMPLETION_COL_NAME = InstrumentedWorkerTask.RANTOCOMPLETION_PROP.getName();
    String WORK_ITEMS_PROCESSED_COL_NAME = InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.getName();
    String WORK_ITEMS_FAILED_COL_NAME = InstrumentedWorkerTask.WORKITEMSFAILED_PROP.getName();
    String START_TIME_COL_NAME = InstrumentedWorkerTask.STARTTIME_PROP.getName();
    String END_TIME_COL_NAME = InstrumentedWorkerTask.ENDTIME_PROP.getName();
    String INSTRUMENTED_WORK_EXECUTOR_ID_COL_NAME = InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.getName();

    String WORK_QUEUE_ID_COL_NAME = InstrumentedWorkExecutor.WORKQUEUEID_PROP.getName();
    String PROCESS_HISTORY_ID_NAME = InstrumentedWorkerTask.PROCESSHISTORYID_PROP.getName();

    StringBuilder sb = new StringBuilder();
    // Overlap test: a task counts if it started before endTime and either has no end time yet or
    // ended after startTime. For example, with a window of 10:00–11:00, a task running 09:50–10:05
    // is included but one running 09:00–09:59 is not.
    sb.append("SELECT bpt.").append(TYPECODE_COL_NAME)
        .append(", iwt.").append(RAN_TO_COMPLETION_COL_NAME)
        .append(", COUNT(*) AS num_worker_tasks")
        .append(", SUM(iwt.").append(WORK_ITEMS_PROCESSED_COL_NAME).append(") AS num_items_processed")
        .append(", SUM(iwt.").append(WORK_ITEMS_FAILED_COL_NAME).append(") AS num_items_failed")
        .append(", MIN(iwt.").append(START_TIME_COL_NAME).append(") AS min_starttime")
        .append(", MAX(iwt.").append(END_TIME_COL_NAME).append(") AS max_endtime, ")
        .append("iwt.").append(PROCESS_HISTORY_ID_NAME).append(" ")
        .append("FROM ").append(IW_TABLE_NAME).append(" iw INNER JOIN ").append(IWT_TABLE_NAME).append(" iwt")
        .append(" ON iwt.").append(INSTRUMENTED_WORK_EXECUTOR_ID_COL_NAME).append(" = iw.id")
        .append(" INNER JOIN ").append(BPT_TABLE_NAME).append(" bpt")
        .append(" ON iw.").append(WORK_QUEUE_ID_COL_NAME).append(" = bpt.id")
        .append(" ")
        .append("WHERE iwt.").append(WORK_ITEMS_PROCESSED_COL_NAME).append(" > 0 AND iwt.").append(START_TIME_COL_NAME).append(" < ")
        .append(getDatabase().getDBSupport().getSQLStringValue(endTime, GWJdbcType.TIMESTAMP))
        .append(" AND (iwt.").append(END_TIME_COL_NAME).append(" IS NULL OR iwt.").append(END_TIME_COL_NAME).append(" > ")
        .append(getDatabase().getDBSupport().getSQLStringValue(startTime, GWJdbcType.TIMESTAMP)).append(")")
        .append(" GROUP BY bpt.").append(TYPECODE_COL_NAME)
        .append(", iwt.").append(RAN_TO_COMPLETION_COL_NAME)
        .append(", iwt.").append(PROCESS_HISTORY_ID_NAME);

    // COUNT, both SUMs and the process history id are read as DECIMAL, so each arrives as a
    // BigDecimal; MIN and MAX of the times come back as timestamps.
    GWJdbcType[] jdbcTypes = new GWJdbcType[]{
        GWJdbcType.VARCHAR, GWJdbcType.BOOLEAN, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
        GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.DECIMAL
    };

    String description = "Analysis of worker processing for interval " + getIntervalString(startTime, endTime);
    TableMetadataFactory tableMetadataFactory = DatabaseDependencies.getTableMetadataFactory();
    // The three table names are resolved again here in the same way as the names used to build the
    // query.
    List<Object[]> results = context.read(
        jdbcTypes, sb.toString(), description, Arrays.asList(new String[]{
        tableMetadataFactory.getTableMetadata(InstrumentedWorkExecutor.TYPE.get()).getTableName(),
        tableMetadataFactory.getTableMetadata(InstrumentedWorkerTask.TYPE.get()).getTableName(),
        getDatabase().getDataModel().getDBTypeListTable(BatchProcessType.TYPE.get()).getName()
    }));
    for (Object[] row : results) {
      String typecode = (String) row[0];
      Boolean ranToCompletion = (Boolean) row[1];
      BigDecimal numWorkerTasks = (BigDecimal) row[2];
      BigDecimal numItemsProcessed = (BigDecimal) row[3];
      BigDecimal numItemsFailed = (BigDecimal) row[4];
      Date minStartTime = (Date) row[5];
      Date maxEndTime = (Date) row[6];
      BigDecimal processHistoryID = (BigDecimal) row[7];
      WorkerAnalysis wa = new WorkerAnalysis(
          typecode, ranToCompletion, numWorkerTasks, numItemsProcessed,
          numItemsFailed, minStartTime, maxEndTime, processHistoryID);
      // A null process history id means the grouped tasks belong to no process history row; this
      // split is the only place where the two caller lists differ.
      if (processHistoryID != null) {
        processHistoryBasedWAs.add(wa);
      } else {
        nonProcessHistoryBasedWAs.add(wa);
      }
    }
  }

  /**
   * Builds a HistoryAnalysis for history rows whose event timestamp lies between startTime and
   * endTime, both ends included. It runs one query for distinct-value counts of each persistent
   * foreign key column and one for row counts per history typecode.
   */
  public HistoryAnalysis getHistoryAnalysis(InstrumentationContext context, Date startTime, Date endTime) {
    //start by doing a count distinct query on foreign columns of the history table, which should give us an idea of
    //the number of distinct user/account/policyperiod/etc during the interval. this will give us the "granularity" of what
    //is changing in terms of these entity types
    HistoryAnalysis historyAnalysis = new HistoryAnalysis();
    // The map belongs to historyAnalysis, so entries added through it show up in the returned
    // object.
    Map<String, Long> fkColumnCounts = historyAnalysis.getFkColumnCounts();

    DBTable historyTable = getDatabase().getDataModel().getDBTable(History.TYPE.get());
    List<DBColumn> fkColumns = new ArrayList<DBColumn>();
    List<GWJdbcType> types = new ArrayList<GWJdbcType>();
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT ");
    boolean first = true;
    // Only persistent foreign key columns are selected, each as COUNT(DISTINCT column) of type
    // BIGINT; fkColumns records them in the same order as the select list so results can be
    // matched by position below.
    for (DBColumn dbColumn : historyTable.getDBColumns()) {
      if (dbColumn.isPersistentForeignKey()) {
        fkColumns.add(dbColumn);
        if (first) {
          first = false;
        } else {
          sb.append(", ");
        }
        sb.append("COUNT(DISTINCT ").append(dbColumn.getName()).append(")");
        types.add(GWJdbcType.BIGINT);
      }
    }
    String historyTableName = getDatabase().getDataModel().getDBTable(History.TYPE.get()).getName();
    sb.append("FROM ").append(historyTableName).append(" WHERE ")
        .append(getBetweenRestriction(startTime, endTime, History.EVENTTIMESTAMP_PROP.get()));

    List<Object[]> results = context.read(
        types.toArray(new GWJdbcType[types.size()]), sb.toString(),
        "Get # of distinct values for FKs in History table during interval",
        Collections.singletonList(historyTableName));
    // An aggregate query without GROUP BY returns exactly one row; counts are stored only when
    // that single row is present, and otherwise the map stays empty.
    if (results.size() == 1) {
      Object[] row = results.get(0);
      int ctr = 0;
      for (DBColumn column : fkColumns) {
        // ctr walks the row in step with fkColumns, so column i of the row is the count for the
        // i-th foreign key column added above.
        fkColumnCounts.put(column.getName(), (Long) row[ctr++]);
      }
    }

    //get # of history items by type
    sb = new StringBuilder();
    String historyTypeTableName = SchemaConstants.getConstants().getTypeListTableName(HistoryType.TYPE.get());
    // Joins each history row to its HistoryType type list entry on h.type = ht.id and counts rows
    // per typecode within the same inclusive window.
    sb.append("SELECT typecode, COUNT(*) FROM ").append(historyTable.getName()).append(" h, ").append(historyTypeTableName).append(" ht WHERE h.type = ht.id AND ")
        .append(getBetweenRestriction(startTime, endTime, History.EVENTTIMESTAMP_PROP.get()))
        .append(" GROUP BY typecode");
    results = context.read(
        new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.BIGINT},
        sb.toString(),
        "Get # of history rows/type created during interval",
        Collections.singletonList(getDatabase().getDataModel().getDBTable(History.TYPE.get()).getName()));
    List<NameValuePair<String, Long>> typeCountPairs = historyAnalysis.getTypeCountPairs();
    // Each row becomes a typecode and count pair appended in the order the database returns the
    // groups; no ORDER BY is given, so that order is not fixed.
    for (Object[] row : results) {
      NameValuePair<String, Long> pair = new NameValuePair<String, Long>((String) row[0], (Long) row[1]);
      typeCountPairs.add(pair);
    }

    return historyAnalysis;
  }

  /**
   * Assembles an OverallMessagingAnalysis in three stages: per-destination duration statistics for
   * nine timestamp segments of message history, lock holding and acquiring statistics per primary
   * object type, and a per-minute queue depth series. Destination names and sender thread counts
   * from the messaging configuration are attached first.
   */
  public OverallMessagingAnalysis getConcurrentMessagingInfo(InstrumentationContext context, Timestamp startTime, Timestamp endTime) {
    //destination information
    OverallMessagingAnalysis overallMessagingAnalysis = new OverallMessagingAnalysis(false);
    // TreeMap keeps destinations sorted by id; if two configs share an id, the later one
    // overwrites the name and thread count of the earlier one.
    Map<Integer, String> destinationNamesById = new TreeMap<Integer, String>();
    Map<Integer, Integer> destinationSendThreadsById = new TreeMap<Integer, Integer>();
    DestinationConfig[] destinationConfigs = PLDependencies.getMessagingConfiguration().getDestinations();
    for (DestinationConfig messageDestination : destinationConfigs) {
      destinationNamesById.put(messageDestination.getDestID(), messageDestination.getName());
      destinationSendThreadsById.put(messageDestination.getDestID(), messageDestination.getNumSenderThreads());
    }
    overallMessagingAnalysis.setDestinationNamesById(destinationNamesById);
    overallMessagingAnalysis.setDestinationSendThreadsById(destinationSendThreadsById);

    //get general data about the number of milliseconds given time periods of messaging take
    GWJdbcType[] jdbcTypes = getDatabase().getDBSupport().getJdbcTypesForMillisecondDurationForMessageHistory();
    String intervalString = "(" + startTime + ", " + endTime + ")";
    String description = "Acquire lock before call to beforeSend() (beforesendlocktime - creationtime = time for message to reach head of queue) for interval " +
        intervalString;
    // Each call measures the span between two MessageHistory timestamp columns; the formula in
    // each description names the pair, for example beforesendlocktime minus creationtime for the
    // time a message waits to reach the head of the queue.
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.CREATIONTIME_PROP.get(), startTime, MessageHistory.BEFORESENDLOCKTIME_PROP.get(), endTime, description);
    description = "Lock has been acquired before call to beforeSend() (beforesendlockedtime - beforesendlocktime = time to acquire lock on message and primary entity) for interval " +
        intervalString;
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.BEFORESENDLOCKTIME_PROP.get(), startTime, MessageHistory.BEFORESENDLOCKEDTIME_PROP.get(), endTime, description);
    description = "After call to beforeSend() (beforesendtime - beforesendlockedtime = time in customer code) for interval " +
        intervalString;
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.BEFORESENDLOCKEDTIME_PROP.get(), startTime, MessageHistory.BEFORESENDTIME_PROP.get(), endTime, description);
    description = "Acquire lock before call to send() (sendlocktime - beforesendtime = commit time for message after user code) for interval " +
        intervalString;
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.BEFORESENDTIME_PROP.get(), startTime, MessageHistory.SENDLOCKTIME_PROP.get(), endTime, description);
    description = "Lock has been acquired before call to send() (sendlockedtime - sendlocktime = time to acquire lock on message and primary entity) for interval " +
        intervalString;
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.SENDLOCKTIME_PROP.get(), startTime, MessageHistory.SENDLOCKEDTIME_PROP.get(), endTime, description);
    description = "After call to send() (sendtime - sendlockedtime = time spent in send method) for interval " +
        intervalString;
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.SENDLOCKEDTIME_PROP.get(), startTime, MessageHistory.SENDTIME_PROP.get(), endTime, description);
    description = "After the call to afterSend() (aftersendtime - sendtime = time spent in afterSend() - user code) for interval " +
        intervalString;
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.SENDTIME_PROP.get(), startTime, MessageHistory.AFTERSENDTIME_PROP.get(), endTime, description);
    description = "Inside of commit on ACK (ackedtime - aftersendtime = time to ACK, if synchronous, locks released here, otherwise before we got here) for interval " +
        intervalString;
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.AFTERSENDTIME_PROP.get(), startTime, MessageHistory.ACKEDTIME_PROP.get(), endTime, description);
    description = "Time between beforesendlocktime (acquire lock before call to beforeSend()) and aftersendtime (after call to afterSend()) for interval " +
        intervalString;
    // The last two segments span several of the earlier ones: lock request before beforeSend
    // through afterSend, and first query by the destination through afterSend.
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.BEFORESENDLOCKTIME_PROP.get(), startTime, MessageHistory.AFTERSENDTIME_PROP.get(), endTime, description);
    description = "Time between beforeQuery (when the destination first noticed the message) and aftersendtime (after call to afterSend()) for interval " +
        intervalString;
    addMessagingAnalysis(context, destinationNamesById, overallMessagingAnalysis, jdbcTypes, MessageHistory.QUERYTIME_PROP.get(), startTime, MessageHistory.AFTERSENDTIME_PROP.get(), endTime, description);

    IEntityType messageEIT = Message.TYPE.get();
    DBTable messageTable = getDatabase().getDataModel().getDBTable(messageEIT);
    String messageTableName = messageTable.getName();
    IEntityType messageHistoryEIT = MessageHistory.TYPE.get();
    DBTable messageHistoryTable = getDatabase().getDataModel().getDBTable(messageHistoryEIT);
    String messageHistoryTableName = messageHistoryTable.getName();

    //get locking analysis per primary object type: time spent holding and acquiring locks on the objects
    //that message history entries are tied to
    List<IEntityType> entityTypes = new ArrayList<IEntityType>();
    // The default primary object type, when present, is analysed first, followed by the
    // alternative types in the order the messaging helper returns them.
    IEntityType defaultPrimaryObjectType = PLDependencies.getMessagingHelper().getDefaultPrimaryObjectType();
    if (defaultPrimaryObjectType != null) {
      entityTypes.add(defaultPrimaryObjectType);
    }
    entityTypes.addAll(PLDependencies.getMessagingHelper().getAlternativePrimaryObjectTypes());
    GWJdbcType[] types = getDatabase().getDBSupport().getJdbcTypesForEntityLockingAnalysisQueryFromMessageHistory();
    for (IEntityType iet : entityTypes) {
      ILinkPropertyInfo primaryObjectColumn = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(iet);
      String objectFKColumnName = TableMetadata.getColumnName(primaryObjectColumn);
      String tableName = TableMetadata.getTableName(iet);
      // The pairing of a ContactID foreign key with the cc_contact table is skipped, so no lock
      // analysis is produced for it; the comparison ignores case on both names.
      if (objectFKColumnName.equalsIgnoreCase("ContactID") && tableName.equalsIgnoreCase("cc_contact"))
        continue;
      // Lock holding is measured from the columns where each lock has been obtained
      // (beforesendlockedtime, sendlockedtime) to the points after the guarded calls
      // (beforesendtime, aftersendtime), with the window bounds passed in as well.
      String query = getDatabase().getDBSupport().getEntityLockingAnalysisQueryFromMessageHistory(
          objectFKColumnName, startTime, endTime,
          InternalMethods.asIEntityPropInfoInternal(MessageHistory.BEFORESENDLOCKEDTIME_PROP.get()).getColumnName(),
          InternalMethods.asIEntityPropInfoInternal(MessageHistory.BEFORESENDTIME_PROP.get()).getColumnName(),
          InternalMethods.asIEntityPropInfoInternal(MessageHistory.SENDLOCKEDTIME_PROP.get()).getColumnName(),
          InternalMethods.asIEntityPropInfoInternal(MessageHistory.AFTERSENDTIME_PROP.get()).getColumnName()
      );
      List<Object[]> results = context.read(types, query,
          "Analyze time spent holding locks on " + TableMetadata.getTableName(iet) + " in messaging", Collections.singleton(
          messageHistoryTableName));
      // The sixteen columns are a count, max and average messages per object, max, total and
      // average lock time, then counts of objects under 1, 2, 5, 10, 15, 20, 50, 100 and 1000
      // seconds; each is cast to BigDecimal, so the supplied type array must map all of them to a
      // decimal type.
      for (Object[] row : results) {
        BigDecimal count = (BigDecimal) row[0];
        BigDecimal maxMessagesPerObject = (BigDecimal) row[1];

        BigDecimal numMessages = (BigDecimal) row[2];
        BigDecimal avgMessagesPerObject = (BigDecimal) row[3];
        BigDecimal maxLockTimePerObject = (BigDecimal) row[4];
        BigDecimal totalLockTimeMillies = (BigDecimal) row[5];
        BigDecimal avgLockTimePerObject = (BigDecimal) row[6];
        BigDecimal numObjectsUnder1Second = (BigDecimal) row[7];
        BigDecimal numObjectsUnder2Seconds = (BigDecimal) row[8];
        BigDecimal numObjectsUnder5Seconds = (BigDecimal) row[9];
        BigDecimal numObjectsUnder10Seconds = (BigDecimal) row[10];
        BigDecimal numObjectsUnder15Seconds = (BigDecimal) row[11];
        BigDecimal numObjectsUnder20Seconds = (BigDecimal) row[12];
        BigDecimal numObjectsUnder50Seconds = (BigDecimal) row[13];
        BigDecimal numObjectsUnder100Seconds = (BigDecimal) row[14];
        BigDecimal numObjectsUnder1000Seconds = (BigDecimal) row[15];
        MessageLockingAnalysis mla = new MessageLockingAnalysis(count, maxMessagesPerObject,
            numMessages, avgMessagesPerObject, maxLockTimePerObject,
            totalLockTimeMillies, avgLockTimePerObject,
            numObjectsUnder1Second, numObjectsUnder2Seconds, numObjectsUnder5Seconds, numObjectsUnder10Seconds, numObjectsUnder15Seconds, numObjectsUnder20Seconds, numObjectsUnder50Seconds, numObjectsUnder100Seconds, numObjectsUnder1000Seconds);
        // Results are keyed by the primary object's table name, so analyses for the same table
        // land under one key.
        overallMessagingAnalysis.addMessageLockHeldAnalysis(tableName, mla);
      }
      // Acquiring time uses the request and acquired pairs instead: beforesendlocktime to
      // beforesendlockedtime, and sendlocktime to sendlockedtime.
      query = getDatabase().getDBSupport().getEntityLockingAnalysisQueryFromMessageHistory(
          objectFKColumnName, startTime, endTime,
          InternalMethods.asIEntityPropInfoInternal(MessageHistory.BEFORESENDLOCKTIME_PROP.get()).getColumnName(),
          InternalMethods.asIEntityPropInfoInternal(MessageHistory.BEFORESENDLOCKEDTIME_PROP.get()).getColumnName(),
          InternalMethods.asIEntityPropInfoInternal(MessageHistory.SENDLOCKTIME_PROP.get()).getColumnName(),
          InternalMethods.asIEntityPropInfoInternal(MessageHistory.SENDLOCKEDTIME_PROP.get()).getColumnName()
      );
      results = context.read(types, query,
          "Analyze time spent acquiring locks on " + TableMetadata.getTableName(iet) + " in messaging", Collections.singleton(
          messageHistoryTableName));
      for (Object[] row : results) {
        BigDecimal count = (BigDecimal) row[0];
        BigDecimal maxMessagesPerObject = (BigDecimal) row[1];
        BigDecimal numMessages = (BigDecimal) row[2];
        BigDecimal avgMessagesPerObject = (BigDecimal) row[3];
        BigDecimal maxLockTimePerObject = (BigDecimal) row[4];
        BigDecimal totalLockTimeMillies = (BigDecimal) row[5];
        BigDecimal avgLockTimePerObject = (BigDecimal) row[6];
        BigDecimal numObjectsUnder1Second = (BigDecimal) row[7];
        BigDecimal numObjectsUnder2Seconds = (BigDecimal) row[8];
        BigDecimal numObjectsUnder5Seconds = (BigDecimal) row[9];
        BigDecimal numObjectsUnder10Seconds = (BigDecimal) row[10];
        BigDecimal numObjectsUnder15Seconds = (BigDecimal) row[11];
        BigDecimal numObjectsUnder20Seconds = (BigDecimal) row[12];
        BigDecimal numObjectsUnder50Seconds = (BigDecimal) row[13];
        BigDecimal numObjectsUnder100Seconds = (BigDecimal) row[14];
        BigDecimal numObjectsUnder1000Seconds = (BigDecimal) row[15];
        MessageLockingAnalysis mla = new MessageLockingAnalysis(count, maxMessagesPerObject,
            numMessages, avgMessagesPerObject, maxLockTimePerObject,
            totalLockTimeMillies, avgLockTimePerObject,
            numObjectsUnder1Second, numObjectsUnder2Seconds, numObjectsUnder5Seconds, numObjectsUnder10Seconds, numObjectsUnder15Seconds, numObjectsUnder20Seconds, numObjectsUnder50Seconds, numObjectsUnder100Seconds, numObjectsUnder1000Seconds);
        overallMessagingAnalysis.addMessageLockAcquiringAnalysis(tableName, mla);
      }
    }

    //get an analysis of the depth over time of the messaging queue. we zoom in on a minute by minute basis
    //and identify how many messages were in the queue during those times
    PreparedSelectStatementHandler pssh = getDepthOfMessagingQueueQuery(context, startTime, endTime, messageTableName, messageHistoryTableName);
    // Each returned row gives a destination id, a minute timestamp and the number of messages in
    // queue at that minute, ordered by destination and then time.
    List<Object[]> results = context.read(
        new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.DECIMAL},
        pssh,
        "Analysis of messaging queue depth for interval " + getIntervalString(startTime, endTime),
        Arrays.asList(new String[]{
            messageTableName,
            messageHistoryTableName
        }));
    for (Object[] row : results) {
      Integer destinationId = (Integer) row[0];
      Date timestamp = (Date) row[1];
      BigDecimal depth = (BigDecimal) row[2];
      overallMessagingAnalysis.addQueueDepth(destinationId, timestamp, depth);
    }
    return overallMessagingAnalysis;
  }

  /**
   * Builds Oracle-style SQL (dual, CONNECT BY LEVEL, TRUNC to minute, NVL, SYSDATE) that generates
   * one timestamp per minute from startColumnValue to endColumnValue. For each minute it counts
   * the messages, from both the message history table and the live message table, whose creation
   * minute is at or before that minute and whose beforeSendLockTime minute is at or after it.
   */
  private PreparedSelectStatementHandler getDepthOfMessagingQueueQuery(InstrumentationContext context, Timestamp startColumnValue, Timestamp endColumnValue, String messageTableName, String messageHistoryTableName) {
    StringBuilder sb = new StringBuilder();
    // The minute series has (maxt - mint)*24*60 + 1 entries, because Oracle date differences are
    // in days; for example, with a start of 10:00:30 and an end of 10:03:10, both truncate to
    // whole minutes and give 3/1440 days, so 4 rows cover 10:00, 10:01, 10:02 and 10:03.
    sb.append("WITH MIN_TIME AS (SELECT TRUNC(?, 'MI') MINT FROM dual), MAX_TIME AS (SELECT TRUNC(?, 'MI') MAXT FROM dual), RANGE1 AS ")
        .append("(SELECT min_time.mint + (LEVEL-1)/24/60 tim FROM min_time, max_time CONNECT BY LEVEL <= (max_time.maxt-min_time.mint)*24*60+1)")
        .append("SELECT destinationid, CAST(tim AS timestamp), COUNT(CreationTime) FROM ")
        .append("(SELECT destinationid, tim, CreationTime FROM RANGE1 D LEFT OUTER JOIN ")
        .append(messageHistoryTableName).append(" mh ON ")
        .append("(d.tim BETWEEN TRUNC(mh.creationTime,'MI') AND NVL(TRUNC(mh.beforeSendLockTime,'MI'),SYSDATE)) UNION ALL ")
        .append("SELECT destinationid, tim, CreationTime FROM RANGE1 D LEFT OUTER JOIN ")
        .append(messageTableName).append(" m ON (d.tim BETWEEN TRUNC(m.creationTime,'MI') AND NVL(TRUNC(m.beforeSendLockTime,'MI'),SYSDATE)))  m ")
        .append("GROUP BY destinationid, tim ORDER BY 1, 2");
    // The first placeholder binds the window start and the second the window end, matching
    // MIN_TIME and MAX_TIME in that order.
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.datetime(), startColumnValue));
    pairs.add(new ADTValuePair(PLDataTypes.datetime(), endColumnValue));
    return new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 1000);
  }

  /**
   * Runs one duration query for the segment from startColumn to endColumn within the window,
   * passing MINUTE and HOUR as the date parts, and adds the resulting MessagingAnalysis, labelled
   * with description, to overallMessagingAnalysis.
   */
  private void addMessagingAnalysis(InstrumentationContext context, Map<Integer, String> destinationNamesById, OverallMessagingAnalysis overallMessagingAnalysis, GWJdbcType[] jdbcTypes, IColumnPropertyInfo startColumn, Timestamp startColumnValue, IColumnPropertyInfo endColumn, Timestamp endColumnValue, String description) {
    // The two DatePart arguments line up with the most-granular and least-granular group columns
    // read back in getMessagingAnalysisRows, minute before hour.
    String query = getDatabase().getDBSupport().getMillisecondDurationForMessageHistory(startColumn, startColumnValue, endColumn, endColumnValue, DatePart.MINUTE, DatePart.HOUR);
    IEntityType messageHistoryEIT = MessageHistory.TYPE.get();
    DBTable messageHistoryTable = getDatabase().getDataModel().getDBTable(messageHistoryEIT);
    String messageHistoryTableName = messageHistoryTable.getName();
    List<Object[]> results = context.read(jdbcTypes, query,
        description, Collections.singletonList(
        messageHistoryTableName));
    MessagingAnalysis messagingAnalysis = getMessagingAnalysis(results, destinationNamesById, description);
    overallMessagingAnalysis.addMessagingAnalysis(messagingAnalysis);
  }

  private MessagingAnalysis getMessagingAnalysis(List<Object[]> results, Map<Integer, String> destinationNamesById, String description) {
    return new MessagingAnalysis(getMessagingAnalysisRows(results, destinationNamesById), description);
  }

  /**
   * Expects nine columns per row: most granular group, least granular group, destination id,
   * status, row count, then min, max, average and standard deviation in milliseconds. The
   * destination name is looked up by id and is null when the configuration has no such
   * destination.
   */
  private List<MessagingAnalysisRow> getMessagingAnalysisRows(List<Object[]> results, Map<Integer, String> destinationNamesById) {
    List<MessagingAnalysisRow> messagingAnalyses = new ArrayList<MessagingAnalysisRow>();
    for (Object[] row : results) {
      Integer mostGranularGroup = (Integer) row[0];
      Integer leastGranularGroup = (Integer) row[1];
      Integer destinationId = (Integer) row[2];
      String destinationName = destinationNamesById.get(destinationId);

      String status = (String) row[3];
      BigDecimal numRows = (BigDecimal) row[4];
      BigDecimal minNumMillis = (BigDecimal) row[5];
      BigDecimal maxNumMillis = (BigDecimal) row[6];
      BigDecimal avgNumMillis = (BigDecimal) row[7];
      BigDecimal stddevNumMillis = (BigDecimal) row[8];
      MessagingAnalysisRow mar = new MessagingAnalysisRow(mostGranularGroup, leastGranularGroup, destinationId,
          destinationName, status, numRows, minNumMillis, maxNumMillis, getRoundedValue(avgNumMillis, 3), getRoundedValue(stddevNumMillis, 3));
      messagingAnalyses.add(mar);
    }
    return messagingAnalyses;
  }

  /**
   * Null passes through unchanged; otherwise HALF_UP rounding at the given scale turns 12.34567
   * into 12.346 and 1.0005 into 1.001.
   */
  private BigDecimal getRoundedValue(BigDecimal value, int scale) {
    return value != null ? value.setScale(scale, RoundingMode.HALF_UP) : null;
  }

  /**
   * Formats the window as "(start, end)" using each Date's toString, for use in read descriptions.
   */
  private String getIntervalString(Date startTime, Date endTime) {
    return "(" + startTime + ", " + endTime + ")";
  }

  /**
   * Produces an inclusive "column BETWEEN start AND end" clause. The column name comes from the
   * property's metadata, and both bounds are SQL literals from the database support layer, so the
   * clause can be appended directly after WHERE or AND.
   */
  private String getBetweenRestriction(Date startTime, Date endTime, IColumnPropertyInfo column) {
    StringBuilder sb = new StringBuilder();
    sb.append(InternalMethods.asIEntityPropInfoInternal(column).getColumnName()).append(" BETWEEN ")
        .append(getDatabase().getDBSupport().getSQLStringValue(startTime, GWJdbcType.TIMESTAMP))
        .append(" AND ").append(getDatabase().getDBSupport().getSQLStringValue(endTime, GWJdbcType.TIMESTAMP));
    return sb.toString();
  }

  /**
   * Looks up the database on each call instead of caching it, so every query uses whatever
   * DatabaseDependencies currently supplies.
   */
  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }
}
