package com.elnovio.pl.system.database.statspack;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQuery;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryConstants;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryGroup;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.HTMLCell;
import com.elnovio.pl.system.database.dbmsinstrumentation.IDedQuery;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleInstrumentationContextBase;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.database.DatabaseSnapshotInfo;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;
import gw.pl.util.StaticInt;
import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

/**
 * Common functionality between Statspack and AWR support.
 */
public abstract class OracleStatspackSupportBase implements OracleCommonInstrumentationSupport {

  /**
   * Subdirectory underneath the target directory where SQL scripts are written.
   */
  protected static final String SQL_SCRIPTS_SUBDIR = "sqlscripts";
  /**
   * Subdirectory underneath the target directory where temporary files are written.
   */
  protected static final String TMP_SUBDIR = "tmp";
  /**
   * These report files are written into the details directory of the target directory.
   */
  private static final String ALL_INDEXES_HTML = "allIndexes.html";
  private static final String ALL_TABLES_HTML = "allTables.html";
  private static final String TRACKED_INDEXES_HTML = "trackedIndexes.html";
  /**
   * Name of script for grabbing query plan data.
   */
  protected static final String QUERY_PLAN_SQL = "queryplan.sql";
  /**
   * Name of file for holding the HTML fragments representing the files created during this run.
   */
  protected static final String FOOTER_TMP = "footer.tmp";
  private String _sid;

  /**
   * Gets the SID (ORACLE_SID) for the Oracle database this support is being used for.
   *
   * @return the SID for this database
   */
  protected String getSid() {
    return _sid;
  }

  /**
   * Sole constructor for the base class.
   *
   * @param sid the database SID for separating our per-database instrumentation
   */
  public OracleStatspackSupportBase(String sid) {
    _sid = sid;
  }//end ctor


  public DatabaseSnapshotInfo[] getAvailableSnapshots() {
    DatabaseSnapshotInfo[] snapshots = null;
    try {
      String sql = getSnapshotIdentificationQuery();
      // The classes must match the select list of getSnapshotIdentificationQuery column for
      // column: id, timestamp, text, timestamp.
      List rows = DatabaseDependencies.getDatabaseAccessor().read(
              new Class[]{Integer.class, Timestamp.class, String.class, Timestamp.class}, sql);
      snapshots = new DatabaseSnapshotInfo[rows.size()];
      for (int ctr = 0; ctr < snapshots.length; ctr++) {
        Object[] row = (Object[]) rows.get(ctr);
        snapshots[ctr] = new DatabaseSnapshotInfo(((Integer) row[0]).intValue(), null, (Date) row[1], (String) row[2], (Date) row[3], true);
      }
    } catch (DBException e) {
      //Snapshots could not be read; return null
    }
    // Returns null rather than an empty array when snapshots cannot be read, so callers must
    // handle null.
    return snapshots;
  }//end getAvailableSnapshots


  protected abstract String[] getSubDirectoryNames();

  protected abstract String[] getFileNamesToDelete();


  protected abstract void createReadMe(String targetDirectory);

  /**
   * Writes the instrumentation output file(s) specific to Oracle engine and version
   *
   * @param context the OracleInstrumentationContext associated with the current run
   */
  protected abstract void writeSpecificFiles(OracleInstrumentationContextBase context);

  /**
   * Downloads all of the instrumentation information associated with a particular snapshot range.
   *
   * @param beginSnap       Snapshot ID corresponding to beginning of snapshot range being examined
   * @param endSnap         Snapshot ID corresponding to end of snapshot range being examined
   * @param probeV$Tables   Whether or not to invoke queries against tables like gv$sql_plan for
   *                        detailed plan information
   * @param specificFiles   subdirectories of the target directory that also receive a copy of the
   *                        sortable table JavaScript file
   * @return The generated zip file containing the instrumentation information
   */
  protected File downloadInfo(int beginSnap,
                                     int endSnap,
                                     boolean probeV$Tables,
                                     String[] specificFiles) {
    String targetDirectory = genTargetDirectory();
    // The 100 here and the 100 passed to processQueries are separate row limits and are not tied
    // together.
    OracleInstrumentationContextBase context = new OracleInstrumentationContextBase(beginSnap, endSnap, probeV$Tables, targetDirectory, 100);
    // Directories must exist before the script file and the JavaScript copies are written into
    // them.
    createDirectoryStructure(targetDirectory, getSubDirectoryNames(), getFileNamesToDelete());
    createReadMe(targetDirectory);
    copyJSFile(targetDirectory, specificFiles);
    processQueries(context, beginSnap, endSnap, targetDirectory);
    writeSpecificFiles(context);
    // For example, snapshots 12 to 15 give "<functionality name>InfoFrom12To15.zip".
    String zipFile = genZipFilePath(context);
    // The zip path is a sibling of the target directory in the webapp temp dir, so the archive
    // never contains itself.
    ZipUtil.zipDirectory(targetDirectory, zipFile, true);
    File f = new File(zipFile);
    // The File is returned even when the zip does not exist; only this log line reports it.
    PLLoggerCategory.APPLICATION.info("File " + zipFile + " exists? " + f.exists());
    return f;
  }//end downloadInfo

  /**
   * Copies the JavaScript file that supports the "sortable table" functionality.
   *
   * @param targetDirectory The directory underneath which all instrumentation output is placed for this snapshot range.
   * @param specificFiles   subdirectories of the target directory that also receive a copy of the file
   */
  protected void copyJSFile(String targetDirectory, String[] specificFiles) {
    try {
      TDirectory targetTDirectory = TFileFactory.physicalDir(targetDirectory);
      SortTableJavaScriptUtil.copyJsFileToTarget(targetTDirectory);
      // Each entry is resolved under the target directory, so it names a subdirectory, not a
      // separate path.
      for (String specificDir : specificFiles) {
        SortTableJavaScriptUtil.copyJsFileToTarget(targetTDirectory.dir(specificDir));
      }
    } catch (TIoException e) {
      // The I/O failure is converted to a DBException naming the path that failed.
      throw new DBException(new DisplayKey("Java.Database.UnableToWriteToFile"), e.getPath().toPathString(), e.getMessage());
    }
  }

  /**
   * Creates the directory structure underneath the targetDirectory that will contain
   * the instrumentation output.
   *
   * @param targetDirectory    the directory underneath which all instrumentation will be output
   * @param subdirs            the subdirectories to create
   * @param filesToDelete      files to delete at the start - tolerate file not existing
   */
  private void createDirectoryStructure(String targetDirectory, String[] subdirs, String[] filesToDelete) {
    for (int ctr = 0; ctr < subdirs.length; ctr++) {
      String subdir = subdirs[ctr];
      // Listed subdirectories are deleted recursively, so output from the previous run does not
      // mix with this one. Other content of the root survives except the files named in
      // filesToDelete.
      File subDirectory = new File(targetDirectory + File.separator + subdir);
      if (subDirectory.exists()) {
        FileUtil.deleteDirectoryRecursively(subDirectory);
      }
    }
    File rootDirectory = new File(targetDirectory);
    if (rootDirectory.exists()) {
      deleteFiles(filesToDelete, targetDirectory);
    }
    if (!rootDirectory.exists()) {
      // mkdirs creates any missing parents of the target directory. Subdirectories below use
      // mkdir, which creates one level only.
      if (!rootDirectory.mkdirs()) {
        throw new DBException(new DisplayKey("Java.Database.UnableToCreateDir"), rootDirectory.getAbsolutePath());
      }
    }
    for (int ctr = 0; ctr < subdirs.length; ctr++) {
      createSubDir(rootDirectory, subdirs[ctr]);
    }
  }

  /**
   * @param filesToDelete    Files to delete, if they exist
   * @param targetDirectory  Directory containing the files that should be deleted
   */
  protected void deleteFiles(String[] filesToDelete, String targetDirectory) {
    for (int ctr = 0; ctr < filesToDelete.length; ctr++) {
      String fileName = filesToDelete[ctr];
      File file = new File(targetDirectory + File.separator + fileName);
      // The result of delete is ignored, so a file that does not exist is not an error.
      file.delete();
    }
  }

  /**
   * Gets a group of Statspack queries that provide the "top" information for a particular query type.
   *
   * @param context   the Statspack context with instrumentation-wide settings for this particular observation period
   * @param typeName  the name of the query type category
   * @param maxRows   the maximum # of rows to return
   * @param columnToSum    the type of "top" information to extract (buffer gets, disk reads, etc.)
   * @return the query group
   */
  protected abstract DBMSInstrumentationQueryGroup getTopQueryByTypeGroup(OracleInstrumentationContextBase context, String typeName, int maxRows, String columnToSum);

  /**
   * Gets a group of Statspack queries that provide the "top" information for a particular plan.
   *
   * @param context   the Statspack context with instrumentation-wide settings for this particular observation period
   * @param planType  the plan type category
   * @param maxRows   the maximum # of rows to return
   * @param columnToSum    the type of "top" information to extract (buffer gets, disk reads, etc.)
   * @return the query group
   */
  protected abstract DBMSInstrumentationQueryGroup getTopQueryByPlanTypeGroup(OracleInstrumentationContextBase context, String planType, int maxRows, String columnToSum);

  /**
   * Gets a group of Statspack queries that provide the "top" information for a particular plan and options.
   *
   * @param context   the Statspack context with instrumentation-wide settings for this particular observation period
   * @param planType  the plan type category
   * @param maxRows   the maximum # of rows to return
   * @param options   the plan options category
   * @param columnToSum    the type of "top" information to extract (buffer gets, disk reads, etc.)
   * @return the query group
   */
  protected abstract DBMSInstrumentationQueryGroup getTopQueryByPlanAndOptionsTypeGroup(OracleInstrumentationContextBase context, String planType, int maxRows, String options, String columnToSum);

  /**
   * Gets a group of Statspack queries that provide the overall "top" information.
   *
   * @param context   the Statspack context with instrumentation-wide settings for this particular observation period
   * @param maxRows   the maximum # of rows to return
   * @return the query group
   */
  protected abstract DBMSInstrumentationQueryGroup getTopQueryGroup(OracleInstrumentationContextBase context, int maxRows);

  /**
   * Gets the query group with all of the "did not execute" queries
   *
   * @param context   the Statspack context with instrumentation-wide settings for this particular observation period
   * @return  the query group with queries guaranteed to return zero rows
   */
  protected abstract DBMSInstrumentationQueryGroup getZeroRowsQueryGroup(OracleInstrumentationContextBase context);

  /**
   * Gets the query group with all of the "executed infrequently" queries
   *
   * @param context   the Statspack context with instrumentation-wide settings for this particular observation period
   * @return  the query group with queries guaranteed to return between 0 and 1 rows
   */
  protected abstract DBMSInstrumentationQueryGroup getBetween0And1RowQueryGroup(OracleInstrumentationContextBase context);

  /**
   * Gets the query groups with all of the queries that do not return a column for the id value.
   *
   * @param context   the Oracle context with instrumentation-wide settings for this particular observation period
   * @param maxRows   maximum # of rows to generate for "top" information
   * @return  the list of query groups with queries not returning an id value
   */
  protected abstract List getNonIDValueQueryGroup(OracleInstrumentationContextBase context, int maxRows);

  /**
   * Returns the base result column metadata for queries returning an id value.
   *
   * @param type a String indicating the type of query
   * @return an array of DBMSInstrumentationQueryResultColumnMetadata
   */
  protected abstract DBMSInstrumentationQueryResultColumnMetadata[] getBaseMetadataForIDValueQueries(String type);

  /**
   * Returns the extended result column metadata for queries returning an id value.
   *
   * @param type a String indicating the type of query
   * @return an array of DBMSInstrumentationQueryResultColumnMetadata
   */
  protected abstract DBMSInstrumentationQueryResultColumnMetadata[] getExtendedMetadataForIDValueQueries(String type);
  /**
   * Executes and manages a group of related Statspack queries
   *
   * @param context  Oracle context with instrumentation-wide settings for this particular observation period
   * @param group    the query group to process
   * @param writer   the writer for the HTML fragments of the footer file
   * @throws IOException if an I/O error occurs
   */
  protected abstract void processQueryGroup(OracleInstrumentationContextBase context, DBMSInstrumentationQueryGroup group, CheckedPrintWriter writer) throws IOException;

  /**
   * Gets a list of query plans that use the given index
   *
   * @param context   Oracle context with instrumentation-wide settings for this particular observation period
   * @param index     the index to be looked for
   * @param plans     the List that will be used to store the query plans
   */
  protected abstract void getPlansUsingIndex(OracleInstrumentationContextBase context, DBColumnBasedIndex index, List plans);

  /**
   * Gets a list of query plans that use the given primary key
   *
   * @param context    Oracle context with instrumentation-wide settings for this particular observation period
   * @param primaryKey the primary key to be looked for
   * @param plans      the List that will be used to store the query plans
   */
  protected abstract void getPlansUsingPrimaryKey(OracleInstrumentationContextBase context, DBPrimaryKey primaryKey, List plans);

  /**
   * Gets a list of query plan that use the given table
   *
   * @param context Oracle context with instrumentation-wide settings for this particular observation period
   * @param table   the table to be queried
   * @param plans   the List that will be used to store the query plans
   */
  protected abstract void getPlansUsingTable(OracleInstrumentationContextBase context, AbstractTable table, List plans);

  /**
   * Gets a string containing the SQL script for getting details about query plans.
   *
   * @param context  Oracle context with instrumentation-wide settings for this particular observation period
   * @return  a string with the SQL
   */
  protected abstract String getQueryPlanSQLScript(OracleInstrumentationContextBase context);

  /**
   * Controls running all of the Statspack queries associated with a run.
   *
   * @param context       the Statspack context with instrumentation-wide settings for this particular observation period
   * @param beginSnap     instrumentation start snap
   * @param endSnap       instrumentation end snap
   * @param targetDirectory   the directory where HTML reports for this set of snapshots are kept
   */
  protected void processQueries(OracleInstrumentationContextBase context, int beginSnap, int endSnap, String targetDirectory) {
    try{
      processQueries(context, 100);
      //Write the SQL script used for getting details about query plans.
      writeFile(targetDirectory + "/" + SQL_SCRIPTS_SUBDIR + "/" + QUERY_PLAN_SQL, getQueryPlanSQLScript(context));
    } catch (IOException e) {
      // I/O failures while writing the footer or reports are converted to an unchecked exception.
      // writeFile failures surface as DBException instead.
      throw new RuntimeException("Unable to process instrumentation queries", e);
    }
  }//end processQueries

  /**
   * @param context    the Statspack context with instrumentation-wide settings for this particular observation period
   * @param maxRows    Maximum number of rows to return in queries
   * @return An array of Statspack query groups to be run for the given set of Statspack snapshots
   */
  protected DBMSInstrumentationQueryGroup[] getQueryGroups(OracleInstrumentationContextBase context, int maxRows) {
    // Group order decides the order of fragments in footer.tmp: top, zero-row, 0-to-1-row, per
    // type, per plan type, per plan and options, then the groups without id values.
    List groups = new ArrayList();
    groups.add(getTopQueryGroup(context, maxRows));
    groups.add(getZeroRowsQueryGroup(context));
    groups.add(getBetween0And1RowQueryGroup(context));
    String[][] patternGroups = DBMSInstrumentationQueryConstants.STATSPACK_QUERYTYPE_PATTERN_GROUPS;
    for (int ctr = 0; ctr < patternGroups.length; ctr++) {
      String[] patternGroup = patternGroups[ctr];
      // Each type pattern row holds the type name at [0] and the column to sum at [1].
      groups.add(getTopQueryByTypeGroup(context, patternGroup[0], maxRows, patternGroup[1]));
    }
    String[][] planGroups = DBMSInstrumentationQueryConstants.PLANTYPE_PATTERN_GROUPS;
    for (int ctr = 0; ctr < planGroups.length; ctr++) {
      String[] planGroup = planGroups[ctr];
      groups.add(getTopQueryByPlanTypeGroup(context, planGroup[0], maxRows, planGroup[1]));
    }
    String[][] planAndOptionsGroups = DBMSInstrumentationQueryConstants.PLANANDOPTIONTYPE_PATTERN_GROUPS;
    for (int ctr = 0; ctr < planAndOptionsGroups.length; ctr++) {
      String[] planAndOptionsGroup = planAndOptionsGroups[ctr];
      // Plan-and-options rows hold the plan type at [0], options at [1] and the column to sum at
      // [2].
      groups.add(getTopQueryByPlanAndOptionsTypeGroup(context, planAndOptionsGroup[0], maxRows, planAndOptionsGroup[1], planAndOptionsGroup[2]));
    }
    groups.addAll(getNonIDValueQueryGroup(context, maxRows));
    return (DBMSInstrumentationQueryGroup[]) groups.toArray(new DBMSInstrumentationQueryGroup[groups.size()]);
  }

  /**
   * Handles running all of the Statspack queries, and the processing for each of the query results.
   *
   * @param context    the Statspack context with instrumentation-wide settings for this particular observation period
   * @param maxRows    Maximum rows to return for "top" query type queries
   * @throws IOException if an I/O error occurs
   */
  protected void processQueries(OracleInstrumentationContextBase context, int maxRows) throws IOException {
    // footer.tmp collects the HTML fragments for the index page. The tmp subdirectory must already
    // exist when this runs.
    CheckedPrintWriter tmpFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + "/" + TMP_SUBDIR + "/" + FOOTER_TMP)));
    try {
      DBMSInstrumentationQueryGroup[] groups = getQueryGroups(context, maxRows);
      for (int ctr = 0; ctr < groups.length; ctr++) {
        DBMSInstrumentationQueryGroup group = groups[ctr];
        // The query groups must run first: they fill the context's id value set that probeV$Tables
        // later filters on.
        processQueryGroup(context, group, tmpFileWriter);
      }//end for each group
      // Everything written to tmpFileWriter lands in footer.tmp in call order, so moving these
      // calls reorders the footer fragments.
      processTablesAndIndexes(context, tmpFileWriter);
      // This runs after processTablesAndIndexes. Any id values it adds to the context set are not
      // there when probeV$Tables writes its per-query files.
      findPotentialConstantProblems(context);
    } finally {
      // The writer is closed even if a query group fails, so the partly written footer is flushed.
      StreamUtil.close(new Closeable[]{tmpFileWriter});
    }
  }

  /**
   * Finds all queries which are identical except for the constants, which might indicate bind/substitution variable
   * problems.
   *
   * @param context the Statspack context with instrumentation-wide settings for this particular observation period
   * @throws IOException if there is a problem writing the output file
   */
  private void findPotentialConstantProblems(OracleInstrumentationContextBase context) throws IOException {
    List allQueryStrings = getAllQueryStringsContainingSingleQuotes(context);
    List allPotentialProblems = new ArrayList();
    // With no quoted queries, the method returns before creating potentialForBindVariables.html,
    // so that file is absent from the output.
    if (allQueryStrings.size() == 0) {
      return;
    }
    // Queries are bucketed by quoted-token count, then by unquoted-token count, then by processed
    // text. Only queries that agree on all three levels are compared. Because both outer maps are
    // TreeMaps, problems come out in ascending token-count order.
    Map numQuotedTokensMap = new TreeMap(); //First level - split by # of quoted tokens
    for (int queryCtr = 0; queryCtr < allQueryStrings.size(); queryCtr++) {
      IDedQuery query = (IDedQuery) allQueryStrings.get(queryCtr);
      TokenizedParameterizedQuery tokenized = new TokenizedParameterizedQuery(query);
      Integer numQuotedTokens = StaticInt.get(tokenized.getNumQuotedTokens());
      Map numUnquotedTokensMap = (Map) numQuotedTokensMap.get(numQuotedTokens);
      if (numUnquotedTokensMap == null) {
        numUnquotedTokensMap = new TreeMap();
        numQuotedTokensMap.put(numQuotedTokens, numUnquotedTokensMap);
      }//end if
      Integer numUnquotedTokens = StaticInt.get(tokenized.getNumUnquotedTokens());
      List candidates = (List) numUnquotedTokensMap.get(numUnquotedTokens);
      if (candidates == null) {
        candidates = new ArrayList();
        numUnquotedTokensMap.put(numUnquotedTokens, candidates);
      }//end if
      candidates.add(tokenized);
    }//end for each query
    //Ready to process.  First split by # of quoted tokens.  Inside that, split
    //by # of unquoted tokens.  Inside that, further split using the processed query strings
    Iterator quotedIterator = numQuotedTokensMap.keySet().iterator();
    Set allIdValues = context.getAllIdValueSet();
    while (quotedIterator.hasNext()) {
      Integer numQuotedTokens = (Integer) quotedIterator.next();
      Map numUnquotedTokensMap = (Map) numQuotedTokensMap.get(numQuotedTokens);
      Iterator unquotedIterator = numUnquotedTokensMap.keySet().iterator();
      while (unquotedIterator.hasNext()) {
        Integer numUnquotedTokens = (Integer) unquotedIterator.next();
        List candidates = (List) numUnquotedTokensMap.get(numUnquotedTokens);
        Map queryMap = new HashMap();
        for (int qryCtr = 0; qryCtr < candidates.size(); qryCtr++) {
          TokenizedParameterizedQuery tpq = (TokenizedParameterizedQuery) candidates.get(qryCtr);
          String processedQuery = tpq.getProcessedQuery();
          List matches = (List) queryMap.get(processedQuery);
          if (matches == null) {
            matches = new ArrayList();
            queryMap.put(processedQuery, matches);
          } else if (matches.size() == 1) {
            //Found a duplicate; singletons are not reported
            allPotentialProblems.add(matches);
            // Only the id of the query that completes a pair is added here; the first query's id
            // was not added by this branch.
            allIdValues.add(tpq.getQuery().getId());
          }//end else
          matches.add(tpq);
        }//end for querycontents
      }//end for each unquoted
    }//end for each quoted
    String title = "Potential problems with constants";
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + "/" + getDetailsDir() + "/" + "potentialForBindVariables.html")));
    try {
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, "AWR Report Potential for Bind Variables", true, null);
      //Top level tag
      HTMLContentPrinter htmlPrinter = new HTMLContentPrinter(title).withTag("H3");
      htmlPrinter.print(outputFileWriter);
      final String[] colHeaders = {"Query Plan", "Query"};
      for (int problemCtr = 0; problemCtr < allPotentialProblems.size(); problemCtr++) {
        String tableTitle = "Query " + (problemCtr + 1);
        // Tables are numbered in the order problems were found, starting at "Query 1". The number
        // doubles as the table id for the sortable script.
        outputFileWriter.println("<table class=\"sortable\" id=\"" + tableTitle + "\" border=\"" + 5 + "\"><tr>");
        for (int i = 0; i < colHeaders.length; i++) {
          String columnTitle = colHeaders[i];
          outputFileWriter.print("<td><strong>" + columnTitle + "</strong></td>");
        }//end for each column
        outputFileWriter.println("\n</tr>");
        List problemList = (List) allPotentialProblems.get(problemCtr);
        for (int matchCtr = 0; matchCtr < problemList.size(); matchCtr++) {
          TokenizedParameterizedQuery tpq = (TokenizedParameterizedQuery) problemList.get(matchCtr);
          Set planSet = new HashSet();
          // Each cell holds a one-element set so it renders the same way as a plan-id cell in the
          // table reports.
          planSet.add(tpq.getQuery().getId());
          HTMLCell[] cells = new HTMLCell[]{
                  new HTMLCell(this, planSet, null, null, true),
                  new HTMLCell(this, tpq.getQuery().getQuery(), null, null, true)
          };
          this.displayHTMLCells(cells, outputFileWriter, true);
        }//end for each match in problem list
        outputFileWriter.print("</table>\n");
      }//end for each problem found
      outputFileWriter.println("</body>\n</html>");
    } finally {
      StreamUtil.close(new Closeable[]{outputFileWriter});
    }
  }

  /**
   * @param context    the Statspack context with instrumentation-wide settings for this particular observation period
   * @return the IDedQuery objects for the queries whose text contains single quotes
   */
  protected abstract List getAllQueryStringsContainingSingleQuotes(OracleInstrumentationContextBase context);

  protected abstract DBMSInstrumentationQueryResultColumnMetadata[] getResourceUsageByActionMD();

  protected abstract DBMSInstrumentationQueryResultColumnMetadata[] getResourceUsageBySQLIDMD();

  protected abstract DBMSInstrumentationQueryResultColumnMetadata[] getResourceUsageByParsingActionAndSQLIDMD();

  protected abstract DBMSInstrumentationQueryResultColumnMetadata[] getDBTimeByActionMD();

  protected abstract DBMSInstrumentationQueryResultColumnMetadata[] getDBTimeBySQLIDMD();

  protected abstract DBMSInstrumentationQueryResultColumnMetadata[] getDBTimeBySQLIDAndActionMD();

  /**
   * Gets the detailed plan lines for each query, keyed by id value.
   */
  protected abstract Map getDetailedPlanMap(OracleInstrumentationContextBase context);

  /**
   * Gets a list of detailed plans.
   */
  protected abstract List getDetailedPlanList(OracleInstrumentationContextBase context);

  /**
   * Calculates the list of all tables and indexes.  Indexes are broken out into 2 lists: all indexes, and those which are
   * being "tracked".  The tracked list is any index that has track usage set to true.
   * The output for any given table/index includes the table name, index name, key columns, and what
   * query plans might use it.
   *
   * @param context        the Statspack context with instrumentation-wide settings for this particular observation period
   * @param tmpFileWriter  file to dump HTML fragments used to render the HTML index/TOC page for the particular set of
   *                       snapshots
   * @throws IOException if there is a problem writing an output file
   */
  private void processTablesAndIndexes(OracleInstrumentationContextBase context, CheckedPrintWriter tmpFileWriter) throws IOException {
    // These DBTable objects are map keys. The writers fetch getDBTables() again and rely on
    // getting back keys that match these.
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    Map plansByIndex = new HashMap();
    Map plansByPrimaryKey = new HashMap();
    Map plansByTable = new HashMap();
    Map indexesByTable = new HashMap();
    //Calculate the indexes and tables
    for (int tabCtr = 0; tabCtr < dbTables.length; tabCtr++) {
      DBTable dbTable = dbTables[tabCtr];
      ArrayList plansAccessingTable = new ArrayList();
      plansByTable.put(dbTable, plansAccessingTable);
      getPlansUsingTable(context, dbTable, plansAccessingTable);
      DBColumnBasedIndex[] columnBasedIndexes = dbTable.getColumnBasedIndexes();
      List indexes = new ArrayList();
      indexesByTable.put(dbTable, indexes);
      for (int idxCtr = 0; idxCtr < columnBasedIndexes.length; idxCtr++) {
        DBColumnBasedIndex index = columnBasedIndexes[idxCtr];
        indexes.add(index);
        ArrayList plansUsingIndex = new ArrayList();
        plansByIndex.put(index, plansUsingIndex);
        getPlansUsingIndex(context, index, plansUsingIndex);
      }//end for each column based index
      DBPrimaryKey primaryKey = dbTable.getPrimaryKey();
      if (primaryKey != null) {
        ArrayList plansUsingPrimaryKey = new ArrayList();
        plansByPrimaryKey.put(primaryKey, plansUsingPrimaryKey);
        getPlansUsingPrimaryKey(context, primaryKey, plansUsingPrimaryKey);
      }//end if table has a primary key
    }//end for each table
    //Now write out most of the output
    writeIndexes(context, tmpFileWriter, indexesByTable, true, plansByIndex, plansByPrimaryKey);
    writeIndexes(context, tmpFileWriter, indexesByTable, false, plansByIndex, plansByPrimaryKey);
    writeTables(context, tmpFileWriter, indexesByTable, plansByIndex, plansByPrimaryKey, plansByTable);
    // The full V$ plan is written only when requested, since it is the expensive part of the run.
    if (context.isProbeGV$Tables()) {
      //Write output for the V$ SQL Plan - this is a full plan, and is expensive
      probeV$Tables(context);
    }//end if probe V$ tables
  }//end processTablesAndIndexes

  /**
   * Writes the detailed plan for each query whose id value was collected during this run into its own file.
   *
   * @param context the Statspack context with instrumentation-wide settings for this particular observation period
   * @throws IOException if there is a problem writing the associated output file for each query plan
   */
  private void probeV$Tables(OracleInstrumentationContextBase context) throws IOException {
    Set allIdValueSet = context.getAllIdValueSet();
    Map detailedPlanMap = getDetailedPlanMap(context);
    for (Iterator iterator = detailedPlanMap.keySet().iterator(); iterator.hasNext();) {
      Object id = iterator.next();
      // Only queries whose id was collected during this run get a detailed plan file, named
      // "query<id>V$.txt".
      if (!allIdValueSet.contains(id)) {
        continue;
      }//end if
      // SQL text is always taken from the end snapshot of the range.
      String query = getSQLText(id, context.getEndSnapID());
      List planRows = (List) detailedPlanMap.get(id);
      String fileName = "query" + id + "V$.txt";
      CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + "/" + getDetailsDir() + "/" + fileName)));
      try {
        outputFileWriter.println("Query for " + id + ": ");
        outputFileWriter.println(SQLUtil.prettyPrintSQL(query, false));
        outputFileWriter.println();
        outputFileWriter.println("Detailed Plan:");
        for (int ctr = 0; ctr < planRows.size(); ctr++) {
          String planRow = (String) planRows.get(ctr);
          outputFileWriter.println(planRow);
        }//end for each plan line
      } finally {
        outputFileWriter.flush();
        outputFileWriter.close();
      }//end finally
    }//end for each item in the keyset
  }//end probeV$Tables

  /**
   * Writes out the list of all tables and their indexes.
   * The output for any given table includes the table name, its indexes with key columns, and what
   * query plans might use it.
   *
   * @param context        the Statspack context with instrumentation-wide settings for this particular observation period
   * @param tmpFileWriter  file to dump HTML fragments used to render the HTML index/TOC page for the particular set of
   *                       snapshots
   * @param indexesByTable map of indexes for each table
   * @param plansByIndex   map of query plans which perform index scans on a given index
   * @param plansByTable   map of query plans which scan the main table for a given table
   * @throws IOException if there is a problem writing an output file
   */
  private void writeTables(OracleInstrumentationContextBase context, CheckedPrintWriter tmpFileWriter, Map indexesByTable, Map plansByIndex, Map plansByPrimaryKey, Map plansByTable) throws IOException {
    String fileName = ALL_TABLES_HTML;
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + "/" + getDetailsDir() + "/" + fileName)));
    try {
      // The standalone file uses relative links and gets closing body/html tags. The copy sent to
      // the footer uses prefixed links and no closing tags, since the footer is part of a larger
      // page.
      writeTables(outputFileWriter, plansByTable, indexesByTable, plansByIndex, plansByPrimaryKey, true);
      outputFileWriter.println("</body>\n</html>");
    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }//end finally
    writeTables(tmpFileWriter, plansByTable, indexesByTable, plansByIndex, plansByPrimaryKey, false);
  }

  private void writeTables(CheckedPrintWriter outputFileWriter, Map plansByTable, Map indexesByTable, Map plansByIndex, Map plansByPrimaryKey, boolean useRelativePath) throws IOException {
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    final String title = "All Tables";
    HTMLSupport.writeHTMLHeader(outputFileWriter, null, "AWR Report " + title, true, null);
    //Top level tag
    HTMLContentPrinter htmlPrinter = new HTMLContentPrinter(title).withTag("H3");
    htmlPrinter.print(outputFileWriter);
    final String[] colHeaders = {"Table Name", "Indexes", "Query Plans (table only)",
            "Query Plans (table and index)", "Query plans (indexes only)"
    };
    outputFileWriter.println("<table class=\"sortable\" id=\"" + title + "\" border=\"" + 5 + "\"><tr>");
    for (int i = 0; i < colHeaders.length; i++) {
      String columnTitle = colHeaders[i];
      outputFileWriter.print("<td><strong>" + columnTitle + "</strong></td>");
    }//end for each column
    outputFileWriter.println("\n</tr>");
    for (int tabCtr = 0; tabCtr < dbTables.length; tabCtr++) {
      DBTable dbTable = dbTables[tabCtr];
      Set tablePlanSet = new HashSet();
      Set indexPlanSet = new HashSet();
      List tablePlanList = (List) plansByTable.get(dbTable);
      this.addPlanIdsToSet(tablePlanSet, tablePlanList);
      StringBuilder indexSB = new StringBuilder();
      DBPrimaryKey primaryKey = dbTable.getPrimaryKey();
      if (primaryKey != null) {
        // The index list reads like "PK_NAME[ID], IDX_A[COL1, COL2]". The separator check below
        // relies on the primary key being appended first.
        indexSB.append(primaryKey.getIndexName()).append("[ID]");
        List primaryKeyPlans = (List) plansByPrimaryKey.get(primaryKey);
        // Primary-key plans count as index plans, so a plan using only the primary key lands in
        // the "indexes only" or "table and index" column.
        this.addPlanIdsToSet(indexPlanSet, primaryKeyPlans);
      }//end if table has a primary key
      List allIndexes = (List) indexesByTable.get(dbTable);
      for (int idxCtr = 0; idxCtr < allIndexes.size(); idxCtr++) {
        DBColumnBasedIndex index = (DBColumnBasedIndex) allIndexes.get(idxCtr);
        DBKeyColumn[] keyColumns = index.getKeyColumns();
        if (indexSB.length() > 0) {
          indexSB.append(", ");
        }//end if
        indexSB.append(index.getName());
        indexSB.append("[");
        for (int keyCtr = 0; keyCtr < keyColumns.length; keyCtr++) {
          DBKeyColumn keyColumn = keyColumns[keyCtr];
          if (keyCtr > 0) {
            indexSB.append(", ");
          }//end if
          indexSB.append(keyColumn.getName());
        }//end for each key column
        indexSB.append("]");
        List indexPlans = (List) plansByIndex.get(index);
        this.addPlanIdsToSet(indexPlanSet, indexPlans);
      }//end for each index
      Set tableOnlyPlanSet = new HashSet();
      // The three sets partition the plans by where they touch the table. For example, table plans
      // {1,2} and index plans {2,3} give table only {1}, both {2} and index only {3}.
      tableOnlyPlanSet.addAll(tablePlanSet);
      tableOnlyPlanSet.removeAll(indexPlanSet);

      Set indexOnlyPlanSet = new HashSet();
      indexOnlyPlanSet.addAll(indexPlanSet);
      indexOnlyPlanSet.removeAll(tablePlanSet);

      Set tableAndIndexPlanSet = new HashSet();
      tableAndIndexPlanSet.addAll(tablePlanSet);
      tableAndIndexPlanSet.retainAll(indexPlanSet);

      HTMLCell[] cells = new HTMLCell[]{
              new HTMLCell(this, dbTable.getName(), dbTable.getName(), null, true),
              new HTMLCell(this, indexSB.toString(), null, null, true),
              new HTMLCell(this, tableOnlyPlanSet, null, null, true),
              new HTMLCell(this, tableAndIndexPlanSet, null, null, true),
              new HTMLCell(this, indexOnlyPlanSet, null, null, true)
      };
      this.displayHTMLCells(cells, outputFileWriter, useRelativePath);
    }//end for each table
    outputFileWriter.println("</table>");
  }//end writeTables

  private void addPlanIdsToSet(Set planSet, List planList) {
    for (int ctr = 0; ctr < planList.size(); ctr++) {
      Object[] objects = (Object[]) planList.get(ctr);
      // Each plan row is an Object[] whose first element is the plan id. The Set collapses
      // multiple rows for the same id.
      planSet.add(objects[0]);
    }//end for each item on the list
  }//end addPlanIdsToSet

  /**
   * Writes out the list of all indexes or only the tracked indexes.
   * The output for any given index includes the table name, index name, key columns, description, and what
   * query plans might use it.
   *
   * @param context cotnext containing globally-relevant settings for a one-time generation
   * @param tmpFileWriter  file to dump HTML fragments used to render the HTML index/TOC page for the particular set of
   *                       snapshots
   * @param indexesByTable map of indexes for each table
   * @param printAllIndexes if true, print all indexes, else only the tracked indexes
   * @param plansByIndex   map of query plans which perform index scans on a given index
   * @throws IOException if there is a problem writing an output file
   */
  private void writeIndexes(OracleInstrumentationContextBase context, CheckedPrintWriter tmpFileWriter, Map indexesByTable, boolean printAllIndexes, Map plansByIndex, Map plansByPrimaryKey) throws IOException {
    String fileName = printAllIndexes ? ALL_INDEXES_HTML : TRACKED_INDEXES_HTML;
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + "/" + getDetailsDir() + "/" + fileName)));
    try {
      // Same two-pass pattern as writeTables: a standalone file with relative links, then a footer
      // fragment with details-directory links.
      writeIndexes(printAllIndexes, outputFileWriter, indexesByTable, plansByIndex, plansByPrimaryKey, true);
      outputFileWriter.println("</body>\n</html>");
    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }//end finally
    writeIndexes(printAllIndexes, tmpFileWriter, indexesByTable, plansByIndex, plansByPrimaryKey, false);
  }

  private void writeIndexes(boolean printAllIndexes, CheckedPrintWriter outputFileWriter, Map indexesByTable, Map plansByIndex, Map plansByPrimaryKey, boolean useRelativePath) throws IOException {
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    final String title = printAllIndexes ? "All Indexes" : "Tracked Indexes";
    HTMLSupport.writeHTMLHeader(outputFileWriter, null, "AWR Report " + title, true, null);
    //Top level tag
    HTMLContentPrinter htmlPrinter = new HTMLContentPrinter(title).withTag("H3");
    htmlPrinter.print(outputFileWriter);
    final String[] colHeaders = {"Table Name", "Index Name", "Key Columns", "Description", "Query Plans"};
    outputFileWriter.println("<table class=\"sortable\" id=\"" + title + "\" border=\"" + 5 + "\"><tr>");
    for (int i = 0; i < colHeaders.length; i++) {
      String columnTitle = colHeaders[i];
      outputFileWriter.print("<td><strong>" + columnTitle + "</strong></td>");
    }//end for each column
    outputFileWriter.println("\n</tr>");
    for (int tabCtr = 0; tabCtr < dbTables.length; tabCtr++) {
      DBTable dbTable = dbTables[tabCtr];
      List allIndexes = (List) indexesByTable.get(dbTable);
      List indexes;
      if (printAllIndexes) {
        indexes = allIndexes;
        // Only the all-indexes listing shows the primary key, as its own row with key "[ID]",
        // ahead of the column-based indexes. The tracked listing never includes it.
        DBPrimaryKey primaryKey = dbTable.getPrimaryKey();
        if (primaryKey != null) {
          List queryPlanRows = (List) plansByPrimaryKey.get(primaryKey);
          List queryPlans = new ArrayList();
          for (int planRowCtr = 0; planRowCtr < queryPlanRows.size(); planRowCtr++) {
            Object[] queryPlanRow = (Object[]) queryPlanRows.get(planRowCtr);
            queryPlans.add(queryPlanRow[0]);
          }//end for each plan
          HTMLCell[] cells = new HTMLCell[]{
                  new HTMLCell(this, dbTable.getName(), null, null, true),
                  new HTMLCell(this, primaryKey.getIndexName(), primaryKey.getIndexName(), null, true),
                  new HTMLCell(this, "[ID]", null, null, true),
                  new HTMLCell(this, "Primary key on " + dbTable.getName(), null, null, true),
                  new HTMLCell(this, queryPlans, null, null, true)
          };
          this.displayHTMLCells(cells, outputFileWriter, useRelativePath);
        }//end if table has a primary key
      } else {
        indexes = new ArrayList();
        for (int idxCtr = 0; idxCtr < allIndexes.size(); idxCtr++) {
          DBColumnBasedIndex index = (DBColumnBasedIndex) allIndexes.get(idxCtr);
          // The tracked listing keeps only indexes with track usage set to true.
          if (index.isTrackUsage()) {
            indexes.add(index);
          }//end if track index usage
        }//end for each index
      }//end else
      // In the all-indexes listing, a table with a primary key but no column-based indexes has
      // already written its primary-key row before this skip.
      if (indexes.size() == 0) {
        continue; //with next table
      }
      for (int idxCtr = 0; idxCtr < indexes.size(); idxCtr++) {
        DBColumnBasedIndex index = (DBColumnBasedIndex) indexes.get(idxCtr);
        DBKeyColumn[] keyColumns = index.getKeyColumns();
        StringBuilder key = new StringBuilder();
        key.append("[");
        for (int keyCtr = 0; keyCtr < keyColumns.length; keyCtr++) {
          DBKeyColumn keyColumn = keyColumns[keyCtr];
          if (keyCtr > 0) {
            key.append(", ");
          }//end if
          key.append(keyColumn.getName());
        }//end for each key column
        key.append("]");
        List queryPlanRows = (List) plansByIndex.get(index);
        List queryPlans = new ArrayList();
        for (int planRowCtr = 0; planRowCtr < queryPlanRows.size(); planRowCtr++) {
          Object[] queryPlanRow = (Object[]) queryPlanRows.get(planRowCtr);
          queryPlans.add(queryPlanRow[0]);
        }//end for each plan
        HTMLCell[] cells = new HTMLCell[]{
                new HTMLCell(this, dbTable.getName(), null, null, true),
                new HTMLCell(this, index.getName(), index.getName(), null, true),
                new HTMLCell(this, key.toString(), null, null, true),
                new HTMLCell(this, index.getDescription(), null, null, true),
                new HTMLCell(this, queryPlans, null, null, true)
        };
        this.displayHTMLCells(cells, outputFileWriter, useRelativePath);
      }//end for each index
    }//end for each table
    outputFileWriter.println("</table>");
  }//end writeIndexes

  /**
   * For BigDecimal columns, makes sure all non-null values in the column have the same scale, namely the largest
   * positive scale found in that column.
   *
   * @param rows the list of rows to normalize
   * @param query the query, for retrieving query metadata
   */
  protected void normalizeScalesWithinResults(List rows, DBMSInstrumentationQuery query) {
    if (!query.containsBigDecimalColumn()) {
      return;
    }
    Map scaleMap = new HashMap();  //Map<Integer(colNum), Integer(scale)>
    DBMSInstrumentationQueryResultColumnMetadata[] resultColumnMetadata = query.getBaseResultColumnMetadata();
    BitSet bitSet = new BitSet(resultColumnMetadata.length);
    for (int ctr = 0; ctr < resultColumnMetadata.length; ctr++) {
      DBMSInstrumentationQueryResultColumnMetadata column = resultColumnMetadata[ctr];
      if (column.getClazz().getValueClass().equals(BigDecimal.class)) {
        bitSet.set(ctr);
        // Every scale starts at 0, so negative scales never win. Only positive scales found in the
        // rows raise the maximum.
        scaleMap.put(StaticInt.get(ctr), StaticInt.get(0));
      }
    }
    //Now scan through the rows, and find the largest scale of each BigDecimal column
    for (int rowCtr = 0; rowCtr < rows.size(); rowCtr++) {
      Object[] row = (Object[]) rows.get(rowCtr);
      // BitSet.length() is one past the highest BigDecimal column, so trailing non-BigDecimal
      // columns are never visited. Indexes follow the base metadata, so rows must be in base
      // column order.
      for (int colCtr = 0; colCtr < bitSet.length(); colCtr++) {
        if (bitSet.get(colCtr) && row[colCtr] != null) {
          BigDecimal value = (BigDecimal) row[colCtr];
          if (value.scale() > 0) {
            Integer maxScale = (Integer) scaleMap.get(StaticInt.get(colCtr));
            if (maxScale.intValue() < value.scale()) {
              scaleMap.put(StaticInt.get(colCtr), StaticInt.get(value.scale()));
            }
          }
        }
      }
    }
    //Now change the scale as needed
    for (int rowCtr = 0; rowCtr < rows.size(); rowCtr++) {
      Object[] row = (Object[]) rows.get(rowCtr);
      for (int colCtr = 0; colCtr < bitSet.length(); colCtr++) {
        if (bitSet.get(colCtr)) {
          Integer maxScale = (Integer) scaleMap.get(StaticInt.get(colCtr));
          // A max scale of 0 means no value in the column had a positive scale, so the column is
          // left untouched. Raising a scale never loses digits, which is why setScale needs no
          // rounding mode here. For example, 1.5, 2.25 and 3 all have scale at most 2 and become
          // 1.50, 2.25 and 3.00.
          if (maxScale.intValue() > 0) {
            if (row[colCtr] != null) {
              row[colCtr] = ((BigDecimal) row[colCtr]).setScale(maxScale.intValue());
            }
          }

        }
      }
    }
  }

  /**
   * Runs a single instrumentation query and writes its results as HTML rows, optionally writing
   * the query to the SQL script as well.
   *
   * @param context        the Statspack context with instrumentation-wide settings for this particular
   *                       observation period
   * @param sqlFileWriter  a writer for the SQL script associated with all of the queries in this category, or null
   * @param query          the query, with its descriptions and result metadata
   * @param byExecution    if true, use normalized results whose units are in terms of "by execution"
   *                       statistics (i.e. CPU/execution)
   * @param convertedQuery the SQL that is actually executed
   * @param outputFileWriter a CheckedPrintWriter for storing the output from an SQL query
   * @param divisor the divisor to normalize query results by
   * @param units a String explaining the units for this query
   * @param relativePath if True, relative path is to be used for the link
   * @throws IOException if an I/O error occurs
   */
  protected void processQuery(OracleInstrumentationContextBase context, CheckedPrintWriter sqlFileWriter, DBMSInstrumentationQuery query, boolean byExecution, String convertedQuery, CheckedPrintWriter outputFileWriter, int divisor, String units, boolean relativePath) throws IOException {
    // A null sqlFileWriter means the query is executed and reported but not added to any SQL
    // script.
    if (sqlFileWriter != null) {
      String[] queryDescs = query.getQueryDescription();
      for (int ctr = 0; ctr < queryDescs.length; ctr++) {
        String queryDesc = queryDescs[ctr];
        // Only the last description line gets the " by execution" suffix, so multi-line
        // descriptions read as one sentence ending with it.
        if (ctr == queryDescs.length - 1) {
          sqlFileWriter.println("-- " + queryDesc + (byExecution ? " by execution" : ""));
        } else {
          sqlFileWriter.println("-- " + queryDesc);
        }//end else not last description
      }
      sqlFileWriter.println(convertedQuery + ";");
      sqlFileWriter.println();
    }//end if we are writing the query
    List rows = DatabaseDependencies.getDatabaseAccessor().read(query.getClasses(), convertedQuery);
    if (query.returnsIDValue()) {
      // Any divisor other than 1 marks the header as normalized by that divisor.
      processRowsWithIDValue(context, rows, query, outputFileWriter, byExecution, divisor == 1 ? false : true, units, relativePath);
    }//end if we have the ID value
    else {
      processRowsWithoutIDValue(rows, query, outputFileWriter, relativePath);
    }//end else no ID value column
  }//end processQuery

  private void processRowsWithoutIDValue(List rows, DBMSInstrumentationQuery query, CheckedPrintWriter outputFileWriter, boolean relativePath) throws IOException {
    query.displayHeader(outputFileWriter, false, false, null);
    this.normalizeScalesWithinResults(rows, query);
    for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
      Object[] row = (Object[]) iterator.next();
      this.displayRow(row, query.getBaseResultColumnMetadata(), outputFileWriter, -1, relativePath);
    }
    query.displayFooter(outputFileWriter);
  }

  private void processRowsWithIDValue(OracleInstrumentationContextBase context, List rows, DBMSInstrumentationQuery query, CheckedPrintWriter outputFileWriter, boolean byExecution, boolean withDivisor, String units, boolean relativePath) throws IOException {
    query.displayHeader(outputFileWriter, byExecution, withDivisor, units);
    for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
      Object[] row = (Object[]) iterator.next();
      int idValueColumn = query.getIdValueColumn();
      Object idValue = row[idValueColumn];
      if (queryPlanContainedInTables(idValue, context.getEndSnapID())) {
        query.addIDValuesToSet(row, context.getAllIdValueSet());
      } else {
        // Without a plan in the end snapshot, the id is not added to the set and the row gets no
        // link, since -1 matches no column index.
        idValueColumn = -1;
      }//end if we have a matching query plan
      //Append the SQL text as an extra column
      Object[] newRow = new Object[row.length + 1];
      System.arraycopy(row, 0, newRow, 0, row.length);
      // The SQL text is fetched even when no plan exists. Each row costs two database round trips:
      // the plan count and the text.
      newRow[row.length] = getSQLText(idValue, context.getEndSnapID());
      row = newRow;
      displayRow(row, query.getExtendedResultColumnMetadata(), outputFileWriter, idValueColumn, relativePath);
    }
    query.displayFooter(outputFileWriter);
  }//end processRowsWithIDValue

  /**
   * Gets the SQL text for the query with the given id value.
   * @param idValue  the id_value for the query we want to retrieve
   * @param endSnap  the end level snapshot for the period in which we have the queries taking place
   * @return the SQL text of the query
   */
  protected abstract String getSQLText(Object idValue, int endSnap);

  private void displayRow(Object[] row, DBMSInstrumentationQueryResultColumnMetadata[] rcMetadata, CheckedPrintWriter writer, int idValueColumn, boolean relativePath) throws IOException {
    writer.print("<tr>");
    for (int i = 0; i < row.length; i++) {
      Object o = row[i];
      writer.print("<td");
      //Right align the numbers
      if (Number.class.isAssignableFrom(rcMetadata[i].getClazz().getValueClass())) {
        writer.print(" align=\"right\"");
      }
      writer.print(">");
      if (i == idValueColumn) {
        // The footer fragment is written with relativePath false, so its links need the details
        // directory prefix. Standalone files inside the details directory link to sibling files
        // directly. The target is "query<id>.<extension>".
        writer.print("<a href=" + "\"" + (!relativePath ? getDetailsDir() + "/" : "") + "query" + o.toString() + "." + this.getQueryPlanLinkExtension()  + "\"" + ">");
      }
      //Make sure we round the result to the appropriate scale before displaying
      if (o instanceof BigDecimal) {
        // This rounding happens after any normalization, so the metadata scale decides what is
        // shown. For example, 2.345 at scale 2 displays as 2.35 with HALF_UP.
        o = ((BigDecimal) o).setScale(rcMetadata[i].getScale(), RoundingMode.HALF_UP);
      }
      // Nulls render as the literal text <NULL>, escaped so the browser does not read it as a tag.
      writer.print(o != null ? o.toString() : "&lt;NULL&gt;");
      if (i == idValueColumn) {
        writer.print("</a>");
      }
      writer.print("</td>");
    }
    writer.println("</tr>");
  }//end displayRow

  protected void displayHTMLCells(HTMLCell[] cells, CheckedPrintWriter writer, boolean relativePath) throws IOException {
    writer.print("<tr>");
    for (int i = 0; i < cells.length; i++) {
      HTMLCell cell = cells[i];
      // Each cell renders its own td element, so only the row tags are written here.
      writer.print(cell.getHTMLString(relativePath));
    }
    writer.println("</tr>");
  }


  private boolean queryPlanContainedInTables(Object idValue, int endSnap) {
    String query = getQueryToSeeIfPlanExistsForEndSnapshot(idValue, endSnap);
    // Any count above zero means at least one plan exists for this id in the end snapshot.
    Integer count = DatabaseDependencies.getDatabaseAccessor().selectInteger(query);
    return count.intValue() > 0;
  }

  /**
   * @return a query returning the number of query plans for the given id value in the given end snapshot
   */
  protected abstract String getQueryToSeeIfPlanExistsForEndSnapshot(Object idValue, int endSnap);


  /**
   * Gets a short description for a group of queries - those with "top" execution information
   * @param maxRows   the maximum # of rows desired
   * @return a short description for a group of queries - those with "top" execution information
   */
  protected String getTopQueriesByTypeDescription(int maxRows, String typeName, String columnToSum) {
    // For example, (10, "T", "C") gives "Get the top 10 queries (T) by total number of C".
    return "Get the top " + maxRows + " queries (" + typeName + ") by total number of " + columnToSum;
  }

  /**
   * @return the directory containing the contents to be zipped
   */
  protected String genTargetDirectory() {
    // Every run of the same functionality uses this same directory, which is why
    // createDirectoryStructure clears it first.
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + this.getFunctionalityName() + "Info";
  }

  /**
   * @param context    the Statspack context with instrumentation-wide settings for this particular observation period
   * @return the name of the zip file to generate
   */
  protected String genZipFilePath(OracleInstrumentationContextBase context) {
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator
                  + this.getFunctionalityName() + "InfoFrom" + Integer.toString(context.getBeginSnapID()) + "To" + Integer.toString(context.getEndSnapID()) + ".zip";
  }

  /**
   * Gets the file suffix identifying the snapshot range
   * @param context    the Statspack context with instrumentation-wide settings for this particular observation period
   * @return a suffix of the form _beginSnap_endSnap
   */
  protected String getSnapshotFileSuffix(OracleInstrumentationContextBase context) {
    // For example, snapshots 12 and 15 give "_12_15".
    String suffix = "_" + context.getBeginSnapID() + "_" + context.getEndSnapID();
    return suffix;
  }

    /**
   * Creates a single subdirectory underneath the main output directory
   *
   * @param rootDirectory the output directory
   * @param subdir        the subdirectory to create
   */
  protected void createSubDir(File rootDirectory, String subdir) {
    File subdirFile = new File(rootDirectory, subdir);
    if (!subdirFile.exists()) {
      // mkdir creates one level only. A nested subdirectory name works only if its parent was
      // created earlier in the list.
      if (!subdirFile.mkdir()) {
        throw new DBException(new DisplayKey("Java.Database.UnableToCreateDir"), subdirFile.getAbsolutePath());
      }//end if unable to make dir
    }
  }//end createSubDir

  /**
   * Writes the contents of a string to a file
   *
   * @param fileName the fully-qualifed path to the file name
   * @param contents the string containing the contents to write
   */
  protected void writeFile(String fileName, String contents) {
    try {
      FileUtil.write(new File(fileName), contents);
    } catch (IOException e) {
      throw new DBException(new DisplayKey("Java.Database.UnableToWriteToFile"), fileName, e.getMessage());
    }//end catch
  }//end writeFile
}//end OracleStatspackSupportBase
