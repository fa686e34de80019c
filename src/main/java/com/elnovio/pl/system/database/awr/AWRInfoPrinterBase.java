/*
 * Builds the static pieces the AWR HTML output is assembled from: directory names, relative href
 * builders, column metadata, and writers for tables, lists, headings and whole pages. Metadata
 * constants are grouped into arrays. Each printing method builds Object[] rows in the matching
 * column order and passes them, with the array, to printHTMLTable, which pairs value i with
 * metadata i to pick its cell display. Link prefixes are captured while the static fields
 * initialize, so the directory constants must exist before any metadata that reads them. The page
 * writers open their own files and close them when done, while the table, list and heading helpers
 * write into a writer the caller owns.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.HTMLCell;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationQuery;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToCollectionOfSimplePagesCellDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToInstanceParsingActionPageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToInstanceQueryPageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToListOfActionPagesCellDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToListOfInternalAnchorsCellDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSafeNamePageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSimpleIndexPageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSimplePageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToTablePageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.dbmsinstrumentation.PrefixAnchorCellDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.TruncatedCellDisplay;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsBySegment;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTable;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTablespaceAndTable;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRSnapshot;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleHotObject;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.ParsedAWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.RACIntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryPlanBase;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXMLType;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLSupport;
import com.elnovio.util.FileUtil;
import com.elnovio.util.io.CheckedPrintWriter;
import gw.api.database.DatabaseSnapshotInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.math.BigDecimal;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the directory names, relative link builders, column metadata and HTML writers shared by
 * the AWR output pages. Every member is static. Each metadata array fixes the header, order and
 * count of the columns whose row values are passed to printHTMLTable.
 */
public class AWRInfoPrinterBase {

  /**
   * These constants must stay declared above every metadata field that uses them. Static fields
   * initialize in source order, and ACTION_MD, EVENT_MD, TABLE_NAME_MD, SQLID_MD and others call
   * the directory getters while the class loads. If a constant is moved below them it is still
   * null at that moment, and the prefix would be built as "../null/action". The metadata keeps
   * whatever prefix it got then, so a later change to these fields does not reach the links.
   */
  private static String ACTIONS_SUBDIR = "actions";
  /**
   * Read by getASHDirWithinAnInstance for the link prefixes and by getASHReportsDirectory for
   * package callers, so the ASH links on EVENT_MD, WAIT_CLASS_MD and WAIT_EVENT_MD and the
   * directory name handed out both come from this one value.
   */
  private static String ASHREPORTS_SUBDIR = "ashreports";
  /**
   * Read only through getQueryPlanDirectoryWithinAnInstance, so it is the directory of every link
   * the getLinkToQueryPlanWithinAnInstance overloads build. For example, SQLID "abc" with an empty
   * suffix and type "html" gives "../awrstats/queryabc.html".
   */
  private static String AWRSTATS_SUBDIR = "awrstats";
  /**
   * Handed out only by getInstrumentationInfoDirectory. None of the href builders or metadata
   * prefixes in this class read it.
   */
  private static String INSTRUMENTATION_INFO_SUBDIR = "instrumentationinfo";
  /**
   * Read directly by both getLinkToIndividualQueryPageWithinAnInstance methods and by
   * getLinkToIndividualQueryPageInAnInstance, and through the two query directory getters.
   * SQLID_MD, MOST_COMMON_SQLID_MD, ACCESSING_QUERIES_MD and SQLID_INSTANCE_MD therefore all take
   * their prefixes from it.
   */
  private static String QUERIES_SUBDIR = "queries";
  /**
   * Reached through getTablesDirectory, which feeds the index-anchor link, the table-page link and
   * the TABLE_NAME_MD prefix, all of the form "../tables/table".
   */
  private static String TABLES_SUBDIR = "tables";

  /**
   * A relative directory name, not a full path.
   */
  static String getInstrumentationInfoDirectory() {
    // No separator or base path is added, so a caller that builds a file path from this name must
    // join the target directory and File.separator itself.
    return INSTRUMENTATION_INFO_SUBDIR;
  }

  /**
   * Only the query-plan links use this.
   */
  private static String getQueryPlanDirectoryWithinAnInstance() {
    // Plan files and query pages sit in different directories. The plan links built here use
    // AWRSTATS_SUBDIR, while the SQLID cell links use QUERIES_SUBDIR.
    return AWRSTATS_SUBDIR;
  }

  /**
   * Only the ASH links on EVENT_MD, WAIT_CLASS_MD and WAIT_EVENT_MD use this.
   */
  private static String getASHDirWithinAnInstance() {
    // Returns the same constant as getASHReportsDirectory. This private copy is read only while
    // the ASH link prefixes are built during class loading.
    return ASHREPORTS_SUBDIR;
  }

  /**
   * A relative directory name, the same one the table links use after "../".
   */
  static String getTablesDirectory() {
    // Also read by getLinkToIndexAnchorWithinAnInstance, getLinkToTablePageWithinAnInstance and
    // getLinkToIndividualTablePage, so changing TABLES_SUBDIR moves those links and the name
    // callers get here together.
    return TABLES_SUBDIR;
  }

  /**
   * Package-level access to the ASH directory name. It is the same value getASHDirWithinAnInstance
   * gives to the EVENT_MD, WAIT_CLASS_MD and WAIT_EVENT_MD link prefixes.
   */
  static String getASHReportsDirectory() {
    return ASHREPORTS_SUBDIR;
  }

  /**
   * Package-level access to the queries directory name. It equals what
   * getQueryDirectoryWithinSameInstance returns for the collection-of-queries link prefix.
   */
  static String getQueriesDirectory() {
    return QUERIES_SUBDIR;
  }

  /**
   * File-system paths are joined with File.separator, while every href builder below always uses
   * "/". The relative part comes from the OracleInstance, not from the constants here. For
   * example, target "/out" and instance tables directory "d" give "/out/d" on a Unix-style system.
   */
  static String getFullPathToTablesDirectory(AWRContext context, OracleInstance oracleInstance){
    // The result has no trailing separator, so a file name must be joined with another
    // File.separator. String concatenation turns a null part into the text "null" rather than
    // failing.
    return context.getTargetDirectory() + File.separator + oracleInstance.getTablesDirectory();
  }

  /**
   * Built the same way as the tables path, using the instance's ASH report directory.
   */
  static String getFullPathToASHReportDirectory(AWRContext context, OracleInstance oracleInstance){
    // As with the tables path, the instance supplies the directory. ASHREPORTS_SUBDIR shapes only
    // the "../ashreports/" link prefixes, not this path.
    return context.getTargetDirectory() + File.separator + oracleInstance.getAshReportDirectory();
  }

  /**
   * The query directory comes from the query's own instance, so queries from different instances
   * are written under different directories.
   */
  static String getFullPathToQueryDirectory(AWRContext context, OracleQuery oracleQuery){
    // If getOracleInstance() returns null, this throws NullPointerException before any path is
    // built.
    return context.getTargetDirectory() + File.separator + oracleQuery.getOracleInstance().getQueryDirectory();
  }

  /**
   * Every "WithinAnInstance" link starts with "../", so it resolves only from a page one level
   * below the target directory, in a sibling of the linked directory. For example, ("T1", "I1",
   * "see") gives <a href="../tables/tableT1.html#I1">see</a>. The table and index names go in
   * unencoded.
   */
  static String getLinkToIndexAnchorWithinAnInstance(String tableName, String indexName, String displayString){
    // The file name pattern "table" + name + ".html" is the one printLinksToEachTablePage writes
    // in its hrefs. printAccessedIndexes passes the table name through ZipUtil.encodeFileName
    // before calling this, while the index name stays raw.
    return "<a href=\"../" + getTablesDirectory() + "/table" + tableName + ".html#" + indexName + "\">" + displayString + "</a>";
  }

  /**
   * The suffix is placed straight before the dot with no separator. For example, ("abc", "_x",
   * "txt", "Plan") gives <a href="../awrstats/queryabc_x.txt">Plan</a>. Files written for these
   * links must use exactly the same sqlid, suffix and extension.
   */
  static String getLinkToQueryPlanWithinAnInstance(String sqlid, String suffix, String fileType, String text){
    // An empty suffix gives "query" + sqlid + "." + fileType. printLinksToPlansPlusAWRQueryPlans
    // uses that form for the AWR plan page, which printAWRQueryPlans writes as "query" + sqlid +
    // ".html". It passes "detailedplan" or "ASH" as the suffix for the other two plain links.
    return "<a href=\"../" + getQueryPlanDirectoryWithinAnInstance() + "/query" + sqlid + suffix + "." + fileType + "\">" + text + "</a>";
  }

  /**
   * Same shape as the string overload, but the suffix, extension and link text all come from the
   * plan type. Changing that type's values moves the expected file name.
   */
  static String getLinkToQueryPlanWithinAnInstance(String sqlid, RowSourcePlanType rspt){
    // The caller chooses only the SQLID. The plan type alone decides the file name and the visible
    // link text.
    return "<a href=\"../" + getQueryPlanDirectoryWithinAnInstance() + "/query" + sqlid + rspt.getFileNameSuffix() + "." +
        rspt.getFileNameExtension() + "\">" + rspt.getDescription() + "</a>";
  }

  /**
   * Same shape as the RowSourcePlanType overload, with suffix, extension and text taken from the
   * OtherXMLType.
   */
  static String getLinkToQueryPlanWithinAnInstance(String sqlid, OtherXMLType oxmlt){
    // printLinksToPlansPlusAWRQueryPlans calls this for OTHER_XML_V$ and OTHER_XML_AWR, each only
    // when the query holds other XML of that type.
    return "<a href=\"../" + getQueryPlanDirectoryWithinAnInstance() + "/query" + sqlid + oxmlt.getFileNameSuffix() + "." +
        oxmlt.getFileNameExtension() + "\">" + oxmlt.getDescription() + "</a>";
  }

  /**
   * The raw table name is both the link text and part of the file name, e.g. "T1" gives
   * "../tables/tableT1.html".
   */
  static String getLinkToTablePageWithinAnInstance(String tableName){
    // No encoding is applied here, unlike the index-anchor path in printAccessedIndexes. The name
    // passed in therefore ends up verbatim in both the href and the link text.
    return "<a href=\"../" + getTablesDirectory() + "/table" + tableName + ".html\">" + tableName + "</a>";
  }

  // Retrieve the link for the individual query page within the same Oracle instance
  private static LinkToSimplePageDisplay getLinkToIndividualQueryPageInAnInstance() {
    // Unlike getLinkToIndividualQueryPageWithinAnInstance, the "../" and the directory name are
    // passed here as separate arguments, and no "query" file prefix is given.
    return new LinkToInstanceQueryPageDisplay("../", QUERIES_SUBDIR);
  }

  // Retrieve the link for the individual Parsing action page within the same Oracle instance
  private static LinkToSimplePageDisplay getLinkToIndividualParsiongActionPageInAnInstance() {
    // Uses the same argument pattern as the query variant, with the actions directory.
    return new LinkToInstanceParsingActionPageDisplay("../", ACTIONS_SUBDIR);
  }

  // Retrieve the link for the collection of query pages within the same Oracle instance
  private static LinkToCollectionOfSimplePagesCellDisplay getLinkToCollectionOfQueryPagesWithinSameInstance() {
    // Gives the prefix "../queries/query", the same one
    // getLinkToIndividualQueryPageWithinAnInstance builds. Both must change together with the
    // names of the query pages.
    return new LinkToCollectionOfSimplePagesCellDisplay("../" + getQueryDirectoryWithinSameInstance() + "/query");
  }

  /**
   * Private twin of getQueriesDirectory, read only by
   * getLinkToCollectionOfQueryPagesWithinSameInstance.
   */
  private static String getQueryDirectoryWithinSameInstance() {
    return QUERIES_SUBDIR;
  }

  // Retrieve the link to the instance page within the same cluster
  private static LinkToSimpleIndexPageDisplay getLinkToInstancePageWithinACluster() {
    // No "../" is used. Instance pages sit in the same directory as the cluster-level page that
    // links to them, and their names start with "instance_".
    return new LinkToSimpleIndexPageDisplay("instance_");
  }

  /**
   * Public and called during class initialization by SQLID_MD. Gives the prefix
   * "../queries/query", built directly from QUERIES_SUBDIR.
   */
  public static LinkToSimplePageDisplay getLinkToIndividualQueryPageWithinAnInstance() {
    // Every call returns a new display object, so SQLID_MD and MOST_COMMON_SQLID_MD each hold
    // their own instance built from the same prefix.
    return new LinkToSimplePageDisplay("../" + QUERIES_SUBDIR + "/query");
  }

  /**
   * Links to the page named by the given file name prefix and the cell value, in the queries
   * directory of the same instance, e.g. "ASH_events_sample" gives "../queries/ASH_events_sample".
   */
  public static LinkToSimplePageDisplay getLinkToIndividualQueryPageWithinAnInstance(String fileNamePrefix) {
    // The prefix is appended after "/" with no encoding or check, so a null fileNamePrefix puts
    // the text "null" into the prefix.
    return new LinkToSimplePageDisplay("../" + QUERIES_SUBDIR + "/" + fileNamePrefix);
  }

  /**
   * Returned as the LinkToSimplePageDisplay type although the object is a LinkToTablePageDisplay.
   * TABLE_NAME_MD is the only field built from it.
   */
  private static LinkToSimplePageDisplay getLinkToIndividualTablePage() {
    // Gives the prefix "../tables/table", matching the file names that
    // getLinkToTablePageWithinAnInstance links to.
    return new LinkToTablePageDisplay("../" + getTablesDirectory() + "/table");
  }

  /**
   * Returns the same constant as getActionDirectory, so action link prefixes and the action
   * directory name cannot drift apart.
   */
  private static String getActionDirectoryWithinAnInstance(){
    // ACTION_MD, OTHER_ACTIONS_MD, PARSING_ACTION_MD and MOST_COMMON_ACTION_MD each build their
    // prefix as "../" plus this name plus "/action".
    return ACTIONS_SUBDIR;
  }

  /**
   * The directory name for action pages, relative to its parent rather than a full path.
   */
  static String getActionDirectory(){
    return ACTIONS_SUBDIR;
  }

  /**
   * An IOException is rethrown as DBException, which this method does not declare, so callers need
   * no throws clause. Only the file name and the cause's message are passed on, as the two message
   * arguments. The original exception object is not passed to the DBException.
   */
  public static void writeFile(String fileName, String contents) {
    // Only UncheckedIOException is caught below. Any other exception from the File constructor or
    // FileUtil.write propagates unchanged.
    try {
      FileUtil.write(new File(fileName), contents);
    } catch (UncheckedIOException e) {
      // An UncheckedIOException always has a non-null IOException cause, so getCause() does not
      // return null here. That cause's message may still be null, and it is then passed on as the
      // second argument.
      throw new DBException(new DisplayKey("Java.Database.UnableToWriteToFile"), fileName, e.getCause().getMessage());
    }
  }

  // -------------------------------------------------------------------------------------------------------------------
  // DBMSInstrumentationQueryResultColumnMetadata objects
  // -------------------------------------------------------------------------------------------------------------------

  private final static DBMSInstrumentationQueryResultColumnMetadata ACCESS_PREDICATES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Access Predicates").create();
  /**
   * Third column of ALL_QUERIES_ACCESSING_TABLE_OR_INDEXES_MD, right after the table-access bit.
   * It sets no cell display, unlike the linked ACCESSING_QUERIES_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ACCESSED_INDEXES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Accessed Indexes").withDisplayLength(20).create();
  /**
   * Each listed query links under "../queries/query", the same prefix used for single SQLID links.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata ACCESSING_QUERIES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Accessing queries").
          withDisplayLength(20).withHTMLCellDisplay(getLinkToCollectionOfQueryPagesWithinSameInstance()).create();
  /**
   * Index 1 of INSTRUMENTATION_QUERIES_MD, chosen when metadata for system objects is not
   * displayed. The row then holds the table names already joined with ", " into one string.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ACCESSED_TABLES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Accessed Tables/Objects").withDisplayLength(20).create();
  /**
   * Each action value is appended to "../actions/action" through LinkToSafeNamePageDisplay, so
   * action pages must be written under that prefix in the directory from getActionDirectory.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata ACTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Action").withDisplayLength(70).withHTMLCellDisplay(new LinkToSafeNamePageDisplay("../" + getActionDirectoryWithinAnInstance() + "/action")).create();
  /**
   * Index 7 of both SEGMENT_STATISTICS_FOR_TABLE_MD and the by-segment table in
   * printIOStatisticsPage. It is also index 12 of HOT_OBJECT_MD, filled there from
   * getActualBlockCount().
   */
  static final DBMSInstrumentationQueryResultColumnMetadata ACTUAL_OBJECT_BLOCK_COUNT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Object Block Count").withDisplayLength(10).create();
  /**
   * Index 6 of V$_DETAILED_ROW_SOURCE_PLAN_ALL_EXECUTIONS_MD. The last-execution array puts
   * LAST_ROW_COUNT_MD at the same index.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ACTUAL_ROW_COUNT_MD
      = DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Row Count").create();
  /**
   * Index 8 of the all-executions plan array, after the per-start count at index 7. The
   * last-execution array has neither column.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ACTUAL_ROW_COUNT_PER_EXECUTION_MD
      = DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Row Count/Exec").create();
  private final static DBMSInstrumentationQueryResultColumnMetadata ACTUAL_ROW_COUNT_PER_START_MD
      = DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Row Count/Start").create();
  /**
   * Shared by the three filtering arrays: index 1 of SORT_ORDER_BY_STOP_KEY_MD and
   * FILTERING_TABLE_ACCESS_MD, and index 2 of FILTERING_ROW_SOURCE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ACTUAL_ROWS_IN_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Rows In").withDisplayLength(20).create();
  /**
   * Only FILTERING_ROW_SOURCE_MD carries the per-execution in and out counts, at indexes 3 and 5
   * between the totals.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ACTUAL_ROWS_IN_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Rows In/Exec").withDisplayLength(20).create();
  /**
   * Follows ACTUAL_ROWS_IN_MD directly in SORT_ORDER_BY_STOP_KEY_MD and FILTERING_TABLE_ACCESS_MD,
   * and two places later in FILTERING_ROW_SOURCE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ACTUAL_ROWS_OUT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Rows Out").withDisplayLength(20).create();
  private final static DBMSInstrumentationQueryResultColumnMetadata ACTUAL_ROWS_OUT_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Rows Out/Exec").withDisplayLength(20).create();
  /**
   * Index 11 of ORACLE_METADATA_FOR_MVIEWS_MD, between STATENESS_MD and COMPILE_STATE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata AFTER_FAST_REFRESH_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("After Fast Refresh").create();
  /**
   * The header is in milliseconds per execution, while the paired TOTAL_APPLICATION_WAIT_TIME_MD
   * header is in seconds. The other per-execution wait columns follow the same pattern.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata APPLICATION_WAIT_TIME_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Application Wait Time (ms)/Exec").withDisplayLength(20).tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata ASH_MD =
      DBMSInstrumentationQueryResultColumnMetadata.bit("ASH").create();
  /**
   * Last column of IO_WAIT_EVENTS_ASH_MD, after the min and max sampled wait times at indexes 9
   * and 10.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata AVG_SAMPLED_TIME_WAITED_MILLISECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg Sampled Time Waited (ms)").withDisplayLength(20).create();
  static final DBMSInstrumentationQueryResultColumnMetadata AWR_MD =
      DBMSInstrumentationQueryResultColumnMetadata.bit("AWR").create();
  /**
   * The hidden-column per-SQLID array creates its own column with this header plus tertiary()
   * instead of reusing this field.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata AWR_PLAN_HASH_VALUES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Plan Hash Values From AWR").withDisplayLength(20).create();
  static final DBMSInstrumentationQueryResultColumnMetadata BEGIN_INITIAL_ALLOCATION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Begin Initial Allocation").create();
  private final static DBMSInstrumentationQueryResultColumnMetadata BEGIN_INTERVAL_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Begin Interval Time").create();
  static final DBMSInstrumentationQueryResultColumnMetadata BEGIN_LIMIT_VALUE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Begin Limit Value").create();
  static final DBMSInstrumentationQueryResultColumnMetadata BEGIN_MAX_UTILIZATION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Begin Max Utilization").create();
  static final DBMSInstrumentationQueryResultColumnMetadata BEGIN_UTILIZATION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Begin Utilization").create();
  /**
   * Follows TOTAL_BUFFER_GETS_MD in every resource array that lists per-execution figures next to
   * the totals.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata BUFFER_GETS_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Buffer Gets/Exec").withDisplayLength(20).create();
  /**
   * Index 6 of ORACLE_METADATA_FOR_MVIEWS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata BUILD_METHOD_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Build Method").create();
  /**
   * Index 4 of AWR_PLAN_MD, filled from rowSource.getBytes(). It is index 27 of the all-executions
   * V$ plan array and 17 of the last-execution one.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata BYTES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Bytes").tertiary().create();
  /**
   * An integer column at index 1 of V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD.
   * CHILD_NUMBER_AS_STRING_MD is a separate varchar column headed "Child Number".
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata CHILD_NUMBER_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Child #").withDisplayLength(20).canBeAggregated().create();
  /**
   * Index 2 of both V$ detailed plan arrays, between the operation and the object name.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata CHILDREN_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Children").withDisplayLength(20).create();
  /**
   * Index 4 of AVAILABLE_SQL_HINTS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata CLASS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Class").create();
  /**
   * Index 1 of CLIENTID_SNAPID_SUMMARY_MD, between the snapshot id and the sampled execution
   * count.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata CLIENT_ID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Client Id").create();
  static final DBMSInstrumentationQueryResultColumnMetadata CLUSTER_WAIT_TIME_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Cluster Wait Time (ms)/Exec").withDisplayLength(20).secondary().create();
  /**
   * This link has no "../", so it works only on a cluster-level page that sits next to the
   * "instance_" pages.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata CLUSTER_INSTANCE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Cluster Instance").withDisplayLength(70).withHTMLCellDisplay(getLinkToInstancePageWithinACluster()).create();
  /**
   * Last column, index 12, of ORACLE_METADATA_FOR_MVIEWS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata COMPILE_STATE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Compile State").create();
  /**
   * Index 3 of CONCURRENT_BATCH_PROCESS_HISTORY_MD, after START_DATE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata COMPLETE_DATE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Complete Date").create();
  static final DBMSInstrumentationQueryResultColumnMetadata CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Concurrency Wait Time (ms)/Exec").withDisplayLength(20).tertiary().create();
  /**
   * First column of ORACLE_METADATA_FOR_MVIEWS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata CONTAINER_NAME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Container Name").create();
  /**
   * Index 5 of AWR_PLAN_MD, filled from rowSource.getCost(). The two V$ plan arrays also use it,
   * at indexes 24 and 14.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata COST_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Cost").tertiary().create();
  /**
   * Index 1 of the snapshot ASH table in printSnapshotPages, where the rows are sorted on it. It
   * is also the count column of each SAMPLE_TIME ASH array.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata COUNT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Count").create();
  /**
   * Index 9 of AWR_PLAN_MD, filled from rowSource.getCpuCost(), followed by IO_COST_MD at index
   * 10.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata CPU_COST_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("CPU Cost").tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata CPU_TIME_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("CPU Time (ms)/Exec").withDisplayLength(20).create();
  /**
   * Index 11 of the all-executions V$ plan array, followed by its per-start and per-execution
   * forms at indexes 12 and 13.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata CR_BUFFER_GETS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("CR Buffer Gets").create();
  private final static DBMSInstrumentationQueryResultColumnMetadata CR_BUFFER_GETS_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("CR Buffer Gets/Exec").create();
  private final static DBMSInstrumentationQueryResultColumnMetadata CR_BUFFER_GETS_PER_START_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("CR Buffer Gets/Start").secondary().create();
  /**
   * Index 18 of the all-executions V$ plan array. The last-execution array uses
   * LAST_CU_BUFFER_GETS_MD at index 12 instead.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata CU_BUFFER_GETS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("CU Buffer Gets").tertiary().create();
  private final static DBMSInstrumentationQueryResultColumnMetadata CU_BUFFER_GETS_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("CU Buffer Gets/Exec").tertiary().create();
  private final static DBMSInstrumentationQueryResultColumnMetadata CU_BUFFER_GETS_PER_START_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("CU Buffer Gets/Start").tertiary().create();
  /**
   * The header reads "Estimated Total DB Time (sec)". It is index 1 of INSTANCE_DBTIME_MD and
   * ACTION_DBTIME_MD, index 8 of IO_WAIT_EVENTS_ASH_MD and index 4 of
   * ACTION_EVENT_PERCENTAGE_ASH_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata DB_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Estimated Total DB Time (sec)").withDisplayLength(20).create();
  /**
   * Sets noWrap(). It is the last column of INSTRUMENTATION_QUERIES_MD and of the formatted-query
   * table, and index 3 of AWR_SNAPSHOTS_IN_RANGE_MD, filled each time from a getDescription()
   * call.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata DESCRIPTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Description").withDisplayLength(100).noWrap().create();
  static final DBMSInstrumentationQueryResultColumnMetadata DISK_READS_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Disk Reads/Exec").withDisplayLength(20).create();
  static final DBMSInstrumentationQueryResultColumnMetadata DIRECT_WRITES_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Direct Writes/Exec").withDisplayLength(20).tertiary().create();
  /**
   * Index 4 of both instrumentation query arrays, filled from getDurationInSeconds().
   */
  static final DBMSInstrumentationQueryResultColumnMetadata DURATION_IN_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Duration (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata ELAPSED_TIME_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Elapsed Time (ms)/Exec").withDisplayLength(20).create();
  /**
   * Index 10 of the all-executions V$ plan array. It is index 8 of the aggregated DML arrays and
   * of the array load by table and owner, and index 7 of the by-table array load and bean arrays.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata ELAPSED_TIME_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Elapsed Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata END_INITIAL_ALLOCATION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("End Initial Allocation").create();
  /**
   * Last column of both plan history arrays. It is also index 1 of AWR_SNAPSHOTS_IN_RANGE_MD,
   * where printInstrumentationQueriesWithAllDetails fills it from getSnapTime().
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata END_INTERVAL_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("End Interval Time").create();
  static final DBMSInstrumentationQueryResultColumnMetadata END_LIMIT_VALUE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("End Limit Value").create();
  static final DBMSInstrumentationQueryResultColumnMetadata END_MAX_UTILIZATION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("End Max Utilization").create();
  /**
   * Index 3 of both instrumentation query arrays, filled from getEndTime().
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata END_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("End Time").withDisplayLength(50).create();
  static final DBMSInstrumentationQueryResultColumnMetadata END_UTILIZATION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("End Utilization").create();
  /**
   * Index 5 of both V$ detailed plan arrays, so the estimate sits in the same place in either
   * table.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ESTIMATED_ROW_COUNT_MD
      = DBMSInstrumentationQueryResultColumnMetadata.decimal("Estimated Row Count").create();
  /**
   * Index 9 of the all-executions V$ plan array and index 7 of the last-execution one.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ESTIMATED_TIME_SECONDS_MD
      = DBMSInstrumentationQueryResultColumnMetadata.decimal("Estimated Time (sec)").tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Estimated Total DB Time from ASH (sec)").withDisplayLength(20).canBeAggregated().create();
  /**
   * The prefix ends in "/" with no file-name prefix, so the ASH page name comes from the event
   * value alone. WAIT_CLASS_MD and WAIT_EVENT_MD use the identical prefix, so pages for events and
   * wait classes share one name space.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata EVENT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Event").withHTMLCellDisplay(new LinkToSafeNamePageDisplay("../" + getASHDirWithinAnInstance() + "/")).create();
  /**
   * Index 28 of the all-executions V$ plan array only. The last-execution array has no executions
   * column.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata EXECUTIONS_MD
      = DBMSInstrumentationQueryResultColumnMetadata.decimal("Executions").create();
  /**
   * Index 6 of CONCURRENT_BATCH_PROCESS_HISTORY_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata FAILED_OPS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Failed Ops").create();
  /**
   * Last column, index 7, of CONCURRENT_BATCH_PROCESS_HISTORY_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata FAILURE_REASON_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Failure Reason").create();
  /**
   * Index 7 of ORACLE_METADATA_FOR_MVIEWS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata FAST_REFRESHABLE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Fast Refreshable").create();
  /**
   * Long filter text is truncated at whitespace around 100 characters. PREDICATES_MD,
   * PROJECTION_MD and OBJECT_NAME_MD use the same rule.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata FILTERS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Filters").withHTMLCellDisplay(TruncatedCellDisplay.atWhitespace(100)).create();
  /**
   * Index 3 of SORT_ORDER_BY_STOP_KEY_MD, index 6 of FILTERING_ROW_SOURCE_MD and index 4 of
   * FILTERING_TABLE_ACCESS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata FILTER_PERCENTAGE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Filter Percentage").withDisplayLength(20).create();
  /**
   * Last column, index 12, of AWR_PLAN_MD, filled from rowSource.getFilterPredicates(). Unlike
   * FILTERS_MD it has no truncating display, so long predicates show in full.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata FILTER_PREDICATES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Filter Predicates").create();
  /**
   * Index 32 of V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD. It is a varchar column rather than a
   * timestamp.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata FIRST_LOAD_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("First Load Time").withDisplayLength(30).create();
  /**
   * Index 0 of AWR_PLAN_MD, filled with StaticInt.get(rowSource.getId()). It is also the first
   * column of both V$ detailed plan arrays and of OPTIMIZER_INFORMATION_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("ID").withDisplayLength(50).create();
  /**
   * Index values are rendered through a prefix anchor display keyed on "(".
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata INDEX_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Index").withHTMLCellDisplay(new PrefixAnchorCellDisplay("(")).create();
  /**
   * Index 7 of AWR_PLAN_MD. printAWRQueryPlansCore leaves it null for row sources that are not
   * indexes, and printHTMLTable shows such nulls as a non-breaking space.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata INDEX_DESCRIPTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Index Description").create();

  /**
   * Index 0 of INSTANCE_DBTIME_MD. It is plain text, while CLUSTER_INSTANCE_MD links to the
   * instance page.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata INSTANCE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Instance").withDisplayLength(70).create();
  /**
   * Index 1 of AVAILABLE_SQL_HINTS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata INVERSE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Inverse").create();
  /**
   * Index 10 of AWR_PLAN_MD, filled from rowSource.getIoCost().
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata IO_COST_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("I/O Cost").tertiary().create();
  /**
   * Last column of OPTIMIZER_INFORMATION_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata IS_DEFAULT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Is Default").create();
  /**
   * Index 11 of statisticsMD in printIOStatisticsPage, so it lands at index 13 and 12 in the two
   * smaller I/O tables. It is index 17 of the by-segment table and index 11 of HOT_OBJECT_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata ITL_WAITS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("ITL waits").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata JAVA_WAIT_TIME_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Java Wait Time (ms)/Exec").withDisplayLength(20).tertiary().create();
  /**
   * Index 29 of V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_ACTIVE_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Last Active Time").withDisplayLength(30).create();
  static final DBMSInstrumentationQueryResultColumnMetadata LAST_CAPTURED_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Last captured").withDisplayLength(100).create();
  /**
   * The LAST_ columns appear only in V$_DETAILED_ROW_SOURCE_PLAN_LAST_EXECUTION_MD. There, CR
   * buffer gets sit at index 9, CU buffer gets at 12, physical reads at 10 and physical writes at
   * 13.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_CR_BUFFER_GETS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Last CR Buffer Gets").create();
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_CU_BUFFER_GETS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Last CU Buffer Gets").create();
  /**
   * Index 8 of the last-execution plan array. The all-executions array has ELAPSED_TIME_SECONDS_MD
   * at index 10 instead.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_ELAPSED_TIME_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Elapsed Time (sec)").create();
  /**
   * Last column, index 33, of V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_LOAD_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Last Load Time").withDisplayLength(30).create();
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_PHYSICAL_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Physical Reads").withDisplayLength(10).create();
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_PHYSICAL_WRITES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Physical Writes").withDisplayLength(10).secondary().create();
  /**
   * Index 9 of ORACLE_METADATA_FOR_MVIEWS_MD, right after LAST_REFRESH_TYPE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_REFRESH_DATE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Last Refresh Date").create();
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_REFRESH_TYPE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Last Refresh Type").create();
  /**
   * Index 6 of the last-execution plan array.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_ROW_COUNT_MD
      = DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Row Count").create();
  /**
   * Index 4 of the last-execution plan array, where the all-executions one has STARTS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata LAST_STARTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Starts").withDisplayLength(10).create();
  /**
   * Has the same header as ACCESSED_TABLES_MD, but the cells become links to anchors in the same
   * page. Only INSTRUMENTATION_QUERIES_WITH_LINKS_TO_TABLES_MD uses it, while the plain list uses
   * ACCESSED_TABLES_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata LINKS_TO_ACCESSED_TABLES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Accessed Tables/Objects").withHTMLCellDisplay(new LinkToListOfInternalAnchorsCellDisplay()).
          withDisplayLength(20).create();
  /**
   * Index 30 of V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD, with LOADS_MD at index 31.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata LOADED_VERSIONS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Loaded Versions").withDisplayLength(30).create();
  private final static DBMSInstrumentationQueryResultColumnMetadata LOADS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Loads").withDisplayLength(30).create();
  /**
   * The sort key of the I/O tables: index 4 of the by-segment table, 2 of the tablespace-and-table
   * table, 1 of the by-table table and 5 of HOT_OBJECT_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata LOGICAL_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Logical Reads").withDisplayLength(10).create();
  /**
   * Together with MIN_ROWS_PROCESSED_PER_EXECUTION_MD, it flanks the average per-execution rows in
   * the aggregated DML, array load and bean arrays.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata MAX_ROWS_PROCESSED_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Max Rows Processed/Exec").withDisplayLength(20).create();
  /**
   * Index 8 of AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD, index 9 of its hidden-column variant
   * and index 10 of IO_WAIT_EVENTS_ASH_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata MAX_SAMPLED_TIME_WAITED_MILLISECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Max Sampled Time Waited (ms)").withDisplayLength(20).create();
  static final DBMSInstrumentationQueryResultColumnMetadata MIN_ROWS_PROCESSED_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Min Rows Processed/Exec").withDisplayLength(20).create();
  /**
   * Index 9 of IO_WAIT_EVENTS_ASH_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata MIN_SAMPLED_TIME_WAITED_MILLISECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Min Sampled Time Waited (ms)").withDisplayLength(20).create();
  /**
   * First column of the parameter, summary, version and SQL hint arrays, and index 1 of
   * OPTIMIZER_INFORMATION_MD. It is index 2 of AWR_PLAN_MD, where it holds
   * rowSource.getObjectName().
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata NAME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Name").create();
  /**
   * Index 23 of AWR_CLUSTER_RESOURCE_USAGE_MD and the last column of
   * AGGREGATED_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata NUMBER_NODES_EXECUTING_QUERY_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Number of Nodes Executing Query").withDisplayLength(20).canBeAggregated().create();
  /**
   * Index 8 of AWR_PLAN_MD, filled from getSearchColumns(). It is index 29 of the all-executions
   * V$ plan array and index 18 of the last-execution one.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata NUMBER_OF_SEARCH_COLUMNS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("# of Search Columns").withDisplayLength(50).create();
  /**
   * Index 7 of IO_WAIT_EVENTS_ASH_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata NUM_BLOCKS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("# Blocks").withDisplayLength(20).create();
  /**
   * Index 1 of the aggregated DML, by-table array load and bean arrays, and index 2 of the array
   * load by table and owner.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_DISTINCT_QUERIES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Distinct Queries").withDisplayLength(20).canBeAggregated().create();
  /**
   * Shared by most resource arrays, usually right after the identifying columns. For example, it
   * is index 4 of AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD and index 2 of
   * V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_EXECUTIONS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Execs").withDisplayLength(20).canBeAggregated().create();
  /**
   * The hint says this counts executions sampled by ASH. It differs from
   * NUM_SAMPLED_EXECUTIONS_SECONDARY_MD only by secondary(), so the choice depends on which table
   * it goes into.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_SAMPLED_EXECUTIONS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Sampled Execs").withHint("Number of executions sampled by ASH").withDisplayLength(20).create();
  /**
   * Used by the per-SQLID resource tables, where sampled executions rank as secondary.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_SAMPLED_EXECUTIONS_SECONDARY_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Sampled Execs").withHint("Number of executions sampled by ASH").withDisplayLength(20).secondary().create();
  /**
   * NUM_LOADS_DELTA_MD and NUM_LOADS_TOTAL_MD appear as a pair, delta first, in the per-SQLID,
   * per-action and query type arrays.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_LOADS_DELTA_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Loads Delta").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_LOADS_TOTAL_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Loads Total").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_PLANS_CAPTURED_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Plans Captured").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_QUERY_PLANS_FOUND_IN_VDOLLAR_TABLES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num Query Plans Found in V$ Tables").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_QUERY_PLANS_NOT_IN_INTERVAL_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num Query Plans Not in Interval").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_QUERY_PLANS_WITHIN_INTERVAL_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num Query Plans Within Interval").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_QUERY_PLAN_CHILDREN_FOUND_IN_VDOLLAR_TABLES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num Query Plan Children Found in V$ Tables").withDisplayLength(20).canBeAggregated().tertiary().create();
  /**
   * Index 1 of AWR_RESOUCE_USAGE_FOR_ACTIONS_MD, after the parsing action.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_UNIQUE_SQL_STATEMENTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num Unique SQL Statements").withDisplayLength(20).create();
  /**
   * Index 5 of both instrumentation query arrays, filled from getNumRowsReturned(). It is index 3
   * of the by-table array load and bean arrays, and index 4 of the array load by table and owner.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata NUMBER_OF_ROWS_RETURNED_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Number of rows returned").withDisplayLength(50).create();
  /**
   * Index 3 of both V$ detailed plan arrays, the first column of the segment and hot-object
   * tables, and index 4 of IO_WAIT_EVENTS_ASH_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata OBJECT_NAME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Object Name").withDisplayLength(20).withHTMLCellDisplay(TruncatedCellDisplay.atWhitespace(100)).create();
  /**
   * Index 3 of the segment tables and index 4 of HOT_OBJECT_MD, after the table name in each.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata OBJECT_TYPE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Object Type").withDisplayLength(20).create();
  /**
   * Index 1 of AWR_PLAN_MD, filled from getHTMLStringForOperationAndOptions(), so the cell already
   * holds HTML. noWrap() is set on it.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata OPERATION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Operation").noWrap().create();
  /**
   * Index 5 of CONCURRENT_BATCH_PROCESS_HISTORY_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata OPS_PERFORMED_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Ops Performed").create();
  /**
   * Index 2 of PLAN_HISTORY_FOR_QUERY_MD and index 3 of the multi-plan history array, which adds
   * SQLID in front.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata OPTIMIZER_COST_ESTIMATE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Optimizer Cost Estimate").withDisplayLength(20).create();
  /**
   * Index 25 of V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD. It is a separate column from
   * OPTIMIZER_COST_ESTIMATE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata OPTIMIZER_COST_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Optimizer Cost").withDisplayLength(30).create();
  /**
   * Uses the list-of-action-pages display with the same "../actions/action" prefix as ACTION_MD,
   * so its links point at the same action pages.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata OTHER_ACTIONS_MD = DBMSInstrumentationQueryResultColumnMetadata.
      varchar("Other Actions").withDisplayLength(70).withHTMLCellDisplay(new LinkToListOfActionPagesCellDisplay("../" + getActionDirectoryWithinAnInstance() + "/action")).
      withHint("Other active actions when query was executed").tertiary().create();
  /**
   * Index 26 of V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD, followed by OUTLINE_SID_MD at index 27.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata OUTLINE_CATEGORY_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Outline Category").withDisplayLength(30).create();
  /**
   * Follows SQL_PROFILE_MD directly in every array that contains both.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata OUTLINE_MD = DBMSInstrumentationQueryResultColumnMetadata.
      varchar("Outline").withDisplayLength(20).tertiary().create();
  /**
   * A decimal column, while the outline category beside it is varchar. It is index 27 of
   * V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata OUTLINE_SID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Outline SID").withDisplayLength(30).create();
  /**
   * Uses the same link prefix as ACTION_MD. The hint says this column holds the action active when
   * the query was first compiled.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata PARSING_ACTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Parsing Action").withHTMLCellDisplay(new LinkToSafeNamePageDisplay("../" + getActionDirectoryWithinAnInstance() + "/action")).withHint("Active action when the query was first compiled").create();
  /**
   * Has the same header as PARSING_ACTION_MD but no hint, and it links through the per-instance
   * action page display instead of a fixed prefix. The cluster query table uses it because its
   * rows span instances.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata PARSING_ACTION_INSTANCE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Parsing Action").withHTMLCellDisplay(getLinkToIndividualParsiongActionPageInAnInstance()).create();
  /**
   * Last column of ACTION_EVENT_PERCENTAGE_ASH_MD, after DB_TIME_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata PERCENTAGE_ESTIMATED_DB_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percentage Estimated DB Time").withDisplayLength(20).create();
  /**
   * Each PERCENTAGE_OF_TOTAL column directly follows the raw figure it relates to, in both
   * statisticsMD and SEGMENT_STATISTICS_FOR_TABLE_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata PERCENTAGE_OF_TOTAL_ITL_WAITS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percentage of total ITL waits").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percentage of total logical reads").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percentage of total physical reads direct").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percentage of total physical reads").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percentage of total physical writes direct").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percentage of total physical writes").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_READS_DIRECT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Reads Direct").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Reads").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_READS_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Reads/Exec").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_READS_PER_START_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Reads/Start").withDisplayLength(10).secondary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_WRITES_DIRECT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Writes Direct").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_WRITES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Writes").withDisplayLength(10).create();
  /**
   * Differs from PHYSICAL_WRITES_MD only by secondary(). The detailed all-executions plan uses
   * this one.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_WRITES_SECONDARY_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Writes").withDisplayLength(10).secondary().create();
  /**
   * Index 23 of the all-executions V$ plan array, after the per-start writes at index 22.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_WRITES_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Writes/Exec").withDisplayLength(10).secondary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_WRITES_PER_START_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Writes/Start").withDisplayLength(10).secondary().create();
  /**
   * A decimal column at index 0 of V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD and
   * PLAN_HISTORY_FOR_QUERY_MD. PLAN_HASH_VALUE_AS_STRING_MD is a separate varchar column with the
   * same header.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata PLAN_HASH_VALUE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Plan Hash Value").withDisplayLength(20).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PLSQL_WAIT_TIME_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("PL/SQL Wait Time (ms)/Exec").withDisplayLength(20).tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata POSITION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Position").withDisplayLength(20).create();
  /**
   * Index 30 of the all-executions and index 19 of the last-execution V$ plan arrays, followed by
   * FILTERS_MD and PROJECTION_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata PREDICATES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Predicates").withHTMLCellDisplay(TruncatedCellDisplay.atWhitespace(100)).create();
  /**
   * First column of CONCURRENT_BATCH_PROCESS_HISTORY_MD, with PROCESS_TYPE_MD next.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata PROCESS_ID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Process ID").withDisplayLength(30).create();
  private final static DBMSInstrumentationQueryResultColumnMetadata PROCESS_TYPE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Process Type").withDisplayLength(30).create();
  /**
   * Last column of both V$ detailed plan arrays. It sets display length 30 and the same truncation
   * as FILTERS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata PROJECTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Projection").withDisplayLength(30).withHTMLCellDisplay(TruncatedCellDisplay.atWhitespace(100)).create();
  /**
   * Last column, index 7, of AVAILABLE_SQL_HINTS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata PROPERTY_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Property").withDisplayLength(50).create();
  /**
   * Index 6 of both instrumentation query arrays and index 1 of the formatted-query table, where
   * the cell holds the text inside pre tags.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata QUERY_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Query").withDisplayLength(100).noWrap().create();
  /**
   * Index 0 of both instrumentation query arrays and of the formatted-query table, filled from
   * getQueryNumber().
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata QUERY_NUMBER_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Query Number").withDisplayLength(30).create();
  static final DBMSInstrumentationQueryResultColumnMetadata QUERY_TEXT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Query Text").withDisplayLength(200).create();
  /**
   * First column of AGGREGATED_RESOURCE_USAGE_FOR_QUERY_TYPE_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata QUERY_TYPE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Query type").create();
  /**
   * Index 4 of CONCURRENT_BATCH_PROCESS_HISTORY_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata RAN_TO_COMPLETION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Ran to Completion").create();
  /**
   * Index 17 of the all-executions V$ plan array. The last-execution array has
   * RATIO_OF_LAST_CR_BUFFER_GETS_TO_PHYSICAL_READS_MD at index 11 instead.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata RATIO_OF_CR_BUFFER_GETS_TO_PHYSICAL_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Ratio of CR Buffer Gets to Physical Reads").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata RATIO_OF_LAST_CR_BUFFER_GETS_TO_PHYSICAL_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Ratio of Last CR Buffer Gets to Physical Reads").withDisplayLength(10).create();
  /**
   * Index 10 of the by-segment I/O table and of SEGMENT_STATISTICS_FOR_TABLE_MD, and index 4 of
   * statisticsMD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Ratio of logical to physical reads").withDisplayLength(10).create();
  /**
   * Index 8 of the by-segment I/O table, between the block count and the physical read percentage.
   * statisticsMD leaves it out, so the tablespace-and-table and by-table tables have no block
   * ratio.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata RATIO_OF_PHYSICAL_READS_TO_ACTUAL_OBJECT_BLOCK_COUNT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Ratio of physical reads to actual object block count").withDisplayLength(10).create();
  /**
   * Index 40 of AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD and index 45 of its hidden-column
   * variant.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata REASONS_FOR_CHILD_CURSORS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Reasons for Child Cursors").withDisplayLength(20).secondary().create();
  /**
   * First column of both per-SQLID arrays.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata REASONS_FOR_FLAGGING_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Reasons for Flagging").withDisplayLength(20).create();
  /**
   * Index 5 of ORACLE_METADATA_FOR_MVIEWS_MD, after REFRESH_MODE_MD at index 4.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata REFRESH_METHOD_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Refresh Method").create();
  private final static DBMSInstrumentationQueryResultColumnMetadata REFRESH_MODE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Refresh Mode").create();
  static final DBMSInstrumentationQueryResultColumnMetadata RESOURCE_NAME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Resource Name").withDisplayLength(15).create();
  /**
   * Index 3 of ORACLE_METADATA_FOR_MVIEWS_MD, after REWRITE_ENABLED_MD at index 2.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata REWRITE_CAPABILITY_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Rewrite CAPABILITY").create();
  private final static DBMSInstrumentationQueryResultColumnMetadata REWRITE_ENABLED_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Rewrite Enabled").create();
  /**
   * Index 3 of AWR_PLAN_MD, filled from rowSource.getCardinality().
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata ROWS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Rows").create();
  /**
   * Index 4 of the aggregated DML arrays, followed there by the inline per-hour column.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata ROWS_PROCESSED_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Rows Processed/Exec").withDisplayLength(20).create();
  /**
   * Shared by the six SAMPLE_TIME ASH arrays, each time directly in front of COUNT_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata SAMPLE_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Sample Time").withDisplayLength(50).create();
  /**
   * Index 3 of both IO_WAIT_EVENTS_ASH_MD and ACTION_EVENT_PERCENTAGE_ASH_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata SESSION_STATE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Session State").withDisplayLength(20).create();
  static final DBMSInstrumentationQueryResultColumnMetadata SESSIONS_CURRENT_MD =
    DBMSInstrumentationQueryResultColumnMetadata.integer("Sessions Current").create();
  static final DBMSInstrumentationQueryResultColumnMetadata SESSIONS_HIGHWATER_MD =
    DBMSInstrumentationQueryResultColumnMetadata.integer("Sessions Highwater").create();
  static final DBMSInstrumentationQueryResultColumnMetadata SESSIONS_MAX_MD =
    DBMSInstrumentationQueryResultColumnMetadata.integer("Sessions Max").create();
  static final DBMSInstrumentationQueryResultColumnMetadata SESSIONS_WARNING_MD =
    DBMSInstrumentationQueryResultColumnMetadata.integer("Sessions Warning").create();
  /**
   * Index 1 of PLAN_HISTORY_FOR_QUERY_MD and index 2 of the multi-plan history. It is the first
   * column of CLIENTID_SNAPID_SUMMARY_MD and of AWR_SNAPSHOTS_IN_RANGE_MD, where it is filled from
   * getId().
   */
  static final DBMSInstrumentationQueryResultColumnMetadata SNAP_ID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Snap Id").withDisplayLength(20).create();
  /**
   * The SQLID link prefix is fixed once when the class loads. Every table that lists SQLIDs shares
   * this object.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata SQLID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("SQLID").withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance()).
          withHint("Click on SQLID to get details of the query").create();
  /**
   * The header reads "Instance Name", yet the cells link to the query page within that instance,
   * not to an instance page.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata SQLID_INSTANCE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Instance Name").withHTMLCellDisplay(getLinkToIndividualQueryPageInAnInstance()).create();
  /**
   * Index 5 of AVAILABLE_SQL_HINTS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata SQL_FEATURE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL Feature").create();
  /**
   * Used by the per-SQLID, per-query, per-table and per-action resource arrays, and at index 28 of
   * V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata SQL_PROFILE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL Profile").withDisplayLength(20).tertiary().create();
  /**
   * Sets noWrap(). It is the last column of most arrays that also carry SQLID_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata SQL_TEXT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL").withDisplayLength(100).noWrap().create();
  /**
   * Index 2 of CONCURRENT_BATCH_PROCESS_HISTORY_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata START_DATE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Start Date").create();
  // Columns of the ASH wait-time pages, the busiest ASH samples and busy intervals, and the resize information.
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_WAIT_EVENTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num Wait Events").withDisplayLength(10).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata PERCENTAGE_OF_TOTAL_WAIT_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percentage of Total Wait Time").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PERCENTAGE_ESTIMATED_DB_TIME_FOR_ACTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percentage Estimated DB Time for Action").withDisplayLength(20).create();
  static final DBMSInstrumentationQueryResultColumnMetadata MODULE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Module").withDisplayLength(70).create();
  static final DBMSInstrumentationQueryResultColumnMetadata CLIENT_IDENTIFIER_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Client Identifier").withDisplayLength(70).create();
  static final DBMSInstrumentationQueryResultColumnMetadata SAMPLE_ID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Sample ID").create();
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_SESSIONS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num Sessions").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata MOST_COMMON_WAIT_EVENT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Most Common Wait Event").create();
  static final DBMSInstrumentationQueryResultColumnMetadata ALL_WAIT_EVENTS_WITH_COUNTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("All Wait Events with Counts").withDisplayLength(50).create();
  /**
   * Gets a fresh display from the same factory as SQLID_MD, so its cells link to the same
   * "../queries/query" pages.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata MOST_COMMON_SQLID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Most Common SQLID").withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance()).create();
  static final DBMSInstrumentationQueryResultColumnMetadata ALL_SQLIDS_WITH_COUNTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("All SQLIDs with Counts").withDisplayLength(50).create();
  /**
   * Index 3 of the hidden-column per-SQLID array, in the place where
   * AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD has PARSING_ACTION_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata MOST_COMMON_ACTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Most Common Action").withHTMLCellDisplay(new LinkToSafeNamePageDisplay("../" + getActionDirectoryWithinAnInstance() + "/action")).create();
  static final DBMSInstrumentationQueryResultColumnMetadata ALL_ACTIONS_WITH_COUNTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("All Actions with Counts").withDisplayLength(50).create();
  static final DBMSInstrumentationQueryResultColumnMetadata FIRST_SAMPLE_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("First Sample Time").withDisplayLength(22).create();
  static final DBMSInstrumentationQueryResultColumnMetadata LAST_SAMPLE_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Last Sample Time").withDisplayLength(22).create();
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_SAMPLE_TIMES_IN_INTERVAL_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num Sample Times in Interval").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata MIN_SESSIONS_IN_INTERVAL_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Min Sessions in Interval").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata MAX_SESSIONS_IN_INTERVAL_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Max Sessions in Interval").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata AVG_SESSIONS_IN_INTERVAL_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg Sessions in Interval").withDisplayLength(10).create();
  static final DBMSInstrumentationQueryResultColumnMetadata DBID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("DBID").create();
  static final DBMSInstrumentationQueryResultColumnMetadata COMPONENT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Component").create();
  static final DBMSInstrumentationQueryResultColumnMetadata END_DATE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("End Date").create();
  static final DBMSInstrumentationQueryResultColumnMetadata OPERATION_MODE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Operation Mode").create();
  static final DBMSInstrumentationQueryResultColumnMetadata PARAMETER_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Parameter").create();
  static final DBMSInstrumentationQueryResultColumnMetadata TARGET_SIZE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Target Size").create();
  static final DBMSInstrumentationQueryResultColumnMetadata INITIAL_SIZE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Initial Size").create();
  static final DBMSInstrumentationQueryResultColumnMetadata FINAL_SIZE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Final Size").create();
  static final DBMSInstrumentationQueryResultColumnMetadata STATUS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Status").create();
  static final DBMSInstrumentationQueryResultColumnMetadata CON_DBID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Con DBID").create();
  static final DBMSInstrumentationQueryResultColumnMetadata CON_ID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Con ID").create();
  /**
   * Index 2 of both instrumentation query arrays, filled from getStartTime().
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata START_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Start Time").withDisplayLength(50).create();
  /**
   * Index 4 of the all-executions V$ plan array. FILTERING_TABLE_ACCESS_MD builds its own bigint
   * "Starts" column instead.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata STARTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Starts").withDisplayLength(10).create();
  /**
   * Index 3 of PLAN_HISTORY_FOR_QUERY_MD and index 4 of the multi-plan history. It is also index 2
   * of AWR_SNAPSHOTS_IN_RANGE_MD, filled from getStartupTime().
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata STARTUP_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.timestamp("Startup Time").create();
  /**
   * Index 10 of ORACLE_METADATA_FOR_MVIEWS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata STATENESS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Stateness").create();
  /**
   * Index 9 of AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD, index 10 of its hidden-column variant
   * and index 7 of AWR_RESOURCE_USAGE_FOR_INSTANCE_QUERY_MD. In each it comes right after the max
   * sampled time.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata SURROUNDING_AWR_INTERVAL_FOR_MAX_EXEC =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Surrounding AWR Interval for Max Exec").secondary().withHint("Surrounding AWR Interval for max sampled execution time").create();
  /**
   * Index 1 of the segment tables and index 2 of HOT_OBJECT_MD. It is also the first key of the
   * tablespace-and-table I/O table.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata TABLESPACE_NAME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Tablespace name").create();
  /**
   * A bit column at index 1 of ALL_QUERIES_ACCESSING_TABLE_OR_INDEXES_MD, before
   * ACCESSED_INDEXES_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata TABLE_ACCESS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.bit("Table Access").create();
  /**
   * Table names link to "../tables/table" pages, so every table using this column must be shown
   * from a page one level below the target directory.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata TABLE_NAME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Table Name").withHTMLCellDisplay(getLinkToIndividualTablePage()).create();
  /**
   * Index 6 of AVAILABLE_SQL_HINTS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata TARGET_LEVEL_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Target Level").withDisplayLength(50).create();
  /**
   * Index 6 of AWR_PLAN_MD, filled from rowSource.getTime().
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata TIME_SECONDS_MD
      = DBMSInstrumentationQueryResultColumnMetadata.decimal("Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_APPLICATION_TIME_FROM_AWR_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Application Time from AWR (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_APPLICATION_WAIT_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Application Wait Time (sec)").withDisplayLength(20).canBeAggregated().tertiary().create();
  /**
   * Last column of the aggregated DML, array load and bean arrays, after TOTAL_DISK_READS_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_BUFFER_GETS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Buffer Gets").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_CLUSTER_TIME_FROM_AWR_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Cluster Time from AWR (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_CLUSTER_WAIT_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Cluster Wait Time (sec)").withDisplayLength(20).canBeAggregated().secondary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_CONCURRENCY_TIME_FROM_AWR_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Concurrency Time from AWR (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_CONCURRENCY_WAIT_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Concurrency Wait Time (sec)").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_CPU_TIME_FROM_AWR_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total CPU Time from AWR (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_CPU_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total CPU Time (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_DIRECT_WRITES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Direct Writes").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_DISK_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Disk Reads").withDisplayLength(20).canBeAggregated().create();
  /**
   * Shared by the three filtering arrays, each time just before SQL_TEXT_MD or TABLE_NAME_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_ELAPSED_TIME_FROM_AWR_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Elapsed Time From AWR (sec)").withDisplayLength(20).canBeAggregated().create();
  /**
   * Its header has no "From AWR", unlike TOTAL_ELAPSED_TIME_FROM_AWR_MD. The resource usage arrays
   * use this one.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_ELAPSED_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Elapsed Time (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_JAVA_TIME_FROM_AWR_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Java Time from AWR (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_JAVA_WAIT_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Java Wait Time (sec)").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_PLSQL_TIME_FROM_AWR_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total PL/SQL Time from AWR (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_PLSQL_WAIT_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total PL/SQL Wait Time (sec)").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_NUM_QUERY_PLANS_FOUND_MD =
      DBMSInstrumentationQueryResultColumnMetadata.integer("Total Num Query Plans Found").withDisplayLength(20).canBeAggregated().tertiary().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_ROWS_PROCESSED_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Rows Processed").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_USER_IO_TIME_FROM_AWR_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total User I/O Time from AWR (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_WAIT_CLASS_TIME_FROM_ASH_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for Wait Class from ASH (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_WAIT_EVENT_TIME_FROM_ASH_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for Wait Event from ASH (sec)").withDisplayLength(20).canBeAggregated().create();
  static final DBMSInstrumentationQueryResultColumnMetadata TOTAL_USER_IO_WAIT_TIME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total User I/O Wait Time (sec)").withDisplayLength(20).canBeAggregated().create();
  /**
   * Index 1 of ORACLE_METADATA_FOR_MVIEWS_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata UPDATABLE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Updatable").create();
  static final DBMSInstrumentationQueryResultColumnMetadata USER_IO_WAIT_TIME_PER_EXECUTION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("User I/O Wait Time (ms)/Exec").withDisplayLength(20).create();
  /**
   * Second column of the parameter, summary and version arrays, and index 2 of
   * OPTIMIZER_INFORMATION_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata VALUE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Value").create();
  static final DBMSInstrumentationQueryResultColumnMetadata VARIABLE_NAME_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Variable name").create();
  static final DBMSInstrumentationQueryResultColumnMetadata VARIABLE_VALUE_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Variable value").withDisplayLength(20).create();
  /**
   * Index 2 of AVAILABLE_SQL_HINTS_MD, followed by VERSION_OUTLINE_MD.
   */
  private final static DBMSInstrumentationQueryResultColumnMetadata VERSION_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Version").create();
  private final static DBMSInstrumentationQueryResultColumnMetadata VERSION_OUTLINE_MD =
    DBMSInstrumentationQueryResultColumnMetadata.varchar("Version Outline").create();
  static final DBMSInstrumentationQueryResultColumnMetadata V$_TABLES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.bit("V$ Tables").create();
  /**
   * Links into the same ASH directory as EVENT_MD, with the page name taken from the wait class
   * value.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata WAIT_CLASS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Wait Class").withHTMLCellDisplay(new LinkToSafeNamePageDisplay("../" + getASHDirWithinAnInstance() + "/")).create();
  /**
   * Uses the same "../ashreports/" prefix as EVENT_MD and WAIT_CLASS_MD, so a wait event and a
   * wait class with equal names link to one page.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata WAIT_EVENT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Wait Event").withHTMLCellDisplay(new LinkToSafeNamePageDisplay("../" + getASHDirWithinAnInstance() + "/")).create();

  //-----------------------------------------------------------------------------------------------------------------
  //  The metadata arrays below are used to create tables in instrumentation output.
  //-----------------------------------------------------------------------------------------------------------------
  // Columns of the 003 query, SQL Monitor, plan node and DML pages.
  static final DBMSInstrumentationQueryResultColumnMetadata APPLICATION_WAIT_TIME_IN_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Application Wait Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata CLUSTER_WAIT_TIME_IN_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Cluster Wait Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata CONCURRENCY_WAIT_TIME_IN_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Concurrency Wait Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata CPU_TIME_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("CPU Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata USER_IO_WAIT_TIME_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("User I/O Wait Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata QUEUING_TIME_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Queuing Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata PLSQL_EXEC_TIME_IN_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("PL/SQL Exec Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata JAVA_EXEC_TIME_IN_SECONDS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Java Exec Time (sec)").create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_READ_REQUESTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Read Requests").create();
  static final DBMSInstrumentationQueryResultColumnMetadata DISK_READS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Disk Reads").create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_READ_BYTES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Read Bytes").create();
  static final DBMSInstrumentationQueryResultColumnMetadata DIRECT_WRITES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Direct Writes").create();
  /**
   * Index 52 of the hidden-column per-SQLID array, followed by an inline per-execution column.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata IO_INTERCONNECT_BYTES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("I/O Interconnect Bytes").create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_WRITE_REQUESTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Write Requests").create();
  static final DBMSInstrumentationQueryResultColumnMetadata PHYSICAL_WRITE_BYTES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Physical Write Bytes").create();
  static final DBMSInstrumentationQueryResultColumnMetadata FETCHES_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Fetches").create();
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_ASH_EVENTS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num ASH Events").create();
  /**
   * Index 46 of the hidden-column per-SQLID array, with VERSION_COUNT_MD at index 47.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata NUM_INVALIDATIONS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Invalidations").create();
  static final DBMSInstrumentationQueryResultColumnMetadata VERSION_COUNT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Version Count").create();
  static final DBMSInstrumentationQueryResultColumnMetadata SQL_EXEC_ID_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL Exec ID").create();
  static final DBMSInstrumentationQueryResultColumnMetadata IDENTIFIER_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Identifier").withDisplayLength(70).create();
  static final DBMSInstrumentationQueryResultColumnMetadata PLAN_HASH_VALUE_AS_STRING_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Plan Hash Value").create();
  static final DBMSInstrumentationQueryResultColumnMetadata CHILD_NUMBER_AS_STRING_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Child Number").create();
  static final DBMSInstrumentationQueryResultColumnMetadata PLAN_LINE_NUMBER_AS_STRING_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Plan Line Number").create();
  static final DBMSInstrumentationQueryResultColumnMetadata OPTIONS_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Options").create();
  static final DBMSInstrumentationQueryResultColumnMetadata PARTITION_START_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Partition Start").create();
  static final DBMSInstrumentationQueryResultColumnMetadata PARTITION_STOP_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Partition Stop").create();
  static final DBMSInstrumentationQueryResultColumnMetadata ARRAY_OWNER_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Array Owner").create();
  /**
   * The cell holds the SQLID followed by the SQL_EXEC_ID; the report file sits beside the query page.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata IN_MEMORY_SQL_MONITOR_REPORT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL Monitor Report").withHTMLCellDisplay(new LinkToSimplePageDisplay("query_inmemory_SQLMONITOR_")).create();
  /**
   * Has the same header as the in-memory column. Only the prefix, query_ondisk_SQLMONITOR_ instead
   * of query_inmemory_SQLMONITOR_, tells the two links apart.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata ON_DISK_SQL_MONITOR_REPORT_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL Monitor Report").withHTMLCellDisplay(new LinkToSimplePageDisplay("query_ondisk_SQLMONITOR_")).create();
  /**
   * The cell holds the report's path, without ".html", relative to the cluster directory.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata IN_MEMORY_SQL_MONITOR_REPORT_WITH_SIMPLE_LINK_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL Monitor Report").withHTMLCellDisplay(new LinkToSimplePageDisplay("../")).create();
  /**
   * Has the same header and "../" prefix as the in-memory variant, so the two render an equal cell
   * value the same way.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata ON_DISK_SQL_MONITOR_REPORT_WITH_SIMPLE_LINK_MD =
      DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL Monitor Report").withHTMLCellDisplay(new LinkToSimplePageDisplay("../")).create();
  /**
   * A one-column array whose column is created inline, so it is not shared with any other table.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] HARD_PARSE_MD = {
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num Hard Parse Events").create()};

  /**
   * The row layout of AWRInfoQueryPrinter.generateDataForQueryGroup; the AWR plan hash values column
   * is hidden by default.
   */
  static DBMSInstrumentationQueryResultColumnMetadata[] AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_WITH_HIDDEN_PLAN_HASH_VALUES_MD = {
      REASONS_FOR_FLAGGING_MD,
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Plan Hash Values From AWR").withDisplayLength(20).tertiary().create(),
      SQLID_MD, MOST_COMMON_ACTION_MD, OTHER_ACTIONS_MD, NUM_EXECUTIONS_MD, TOTAL_ELAPSED_TIME_MD,
      ELAPSED_TIME_PER_EXECUTION_MD, NUM_SAMPLED_EXECUTIONS_SECONDARY_MD, MAX_SAMPLED_TIME_WAITED_MILLISECONDS_MD,
      SURROUNDING_AWR_INTERVAL_FOR_MAX_EXEC,
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num In-Memory SQL Monitor Executions").secondary().create(),
      DBMSInstrumentationQueryResultColumnMetadata.integer("Num On-Disk SQL Monitor Executions").secondary().create(),
      TOTAL_CPU_TIME_MD, CPU_TIME_PER_EXECUTION_MD, TOTAL_DISK_READS_MD, DISK_READS_PER_EXECUTION_MD,
      TOTAL_BUFFER_GETS_MD, BUFFER_GETS_PER_EXECUTION_MD, TOTAL_DIRECT_WRITES_MD, DIRECT_WRITES_PER_EXECUTION_MD,
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Optimized Physical Reads").tertiary().create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Optimized Physical Reads/Exec").tertiary().create(),
      TOTAL_USER_IO_WAIT_TIME_MD, USER_IO_WAIT_TIME_PER_EXECUTION_MD, TOTAL_CONCURRENCY_WAIT_TIME_MD,
      CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD, TOTAL_APPLICATION_WAIT_TIME_MD, APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD, CLUSTER_WAIT_TIME_PER_EXECUTION_MD, TOTAL_JAVA_WAIT_TIME_MD, JAVA_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_PLSQL_WAIT_TIME_MD, PLSQL_WAIT_TIME_PER_EXECUTION_MD, ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD, ROWS_PROCESSED_PER_EXECUTION_MD, NUM_LOADS_DELTA_MD, NUM_LOADS_TOTAL_MD,
      NUM_QUERY_PLANS_WITHIN_INTERVAL_MD, TOTAL_NUM_QUERY_PLANS_FOUND_MD, NUM_QUERY_PLANS_NOT_IN_INTERVAL_MD,
      NUM_QUERY_PLANS_FOUND_IN_VDOLLAR_TABLES_MD, NUM_QUERY_PLAN_CHILDREN_FOUND_IN_VDOLLAR_TABLES_MD,
      REASONS_FOR_CHILD_CURSORS_MD, NUM_INVALIDATIONS_MD, VERSION_COUNT_MD,
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Cell Uncompressed Bytes").tertiary().create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Cell Uncompressed Bytes/Exec").tertiary().create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("I/O Offload Return Bytes").tertiary().create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("I/O Offload Return Bytes/Exec").tertiary().create(),
      IO_INTERCONNECT_BYTES_MD,
      DBMSInstrumentationQueryResultColumnMetadata.decimal("I/O Interconnect Bytes/Exec").tertiary().create(),
      SQL_PROFILE_MD, OUTLINE_MD, SQL_TEXT_MD};

  /**
   * Eleven columns. The rows-inserted count at index 3 and the rows-per-hour column at index 5 are
   * created inline, so the update and delete arrays have their own columns in those places.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_INSERT_MD = {
      TABLE_NAME_MD, NUM_DISTINCT_QUERIES_MD, NUM_EXECUTIONS_MD, DBMSInstrumentationQueryResultColumnMetadata.decimal("Number of Rows Inserted").create(),
      ROWS_PROCESSED_PER_EXECUTION_MD, DBMSInstrumentationQueryResultColumnMetadata.decimal("Rows Inserted per Hour").create(), MIN_ROWS_PROCESSED_PER_EXECUTION_MD,
      MAX_ROWS_PROCESSED_PER_EXECUTION_MD, ELAPSED_TIME_SECONDS_MD, TOTAL_DISK_READS_MD, TOTAL_BUFFER_GETS_MD};
  /**
   * Same layout as AGGREGATED_INSERT_MD, with update headers at indexes 3 and 5.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_UPDATE_MD = {
      TABLE_NAME_MD, NUM_DISTINCT_QUERIES_MD, NUM_EXECUTIONS_MD, DBMSInstrumentationQueryResultColumnMetadata.decimal("Number of Rows Updated").create(),
      ROWS_PROCESSED_PER_EXECUTION_MD, DBMSInstrumentationQueryResultColumnMetadata.decimal("Rows Updated per Hour").create(), MIN_ROWS_PROCESSED_PER_EXECUTION_MD,
      MAX_ROWS_PROCESSED_PER_EXECUTION_MD, ELAPSED_TIME_SECONDS_MD, TOTAL_DISK_READS_MD, TOTAL_BUFFER_GETS_MD};
  /**
   * Same layout again, with delete headers at indexes 3 and 5.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_DELETE_MD = {
      TABLE_NAME_MD, NUM_DISTINCT_QUERIES_MD, NUM_EXECUTIONS_MD, DBMSInstrumentationQueryResultColumnMetadata.decimal("Number of Rows Deleted").create(),
      ROWS_PROCESSED_PER_EXECUTION_MD, DBMSInstrumentationQueryResultColumnMetadata.decimal("Rows Deleted per Hour").create(), MIN_ROWS_PROCESSED_PER_EXECUTION_MD,
      MAX_ROWS_PROCESSED_PER_EXECUTION_MD, ELAPSED_TIME_SECONDS_MD, TOTAL_DISK_READS_MD, TOTAL_BUFFER_GETS_MD};
  /**
   * Eleven columns. ARRAY_OWNER_MD at index 1 shifts the counts one place to the right compared
   * with the by-table array.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_ARRAY_LOAD_QUERY_BY_TABLE_AND_ARRAY_OWNER_MD = {
      TABLE_NAME_MD, ARRAY_OWNER_MD, NUM_DISTINCT_QUERIES_MD, NUM_EXECUTIONS_MD, NUMBER_OF_ROWS_RETURNED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD, MIN_ROWS_PROCESSED_PER_EXECUTION_MD, MAX_ROWS_PROCESSED_PER_EXECUTION_MD,
      ELAPSED_TIME_SECONDS_MD, TOTAL_DISK_READS_MD, TOTAL_BUFFER_GETS_MD};
  /**
   * Ten columns, the same as AGGREGATED_BEAN_QUERY_MD, but a separate array object.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_ARRAY_LOAD_QUERY_BY_TABLE_MD = {
      TABLE_NAME_MD, NUM_DISTINCT_QUERIES_MD, NUM_EXECUTIONS_MD, NUMBER_OF_ROWS_RETURNED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD, MIN_ROWS_PROCESSED_PER_EXECUTION_MD, MAX_ROWS_PROCESSED_PER_EXECUTION_MD,
      ELAPSED_TIME_SECONDS_MD, TOTAL_DISK_READS_MD, TOTAL_BUFFER_GETS_MD};
  /**
   * This field and the next three refer to the same array objects as the plain array load arrays,
   * so an element written into one shows up in its alias.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_ARRAY_MP_LOAD_QUERY_BY_TABLE_AND_ARRAY_OWNER_MD = AGGREGATED_ARRAY_LOAD_QUERY_BY_TABLE_AND_ARRAY_OWNER_MD;
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_ARRAY_MP_LOAD_QUERY_BY_TABLE_MD = AGGREGATED_ARRAY_LOAD_QUERY_BY_TABLE_MD;
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_EFF_DATED_ARRAY_LOAD_QUERY_BY_TABLE_AND_ARRAY_OWNER_MD = AGGREGATED_ARRAY_LOAD_QUERY_BY_TABLE_AND_ARRAY_OWNER_MD;
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_EFF_DATED_ARRAY_LOAD_QUERY_BY_TABLE_MD = AGGREGATED_ARRAY_LOAD_QUERY_BY_TABLE_MD;

  /**
   * 44 columns, against 57 in the hidden-column variant above. This one has PARSING_ACTION_MD at
   * index 2 where that variant has MOST_COMMON_ACTION_MD at index 3. It also lacks the SQL
   * Monitor, optimized read, invalidation, version count and cell offload columns.
   */
  static DBMSInstrumentationQueryResultColumnMetadata[] AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD = {
      REASONS_FOR_FLAGGING_MD,
      SQLID_MD,
      PARSING_ACTION_MD,
      OTHER_ACTIONS_MD,
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      ELAPSED_TIME_PER_EXECUTION_MD,
      NUM_SAMPLED_EXECUTIONS_SECONDARY_MD,
      MAX_SAMPLED_TIME_WAITED_MILLISECONDS_MD,
      SURROUNDING_AWR_INTERVAL_FOR_MAX_EXEC,
      TOTAL_CPU_TIME_MD,
      CPU_TIME_PER_EXECUTION_MD,
      TOTAL_DISK_READS_MD,
      DISK_READS_PER_EXECUTION_MD,
      TOTAL_BUFFER_GETS_MD,
      BUFFER_GETS_PER_EXECUTION_MD,
      TOTAL_DIRECT_WRITES_MD,
      DIRECT_WRITES_PER_EXECUTION_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      USER_IO_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_JAVA_WAIT_TIME_MD,
      JAVA_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_PLSQL_WAIT_TIME_MD,
      PLSQL_WAIT_TIME_PER_EXECUTION_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD,
      NUM_LOADS_DELTA_MD,
      NUM_LOADS_TOTAL_MD,
      NUM_QUERY_PLANS_WITHIN_INTERVAL_MD,
      TOTAL_NUM_QUERY_PLANS_FOUND_MD,
      NUM_QUERY_PLANS_NOT_IN_INTERVAL_MD,
      NUM_QUERY_PLANS_FOUND_IN_VDOLLAR_TABLES_MD,
      NUM_QUERY_PLAN_CHILDREN_FOUND_IN_VDOLLAR_TABLES_MD,
      REASONS_FOR_CHILD_CURSORS_MD,
      SQL_PROFILE_MD,
      OUTLINE_MD,
      SQL_TEXT_MD};

  /**
   * One row per cluster instance. The first column links to that instance's page, and the
   * remaining columns are figures.
   */
  static DBMSInstrumentationQueryResultColumnMetadata[] AWR_CLUSTER_RESOURCE_USAGE_AGG_BY_INSTANCE_MD = {
      CLUSTER_INSTANCE_MD,
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      ELAPSED_TIME_PER_EXECUTION_MD,
      TOTAL_CPU_TIME_MD,
      CPU_TIME_PER_EXECUTION_MD,
      TOTAL_DISK_READS_MD,
      DISK_READS_PER_EXECUTION_MD,
      TOTAL_BUFFER_GETS_MD,
      BUFFER_GETS_PER_EXECUTION_MD,
      TOTAL_DIRECT_WRITES_MD,
      DIRECT_WRITES_PER_EXECUTION_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      USER_IO_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD};

  /**
   * Unlike the per-instance array, this one adds NUMBER_NODES_EXECUTING_QUERY_MD as the
   * next-to-last column.
   */
  static DBMSInstrumentationQueryResultColumnMetadata[] AWR_CLUSTER_RESOURCE_USAGE_MD = {
      SQLID_MD,
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      ELAPSED_TIME_PER_EXECUTION_MD,
      TOTAL_CPU_TIME_MD,
      CPU_TIME_PER_EXECUTION_MD,
      TOTAL_DISK_READS_MD,
      DISK_READS_PER_EXECUTION_MD,
      TOTAL_BUFFER_GETS_MD,
      BUFFER_GETS_PER_EXECUTION_MD,
      TOTAL_DIRECT_WRITES_MD,
      DIRECT_WRITES_PER_EXECUTION_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      USER_IO_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD,
      NUMBER_NODES_EXECUTING_QUERY_MD,
      SQL_TEXT_MD};

  /**
   * The "Num Queries in Group" column is created inline, so it exists only in this array and is
   * not shared with any other table.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_QUERY_GROUP_AWR_RESOURCE_USAGEMD = {
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Queries in Group").withDisplayLength(20).canBeAggregated().create(),
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      TOTAL_CPU_TIME_MD,
      TOTAL_DISK_READS_MD,
      TOTAL_BUFFER_GETS_MD,
      TOTAL_DIRECT_WRITES_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD,
      NUM_LOADS_DELTA_MD,
      NUM_LOADS_TOTAL_MD};

  /**
   * Thirteen columns, matched one to one by the Object array built in printAWRQueryPlansCore, from
   * the ID at index 0 to the filter predicates at index 12.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata AWR_PLAN_MD[] = {
      ID_MD,
      OPERATION_MD,
      NAME_MD,
      ROWS_MD,
      BYTES_MD,
      COST_MD,
      TIME_SECONDS_MD,
      INDEX_DESCRIPTION_MD,
      NUMBER_OF_SEARCH_COLUMNS_MD,
      CPU_COST_MD,
      IO_COST_MD,
      ACCESS_PREDICATES_MD,
      FILTER_PREDICATES_MD};

  /**
   * This is the all-executions counterpart of V$_DETAILED_ROW_SOURCE_PLAN_LAST_EXECUTION_MD. Both
   * start with the same four columns and end with the same three, so rows built for one do not fit
   * the other.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] V$_DETAILED_ROW_SOURCE_PLAN_ALL_EXECUTIONS_MD =
      {ID_MD,
          OPERATION_MD,
          CHILDREN_MD,
          OBJECT_NAME_MD,
          STARTS_MD,
          ESTIMATED_ROW_COUNT_MD,
          ACTUAL_ROW_COUNT_MD,
          ACTUAL_ROW_COUNT_PER_START_MD,
          ACTUAL_ROW_COUNT_PER_EXECUTION_MD,
          ESTIMATED_TIME_SECONDS_MD,
          ELAPSED_TIME_SECONDS_MD,
          CR_BUFFER_GETS_MD,
          CR_BUFFER_GETS_PER_START_MD,
          CR_BUFFER_GETS_PER_EXECUTION_MD,
          PHYSICAL_READS_MD,
          PHYSICAL_READS_PER_START_MD,
          PHYSICAL_READS_PER_EXECUTION_MD,
          RATIO_OF_CR_BUFFER_GETS_TO_PHYSICAL_READS_MD,
          CU_BUFFER_GETS_MD,
          CU_BUFFER_GETS_PER_START_MD,
          CU_BUFFER_GETS_PER_EXECUTION_MD,
          PHYSICAL_WRITES_SECONDARY_MD,
          PHYSICAL_WRITES_PER_START_MD,
          PHYSICAL_WRITES_PER_EXECUTION_MD,
          COST_MD,
          CPU_COST_MD,
          IO_COST_MD,
          BYTES_MD,
          EXECUTIONS_MD,
          NUMBER_OF_SEARCH_COLUMNS_MD,
          PREDICATES_MD,
          FILTERS_MD,
          PROJECTION_MD};

  /**
   * Uses the last-execution values in place of totals, per-start and per-execution figures, which
   * makes it 22 columns against 33 for the all-executions version.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] V$_DETAILED_ROW_SOURCE_PLAN_LAST_EXECUTION_MD =
      {ID_MD,
          OPERATION_MD,
          CHILDREN_MD,
          OBJECT_NAME_MD,
          LAST_STARTS_MD,
          ESTIMATED_ROW_COUNT_MD,
          LAST_ROW_COUNT_MD,
          ESTIMATED_TIME_SECONDS_MD,
          LAST_ELAPSED_TIME_SECONDS_MD,
          LAST_CR_BUFFER_GETS_MD,
          LAST_PHYSICAL_READS_MD,
          RATIO_OF_LAST_CR_BUFFER_GETS_TO_PHYSICAL_READS_MD,
          LAST_CU_BUFFER_GETS_MD,
          LAST_PHYSICAL_WRITES_MD,
          COST_MD,
          CPU_COST_MD,
          IO_COST_MD,
          BYTES_MD,
          NUMBER_OF_SEARCH_COLUMNS_MD,
          PREDICATES_MD,
          FILTERS_MD,
          PROJECTION_MD};

  /**
   * The first two columns identify the plan and its child cursor. Every other column is a figure
   * or a load or outline attribute of that child.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD =
      {PLAN_HASH_VALUE_MD,
          CHILD_NUMBER_MD,
          NUM_EXECUTIONS_MD,
          TOTAL_BUFFER_GETS_MD,
          BUFFER_GETS_PER_EXECUTION_MD,
          TOTAL_DISK_READS_MD,
          DISK_READS_PER_EXECUTION_MD,
          TOTAL_DIRECT_WRITES_MD,
          DIRECT_WRITES_PER_EXECUTION_MD,
          TOTAL_ROWS_PROCESSED_MD,
          ROWS_PROCESSED_PER_EXECUTION_MD,
          TOTAL_CPU_TIME_MD,
          CPU_TIME_PER_EXECUTION_MD,
          TOTAL_ELAPSED_TIME_MD,
          ELAPSED_TIME_PER_EXECUTION_MD,
          TOTAL_CONCURRENCY_WAIT_TIME_MD,
          CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
          TOTAL_CLUSTER_WAIT_TIME_MD,
          CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
          TOTAL_USER_IO_WAIT_TIME_MD,
          USER_IO_WAIT_TIME_PER_EXECUTION_MD,
          TOTAL_JAVA_WAIT_TIME_MD,
          JAVA_WAIT_TIME_PER_EXECUTION_MD,
          TOTAL_PLSQL_WAIT_TIME_MD,
          PLSQL_WAIT_TIME_PER_EXECUTION_MD,
          OPTIMIZER_COST_MD,
          OUTLINE_CATEGORY_MD,
          OUTLINE_SID_MD,
          SQL_PROFILE_MD,
          LAST_ACTIVE_TIME_MD,
          LOADED_VERSIONS_MD,
          LOADS_MD,
          FIRST_LOAD_TIME_MD,
          LAST_LOAD_TIME_MD};

  /**
   * Same figures as the per-SQLID table minus the flagging reasons, SQLID, child cursor reasons
   * and SQL text, for use on a single query's own page.
   */
  static DBMSInstrumentationQueryResultColumnMetadata[] AWR_RESOURCE_USAGE_FOR_INSTANCE_QUERY_MD = {
      PARSING_ACTION_MD,
      OTHER_ACTIONS_MD,
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      ELAPSED_TIME_PER_EXECUTION_MD,
      NUM_SAMPLED_EXECUTIONS_SECONDARY_MD,
      MAX_SAMPLED_TIME_WAITED_MILLISECONDS_MD,
      SURROUNDING_AWR_INTERVAL_FOR_MAX_EXEC,
      TOTAL_CPU_TIME_MD,
      CPU_TIME_PER_EXECUTION_MD,
      TOTAL_DISK_READS_MD,
      DISK_READS_PER_EXECUTION_MD,
      TOTAL_BUFFER_GETS_MD,
      BUFFER_GETS_PER_EXECUTION_MD,
      TOTAL_DIRECT_WRITES_MD,
      DIRECT_WRITES_PER_EXECUTION_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      USER_IO_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_JAVA_WAIT_TIME_MD,
      JAVA_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_PLSQL_WAIT_TIME_MD,
      PLSQL_WAIT_TIME_PER_EXECUTION_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD,
      NUM_LOADS_DELTA_MD,
      NUM_LOADS_TOTAL_MD,
      NUM_QUERY_PLANS_WITHIN_INTERVAL_MD,
      TOTAL_NUM_QUERY_PLANS_FOUND_MD,
      NUM_QUERY_PLANS_NOT_IN_INTERVAL_MD,
      NUM_QUERY_PLANS_FOUND_IN_VDOLLAR_TABLES_MD,
      NUM_QUERY_PLAN_CHILDREN_FOUND_IN_VDOLLAR_TABLES_MD,
      SQL_PROFILE_MD,
      OUTLINE_MD
  };

  /**
   * This table has no identifying column, so each row carries only figures for the query across
   * the cluster.
   */
  static DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD = {
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      ELAPSED_TIME_PER_EXECUTION_MD,
      TOTAL_CPU_TIME_MD,
      CPU_TIME_PER_EXECUTION_MD,
      TOTAL_DISK_READS_MD,
      DISK_READS_PER_EXECUTION_MD,
      TOTAL_BUFFER_GETS_MD,
      BUFFER_GETS_PER_EXECUTION_MD,
      TOTAL_DIRECT_WRITES_MD,
      DIRECT_WRITES_PER_EXECUTION_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      USER_IO_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_JAVA_WAIT_TIME_MD,
      JAVA_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_PLSQL_WAIT_TIME_MD,
      PLSQL_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD,
      NUMBER_NODES_EXECUTING_QUERY_MD
  };

  /**
   * The first column names the instance and links to the query page there. SQL profile and outline
   * follow immediately after it, unlike the per-instance table.
   */
  static DBMSInstrumentationQueryResultColumnMetadata[] INSTANCE_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD = {
      SQLID_INSTANCE_MD,
      SQL_PROFILE_MD,
      OUTLINE_MD,
      PARSING_ACTION_INSTANCE_MD,
      OTHER_ACTIONS_MD,
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      ELAPSED_TIME_PER_EXECUTION_MD,
      TOTAL_CPU_TIME_MD,
      CPU_TIME_PER_EXECUTION_MD,
      TOTAL_DISK_READS_MD,
      DISK_READS_PER_EXECUTION_MD,
      TOTAL_BUFFER_GETS_MD,
      BUFFER_GETS_PER_EXECUTION_MD,
      TOTAL_DIRECT_WRITES_MD,
      DIRECT_WRITES_PER_EXECUTION_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      USER_IO_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_JAVA_WAIT_TIME_MD,
      JAVA_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_PLSQL_WAIT_TIME_MD,
      PLSQL_WAIT_TIME_PER_EXECUTION_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD,
      NUM_LOADS_DELTA_MD,
      NUM_LOADS_TOTAL_MD,
      NUM_QUERY_PLANS_WITHIN_INTERVAL_MD,
      TOTAL_NUM_QUERY_PLANS_FOUND_MD,
      NUM_QUERY_PLANS_NOT_IN_INTERVAL_MD,
      NUM_QUERY_PLANS_FOUND_IN_VDOLLAR_TABLES_MD,
      NUM_QUERY_PLAN_CHILDREN_FOUND_IN_VDOLLAR_TABLES_MD
  };

  /**
   * Six columns, the same as PLAN_HISTORY_FOR_QUERIES_WITH_MULTIPLE_PLANS_MD without the leading
   * SQLID.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] PLAN_HISTORY_FOR_QUERY_MD = {
      PLAN_HASH_VALUE_MD,
      SNAP_ID_MD,
      OPTIMIZER_COST_ESTIMATE_MD,
      STARTUP_TIME_MD,
      BEGIN_INTERVAL_TIME_MD,
      END_INTERVAL_TIME_MD};

  /**
   * Seven columns. The SQLID in front links to the query page and shifts the rest one place to the
   * right.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] PLAN_HISTORY_FOR_QUERIES_WITH_MULTIPLE_PLANS_MD = {
      SQLID_MD,
      PLAN_HASH_VALUE_MD,
      SNAP_ID_MD,
      OPTIMIZER_COST_ESTIMATE_MD,
      STARTUP_TIME_MD,
      BEGIN_INTERVAL_TIME_MD,
      END_INTERVAL_TIME_MD};

  /**
   * Six columns, with the filter percentage at index 3 between the row counts and the AWR elapsed
   * time.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] SORT_ORDER_BY_STOP_KEY_MD = {
      SQLID_MD,
      ACTUAL_ROWS_IN_MD,
      ACTUAL_ROWS_OUT_MD,
      FILTER_PERCENTAGE_MD,
      TOTAL_ELAPSED_TIME_FROM_AWR_MD,
      SQL_TEXT_MD};

  /**
   * Nine columns: the SORT_ORDER_BY_STOP_KEY_MD figures plus the execution count at index 1 and
   * the per-execution in and out counts.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] FILTERING_ROW_SOURCE_MD = {
      SQLID_MD,
      NUM_EXECUTIONS_MD,
      ACTUAL_ROWS_IN_MD,
      ACTUAL_ROWS_IN_PER_EXECUTION_MD,
      ACTUAL_ROWS_OUT_MD,
      ACTUAL_ROWS_OUT_PER_EXECUTION_MD,
      FILTER_PERCENTAGE_MD,
      TOTAL_ELAPSED_TIME_FROM_AWR_MD,
      SQL_TEXT_MD};

  /**
   * The inline "Starts" (bigint) and "Predicates" (plain varchar with no truncation) columns are
   * separate from STARTS_MD and PREDICATES_MD even though their headers match, so changing those
   * constants does not affect this table.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] FILTERING_TABLE_ACCESS_MD = {
      SQLID_MD,
      ACTUAL_ROWS_IN_MD,
      ACTUAL_ROWS_OUT_MD,
      DBMSInstrumentationQueryResultColumnMetadata.bigint("Starts").create(),
      FILTER_PERCENTAGE_MD,
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Time in Table Access (sec)").withDisplayLength(20).create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Time in Table Access Subtree (sec)").withDisplayLength(20).create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Actual Time in Child Subtree (sec)").withDisplayLength(20).create(),
      TOTAL_ELAPSED_TIME_FROM_AWR_MD,
      TABLE_NAME_MD,
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Source object name").create(),
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Predicates").create(),
      SQL_TEXT_MD};

  /**
   * PARAMETER_VALUES_MD, SUMMARY_INFORMATION_MD and VERSION_INFORMATION_MD hold the same two
   * columns but are separate arrays, so one can change without touching the others.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] PARAMETER_VALUES_MD = {NAME_MD, VALUE_MD};

  /**
   * Same two columns as PARAMETER_VALUES_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] SUMMARY_INFORMATION_MD = {NAME_MD, VALUE_MD};

  /**
   * Four columns, with ID first and the default flag last.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] OPTIMIZER_INFORMATION_MD = {
      ID_MD,
      NAME_MD,
      VALUE_MD,
      IS_DEFAULT_MD};

  /**
   * Eight columns, none with a link display.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AVAILABLE_SQL_HINTS_MD = {
      NAME_MD,
      INVERSE_MD,
      VERSION_MD,
      VERSION_OUTLINE_MD,
      CLASS_MD,
      SQL_FEATURE_MD,
      TARGET_LEVEL_MD,
      PROPERTY_MD};

  /**
   * Uses NUM_SAMPLED_EXECUTIONS_MD, not the secondary variant, for its third column.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] CLIENTID_SNAPID_SUMMARY_MD = {
      SNAP_ID_MD,
      CLIENT_ID_MD,
      NUM_SAMPLED_EXECUTIONS_MD
  };

  /**
   * Eight columns, indexes 0 to 7, with the process id first and the failure reason last.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] CONCURRENT_BATCH_PROCESS_HISTORY_MD = {
      PROCESS_ID_MD,
      PROCESS_TYPE_MD,
      START_DATE_MD,
      COMPLETE_DATE_MD,
      RAN_TO_COMPLETION_MD,
      OPS_PERFORMED_MD,
      FAILED_OPS_MD,
      FAILURE_REASON_MD};

  /**
   * Same two columns as PARAMETER_VALUES_MD and SUMMARY_INFORMATION_MD.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] VERSION_INFORMATION_MD = {
      NAME_MD,
      VALUE_MD};

  /**
   * Eight columns, matched by the rows in printInstrumentationQueriesWithAllDetails: number,
   * tables, start, end, duration, rows, query and description.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] INSTRUMENTATION_QUERIES_MD = {
      QUERY_NUMBER_MD,
      ACCESSED_TABLES_MD,
      START_TIME_MD,
      END_TIME_MD,
      DURATION_IN_SECONDS_MD,
      NUMBER_OF_ROWS_RETURNED_MD,
      QUERY_MD,
      DESCRIPTION_MD};

  /**
   * Same order as INSTRUMENTATION_QUERIES_MD. Only index 1 differs, and it takes the raw name list
   * instead of a joined string.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] INSTRUMENTATION_QUERIES_WITH_LINKS_TO_TABLES_MD = {
      QUERY_NUMBER_MD,
      LINKS_TO_ACCESSED_TABLES_MD,
      START_TIME_MD,
      END_TIME_MD,
      DURATION_IN_SECONDS_MD,
      NUMBER_OF_ROWS_RETURNED_MD,
      QUERY_MD,
      DESCRIPTION_MD};

  /**
   * Four columns, matched by the DatabaseSnapshotInfo rows: id, snap time, startup time and
   * description.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AWR_SNAPSHOTS_IN_RANGE_MD = {
      SNAP_ID_MD,
      END_INTERVAL_TIME_MD,
      STARTUP_TIME_MD,
      DESCRIPTION_MD};

  /**
   * 36 columns: SQLID, the table-access bit, the accessed indexes, profile, outline and the two
   * action columns, then the resource total and per-execution pairs, the load counts and the SQL
   * text.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] ALL_QUERIES_ACCESSING_TABLE_OR_INDEXES_MD = {
      SQLID_MD,
      TABLE_ACCESS_MD,
      ACCESSED_INDEXES_MD,
      SQL_PROFILE_MD,
      OUTLINE_MD,
      PARSING_ACTION_MD,
      OTHER_ACTIONS_MD,
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      ELAPSED_TIME_PER_EXECUTION_MD,
      TOTAL_CPU_TIME_MD,
      CPU_TIME_PER_EXECUTION_MD,
      TOTAL_DISK_READS_MD,
      DISK_READS_PER_EXECUTION_MD,
      TOTAL_BUFFER_GETS_MD,
      BUFFER_GETS_PER_EXECUTION_MD,
      TOTAL_DIRECT_WRITES_MD,
      DIRECT_WRITES_PER_EXECUTION_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      USER_IO_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_JAVA_WAIT_TIME_MD,
      JAVA_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_PLSQL_WAIT_TIME_MD,
      PLSQL_WAIT_TIME_PER_EXECUTION_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD,
      NUM_LOADS_DELTA_MD,
      NUM_LOADS_TOTAL_MD,
      SQL_TEXT_MD};

  /**
   * 31 columns. Unlike the per-SQLID arrays it has no parsing action, no flagging reasons and no
   * estimated DB time from ASH.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AWR_RESOURCE_USAGE_BY_PARSING_ACTION_MD = {
      SQLID_MD,
      SQL_PROFILE_MD,
      OUTLINE_MD,
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      ELAPSED_TIME_PER_EXECUTION_MD,
      TOTAL_CPU_TIME_MD,
      CPU_TIME_PER_EXECUTION_MD,
      TOTAL_DISK_READS_MD,
      DISK_READS_PER_EXECUTION_MD,
      TOTAL_BUFFER_GETS_MD,
      BUFFER_GETS_PER_EXECUTION_MD,
      TOTAL_DIRECT_WRITES_MD,
      DIRECT_WRITES_PER_EXECUTION_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      USER_IO_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_JAVA_WAIT_TIME_MD,
      JAVA_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_PLSQL_WAIT_TIME_MD,
      PLSQL_WAIT_TIME_PER_EXECUTION_MD,
      TOTAL_ROWS_PROCESSED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD,
      NUM_LOADS_DELTA_MD,
      NUM_LOADS_TOTAL_MD,
      SQL_TEXT_MD};

  /**
   * Totals only, with no per-execution figures: 17 columns, starting with the linked parsing
   * action and the count of unique statements.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AWR_RESOUCE_USAGE_FOR_ACTIONS_MD = {
      PARSING_ACTION_MD,
      NUM_UNIQUE_SQL_STATEMENTS_MD,
      NUM_EXECUTIONS_MD,
      TOTAL_ELAPSED_TIME_MD,
      TOTAL_CPU_TIME_MD,
      TOTAL_DISK_READS_MD,
      TOTAL_BUFFER_GETS_MD,
      TOTAL_DIRECT_WRITES_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      TOTAL_JAVA_WAIT_TIME_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD,
      NUM_LOADS_DELTA_MD,
      NUM_LOADS_TOTAL_MD};

  /**
   * Sixteen totals keyed by query type. The column order differs from the per-action array: here
   * the load counts come right after executions.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_RESOURCE_USAGE_FOR_QUERY_TYPE_MD = {
      QUERY_TYPE_MD,
      NUM_EXECUTIONS_MD,
      NUM_LOADS_DELTA_MD,
      NUM_LOADS_TOTAL_MD,
      TOTAL_DISK_READS_MD,
      TOTAL_BUFFER_GETS_MD,
      TOTAL_DIRECT_WRITES_MD,
      TOTAL_CPU_TIME_MD,
      TOTAL_ELAPSED_TIME_MD,
      TOTAL_USER_IO_WAIT_TIME_MD,
      TOTAL_CONCURRENCY_WAIT_TIME_MD,
      TOTAL_APPLICATION_WAIT_TIME_MD,
      TOTAL_CLUSTER_WAIT_TIME_MD,
      TOTAL_JAVA_WAIT_TIME_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      TOTAL_ROWS_PROCESSED_MD
  };
  /**
   * Nineteen columns in the same order as the local by-segment array in printIOStatisticsPage, but
   * a separate array, so editing one does not change the other.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata SEGMENT_STATISTICS_FOR_TABLE_MD[] = {
      OBJECT_NAME_MD,
      TABLESPACE_NAME_MD,
      TABLE_NAME_MD,
      OBJECT_TYPE_MD,
      LOGICAL_READS_MD,
      PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD,
      PHYSICAL_READS_MD,
      ACTUAL_OBJECT_BLOCK_COUNT_MD,
      RATIO_OF_PHYSICAL_READS_TO_ACTUAL_OBJECT_BLOCK_COUNT_MD,
      PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD,
      RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD,
      PHYSICAL_WRITES_MD,
      PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD,
      PHYSICAL_READS_DIRECT_MD,
      PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD,
      PHYSICAL_WRITES_DIRECT_MD,
      PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD,
      ITL_WAITS_MD,
      PERCENTAGE_OF_TOTAL_ITL_WAITS_MD
  };

  /**
   * Four columns: the linked SQLID, the sample time, the count and the SQL text.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] SQLID_SAMPLE_TIME_ASH_MD = {
      SQLID_MD,
      SAMPLE_TIME_MD,
      COUNT_MD,
      SQL_TEXT_MD};

  /**
   * The action cells link to their pages under "../actions/action".
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] ACTION_SAMPLE_TIME_ASH_MD = {
      ACTION_MD,
      SAMPLE_TIME_MD,
      COUNT_MD};

  /**
   * The wait class cells link to the ASH page named by the class value.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] WAIT_CLASS_SAMPLE_TIME_ASH_MD = {
      WAIT_CLASS_MD,
      SAMPLE_TIME_MD,
      COUNT_MD};

  /**
   * The event and the wait class both link into the ASH directory, with the same prefix.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] EVENT_WAIT_CLASS_SAMPLE_TIME_ASH_MD = {
      EVENT_MD,
      WAIT_CLASS_MD,
      SAMPLE_TIME_MD,
      COUNT_MD};

  /**
   * The SQLID cells link to query pages and the event cells to ASH pages, followed by time, count
   * and SQL text.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] SQLID_EVENT_SAMPLE_TIME_ASH_MD = {
      SQLID_MD,
      EVENT_MD,
      SAMPLE_TIME_MD,
      COUNT_MD,
      SQL_TEXT_MD};

  /**
   * Six columns. The SQLID, action and event cells each use a different link display.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] SQLID_ACTION_EVENT_SAMPLE_TIME_ASH_MD = {
      SQLID_MD,
      ACTION_MD,
      EVENT_MD,
      SAMPLE_TIME_MD,
      COUNT_MD,
      SQL_TEXT_MD};

  /**
   * Two columns. The instance name is plain text, not a link.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] INSTANCE_DBTIME_MD = {
      INSTANCE_MD,
      DB_TIME_MD};

  /**
   * Two columns: the linked action and its estimated DB time.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] ACTION_DBTIME_MD = {
      ACTION_MD,
      DB_TIME_MD};

  /**
   * Twelve columns: the linked action, event and wait class, then the session state, object,
   * table, block count, DB time and sampled wait statistics.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] IO_WAIT_EVENTS_ASH_MD = {
      ACTION_MD,
      EVENT_MD,
      WAIT_CLASS_MD,
      SESSION_STATE_MD,
      OBJECT_NAME_MD,
      OBJECT_TYPE_MD,
      TABLE_NAME_MD,
      NUM_BLOCKS_MD,
      DB_TIME_MD,
      MIN_SAMPLED_TIME_WAITED_MILLISECONDS_MD,
      MAX_SAMPLED_TIME_WAITED_MILLISECONDS_MD,
      AVG_SAMPLED_TIME_WAITED_MILLISECONDS_MD};

  /**
   * Six columns, ending with the DB time and its percentage.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata[] ACTION_EVENT_PERCENTAGE_ASH_MD = {
      ACTION_MD,
      EVENT_MD,
      WAIT_CLASS_MD,
      SESSION_STATE_MD,
      DB_TIME_MD,
      PERCENTAGE_ESTIMATED_DB_TIME_MD};

  /**
   * Two columns: the index, shown through the "(" prefix anchor display, and the queries that
   * access it, each linked to its query page.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata INDEX_ACCESSING_QUERIES_MD[] = {
      INDEX_MD,
      ACCESSING_QUERIES_MD};

  /**
   * The same ten columns, in the same order, as AGGREGATED_ARRAY_LOAD_QUERY_BY_TABLE_MD, declared
   * as a separate array.
   */
  static DBMSInstrumentationQueryResultColumnMetadata[] AGGREGATED_BEAN_QUERY_MD = {
      TABLE_NAME_MD,
      NUM_DISTINCT_QUERIES_MD,
      NUM_EXECUTIONS_MD,
      NUMBER_OF_ROWS_RETURNED_MD,
      ROWS_PROCESSED_PER_EXECUTION_MD,
      MIN_ROWS_PROCESSED_PER_EXECUTION_MD,
      MAX_ROWS_PROCESSED_PER_EXECUTION_MD,
      ELAPSED_TIME_SECONDS_MD,
      TOTAL_DISK_READS_MD,
      TOTAL_BUFFER_GETS_MD};

  /**
   * Thirteen columns, none with a link display.
   */
  static final DBMSInstrumentationQueryResultColumnMetadata ORACLE_METADATA_FOR_MVIEWS_MD[] = {
      CONTAINER_NAME_MD,
      UPDATABLE_MD,
      REWRITE_ENABLED_MD,
      REWRITE_CAPABILITY_MD,
      REFRESH_MODE_MD,
      REFRESH_METHOD_MD,
      BUILD_METHOD_MD,
      FAST_REFRESHABLE_MD,
      LAST_REFRESH_TYPE_MD,
      LAST_REFRESH_DATE_MD,
      STATENESS_MD,
      AFTER_FAST_REFRESH_MD,
      COMPILE_STATE_MD};

  // ----------------------------------------------------------------------------------------------------------

  /**
   * Writes up to two XML files per query into the given directory under the target directory: one
   * for AWR plans and one for full row source plans. Queries with neither are skipped.
   */
  public static void printOtherXML(AWRContextBase context, OracleInstance oracleInstance, String directory) throws IOException {
    // Each query gets its own files, so the loop order only decides which files are written first.
    for (OracleQuery query : oracleInstance.getQueries()) {
      // size() is called on both results below, so neither getter may return null here.
      Collection<AWRQueryPlan> queryPlans = query.getAWRQueryPlansFromInterval();
      Collection<VDollarTablesFullRowSourcePlan> rowSourcePlans = query.getFullRowSourcePlans();
      // For example, target "/out", directory "d" and SQLID "abc" give the prefix
      // "/out/d/queryabc", to which each file suffix is added.
      String path = context.getTargetDirectory() + File.separator + directory + File.separator + "query" + query.getSQLID();
      // An empty plan collection writes no file, so a query can end up with one XML file, both or
      // none.
      if (queryPlans.size() > 0) {
        // The writer is created here and handed to printOtherXMLContents, which closes it. Any
        // exception while opening the file leaves the loop, so later queries get no files.
        printOtherXMLContents(new CheckedPrintWriter(new BufferedWriter(gw.pl.util.FileUtil.getFileWriter(path + "AWROtherXML.xml"))), queryPlans);
      }
      if (rowSourcePlans.size() > 0) {
        // Written after the AWR file, from the V$ full row source plans. A query can get this file
        // without the AWR one.
        printOtherXMLContents(new CheckedPrintWriter(new BufferedWriter(gw.pl.util.FileUtil.getFileWriter(path + "V$OtherXML.xml"))), rowSourcePlans);
      }
    }
  }

  /**
   * Takes ownership of the writer and always closes it. The wrapper gives the concatenated
   * fragments a single root element.
   */
  private static void printOtherXMLContents(CheckedPrintWriter outputFileWriter, Collection<? extends OracleQueryPlanBase> plans) throws IOException {
    try {
      // The wrapper lines are written even if no plan carries other XML, so a file can hold only
      // the empty wrapper. The caller checks size() before calling, so the collection here is
      // never empty.
      outputFileWriter.println("<other_xmls>");
      for (OracleQueryPlanBase plan : plans) {
        // getOtherXML() is read twice, once for the null check and once for the text.
        if (plan.getOtherXML() != null) {
          // The text is written unescaped, so it lands as markup inside the wrapper.
          outputFileWriter.println(plan.getOtherXML().getText());
        }
      }
      outputFileWriter.println("</other_xmls>");
    } finally {
      // The finally block runs even when a println throws, so the writer is closed on every path.
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Writes the I/O statistics of one instance as one page in the given directory, and links it from
   * the instance page. awr selects the file io.html for AWR statistics, otherwise V$io.html.
   */
  public static void printIOStatistics(AWRContext context, OracleCommonInstrumentationSupport ocis, boolean awr,
                                       OracleInstance oracleInstance,
                                       Collection<IOStatisticsBySegment> objectIOStatistics,
                                       Collection<IOStatisticsByTablespaceAndTable> tableAndTableSpaceIOStatistics,
                                       Collection<IOStatisticsByTable> tableIOStatistics,
                                       Set<String> referencedTableNames, String directory) throws IOException {
    // The page is written into directory, but the stored link uses
    // getTablesDirectoryWithinSameInstance() + "/" + fileName. The link resolves only if directory
    // is that tables directory.
    String fileName = printIOStatisticsPage(ocis, awr, objectIOStatistics, tableAndTableSpaceIOStatistics, tableIOStatistics, directory);
    // The link name ends in AWR or V$ depending on the awr flag, and the value is a relative path
    // such as the tables directory followed by "/V$io.html".
    oracleInstance.addLinkToPage(InstrumentationCategory.IO_INFORMATION_CATEGORY,
        new NameValuePair<String, String>(getIOStatisticsLinkName(awr), oracleInstance.getTablesDirectoryWithinSameInstance() + "/" + fileName));
  }

  /**
   * The cluster form: the page holds the statistics of all instances and is linked from the cluster
   * page.
   */
  public static void printIOStatistics(AWRContext context, OracleCommonInstrumentationSupport ocis, boolean awr,
                                       RACIntervalBasedOracleCluster racCluster,
                                       Collection<IOStatisticsBySegment> objectIOStatistics,
                                       Collection<IOStatisticsByTablespaceAndTable> tableAndTableSpaceIOStatistics,
                                       Collection<IOStatisticsByTable> tableIOStatistics,
                                       Set<String> referencedTableNames, String directory) throws IOException {
    // Uses the same page writer as the instance form. Only the object that stores the link
    // differs.
    String fileName = printIOStatisticsPage(ocis, awr, objectIOStatistics, tableAndTableSpaceIOStatistics, tableIOStatistics, directory);
    // racCluster.getTablesDir() supplies the directory of the link here, where the instance form
    // uses getTablesDirectoryWithinSameInstance().
    racCluster.addLinkToPage(InstrumentationCategory.IO_INFORMATION_CATEGORY,
        new NameValuePair<String, String>(getIOStatisticsLinkName(awr), racCluster.getTablesDir() + "/" + fileName));
  }

  private static String getIOStatisticsLinkName(boolean awr) {
    // For example, true gives "I/O statistics by (segment), (tablespace, table), (table) from AWR
    // tables", and false ends in "from V$ tables".
    return "I/O statistics by (segment), (tablespace, table), (table) from " + (awr ? "AWR" : "V$") + " tables";
  }

  /**
   * Three tables, each sorted by logical reads, largest first: by segment, by (tablespace, table)
   * and by table. Returns the name of the file written.
   */
  private static String printIOStatisticsPage(OracleCommonInstrumentationSupport ocis, boolean awr,
                                              Collection<IOStatisticsBySegment> objectIOStatistics,
                                              Collection<IOStatisticsByTablespaceAndTable> tableAndTableSpaceIOStatistics,
                                              Collection<IOStatisticsByTable> tableIOStatistics,
                                              String directory) throws IOException {
    // The name depends only on awr, so an AWR page and a V$ page can share one directory without
    // clashing.
    String fileName = awr ? "io.html" : "V$io.html";
    // Each title is used as the table heading, as the table id and as the link text in the anchor
    // list at the top.
    String bySegmentTitle = "I/O statistics by segment";
    String byTablespaceAndTableTitle = "I/O statistics by (tablespace, table)";
    String byTableTitle = "I/O statistics by table";
    // These anchor names must equal the anchors passed to printHTMLTable below ("segment",
    // "tablespaceandtable", "table"), or the links at the top of the page lead nowhere.
    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
    anchorPairs.add(new InternalAnchorTextPair("segment", bySegmentTitle));
    anchorPairs.add(new InternalAnchorTextPair("tablespaceandtable", byTablespaceAndTableTitle));
    anchorPairs.add(new InternalAnchorTextPair("table", byTableTitle));

    // Opened outside the try, so if opening fails there is nothing to close. From here on, the
    // finally block closes it.
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(
        gw.pl.util.FileUtil.getFileWriter(directory + File.separator + fileName)));
    try {
      // The page head title is "All tables" on both the AWR and V$ pages.
      printHTMLHeader(outputFileWriter, "All tables");
      printH3(outputFileWriter, "I/O statistics by (segment), (tablespace, table), (table)");
      // The anchor list is written before any table, so it sits at the top of the page.
      printLinksToAnchors(outputFileWriter, anchorPairs);

      // The statistics columns after the key columns are the same in all three tables.
      DBMSInstrumentationQueryResultColumnMetadata[] statisticsMD = {
          LOGICAL_READS_MD, PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD, PHYSICAL_READS_MD, PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD,
          RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD, PHYSICAL_WRITES_MD, PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD,
          PHYSICAL_READS_DIRECT_MD, PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD, PHYSICAL_WRITES_DIRECT_MD,
          PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD, ITL_WAITS_MD, PERCENTAGE_OF_TOTAL_ITL_WAITS_MD};

      // Column order must match IOStatisticsBySegment.getObjectArray(), with logical reads at 4.
      DBMSInstrumentationQueryResultColumnMetadata[] md = {OBJECT_NAME_MD, TABLESPACE_NAME_MD, TABLE_NAME_MD, OBJECT_TYPE_MD,
          LOGICAL_READS_MD, PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD, PHYSICAL_READS_MD, ACTUAL_OBJECT_BLOCK_COUNT_MD,
          RATIO_OF_PHYSICAL_READS_TO_ACTUAL_OBJECT_BLOCK_COUNT_MD, PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD,
          RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD, PHYSICAL_WRITES_MD, PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD,
          PHYSICAL_READS_DIRECT_MD, PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD, PHYSICAL_WRITES_DIRECT_MD,
          PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD, ITL_WAITS_MD, PERCENTAGE_OF_TOTAL_ITL_WAITS_MD};
      // getObjectArray() must return values in the order of md above. Rows are collected first and
      // sorted before printing.
      List<Object[]> data = new ArrayList<Object[]>();
      for (IOStatisticsBySegment stats : objectIOStatistics) {
        data.add(stats.getObjectArray());
      }
      // Index 4 of md is LOGICAL_READS_MD, so the rows are ordered on their logical reads value.
      data.sort(new ObjectArrayNumberDescendingComparator<BigDecimal>(4));
      // The title and the id are the same string, and "segment" matches the first anchor pair.
      printHTMLTable(ocis, md, outputFileWriter, data, bySegmentTitle, bySegmentTitle, "segment");

      // The second layout has 2 + 13 = 15 columns: the two key columns followed by statisticsMD.
      md = new DBMSInstrumentationQueryResultColumnMetadata[2 + statisticsMD.length];
      md[0] = TABLESPACE_NAME_MD;
      md[1] = TABLE_NAME_MD;
      // arraycopy puts statisticsMD[0], logical reads, at md[2], which is why the next sort uses
      // index 2.
      System.arraycopy(statisticsMD, 0, md, 2, statisticsMD.length);
      // A new list, so rows of the first table are not mixed into the second.
      data = new ArrayList<Object[]>();
      for (IOStatisticsByTablespaceAndTable stats : tableAndTableSpaceIOStatistics) {
        data.add(stats.getObjectArray());
      }
      // Index 2 is logical reads in this layout, as placed by the arraycopy above.
      data.sort(new ObjectArrayNumberDescendingComparator<BigDecimal>(2));
      printHTMLTable(ocis, md, outputFileWriter, data, byTablespaceAndTableTitle, byTablespaceAndTableTitle, "tablespaceandtable");

      // The third layout has 1 + 13 = 14 columns: TABLE_NAME_MD then the statistics, so logical
      // reads lands at index 1.
      md = new DBMSInstrumentationQueryResultColumnMetadata[1 + statisticsMD.length];
      md[0] = TABLE_NAME_MD;
      System.arraycopy(statisticsMD, 0, md, 1, statisticsMD.length);
      data = new ArrayList<Object[]>();
      for (IOStatisticsByTable stats : tableIOStatistics) {
        data.add(stats.getObjectArray());
      }
      // Index 1 is logical reads in the by-table layout.
      data.sort(new ObjectArrayNumberDescendingComparator<BigDecimal>(1));
      printHTMLTable(ocis, md, outputFileWriter, data, byTableTitle, byTableTitle, "table");
    } finally {
      // Runs even when a table print throws, so the file is closed on every path.
      outputFileWriter.flush();
      outputFileWriter.close();
    }
    // Reached only if every step succeeded, so callers receive a name only for a page that was
    // written through to the end.
    return fileName;
  }

  /**
   * 21 columns, ten of them created inline. The row built in printHotObjects must follow this
   * exact order.
   */
  private static final DBMSInstrumentationQueryResultColumnMetadata[] HOT_OBJECT_MD = {
      OBJECT_NAME_MD,
      DBMSInstrumentationQueryResultColumnMetadata.varchar("Subobject Name").create(),
      TABLESPACE_NAME_MD, TABLE_NAME_MD, OBJECT_TYPE_MD, LOGICAL_READS_MD, PHYSICAL_READS_MD,
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Optimized Physical Reads").create(),
      PHYSICAL_WRITES_MD, PHYSICAL_READS_DIRECT_MD, PHYSICAL_WRITES_DIRECT_MD, ITL_WAITS_MD, ACTUAL_OBJECT_BLOCK_COUNT_MD,
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Buffer Busy Waits").create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("Chain Row Excess").create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("DB Block Changes").create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("GC Buffer Busy").create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("GC CR Blocks Received").create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("GC CR Blocks Served").create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("GC CU Blocks Received").create(),
      DBMSInstrumentationQueryResultColumnMetadata.decimal("GC CU Blocks Served").create()};

  /**
   * One row per hot object, sorted by logical reads, largest first.
   */
  public static void printHotObjects(OracleCommonInstrumentationSupport ocis, Collection<OracleHotObject> hotObjects,
                                     CheckedPrintWriter outputFileWriter, String title, String anchor) throws IOException {
    List<Object[]> data = new ArrayList<Object[]>();
    for (OracleHotObject o : hotObjects) {
      // The 21 values follow HOT_OBJECT_MD in order. For example, getLogicalReads() sits at index
      // 5 under LOGICAL_READS_MD, and the eight buffer, chain, block change and GC figures fill
      // indexes 13 to 20.
      data.add(new Object[]{o.getObjectName(), o.getSubobjectName(), o.getTablespaceName(), o.getTableName(),
          o.getObjectType(), o.getLogicalReads(), o.getPhysicalReads(), o.getOptimizedPhysicalReads(),
          o.getPhysicalWrites(), o.getPhysicalReadsDirect(), o.getPhysicalWritesDirect(), o.getItlWaits(),
          o.getActualBlockCount(), o.getBufferBusyWaits(), o.getChainRowExcess(), o.getDbBlockChanges(),
          o.getGcBufferBusy(), o.getGcCRBlocksReceived(), o.getGcCRBlocksServed(), o.getGcCUBlocksReceived(),
          o.getGcCUBlocksServed()});
    }
    // Index 5 is LOGICAL_READS_MD in HOT_OBJECT_MD, so the rows are ordered on logical reads.
    data.sort(new ObjectArrayNumberDescendingComparator<BigDecimal>(5));
    // The title serves as both heading and table id. The anchor is chosen by the caller.
    printHTMLTable(ocis, HOT_OBJECT_MD, outputFileWriter, data, title, title, anchor);
  }

  /**
   * Writes one page per AWR snapshot of the instance, snapid&lt;id&gt;.html in its details directory:
   * the hot objects of the snapshot and the ASH sample counts of its queries.
   */
  public static void printSnapshotPages(AWRContextBase context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance) {
    // Pages are written in the order of the map's values. Each snapshot gets its own file.
    for (AWRSnapshot snapshot : oracleInstance.getSnapshotsByID().values()) {
      // For example, target "/out", details directory "d" and id 7 give "/out/d/snapid7.html".
      String fileName = context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + "snapid" + snapshot.getId() + ".html";
      // try-with-resources closes the writer after each page, including when a table print throws.
      try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(gw.pl.util.FileUtil.getFileWriter(fileName)))) {
        // The same text serves as page title and first heading.
        String title = "Snapshot " + snapshot.getId();
        printHTMLHeader(outputFileWriter, title);
        printH3(outputFileWriter, title);
        // Hot objects come first under the anchor "hotobjects", then the query counts under
        // "queries".
        printHotObjects(ocis, snapshot.getHotObjects(), outputFileWriter, "Hot Objects for Snapshot " + snapshot.getId(), "hotobjects");
        // Each map entry becomes a [SQLID, count] row, matching the two-column metadata passed
        // below.
        List<Object[]> data = new ArrayList<Object[]>();
        for (Map.Entry<OracleQuery, BigDecimal> entry : snapshot.getQueryCounts().entrySet()) {
          data.add(new Object[]{entry.getKey().getSQLID(), entry.getValue()});
        }
        // The rows are ordered on the count at index 1.
        data.sort(new ObjectArrayNumberDescendingComparator<BigDecimal>(1));
        // The heading and the table id differ here, unlike most other calls, which pass the same
        // string twice.
        printHTMLTable(ocis, new DBMSInstrumentationQueryResultColumnMetadata[]{SQLID_MD, COUNT_MD}, outputFileWriter, data,
            "ASH Samples by Query for Snapshot " + snapshot.getId(), "ASH Samples by Query", "queries");
        // Ends the page with closing body and html tags before the writer closes.
        outputFileWriter.println("</body>\n</html>");
      } catch (IOException e) {
        // Wraps the IOException in an unchecked exception, so the method needs no throws clause.
        // The failure stops the loop, and later snapshots get no page.
        throw new RuntimeException("Unable to create " + fileName, e);
      }
    }
  }

  /**
   * Lists the accessed indexes, each linked to its anchor on the page of its table or materialized
   * view, shown by its display string when the context has one.
   */
  static void printAccessedIndexes(AWRContextBase context, CheckedPrintWriter outputFileWriter,
                                   Set<OraclePersistedIndex> accessedIndexes) throws IOException {
    // An empty set writes nothing at all, not even the heading.
    if (accessedIndexes.size() > 0) {
      printH3(outputFileWriter, "Accessed indexes:");
      List<String> listItems = new ArrayList<String>();
      for (OraclePersistedIndex index : accessedIndexes) {
        String indexName = index.getName();
        // The table name is encoded for use in a file name, while the index name goes into the
        // fragment as it is.
        String encodedTableName = ZipUtil.encodeFileName(index.getPersistedTable().getName());
        // The lookup uses the raw index name. When there is no entry, the index name itself
        // becomes the link text below.
        String displayString = context.getIndexNameToDisplayStringMap().get(indexName);
        // The link goes to the encoded table page with "#" plus the index name, showing the
        // display string when the map has one.
        listItems.add(getLinkToIndexAnchorWithinAnInstance(encodedTableName, indexName, displayString != null ? displayString : indexName));
      }
      // Items follow the iteration order of the set.
      printHTMLList(outputFileWriter, listItems);
    }
  }

  /**
   * The query directory of the query's instance, under the target directory: the query pages and
   * their detail pages and SQL Monitor reports sit side by side there.
   */
  static String getFullPathToDetailedQueryDirectory(AWRContext context, OracleQuery oracleQuery) {
    // Built the same way as getFullPathToQueryDirectory, so the two return equal strings for the
    // same context and query.
    return context.getTargetDirectory() + File.separator + oracleQuery.getOracleInstance().getQueryDirectory();
  }

  /**
   * Prints the "Plan information" list of links to the query's plans, and writes the page of its
   * AWR plans, query&lt;sqlid&gt;.html, into the given details directory under the target directory.
   */
  static void printLinksToPlansPlusAWRQueryPlans(AWRContextBase context, OracleQuery oracleQuery,
                                                 OracleCommonInstrumentationSupport ocis, String sqlid,
                                                 CheckedPrintWriter outputFileWriter, String detailsDir) throws IOException {
    // The heading is written even when no link qualifies, and the list below is then empty.
    printH3(outputFileWriter, "Plan information:");
    List<String> listItems = new ArrayList<String>();
    // V$ links need both conditions: the context probes GV$ tables and the query was found in
    // them.
    if (context.isProbeGV$Tables() && oracleQuery.isFoundInV$Tables()) {
      // The detailed plan link points at "query" + sqlid + "detailedplan.html". The V$ other-XML
      // link is nested inside this check, so it needs full row source plans as well as other XML.
      if (oracleQuery.getFullRowSourcePlans().size() > 0) {
        listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, "detailedplan", "html", "Detailed row source plan from V$ tables"));
        if (oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_V$).size() > 0) {
          listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, OtherXMLType.OTHER_XML_V$));
        }
      }
      // Checked independently of the full row source plans, so a peeked-binds link can appear
      // without the detailed plan link.
      if (oracleQuery.getRowSourcePlan(RowSourcePlanType.PEEKED_BINDS_V$) != null) {
        listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, RowSourcePlanType.PEEKED_BINDS_V$));
      }
    }
    if (oracleQuery.isFoundInAWR()) {
      // The interval and historic counts are added to decide whether the AWR plan link and page
      // are produced.
      int numAWRQueryPlans = oracleQuery.getAWRQueryPlansFromInterval().size();
      int numHistoricAWRQueryPlans = oracleQuery.getHistoricAWRQueryPlans().size();
      // When both counts are zero, neither the link nor the plan page is made.
      if (numAWRQueryPlans + numHistoricAWRQueryPlans > 0) {
        // For example, 2 interval plans and 1 historic plan give "AWR Query Plan(s): 2 found in
        // interval , 1 historic plan(s) (not executed in interval)".
        StringBuilder sb = new StringBuilder("AWR Query Plan(s): ").append(numAWRQueryPlans).append(" found in interval ");
        // The historic part is appended only when there is at least one historic plan.
        if (numHistoricAWRQueryPlans > 0) {
          sb.append(", ").append(numHistoricAWRQueryPlans).append(" historic plan(s) (not executed in interval)");
        }
        // The empty suffix makes the link point at "query" + sqlid + ".html" under "../awrstats/".
        listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, "", "html", sb.toString()));
        // Writes the plan page now, into the target directory plus detailsDir. The link above
        // points at the awrstats directory, so it resolves only if detailsDir names that
        // directory.
        printAWRQueryPlans(ocis, context, oracleQuery, context.getTargetDirectory() + File.separator + detailsDir);
      }
      // The peeked-binds AWR link appears whenever that plan type exists, even if no AWR plans
      // were counted.
      if (oracleQuery.getRowSourcePlan(RowSourcePlanType.PEEKED_BINDS_AWR) != null) {
        listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, RowSourcePlanType.PEEKED_BINDS_AWR));
      }
      // The AWR other-XML link depends only on other XML of that type being present.
      if (oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_AWR).size() > 0) {
        listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, OtherXMLType.OTHER_XML_AWR));
      }
    }
    // The ASH link points at "query" + sqlid + "ASH.html" in the plan directory.
    if (oracleQuery.isFoundInASH()) {
      listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, "ASH", "html", "ASH report for query"));
    }
    // Printed even when empty, as an empty list.
    printHTMLList(outputFileWriter, listItems);
  }

  /**
   * Prints the AWR plans of the query, those executed during the interval and then the historic
   * ones, to query&lt;sqlid&gt;.html in the given directory.
   */
  private static void printAWRQueryPlans(OracleCommonInstrumentationSupport ocis, AWRContextBase context,
                                         OracleQuery oracleQuery, String directory) throws IOException {
    // Read once and used both for the file name and in the page heading.
    String sqlid = oracleQuery.getSQLID();
    String queryText = oracleQuery.getQueryText();
    // The page name is "query" + sqlid + ".html" in the given directory, the same file the
    // empty-suffix plan link points to.
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(
        gw.pl.util.FileUtil.getFileWriter(directory + File.separator + "query" + sqlid + ".html")))) {
      // With no query text, the page gets no header, no title heading and no SQL, and starts
      // directly with the plans heading.
      if (queryText != null) {
        String textLine = "Query for " + sqlid + ": ";
        printHTMLHeader(outputFileWriter, textLine);
        printH3(outputFileWriter, textLine);
        // The formatted SQL goes out in one println, followed by an empty line before the plan
        // headings.
        outputFileWriter.println(SQLUtil.prettyPrintSQL(queryText, true));
        outputFileWriter.println();
      }
      // Printed even when there are no interval plans. printAWRQueryPlansCore then writes nothing
      // beneath it.
      printH3(outputFileWriter, "Query plans executed during interval");
      printAWRQueryPlansCore(ocis, context, oracleQuery, outputFileWriter, oracleQuery.getAWRQueryPlansFromInterval());
      // Historic plans get their own heading only when there is at least one.
      Collection<AWRQueryPlan> historicPlans = oracleQuery.getHistoricAWRQueryPlans();
      if (historicPlans.size() > 0) {
        printH3(outputFileWriter, "Historic query plans (not executed during interval)");
        printAWRQueryPlansCore(ocis, context, oracleQuery, outputFileWriter, historicPlans);
      }
    }
  }

  /**
   * For each plan, writes an optional "Plan #n" heading, a list of plan facts and peeked binds,
   * and a table whose rows follow AWR_PLAN_MD.
   */
  private static void printAWRQueryPlansCore(OracleCommonInstrumentationSupport ocis, AWRContextBase context, OracleQuery oracleQuery,
                                             CheckedPrintWriter outputFileWriter,
                                             Collection<AWRQueryPlan> awrQueryPlans) throws IOException
  {
    // Plans are numbered only when this call has more than one. A single plan gets the anchor
    // "queryplan", while three plans get "queryplan1" to "queryplan3". Numbering restarts at 1 on
    // each call.
    boolean includePlanNumbers = awrQueryPlans.size() > 1;
    // Starts at 1 and is advanced only in the numbered branch.
    int planNumber = 1;
    // The heading of every plan table on the page. The anchor is what tells the tables apart.
    String planTableTitle = "Query Plan";
    String basePlanTableAnchor = "queryplan";

    // Plans are printed in the collection's iteration order, and the numbering follows that order.
    for (AWRQueryPlan awrQueryPlan : awrQueryPlans)
    {
      String planTableAnchor;
      if (includePlanNumbers)
      {
        // For example, the second plan gets the heading "Plan #2:" and the anchor "queryplan2".
        String textLine = "Plan #" + planNumber + ":";
        printH3(outputFileWriter, textLine);
        // The post-increment puts the current number into the anchor and then advances it, so the
        // anchor matches the "Plan #" header printed just above.
        planTableAnchor = basePlanTableAnchor + planNumber++;
      }
      else
      {
        planTableAnchor = basePlanTableAnchor;
      }

      // Get peeked bind variables for the query plan.
      ParsedAWRPeekedBindRowSourcePlan peekedBindRowSourcePlan = null;
      // The cast relies on PEEKED_BINDS_AWR always mapping to an AWRPeekedBindRowSourcePlan. The
      // binds are then selected by this plan's hash value. A null result at either step leaves the
      // list with only hash value and timestamp.
      AWRPeekedBindRowSourcePlan rsp = (AWRPeekedBindRowSourcePlan) oracleQuery.getRowSourcePlan(RowSourcePlanType.PEEKED_BINDS_AWR);
      if (rsp != null)
      {
        // getParsedPlan is keyed by this plan's hash value, so plans with different hash values
        // can get different binds from the same row source plan.
        peekedBindRowSourcePlan = rsp.getParsedPlan(awrQueryPlan.getPlanHashValue());
      }

      // Output the plan metadata: plan hash value, timestamp, and peeked bind variables.
      List<String> listItems = new ArrayList<String>();
      // The hash value is also the key used above to select the peeked binds for this plan.
      listItems.add("Plan hash value: " + awrQueryPlan.getPlanHashValue());
      // The timestamp is turned into text by string concatenation, so a null shows as "null".
      listItems.add("Timestamp: " + awrQueryPlan.getTimestamp());
      if (peekedBindRowSourcePlan != null)
      {
        // Each bind string is listed after the prefix "Peeked Bind Variable ", in the order the
        // list gives.
        List<String> bindVariableStrings = peekedBindRowSourcePlan.getBindVariableStrings();
        for (String peekedBindString : bindVariableStrings)
        {
          listItems.add("Peeked Bind Variable " + peekedBindString);
        }
      }
      // The list goes out before the table, so each plan reads as heading, facts, then rows.
      printHTMLList(outputFileWriter, listItems);

      // A new list per plan, so rows of one plan never appear in the next table.
      List<Object[]> data = new ArrayList<Object[]>();

      // Rows come out in row source ID order, which is also the order of the ID column.
      Collection<AWRRowSource> orderedRowSources = awrQueryPlan.getRowSourcesOrderedByID();
      for (AWRRowSource rowSource : orderedRowSources)
      {
        // For index access, show the display string of the index.
        String indexDescription = null;
        String objectType = rowSource.getObjectType();
        // Only index row sources get a description. It stays null when the map has no entry for
        // the object name, and the object name column is left unchanged.
        if (objectType != null && objectType.startsWith("INDEX"))
        {
          indexDescription = context.getIndexNameToDisplayStringMap().get(rowSource.getObjectName());
        }

        // This order has a one-to-one correspondence with the columns in AWR_PLAN_MD.
        data.add(new Object[] {StaticInt.get(rowSource.getId()),
            rowSource.getHTMLStringForOperationAndOptions(),
            rowSource.getObjectName(),
            rowSource.getCardinality(),
            rowSource.getBytes(),
            rowSource.getCost(),
            rowSource.getTime(),
            indexDescription,
            rowSource.getSearchColumns(),
            rowSource.getCpuCost(),
            rowSource.getIoCost(),
            rowSource.getAccessPredicates(),
            rowSource.getFilterPredicates()
        });
      }

      // Every plan table uses "Query Plan" as its heading. Only the anchor differs from plan to
      // plan.
      printHTMLTable(ocis,
          AWR_PLAN_MD,
          outputFileWriter,
          data,
          planTableTitle,
          planTableTitle,
          planTableAnchor);
    }
  }

  /**
   * Unlike the "../tables/table" links elsewhere, these hrefs have no directory part. The list
   * resolves only on a page in the same directory as the table pages.
   */
  protected static void printLinksToEachTablePage(AWRContextBase context, CheckedPrintWriter outputFileWriter,
                                                  String heading, Set<String> tableNames) throws IOException {

    // The same H3 form as printH3.
    new HTMLContentPrinter(heading).withTag("H3").print(outputFileWriter);
    outputFileWriter.println("<ul>");

    // List order is the Set's own iteration order, because nothing here sorts. An empty set still
    // writes the heading followed by an empty "<ul></ul>".
    for (String tableName : tableNames) {
      // Encode the table name so that it can be used in the page file name
      String encodedTableName = ZipUtil.encodeFileName(tableName);

      // The href uses the encoded name while the visible text is the raw name, so a name whose
      // encoded form is E links to "tableE.html" but still shows the original.
      StringBuffer sb = new StringBuffer();
      sb.append("<a href=\"" + "table" + encodedTableName + ".html" + "\">");
      sb.append(tableName);
      sb.append("</a>");
      // Each item spans three lines: opening tag, link and closing tag.
      outputFileWriter.println("<li>");
      outputFileWriter.println(sb.toString());
      outputFileWriter.println("</li>");

    }

    outputFileWriter.println("</ul>");
  }

  /**
   * data is printed in its own iteration order, so callers sort it beforehand. With empty data the
   * table still gets its title and a full header row of md.length cells.
   */
  public static void printHTMLTable(OracleCommonInstrumentationSupport ocis, DBMSInstrumentationQueryResultColumnMetadata[] md,
                                       CheckedPrintWriter outputFileWriter, Collection<Object[]> data, String tableTitle, String tableID, String anchor) throws IOException {
    // A null anchor writes no anchor at all. Otherwise an empty named anchor goes ahead of the
    // heading, so a "#" link from getLinkToAnchor with the same text scrolls to this table. The
    // anchor string goes into the attribute unescaped.
    if (anchor != null) {
      outputFileWriter.println("<a name=\"" + anchor + "\">" + "</a>");
    }

    // The heading uses tableTitle. tableID goes only into the table's id attribute.
    new HTMLContentPrinter(tableTitle).withTag("H3").print(outputFileWriter);
    // tableID is written verbatim as the id attribute, and HTML requires ids to be unique within a
    // page, so two tables printed into one page need different IDs. Header cells are written back
    // to back with write, and the closing row tag starts on a new line.
    outputFileWriter.println("<table class=\"sortable\" id=\"" + tableID + "\" border=\"5\"><tr>");
    for (DBMSInstrumentationQueryResultColumnMetadata columnMetadata : md) {
      outputFileWriter.write(columnMetadata.getHeaderHTML());
    }
    // The leading newline ends the line left open by the header cells before the row closes.
    outputFileWriter.println("\n</tr>");
    for (Object[] row : data) {
      // A new cells array per row, sized by the metadata rather than by the row.
      HTMLCell[] cells = new HTMLCell[md.length];
      // The loop runs over the row, not over md, but the same counter indexes md and cells, so
      // every row must hold exactly md.length values in column order. A longer row throws
      // ArrayIndexOutOfBoundsException at md[ctr]. A shorter one leaves the trailing entries of
      // cells null, and displayHTMLCells then throws NullPointerException when it calls
      // getHTMLString on them.
      for (int ctr = 0; ctr < row.length; ctr++) {
        // A null value is replaced by the HTML non-breaking space entity, so an empty cell still
        // has content. This is also what a row shows when it holds the null that getHTMLList
        // returns for an empty list.
        Object value = row[ctr] != null ? row[ctr] : "&nbsp;";
        // Column ctr takes its display and wrap setting from md[ctr], so a metadata array and the
        // rows printed with it must change together. If one is reordered alone, values land under
        // the wrong header and get the wrong link style, for example a SQLID value rendered
        // through the table-page link.
        cells[ctr] = new HTMLCell(ocis, value, null, md[ctr].getHtmlCellDisplay(), md[ctr].isWrappable());
      }
      // Every data row goes out with relativePath set to true. This matches the metadata, whose
      // link prefixes are all relative ("../..." or "instance_").
      displayHTMLCells(cells, outputFileWriter, true);
    }
    // Closes the table with nothing after it, so the caller decides what follows.
    outputFileWriter.print("</table>\n");
  }

  /**
   * Prints one row: opens it, writes each cell's getHTMLString(relativePath), then closes it on
   * the same line.
   */
  protected static void displayHTMLCells(HTMLCell[] cells, CheckedPrintWriter writer, boolean relativePath) throws IOException {
    writer.print("<tr>");
    for (HTMLCell cell : cells) {
      // Cells are written in array order with no separator between them.
      writer.print(cell.getHTMLString(relativePath));
    }
    writer.println("</tr>");
  }

  static void printLinksToAnchors(CheckedPrintWriter outputFileWriter, List<InternalAnchorTextPair> pairs) throws IOException {

    // An empty pairs list still writes the opening and closing list tags with nothing between
    // them.
    outputFileWriter.println("<ul>");

    // Pairs are written in list order, so the links appear in the order the caller added them, for
    // example segment, tablespaceandtable, table in printIOStatisticsPage.
    for (InternalAnchorTextPair pair : pairs) {
      outputFileWriter.println("<li>");
      // Each pair turns into one list item that links to an anchor in the same page.
      outputFileWriter.println(getLinkToAnchor(pair.getAnchor(), pair.getText()));
      outputFileWriter.println("</li>");
    }

    outputFileWriter.println("</ul>");
  }


  /**
   * Builds a link within the same page. printLinksToAnchors is its only caller.
   */
  private static String getLinkToAnchor(String anchor, String text) {
    StringBuffer sb = new StringBuffer();
    // Anchor and text are inserted unescaped. The anchor must equal a name already written into
    // the same page, such as the one printHTMLTable writes, or the link does nothing. For example,
    // ("t1", "Top") gives <a href="#t1">Top</a>.
    sb.append("<a href=\"" + "#" + anchor + "\">");
    sb.append(text);
    sb.append("</a>");
    return sb.toString();
  }

  /**
   * Writes the text as an H3 heading through HTMLContentPrinter, the same form printHTMLTable uses
   * for table titles.
   */
  static void printH3(CheckedPrintWriter outputFileWriter, String text) {
    new HTMLContentPrinter(text).withTag("H3").print(outputFileWriter);
  }

  /**
   * Passes the title with null for the two other optional arguments and true for the flag. What
   * each of these controls is up to HTMLSupport.
   */
  public static void printHTMLHeader(CheckedPrintWriter outputFileWriter, String title) {
    HTMLSupport.writeHTMLHeader(outputFileWriter, null, title, true, null);
  }

  /**
   * Items are written raw, so callers can pass ready-made links. An empty collection writes just
   * the opening and closing list tags.
   */
  static void printHTMLList(CheckedPrintWriter outputFileWriter, Collection<String> items) throws IOException {
    outputFileWriter.println("<ul>");
    for (String item : items) {
      outputFileWriter.println("<li>");
      outputFileWriter.println(item);
      outputFileWriter.println("</li>");
    }
    outputFileWriter.println("</ul>");
  }

  /**
   * Writes an index page: one heading and one list of links per category, in the iteration order
   * of the given set. A pair that is a NameValueCommentsTuple with comments ends in " - [a, b]".
   */
  static void printIndexHTMLForIntervalCore(CheckedPrintWriter outputFileWriter,
                                            Set<InstrumentationCategory> instrumentationCategories) throws IOException {
    // The page title and the first heading share the same text.
    printHTMLHeader(outputFileWriter, "Links to other pages");
    printH3(outputFileWriter, "Links to other pages");

    // Categories appear in the iteration order of the set, each with its own heading.
    for (InstrumentationCategory category : instrumentationCategories) {
      printH3(outputFileWriter, category.getName());
      List<String> listItems = new ArrayList<String>();
      // Within a category, pairs keep the order getPairs() returns.
      for (NameValuePair pair : category.getPairs()) {
        // Both casts assume every pair carries String name and value.
        String linkName = (String) pair.getName();
        String link = (String) pair.getValue();
        // For example, name "I/O" and value "t/io.html" give a link to "t/io.html" with the text
        // "I/O". Neither part is escaped.
        StringBuffer sb = new StringBuffer();
        sb.append("<a href=\"").append(link).append("\">");
        sb.append(linkName);
        sb.append("</a>");

        // Only the tuple subclass carries comments, so a plain pair yields a bare link.
        if (pair instanceof NameValueCommentsTuple) {
          List<String> comments = ((NameValueCommentsTuple) pair).getComments();
          // An empty list adds nothing. Otherwise List.toString() supplies the bracketed,
          // comma-separated form, so comments x and y add " - [x, y]".
          if (comments.size() > 0) {
            sb.append(" - ").append(comments.toString());
          }
        }

        listItems.add(sb.toString());
      }

      // Printed even when a category has no pairs, so its heading is followed by an empty list.
      printHTMLList(outputFileWriter, listItems);
    }
  }

  /**
   * Writes the instrumentation queries of the context, the system objects they accessed, the same
   * queries with their formatted text, and the AWR snapshots in the interval, one table each.
   * Query numbers start at 1 in list order and are stored on each query before the
   * accessed-objects table reads them back.
   */
  static void printInstrumentationQueriesWithAllDetails(OracleCommonInstrumentationSupport ocis,
                                                        AWRContextBase context,
                                                        CheckedPrintWriter outputFileWriter,
                                                        String instrumentationQueriesTableTitle,
                                                        String instrumentationQueriesAnchor,
                                                        String accessedObjectsTableTitle,
                                                        String accessedObjectsAnchor,
                                                        String snapshotsInIntervalTableTitle,
                                                        String snapshotsInIntervalAnchor,
                                                        String formattedInstrumentationQueriesTableTitle,
                                                        String formattedInstrumentationQueriesAnchor) throws IOException {
    // The list is read once and used by all three query tables below, so they show the same
    // queries in the same order.
    List<InstrumentedInstrumentationQuery> instrumentationQueries = context.getInstrumentedQueries();
    List<Object[]> data = new ArrayList<Object[]>();
    int ctr = 1;
    for (InstrumentedInstrumentationQuery iiq : instrumentationQueries) {
      // setQueryNumber writes into the query objects held by the context, so numbers from an
      // earlier call are replaced here. Three queries become 1, 2 and 3.
      iiq.setQueryNumber(ctr++);
      // With metadata displayed, the raw list is kept so the linking column renders each name.
      Object accessedTablesNames = context.isDisplayMetadataForSystemObjects() ? iiq.getAccessedTableNames() : String.join(", ", iiq.getAccessedTableNames());
      // Eight values in INSTRUMENTATION_QUERIES_MD order. Index 1 is a list or a joined string,
      // depending on the flag checked above.
      data.add(new Object[]{iiq.getQueryNumber(), accessedTablesNames, iiq.getStartTime(), iiq.getEndTime(),
          iiq.getDurationInSeconds(), iiq.getNumRowsReturned(), iiq.getQuery(), iiq.getDescription()});
    }
    // The same flag chooses both the value type at index 1 and the metadata, so the two stay
    // matched.
    DBMSInstrumentationQueryResultColumnMetadata[] md = context.isDisplayMetadataForSystemObjects() ? INSTRUMENTATION_QUERIES_WITH_LINKS_TO_TABLES_MD : INSTRUMENTATION_QUERIES_MD;
    printHTMLTable(ocis, md, outputFileWriter, data, instrumentationQueriesTableTitle, instrumentationQueriesTableTitle, instrumentationQueriesAnchor);

    data = new ArrayList<Object[]>();
    // One row per accessed system table name, in the order the context returns them.
    for (String accessedTableName : context.getAccessedSystemTableNames()) {
      List<String> queryNumbers = new ArrayList<String>();
      for (InstrumentedInstrumentationQuery iiq : instrumentationQueries) {
        // Each stored name is compared with the upper-cased table name, so a query whose list
        // holds a lower-case form is not counted.
        if (iiq.getAccessedTableNames().contains(accessedTableName.toUpperCase())) {
          queryNumbers.add(String.valueOf(iiq.getQueryNumber()));
        }
      }
      // For example, a table "t1" read by queries 1 and 3 gives ["1, 3", "T1"]. With no matches
      // the first value is an empty string, which printHTMLTable keeps as it is rather than
      // turning it into a non-breaking space.
      data.add(new Object[]{String.join(", ", queryNumbers), accessedTableName.toUpperCase()});
    }
    // Two plain varchar columns created inline, so these cells carry no links.
    md = new DBMSInstrumentationQueryResultColumnMetadata[]{
        DBMSInstrumentationQueryResultColumnMetadata.varchar("Accessing Queries").create(),
        DBMSInstrumentationQueryResultColumnMetadata.varchar("Object Name").create()
    };
    printHTMLTable(ocis, md, outputFileWriter, data, accessedObjectsTableTitle, accessedObjectsTableTitle, accessedObjectsAnchor);

    // The formatted table shows each query's text in a pre block, so its line breaks and indentation stay.
    data = new ArrayList<Object[]>();
    for (InstrumentedInstrumentationQuery iiq : instrumentationQueries) {
      // The query text goes inside pre tags unescaped.
      data.add(new Object[]{iiq.getQueryNumber(), "<pre>" + iiq.getQuery() + "</pre>", iiq.getDescription()});
    }
    // Three columns: the number, the pre-wrapped query under QUERY_MD, and the description.
    md = new DBMSInstrumentationQueryResultColumnMetadata[]{QUERY_NUMBER_MD, QUERY_MD, DESCRIPTION_MD};
    printHTMLTable(ocis, md, outputFileWriter, data, formattedInstrumentationQueriesTableTitle, formattedInstrumentationQueriesTableTitle, formattedInstrumentationQueriesAnchor);

    data = new ArrayList<Object[]>();
    // Snapshots appear in the order the context returns them, and this table is not sorted.
    for (DatabaseSnapshotInfo awrInfo : context.getDatabaseSnapshotInfosInRange()) {
      // Four values in AWR_SNAPSHOTS_IN_RANGE_MD order, with getSnapTime() under the "End Interval
      // Time" header.
      data.add(new Object[]{awrInfo.getId(), awrInfo.getSnapTime(), awrInfo.getStartupTime(), awrInfo.getDescription()});
    }
    printHTMLTable(ocis, AWR_SNAPSHOTS_IN_RANGE_MD, outputFileWriter, data, snapshotsInIntervalTableTitle, snapshotsInIntervalTableTitle, snapshotsInIntervalAnchor);
  }

  static String getHTMLList(List<String> strings) {
    // An empty list yields null, not "<ul></ul>", so callers must cope with null. A null list
    // throws NullPointerException here at size(). Items are inserted as given with no escaping, so
    // they may carry markup. For example, ["a", "b"] gives "<ul><li>a</li><li>b</li></ul>".
    if (strings.size() == 0) return null;
    StringBuilder sb = new StringBuilder();
    sb.append("<ul>");
    for (String string : strings) {
      sb.append("<li>").append(string).append("</li>");
    }
    sb.append("</ul>");
    return sb.toString();
  }

  /**
   * Pairs an anchor name with its link text for printLinksToAnchors. There are no setters, so both
   * values stay fixed after construction.
   */
  public static class InternalAnchorTextPair {

    /**
     * The anchor name the link points at, placed after "#".
     */
    private String _anchor;
    /**
     * The visible text of the link.
     */
    private String _text;

    /**
     * Neither value is checked. A null anchor or text ends up as the literal "null" in the written
     * link.
     */
    public InternalAnchorTextPair(String anchor, String text) {
      _anchor = anchor;
      _text = text;
    }

    public String getAnchor() {
      return _anchor;
    }

    public String getText() {
      return _text;
    }
  }
}
