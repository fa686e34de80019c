/*
 * Writes a small static HTML report of database consistency-check runs into one directory. print()
 * builds index.html with one table row per run. While filling each row it first writes that run's
 * execution pages and then links to them: an all-executions page every time, and an errors page
 * only when the run has failing executions. Each execution page in turn writes one sub-page per
 * execution with non-blank SQL, showing the formatted query and, when present, the query to
 * identify rows, with a link back up. Every page goes into the shared _directory, and the index is
 * printed last, after each page it links to has been written.
 */
package gw.api.tools;

import com.elnovio.commons.Histogram;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DBConsistCheckQueryExec;
import com.elnovio.pl.system.database.DBConsistCheckRun;
import com.elnovio.pl.system.database.SQLPrettyishPrinter;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.util.report.CellPrinter;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;

import gw.api.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.sf.cotta.TDirectory;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang.StringUtils;

public class ConsistencyChecksRunsPagePrinter
{
    /**
     * Report title, localized once per instance and used both as the index page title and as its
     * H1 heading.
     */
    private String _reportName = PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_DBConsistCheckRuns.localize();
    /**
     * Pattern for every start and end time in both tables, on a 24-hour clock, so half past two in
     * the afternoon shows as 14:30:00 after the date part.
     */
    private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Filled by copying the constructor array into a new list, so later changes to the caller's
     * array do not change which runs are printed.
     */
    List<DBConsistCheckRun> _dbConsistCheckRuns;
    /**
     * Output directory shared by the index, the execution pages and the SQL sub-pages; the
     * relative links between them depend on all of them being written here.
     */
    private TDirectory _directory;

    /**
     * A null array fails inside Arrays.asList; an empty one yields an index holding only the
     * header row.
     */
    public ConsistencyChecksRunsPagePrinter(DBConsistCheckRun[] dbConsistCheckRuns, TDirectory directory)
    {
        _directory = directory;
        _dbConsistCheckRuns = new ArrayList<DBConsistCheckRun>();
        _dbConsistCheckRuns.addAll(Arrays.asList(dbConsistCheckRuns));
    }

    /**
     * Appends the suffix before encoding, so a name USERS becomes the encoded form of
     * USERS_table.html.
     */
    protected String getTableFilename(String name)
    {
        return ZipUtil.encodeFileName(name + "_table.html");
    }

    protected String getCheckTypeFilename(String checkName)
    {
        return ZipUtil.encodeFileName(checkName + "_cCheck.html");
    }

    /**
     * Each addCells call here passes the run id first as the row key, not as a cell, and the three
     * calls per run fill the twelve header columns in order: five cells, then one error cell, then
     * six more. Changing a column means keeping these counts in step with the header.
     */
    public void print()
        throws IOException
    {
        HTMLPagePrinter printer = new HTMLPagePrinter(_reportName, "index.html", _directory);
        printer.addChild(new HTMLContentPrinter(_reportName).withTag("H1"));

        TablePrinter table = new TablePrinter("");
        table.addColumn(
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_ID.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_Description.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_InfoPages_DataDistribution_StartTime.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_InfoPages_DataDistribution_EndTime.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_InfoPages_UpgradeInfo_Duration.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_NumErrors.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_TotalChecks.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_ChecksNotStarted.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_ChecksInProgress.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_ChecksFinished.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_Version.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_InfoPages_DataDistribution_NumberThreads.localize()));

        for (DBConsistCheckRun dbConsistCheckRun : _dbConsistCheckRuns)
        {
            List<DBConsistCheckQueryExec> queryExecsWithErrors = dbConsistCheckRun.getQueryExecsWithErrors();
            int numExecsWithErrors = queryExecsWithErrors.size();
            List<DBConsistCheckQueryExec> allQueryExecs = dbConsistCheckRun.getAllQueryExecs();

            String runId = dbConsistCheckRun.getId().toString();
            // Missing start, end or duration values print as empty cells instead of the text null.
            String startTime = dbConsistCheckRun.getStartTime() == null ? "" : StringUtil.formatDate(dbConsistCheckRun.getStartTime(), DATEFORMAT);
            String endTime = dbConsistCheckRun.getEndTime() == null ? "" : StringUtil.formatDate(dbConsistCheckRun.getEndTime(), DATEFORMAT);
            String duration = dbConsistCheckRun.getDuration() == null ? "" : dbConsistCheckRun.getDuration().toString();

            // The ID column shows a localized label followed by the id, and the run description
            // goes in the second column.
            table.addCells(
                runId,
                PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_ConsistCheckRunID.localize()+" " + runId,
                dbConsistCheckRun.getDescription(),
                startTime,
                endTime,
                duration);

            // With no failing executions the count is plain text and no errors page is written;
            // otherwise the errors page is written now and the count links to it.
            if (numExecsWithErrors == 0)
            {
                table.addCells(
                    runId,
                    "0");
            }
            else
            {
                HTMLPagePrinter errorsPagePrinter = setupCheckExecsFile(runId, true, queryExecsWithErrors);
                table.addCells(
                    runId,
                    new LinkPrinter(errorsPagePrinter.getFilename(), Integer.toString(numExecsWithErrors)));
            }

            // The all-executions page is written for every run, even one with no executions, so
            // the total-checks cell always has a link target.
            HTMLPagePrinter allExecsPagePrinter = setupCheckExecsFile(runId, false, allQueryExecs);
            // The schema versions are joined into one cell, so major 5, minor 2 and platform minor
            // 7 give ( 5, 2, 7 ).
            table.addCells(
                runId,
                new LinkPrinter(allExecsPagePrinter.getFilename(), Integer.toString(allQueryExecs.size())),
                dbConsistCheckRun.getNumExecsNotStarted(),
                dbConsistCheckRun.getNumExecsInProgress(),
                dbConsistCheckRun.getNumExecsFinished(),
                "( " + dbConsistCheckRun.getMajorSchemaVersion()
                     + ", " + dbConsistCheckRun.getMinorSchemaVersion()
                     + ", " + dbConsistCheckRun.getPlatformMinorSchemaVersion() + " )",
                dbConsistCheckRun.getNumThreads());
        }

        printer.addChild(table);

        // Printed last, once every linked execution page and SQL page has already been written
        // during the loop.
        printer.print();
    }

    /**
     * Writes one execution page and returns its printer so the caller can link to getFilename().
     * For run 42 with errorsOnly true the name is 42_errors_execs.html before encoding, so the
     * errors page and the all page of one run never collide.
     */
    private HTMLPagePrinter setupCheckExecsFile(String runId, boolean errorsOnly, List<DBConsistCheckQueryExec> queryExecs)
        throws IOException
    {
        String fileName = runId + '_' + (errorsOnly ? "errors" : "all") + "_execs" + ".html";
        String encodedFileName = ZipUtil.encodeFileName(fileName);

        String title = (errorsOnly ? PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_Error.localize() : PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_All.localize()) + " " + PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_ConsistencyCheckExecutionsforRun.localize() + " " + runId;
        HTMLPagePrinter checkExecsPrinter = new HTMLPagePrinter(title, encodedFileName, _directory);
        checkExecsPrinter.addChild(new LinkPrinter("index.html", PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_UpToRuns.localize()));
        TablePrinter table = getConsistCheckQueryExecTable(title);

        // The name from before encoding is passed down as the uplink target that each SQL sub-page
        // uses to return here.
        populateConsistCheckExecData(runId, errorsOnly, queryExecs, table, fileName);

        checkExecsPrinter.addChild(table);
        // Unlike setupSQLCommandFile, this method prints its own page before returning it.
        checkExecsPrinter.print();
        return checkExecsPrinter;
    }

    /**
     * Ten header columns; the last two hold links to SQL sub-pages and are rendered without
     * escaping.
     */
    private TablePrinter getConsistCheckQueryExecTable(String name)
    {
        TablePrinter table = new TablePrinter(name);
        table.addColumn(new CellPrinter[]{
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_TableName.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_CheckName.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_Description.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_NumErrors.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_InfoPages_DataDistribution_StartTime.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_InfoPages_DataDistribution_EndTime.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_InfoPages_UpgradeInfo_Duration.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_ThreadName.localize()),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_SQLString.localize()).withoutEscapingContents(),
            new CellPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_QueryToIdentifyRows.localize()).withoutEscapingContents(),

        });
        return table;
    }

    /**
     * Adds one row per execution, keyed by a counter starting at 0 in iteration order, and writes
     * a sub-page for each execution whose SQL is not blank. Across its addCells calls every row
     * gets exactly ten cells, matching getConsistCheckQueryExecTable: eight data cells, then two
     * SQL cells that are either both empty, a link and an empty cell, or two links to the same
     * sub-page.
     */
    private void populateConsistCheckExecData(String runId, boolean errorsOnly, Collection<DBConsistCheckQueryExec> dbConsistCheckQueryExecs, TablePrinter table, String page)
        throws IOException
    {
        Histogram<MultiKey> checkCount = new Histogram<MultiKey>();
        int key = 0;
        for (DBConsistCheckQueryExec queryExec : dbConsistCheckQueryExecs)
        {
            // Null text fields become empty strings, so the cells and the sub-page file names
            // never contain the word null.
            String tableName = queryExec.getTableName() == null ? "" : queryExec.getTableName();
            String checkName = queryExec.getConsistencyCheckType().getName();
            String sqlString = queryExec.getQueryText() == null ? "" : queryExec.getQueryText();
            String queryToIdentifyRows = queryExec.getQueryToIdentifyRows() == null ? "" : queryExec.getQueryToIdentifyRows();
            String description = queryExec.getDescription() == null ? "" : queryExec.getDescription();
            String numRows = queryExec.getNumRows() == null ? "" : queryExec.getNumRows().toString();
            String startTime = queryExec.getStartTime() == null ? "" : StringUtil.formatDate(queryExec.getStartTime(), DATEFORMAT);
            String endTime = queryExec.getEndTime() == null ? "" : StringUtil.formatDate(queryExec.getEndTime(), DATEFORMAT);
            String duration = queryExec.getDuration() == null ? "" : queryExec.getDuration().toString();

            // Counts repeats of the same table/check pair so their sub-page file names stay distinct
            MultiKey checkKey = new MultiKey(tableName, checkName);
            checkCount.increment(checkKey);
            // The count is appended to the sub-page name so that a second execution of the same
            // table and check does not overwrite the page of the first within this list.
            int disamb = checkCount.getEntry(checkKey).value();

            table.addCells(
                Integer.toString(key),
                tableName,
                checkName,
                description,
                numRows,
                startTime,
                endTime,
                duration,
                queryExec.getThreadName());
            // Blank SQL (null, empty or only whitespace) gets two empty cells and no sub-page.
            if (StringUtils.isBlank(sqlString))
            {
                table.addCells(
                    Integer.toString(key),
                    "",
                    "");
            }
            else
            {
                // Both queries are pretty-printed for the sub-page, while the table cells below
                // show the raw text.
                HTMLPagePrinter subPage = setupSQLCommandFile(runId, errorsOnly, tableName, checkName, description, disamb,
                        new SQLPrettyishPrinter(sqlString, true).print(),
                        StringUtils.isBlank(queryToIdentifyRows) ? "" : new SQLPrettyishPrinter(queryToIdentifyRows, true).print(),
                        page);
                // The sub-page is written here because setupSQLCommandFile only builds it.
                subPage.print();
                // abbreviate cuts text longer than 300 characters to its first 297 plus an
                // ellipsis, so a 500-character query shows as 300 characters.
                table.addCells(
                    Integer.toString(key),
                    new LinkPrinter(
                        subPage.getFilename(),
                        StringUtils.abbreviate(sqlString, 300)));
                // Both link cells point to the same sub-page, which shows the query to identify
                // rows under its own heading.
                if (StringUtils.isBlank(queryToIdentifyRows))
                {
                    table.addCells(
                        Integer.toString(key),
                        "");
                }
                else
                {
                    table.addCells(
                        Integer.toString(key),
                        new LinkPrinter(
                            subPage.getFilename(),
                            StringUtils.abbreviate(queryToIdentifyRows, 300)));
                }
            }
            key++;
        }
    }

    /**
     * Builds, but does not print, a sub-page holding the formatted SQL. For run 42, the all list,
     * table T1, check C1 and disamb 1, the name is 42_all_T1_C1_1.html before encoding. The run id
     * and the errors or all part keep the pages of the two lists apart, even for the same
     * execution.
     */
    private HTMLPagePrinter setupSQLCommandFile(String runId, boolean errorsOnly, String tableName, String checkName, String description, int disamb, String sqlString, String queryToIdentifyRows, String uplink)
        throws IOException
    {
        String fileName = runId + "_" + (errorsOnly ? "errors_" : "all_") + tableName + '_' + checkName + '_' + disamb + ".html";
        fileName = ZipUtil.encodeFileName(fileName);
        HTMLPagePrinter subPagePrinter = new HTMLPagePrinter(checkName + " for " + tableName, fileName, _directory);
        // Links back to the execution page given as uplink, labelled through the parent-link
        // display key.
        subPagePrinter.addChild(new LinkPrinter(uplink, PLDisplayKeys.Java_Uplink_UpToParent.localize(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_Checks.localize())));
        subPagePrinter.addChild(new HTMLContentPrinter(description).withTag("H3"));
        subPagePrinter.addChild(new HTMLContentPrinter(sqlString));
        // The second heading and query appear only when a query to identify rows was supplied; the
        // caller passes an empty string when it is blank.
        if (!StringUtils.isBlank(queryToIdentifyRows))
        {
            subPagePrinter.addChild(new HTMLContentPrinter(PLDisplayKeys.Web_InternalTools_DBConsistCheckRun_QueryToIdentifyRows.localize()).withTag("H3"));
            subPagePrinter.addChild(new HTMLContentPrinter(queryToIdentifyRows));
        }
        return subPagePrinter;
    }
}
