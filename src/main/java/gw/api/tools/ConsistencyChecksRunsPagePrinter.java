/*
 * Writes a set of linked static HTML report pages into one directory from an array of database
 * consistency check runs. print builds an index page with one row per run. For each run it writes
 * an errors page when any query exec has errors. Unless errorsOnly is set, it also writes an
 * all-execs page, a summaries page of durations and counts grouped by check type and by table, and
 * one page per table and per check type. The grouping maps are shared fields that calculateSets
 * rebuilds for each run, so they must be filled before the summaries and grouped pages are built.
 */
package gw.api.tools;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.sql.SQLPrettyPrinterFactory;
import com.elnovio.pl.web.util.report.CellPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;

import entity.DBConsistCheckQueryExec;
import entity.DBConsistCheckRun;

import gw.api.locale.DisplayKey;
import gw.api.util.StringUtil;
import gw.pl.util.FileUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TDirectory;

import org.apache.commons.lang.StringUtils;

import typekey.ConsistencyCheckType;

/**
 * One instance serves one print call at a time, because the grouping maps are overwritten for
 * every run it processes.
 */
public class ConsistencyChecksRunsPagePrinter
{
  /**
   * 24-hour pattern used for run start and end times on the index and for exec times on detail
   * pages.
   */
  private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * Index rows are produced in the order of this list, which is the order of the constructor's
   * array.
   */
  List<DBConsistCheckRun> _dbConsistCheckRuns;
  private TDirectory _directory;

  //Key is the checktype and value is the total duration
  Map<ConsistencyCheckType, BigDecimal> _checkTypesDurations;
  /**
   * Per-run count of execs for each check type; replaced with a fresh map by calculateSets before
   * each use.
   */
  Map<ConsistencyCheckType, Integer> _checkTypeCounts = new HashMap<ConsistencyCheckType, Integer>();
  /**
   * Keys never contain null: calculateSets maps a missing table name to "none".
   */
  Map<String, BigDecimal> _tableNameDurations;
  Map<String, Integer> _tableCheckCounts = new HashMap<String, Integer>();

  /**
   * A null array fails in Arrays.asList, so callers must pass an array, possibly empty; an empty
   * array yields an index with only headers.
   */
  public ConsistencyChecksRunsPagePrinter(DBConsistCheckRun[] dbConsistCheckRuns, TDirectory directory)
  {
    _directory = directory;
    _dbConsistCheckRuns = new ArrayList<DBConsistCheckRun>();

    // Copying into a new list means later changes to the caller's array do not alter which runs
    // are printed.
    _dbConsistCheckRuns.addAll(Arrays.asList(dbConsistCheckRuns));
  }

  /**
   * Writes every page and prints the index last; when errorsOnly is true only the index and the
   * per-run errors pages (with their detail pages) are written.
   */
  public void print(boolean errorsOnly) throws IOException
  {
    String reportName = errorsOnly ? DisplayKey.get("Web.InternalTools.DBConsistCheckRun.DBConsistCheckRunsErrorsOnly")
                                   : DisplayKey.get("Web.InternalTools.DBConsistCheckRun.DBConsistCheckRuns");
    // "index.html" is the fixed name that every summaries and exec page links back to, so it must
    // stay in step with those up-links.
    HTMLPagePrinter printer = new HTMLPagePrinter(reportName, "index.html", _directory);
    printer.addChild(new HTMLContentPrinter(reportName).withTag("H1"));
    TablePrinter table = new TablePrinter("");
    // Thirteen columns; the cells added for each run below must total thirteen, in this order, or
    // values shift under the wrong headers.
    table.addColumn(
          new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.ID")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Description")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.InfoPages.DataDistribution.StartTime")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.InfoPages.DataDistribution.EndTime")),
          new CellPrinter(DisplayKey.get("Java.Web.ConsistencyCheck.Duration")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.NumberOfWorkers.Used")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.NumErrors")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.ChecksFinished")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.ChecksNotStarted")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.ChecksInProgress")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.TotalChecks")),
      new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Summaries")),
          new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Version")));

    // All cells of one run are added under its public ID, so that ID acts as the row key for the
    // index table.
    for (DBConsistCheckRun dbConsistCheckRun : _dbConsistCheckRuns) {
      List<DBConsistCheckQueryExec> queryExecsWithErrors = dbConsistCheckRun.getQueryExecsWithErrors();
      List<DBConsistCheckQueryExec> allQueryExecs = dbConsistCheckRun.getAllQueryExecs();
      String runId = dbConsistCheckRun.getPublicID();

      //---- row data -----------------------------------------------------------------------------//
      table.addCells(runId, DisplayKey.get("Web.InternalTools.DBConsistCheckRun.ConsistCheckRunID", runId),
          dbConsistCheckRun.getDescription(),
          dbConsistCheckRun.getStartTime() == null ? "" : StringUtil.formatDate(dbConsistCheckRun.getStartTime(), DATEFORMAT),
          dbConsistCheckRun.getEndTime() == null ? "" : StringUtil.formatDate(dbConsistCheckRun.getEndTime(), DATEFORMAT));

      //duration
      if (dbConsistCheckRun.getDuration() == null) {
        // An empty cell keeps the following cells aligned when a run has no recorded duration.
        table.addCells(runId, "");
      } else {
        table.addCells(runId, getDurationCellPrinter(dbConsistCheckRun.getDuration()));
      }
      //number of workers: threads
      table.addCells(runId, dbConsistCheckRun.getNumberOfThreads().toString());

      //num errors  and error link if >0
      int numExecsWithErrors = queryExecsWithErrors.size();
      // With no errors the count is plain text; otherwise the cell links to the errors page
      // written just below.
      if (numExecsWithErrors == 0) {
        table.addCells(runId, "0");
      } else {
        // Written before the all-execs page; both pages compute the same detail-page file name for
        // any exec they share.
        HTMLPagePrinter errorsPagePrinter = setupCheckExecsFile(runId, true, queryExecsWithErrors);
        table.addCells(runId, new LinkPrinter(errorsPagePrinter.getFilename(), Integer.toString(numExecsWithErrors)));
      }

      // These stay null in errorsOnly mode; the ternaries below dereference them only when
      // errorsOnly is false.
      HTMLPagePrinter allExecsPagePrinter = null;
      HTMLPagePrinter summariesPage = null;
      if (!errorsOnly) {
        allExecsPagePrinter = setupCheckExecsFile(runId, false, allQueryExecs);
        // Must run before setupSummariesPage and the per-table and per-type loops below, which all
        // read the maps this fills for the current run.
        calculateSets(allQueryExecs);
        summariesPage = setupSummariesPage(runId);
        summariesPage.print();
      }

      //the rest of the row data
      table.addCells(runId,
          errorsOnly ? allQueryExecs.size() : new LinkPrinter(allExecsPagePrinter.getFilename(), Integer.toString(allQueryExecs.size())),
          dbConsistCheckRun.getNumExecsNotStarted(),
          dbConsistCheckRun.getNumExecsInProgress(),
          dbConsistCheckRun.getTotalNumChecks(),
          errorsOnly ? " ": new LinkPrinter(summariesPage.getFilename(), DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Summaries")),
          	"( " + dbConsistCheckRun.getMajorSchemaVersion() + ", " +
          			   dbConsistCheckRun.getMinorSchemaVersion() + ", " + 
          			   dbConsistCheckRun.getPlatformMajorSchemaVersion() + ", " + 
          			   dbConsistCheckRun.getPlatformMinorSchemaVersion() + ", " +
          			   dbConsistCheckRun.getExtensionsSchemaVersion() + " )");

      //-- create the table name specific subpages
      if(!errorsOnly) {
        // Keys come from calculateSets and are already "none" for missing tables, so the lookup
        // below finds a duration for each key.
        for (String tableName : _tableNameDurations.keySet()) {
          tableName = tableName == null ? "none" : tableName;
          // Guava's filter returns a live view over allQueryExecs, so it is walked lazily when the
          // subpage is populated.
          Collection<DBConsistCheckQueryExec> checksOfTableNameList =  getChecksOfTableName(tableName, allQueryExecs);
          setupSubCheckExecsFile(runId, checksOfTableNameList,
              tableName,  /*isForOneTable*/true,
              _tableNameDurations.get(tableName));
        }

        //-- Create the check type specific subpages
        for (ConsistencyCheckType checkType : _checkTypesDurations.keySet()) {
          // One page per distinct check type seen in this run; its file name matches the links on
          // the summaries page.
          Collection<DBConsistCheckQueryExec> checksOfTypeList = getChecksOfType(checkType, allQueryExecs);
          setupSubCheckExecsFile(runId, checksOfTypeList,
              checkType.getDisplayName(),
              /*isForOneTable*/false,
              _checkTypesDurations.get(checkType));
        }
      }
    }

    //print out the table and printer
    printer.addChild(table);
    // The index is printed only after all runs are processed, so each link it holds points at a
    // page already written.
    printer.print();
  }

  /**
   * Builds but does not print the summaries page; the caller prints it. It reads the maps filled
   * by calculateSets, so those must be current for runId.
   */
  private HTMLPagePrinter setupSummariesPage(final String runId) {
    String encodedFileName = FileUtil.encodeFileName(runId + '_' +"summaries.html");
    final String TITLE = DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Summaries") + " for Run " + runId;
    HTMLPagePrinter summariesPrinter = new HTMLPagePrinter(TITLE, encodedFileName, _directory);

    // Go up to the parent
    summariesPrinter.addChild(new LinkPrinter("index.html", DisplayKey.get("Web.InternalTools.DBConsistCheckRun.UpToRuns")));

    //title
    HTMLContentPrinter h2Label = new HTMLContentPrinter(TITLE);
    summariesPrinter.addChild(h2Label.withTag("H2"));

    //table for checks by type
    TablePrinter table = new TablePrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.ElapsedTimeByCheckType"));
    table.addColumn(new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CheckName")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Description")),
        new CellPrinter(DisplayKey.get("Java.Web.ConsistencyCheck.Duration")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Count")));

    // Row keys are just ascending integers here, so rows appear in the map's iteration order,
    // which HashMap does not fix.
    int key = 0;
    for(Map.Entry<ConsistencyCheckType, BigDecimal> checkTypeAndDuration : _checkTypesDurations.entrySet()) {
      final String checkName = checkTypeAndDuration.getKey().getDisplayName();

      // The link target is built by getCheckOrTableFilename, the same naming that
      // setupSubCheckExecsFile uses, so the link reaches that type's page.
      table.addCells(key++,
          new LinkPrinter(getCheckOrTableFilename(runId, checkName), checkName),
          checkTypeAndDuration.getKey().getDescription(),
          getDurationCellPrinter(checkTypeAndDuration.getValue()),
          _checkTypeCounts.get(checkTypeAndDuration.getKey()));
    }
    summariesPrinter.addChild(table);

    // Table for check by table
    table = new TablePrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.ElapsedTimeByTable"));
    table.addColumn(new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.TableName")),
        new CellPrinter(DisplayKey.get("Java.Web.ConsistencyCheck.Duration")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Count")));

    key = 0;
    for(Map.Entry<String, BigDecimal> tableAndDuration : _tableNameDurations.entrySet()) {
      // Table name keys are already non-null, so this fallback only repeats the "none" rule used
      // when the maps were filled.
      final String tableName = tableAndDuration.getKey() == null ? "none" : tableAndDuration.getKey();

      table.addCells(key++,
          new LinkPrinter(getCheckOrTableFilename(runId, tableName), tableName),
          getDurationCellPrinter(tableAndDuration.getValue()),
          _tableCheckCounts.get(tableName));
     }
    summariesPrinter.addChild(table);

    return summariesPrinter;
  }

  /**
   * Writes and prints the errors or all-execs page for one run and returns the printer so the
   * caller can link to its file name. For run "abc" the names are "abc_errors_execs.html" or
   * "abc_all_execs.html" before encoding.
   */
  private HTMLPagePrinter setupCheckExecsFile(final String runId, final boolean errorsOnly, List<DBConsistCheckQueryExec> queryExecs)
      throws IOException
  {
    final String encodedFileName = FileUtil.encodeFileName(runId + '_' + (errorsOnly ? "errors":"all") + "_execs.html");

    final String TITLE =
                    (errorsOnly ? DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Error") : DisplayKey.get("Web.InternalTools.DBConsistCheckRun.All")) +
                  " " +
                    DisplayKey.get("Web.InternalTools.DBConsistCheckRun.ConsistencyCheckExecutionsforRun") +
                  " " +
                    runId;
    HTMLPagePrinter checkExecsPrinter = new HTMLPagePrinter(TITLE, encodedFileName, _directory);


    // Go up to the parent
    checkExecsPrinter.addChild(new LinkPrinter("index.html", DisplayKey.get("Web.InternalTools.DBConsistCheckRun.UpToRuns")));

    //-- Finally setup the table
    TablePrinter table = new TablePrinter(TITLE);
    table.addColumn(new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.TableName")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CheckName")).withWidth(200),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Description")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Fingerprint")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.RowsWithErrors")),
        new CellPrinter(DisplayKey.get("Java.Web.ConsistencyCheck.Duration")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Details")));

    // Passing true writes a detail page per exec with query text, and null for isForOneTable gives
    // both table and check links (plain names on the errors page).
    populateConsistCheckExecData(runId, queryExecs, table, encodedFileName, /*for subpage*/true, null, errorsOnly);
    checkExecsPrinter.addChild(table);

    checkExecsPrinter.print();
    return checkExecsPrinter;
  }

  /**
   * Writes the page listing one table's or one check type's execs, titled with the group's total
   * duration; tableOrType also forms the file name, so it must match what getCheckOrTableFilename
   * builds from the same name.
   */
  private  HTMLPagePrinter setupSubCheckExecsFile(final String runId,
                                                  Collection<DBConsistCheckQueryExec> queryExecs,
                                                  String tableOrType,
                                                  boolean isForOneTable,
                                                  BigDecimal duration)
      throws IOException
  {
    // Same pattern as getCheckOrTableFilename, so links from the summaries page and exec tables
    // arrive here.
    String encodedFileName = FileUtil.encodeFileName(runId + '_' + tableOrType + "_execs.html");
    final String TITLE = DisplayKey.get("Web.InternalTools.DBConsistCheckRun.All") +
                " " + DisplayKey.get("Web.InternalTools.DBConsistCheckRun.ConsistencyCheckExecutionsforRun") +
                " " + runId +
                " for " +  tableOrType + ".  Total duration: " + duration;
    HTMLPagePrinter checkExecsPrinter = new HTMLPagePrinter(TITLE, encodedFileName, _directory);

    // Go up to the "All" version of the parent
    final String encodedCheckExecsFileName =
        FileUtil.encodeFileName(runId + "_all_execs.html");
    checkExecsPrinter.addChild(new LinkPrinter(encodedCheckExecsFileName, DisplayKey.get("Web.InternalTools.DBConsistCheckRun.UpToList")));


    //-- Finally setup the table
    TablePrinter table = new TablePrinter(TITLE);

    // A page for one table lists check names in its first column, and a page for one check type
    // lists table names, matching the cell chosen in populateConsistCheckExecData.
    table.addColumn(!isForOneTable
                ? new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.TableName"))
                : new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CheckName")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Description")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Fingerprint")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.RowsWithErrors")),
        new CellPrinter(DisplayKey.get("Java.Web.ConsistencyCheck.Duration")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Details")));

    // Passing false reuses detail pages already written by the all-execs page instead of writing
    // them again; the links are rebuilt from the same naming rule.
    populateConsistCheckExecData(runId, queryExecs, table, encodedFileName, /*for subpage*/false, isForOneTable, false);
    checkExecsPrinter.addChild(table);
    checkExecsPrinter.print();
    return checkExecsPrinter;
  }

  /**
   * Eight columns, filled by setupSQLCommandFile as six cells, then duration, then fingerprint, so
   * that call order must keep this column order.
   */
  private TablePrinter getConsistCheckQueryExecSubPageTable(String name) {
    TablePrinter table = new TablePrinter(name);
    table.addColumn(new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.TableName")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CheckName")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Description")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.RowsWithErrors")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.InfoPages.DataDistribution.StartTime")),
                        new CellPrinter(DisplayKey.get("Web.InternalTools.InfoPages.DataDistribution.EndTime")),
        new CellPrinter(DisplayKey.get("Java.Web.ConsistencyCheck.Duration")),
        new CellPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Fingerprint")));

    return table;
  }

  /**
   * Adds one row per exec to table. The first cells depend on the flags: errorsOnly gives plain
   * table and check names, a null isForOneTable gives both as links, false gives only the table
   * link, and true gives only the check link.
   */
  private void populateConsistCheckExecData(String runId, Collection<DBConsistCheckQueryExec> dbConsistCheckQueryExecs, TablePrinter table, String page, boolean createQuerySubpage, Boolean isForOneTable, boolean errorsOnly)
      throws IOException {
    int key = 0;
    for (DBConsistCheckQueryExec queryExec : dbConsistCheckQueryExecs) {
      final String tableName = queryExec.getTableName() == null ? "none" : queryExec.getTableName();
      Comparable tableNameLink = new LinkPrinter(getCheckOrTableFilename(runId, tableName), tableName);

      final String checkName = queryExec.getConsistencyCheckType().getDisplayName();
      Comparable checkNameLink = new LinkPrinter(getCheckOrTableFilename(runId, checkName), checkName);

        // The errors check comes first, so it wins even when isForOneTable is also set.
        if(errorsOnly) {
            table.addCells(key,
                tableName,
                checkName);
        } else if(isForOneTable == null) {
          table.addCells(key,
              tableNameLink,
              checkNameLink);
        } else if(!isForOneTable) {
          table.addCells(key, tableNameLink);
        }else {
          table.addCells(key, checkNameLink);
        }

        table.addCells(key,
            queryExec.getDescription() == null ? "" : queryExec.getDescription(),
            queryExec.getFingerprint() == null ? "" : queryExec.getFingerprint(),
            queryExec.getNumRows() == null ? "" : queryExec.getNumRows().toString());
        //Duration
        if (queryExec.getDuration() == null) {
          table.addCells(key, "");
        } else {
          table.addCells(key, getDurationCellPrinter(queryExec.getDuration()));
        }
        //Details link
        HTMLPagePrinter subPage = null;
        // Execs without query text get an empty Details cell and no detail page, which is why
        // setupSQLCommandFile can assume the text is present.
        if (StringUtils.isBlank(queryExec.getQueryText() == null ? "" : queryExec.getQueryText())) {
          table.addCells(key, "");
        } else {
          // Only the errors and all-execs pages write detail pages; page becomes the up-link on
          // each detail page.
          if (createQuerySubpage) {
            subPage = setupSQLCommandFile(runId, queryExec, page);
            subPage.print();
            table.addCells(key, new LinkPrinter(subPage.getFilename(), "details"));
          } else {
           // Must match the name built in setupSQLCommandFile exactly, or the Details link points
           // at a file that was never written.
           final String fileName = runId + "_" + tableName + '_' + queryExec.getConsistencyCheckType().getDisplayName() + '_' + queryExec.getID().getValue() + ".html";
           final String encodedFileName = FileUtil.encodeFileName(fileName);
           table.addCells(key, new LinkPrinter(encodedFileName, "details"));
          }
        }
        key++;
      }
  }

  /**
   * Shared naming rule for per-table and per-check-type pages; for run "abc" and table "T" it
   * gives "abc_T_execs.html" before encoding.
   */
  protected String getCheckOrTableFilename(final String runId, final String tableOrCheckTypeName) {
    final String fileName = runId + '_' + tableOrCheckTypeName + "_execs.html";
    return FileUtil.encodeFileName(fileName);
  }

  /**
   * Rebuilds all four grouping maps from scratch for one run's execs, summing durations and
   * counting execs per check type and per table name. Null execs are skipped.
   */
  private void calculateSets(Collection<DBConsistCheckQueryExec> dbConsistCheckQueryExecs) {
    _checkTypesDurations = new HashMap<ConsistencyCheckType, BigDecimal>();
    _tableNameDurations = new HashMap<String, BigDecimal>();
    _checkTypeCounts = new HashMap<ConsistencyCheckType, Integer>();
    _tableCheckCounts = new HashMap<String, Integer>();

    for(DBConsistCheckQueryExec check : dbConsistCheckQueryExecs) {
      if(check != null) {
          BigDecimal duration = _checkTypesDurations.get(check.getConsistencyCheckType());
          // A missing duration counts as zero so it still adds to the counts without breaking the
          // sums.
          final BigDecimal checkDuration =
              check.getDuration() == null ? new BigDecimal(0) : check.getDuration();
          // Durations accumulate per type: execs of one type lasting 1.5 and 2.25 give a total of
          // 3.75.
          _checkTypesDurations.put(check.getConsistencyCheckType(), duration == null? checkDuration : duration.add(checkDuration));

        Integer count = _checkTypeCounts.get(check.getConsistencyCheckType());
        _checkTypeCounts.put(check.getConsistencyCheckType(), count == null ? 1 : count+1);

         // Execs with no table name are grouped under "none", the same label used for links and
         // file names elsewhere.
         final String tableName = check.getTableName() == null ? "none" : check.getTableName();
        duration = _tableNameDurations.get(tableName);
          duration = duration == null? new BigDecimal(0):duration;
         _tableNameDurations.put(tableName, duration.add(checkDuration));

        count = _tableCheckCounts.get(tableName);
        _tableCheckCounts.put(tableName, count == null?1:count+1);

      }
    }
  }

  /**
   * Returns a live filtered view of checks whose table name, with null read as "none", equals
   * name; StringUtils.equals makes the comparison null-safe.
   */
  private Collection<DBConsistCheckQueryExec> getChecksOfTableName(final String name, List<DBConsistCheckQueryExec> checks) {
    return Collections2.filter(checks, new Predicate<DBConsistCheckQueryExec>() {
      public boolean apply(final DBConsistCheckQueryExec dbConsistCheckQueryExec) {
        final String inName = dbConsistCheckQueryExec.getTableName() == null ? "none" : dbConsistCheckQueryExec.getTableName();
        return StringUtils.equals(inName, name);
      }
    });
  }

  /**
   * Returns a live filtered view of checks whose consistency check type equals type.
   */
  private Collection<DBConsistCheckQueryExec> getChecksOfType(final ConsistencyCheckType type, List<DBConsistCheckQueryExec> checks) {
   return Collections2.filter(checks, new Predicate<DBConsistCheckQueryExec>() {
      public boolean apply(final DBConsistCheckQueryExec queryExec) {
        final ConsistencyCheckType inType = queryExec.getConsistencyCheckType();
        return inType.equals(type);
      }
    });
  }

  /**
   * Builds, but does not print, the detail page for one exec, with a one-row summary table, the
   * pretty-printed query, the row-identifying query when present, and the SQL failure message when
   * present. The file name combines run ID, table name, check type and the exec's ID value, so it
   * is unique per exec within a run.
   */
  private HTMLPagePrinter setupSQLCommandFile(String runId, DBConsistCheckQueryExec queryExec, String uplink) throws IOException {
    final String tableName = queryExec.getTableName() == null ? "none" : queryExec.getTableName();
    final String fileName = runId + "_" + tableName + '_' + queryExec.getConsistencyCheckType().getDisplayName() + '_' +queryExec.getID().getValue()+".html";
    final String encodedFileName = FileUtil.encodeFileName(fileName);
    final HTMLPagePrinter
        subPagePrinter = new HTMLPagePrinter(queryExec.getConsistencyCheckType().getDisplayName()+ " for " + tableName, encodedFileName, _directory);

    // Go up to the parent
    subPagePrinter.addChild(new LinkPrinter(uplink, DisplayKey.get("Java.Uplink.UpToParent", DisplayKey.get("Web.InternalTools.DBConsistCheckRun.Checks"))));


    // An empty title is passed, since the page title already names the check and table.
    final TablePrinter table = getConsistCheckQueryExecSubPageTable("");
    subPagePrinter.addChild(table);

    // Row key 0 is used throughout because this table has exactly one row.
    table.addCells(0,
        tableName,
        queryExec.getConsistencyCheckType().getDisplayName(),
        queryExec.getDescription() == null ? "" : queryExec.getDescription(),
        queryExec.getNumRows() == null ? "" : queryExec.getNumRows(),
        queryExec.getStartTime() == null ? "" : StringUtil.formatDate(queryExec.getStartTime(), DATEFORMAT),
        queryExec.getEndTime() == null ? "" : StringUtil.formatDate(queryExec.getEndTime(), DATEFORMAT));

    if(queryExec.getDuration() == null) {
      table.addCells(0, "");
    } else {
      table.addCells(0, getDurationCellPrinter(queryExec.getDuration()));
    }

    table.addCells(0, queryExec.getFingerprint() == null ? "" : queryExec.getFingerprint());

    //output the query and sql exception if there was one
    HTMLContentPrinter h3Label = new HTMLContentPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.QueryToCountRows"));
    subPagePrinter.addChild(h3Label.withTag("H3"));
    // Printed without a blank check, because populateConsistCheckExecData only calls this method
    // when the query text is not blank.
    subPagePrinter.addChild(new HTMLContentPrinter(SQLPrettyPrinterFactory.getSQLPrettyPrinter().printText(queryExec.getQueryText(), true)));

    if(!StringUtils.isBlank(queryExec.getQueryToIdentifyRows())) {
      h3Label = new HTMLContentPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.QueryToIdentifyRows"));
      subPagePrinter.addChild(h3Label.withTag("H3"));
      subPagePrinter.addChild(new HTMLContentPrinter(SQLPrettyPrinterFactory.getSQLPrettyPrinter().printText(queryExec.getQueryToIdentifyRows(), true)));
    }

    // The failure message is wrapped in a pre tag so its line breaks and indentation are kept.
    if (queryExec.getSQLFailureMsg() != null && !queryExec.getSQLFailureMsg().isEmpty()) {
      h3Label = new HTMLContentPrinter(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.SQLErrorStackTrace"));
      subPagePrinter.addChild(h3Label.withTag("H3"));
      subPagePrinter.addChild(new HTMLContentPrinter(queryExec.getSQLFailureMsg()).withTag("pre"));
    }

    return subPagePrinter;
  }

  /**
   * The cell shows the raw decimal duration, and its title holds a formatted form computed from
   * the value times 1000 truncated to a long; for example 2.5 becomes 2500. A null duration fails
   * here, so callers check for null first.
   */
  private CellPrinter getDurationCellPrinter(final BigDecimal duration) {
    final String durationString = gw.pl.util.StringUtil.formatDuration(duration.multiply(new BigDecimal("1000")).longValue());

    return new CellPrinter(duration.toString()).withTitle(durationString);
  }

}
