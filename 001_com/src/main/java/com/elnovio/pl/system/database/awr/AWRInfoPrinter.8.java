package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryStub;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AWRInfoPrinter extends AWRInfoPrinterBase {

    /**
     * Orders Object[] rows by the BigDecimal at one index, largest first. Every row must hold a
     * non-null BigDecimal at that index, or compare throws.
     */
    private static class ObjectArrayBigDecimalDescendingComparator implements Comparator {

        private int bdIndex;

        private ObjectArrayBigDecimalDescendingComparator(int bdIndex) {
            this.bdIndex = bdIndex;
        }

        @Override
        public int compare(Object o1, Object o2) {
            Object[] left = (Object[]) o1;
            Object[] right = (Object[]) o2;
            BigDecimal leftValue = (BigDecimal) left[bdIndex];
            BigDecimal rightValue = (BigDecimal) right[bdIndex];
            // Operands are swapped against natural order to sort descending.
            return rightValue.compareTo(leftValue);
        }
    }

    private static void printHTMLTableForFilteringRowSource(OracleCommonInstrumentationSupport ocis, String tableTitle, String tableAnchor, PrintWriter outputFileWriter, List<Object[]> data) {
        printHTMLTable(ocis, FILTERING_ROW_SOURCE_MD, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
    }

    /**
     * Adds a row describing a filtering row source, i.e. a row source that does not return every row
     * that is processed by its child row source. The row holds the number of executions, the rows read
     * from the right-most child row source and the rows returned (in total and per execution), the
     * filter percentage and the AWR elapsed time of the query. Row sources without a right-most child
     * row source are skipped.
     */
    private static void addRowForFilteringRowSource(List<Object[]> data, OracleQuery oracleQuery, VDollarTablesFullRowSource filteringRowSource) {
        VDollarTablesFullRowSource rightMostChildRowSource = filteringRowSource.getRightMostChildRowSource();
        if (rightMostChildRowSource == null) {
            return;
        }
        BigDecimal rsRowsOut = filteringRowSource.getRsOutputRows();
        BigDecimal rsRowsIn = rightMostChildRowSource.getRsOutputRows();

        BigDecimal rsNumExecutions = filteringRowSource.getExecutions();
        BigDecimal filterPercentage = filteringRowSource.getFilterPercentage();
        BigDecimal rsRowsOutPerExecution = filteringRowSource.getRsOutputRowsPerExecution();

        BigDecimal rsRowsInPerExecution = rightMostChildRowSource.getRsOutputRowsPerExecution();

        AWRQueryResourceUsage awrResourceUsage = oracleQuery.getAwrQueryResourceUsage();
        // Zero keeps the column numeric when AWR usage is missing.
        BigDecimal awrElapsedTime = (awrResourceUsage != null) ? awrResourceUsage.getElapsedTimeInSeconds() : BigDecimal.ZERO;

        data.add(new Object[]{
                oracleQuery.getSQLID(),
                rsNumExecutions,
                rsRowsIn,
                rsRowsInPerExecution,
                rsRowsOut,
                rsRowsOutPerExecution,
                filterPercentage,
                awrElapsedTime,
                oracleQuery.getQueryText()
        });
    }

    private static void printAWRResourceUsageForQueries(OracleCommonInstrumentationSupport ocis, String awrTableTitle, String awrTableAnchor, PrintWriter outputFileWriter, Collection<OracleQuery> oracleQueries) {
        List<Object[]> data = new ArrayList<Object[]>();
        for (OracleQuery oracleQuery : oracleQueries) {
            // Only queries found in AWR are listed; ru is used below without a null check.
            if (!oracleQuery.isFoundInAWR()) {
                continue;
            }
            AWRQueryResourceUsage ru = oracleQuery.getAwrQueryResourceUsage();
            // Plans found in AWR minus those in the interval gives the plans seen only outside the
            // interval, e.g. 5 found and 2 in the interval gives 3.
            int totalNumberOfPlansFoundInAWR = oracleQuery.getTotalNumberOfPlansFoundInAWR();
            int numQueryPlansInInterval = oracleQuery.getAWRQueryPlansFromInterval().size();
            // Counts distinct plan hash values, so it can be smaller than the number of full row
            // source plans shown two columns later.
            Set<BigDecimal> planHashValues = new HashSet<BigDecimal>();
            for (VDollarTablesFullRowSourcePlan fullRowSourcePlan : oracleQuery.getFullRowSourcePlans()) {
                planHashValues.add(fullRowSourcePlan.getPlanHashValue());
            }
            String flaggedAbbreviations = null;
            Collection<String> sortedFlaggedAbbreviations = oracleQuery.getSortedFlaggedAbbreviations();
            // None flagged leaves the cell null, one shows the bare abbreviation, several show the
            // collection's toString.
            if (sortedFlaggedAbbreviations.size() == 1) {
                flaggedAbbreviations = sortedFlaggedAbbreviations.iterator().next();
            } else if (sortedFlaggedAbbreviations.size() > 1) {
                flaggedAbbreviations = sortedFlaggedAbbreviations.toString();
            }
            ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
            // Scaled by AWRInfoBuilder.DECIMAL_1000 and rounded half-up to a whole number; with a
            // factor of 1000, a raw max of 0.0125 gives 12.5 and rounds to 13. Without a
            // histogram, the sampled columns show zero, zero and an empty string.
            BigDecimal maxSampledTimeInMilliseconds = (ashHistogram != null) ? ashHistogram.getRawMax().multiply(AWRInfoBuilder.DECIMAL_1000).setScale(0, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            int numSampledExecutions = (ashHistogram != null) ? ashHistogram.getCount().intValue() : 0;
            String surroundingIntervalDisplayString = (ashHistogram != null) ? getDisplayStringForSurroundingAWRInterval(ashHistogram.getSurroundingInterval()) : "";
            // Column order must match AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD and keeps
            // elapsed time at index 5 for the sort below.
            data.add(new Object[]{
                    flaggedAbbreviations,
                    oracleQuery.getSQLID(),
                    oracleQuery.getParsingAction(),
                    oracleQuery.getNonParsingActionNames(),
                    ru.getNumExecutions(),
                    ru.getElapsedTimeInSeconds(),
                    ru.getElapsedTimePerExecutionInMilliseconds(),
                    numSampledExecutions,
                    maxSampledTimeInMilliseconds,
                    surroundingIntervalDisplayString,
                    ru.getCpuTimeInSeconds(),
                    ru.getCPUTimePerExecutionInMilliseconds(),
                    ru.getNumDiskReads(),
                    ru.getNumDiskReadsPerExecution(),
                    ru.getNumBufferGets(),
                    ru.getNumBufferGetsPerExecution(),
                    ru.getNumDirectWrites(),
                    ru.getNumDirectWritesPerExecution(),

                    ru.getUserIOTimeInSeconds(),
                    ru.getUserIOTimePerExecutionInMilliseconds(),
                    ru.getConcurrencyTimeInSeconds(),
                    ru.getConcurrencyTimePerExecutionInMilliseconds(),
                    ru.getApplicationTimeInSeconds(),
                    ru.getApplicationTimePerExecutionInMilliseconds(),
                    ru.getClusterTimeInSeconds(),
                    ru.getClusterTimePerExecutionInMilliseconds(),
                    ru.getJavaTimeInSeconds(),
                    ru.getJavaTimePerExecutionInMilliseconds(),
                    ru.getPlsqlTimeInSeconds(),
                    ru.getPlsqlTimePerExecutionInMilliseconds(),
                    oracleQuery.getDBTime(),
                    ru.getNumRowsProcessed(),
                    ru.getNumRowsProcessedPerExecution(),
                    ru.getNumLoadsDelta(),
                    ru.getNumLoadsTotal(),
                    numQueryPlansInInterval,
                    totalNumberOfPlansFoundInAWR,
                    totalNumberOfPlansFoundInAWR - numQueryPlansInInterval,
                    planHashValues.size(),
                    oracleQuery.getFullRowSourcePlans().size(),

                    oracleQuery.getReasonsForChildCursorsAsDisplayString(),
                    ru.getProfile(),
                    ru.getOutline(),
                    oracleQuery.getQueryText()
            });
        }
        // Index 5 is the elapsed time in seconds in the row built above, so the table lists the
        // most expensive queries first; reordering the row's columns changes the sort key.
        Collections.sort(data, new ObjectArrayBigDecimalDescendingComparator(5));
        printHTMLTable(ocis, AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);
    }

    protected static void printQueriesInOnlyOneSnapshotOfInterval(AWRContext context, OracleCommonInstrumentationSupport ocis, IntervalBasedOracleInstance oracleInstance) {
        List<OracleQueryStub> queriesMissingFromAWREndSnapshot = oracleInstance.getQueriesMissingFromAWREndSnapshot();
        List<OracleQueryStub> queriesMissingFromASHEndSnapshot = oracleInstance.getQueriesMissingFromASHEndSnapshot();
        // A page is written only when at least one of the two lists is non-empty; otherwise no
        // file and no link are produced.
        if ((queriesMissingFromAWREndSnapshot.size() > 0) || (queriesMissingFromASHEndSnapshot.size() > 0)) {
            printQueriesInOnlyOneSnapshotOfInterval(context, ocis, oracleInstance,
                    queriesMissingFromAWREndSnapshot,
                    queriesMissingFromASHEndSnapshot,
                    "onlyinfirstsnapshot.html", "Queries that are only in the first snapshot", "Queries that are only in the first snapshot",
                    "Queries that are only in AWR in the first snapshot", "awr",
                    "Queries that are only in ASH in the first snapshot", "ash"
            );
        }
        List<OracleQuery> queriesNewToAWREndSnapshot = oracleInstance.getQueriesNewToAWREndSnapshot();
        List<OracleQuery> queriesNewToASHEndSnapshot = oracleInstance.getQueriesNewToASHEndSnapshot();
        if ((queriesNewToAWREndSnapshot.size() > 0) || (queriesNewToASHEndSnapshot.size() > 0)) {
            printQueriesInOnlyOneSnapshotOfInterval(context, ocis, oracleInstance,
                    queriesNewToAWREndSnapshot,
                    queriesNewToASHEndSnapshot,
                    "onlyinlastsnapshot.html", "Queries that are only in the last snapshot", "Queries that are only in the last snapshot",
                    "Queries in AWR that are only in the last snapshot", "awr",
                    "Queries in ASH that are only in the last snapshot", "ash"
            );
        }
    }

    /**
     * Writes one page with up to two tables, one for AWR and one for ASH, and links it into the
     * instance's query-type category. The lists are raw, and every element must be an
     * OracleQueryStub or the cast throws ClassCastException.
     */
    private static void printQueriesInOnlyOneSnapshotOfInterval(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance, List awrQueries, List ashQueries, String fileName, String htmlHeader, String h3String, String awrTableTitle, String awrTableAnchor, String ashTableTitle, String ashTableAnchor) {

        DBMSInstrumentationQueryResultColumnMetadata[] intervalMD = new DBMSInstrumentationQueryResultColumnMetadata[]{
                SQLID_MD,
                PARSING_ACTION_MD,
                SQL_TEXT_MD
        };
        PrintWriter outputFileWriter = null;
        List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
        // Anchor links are added only for tables that will actually be printed, so no link points
        // at a missing table.
        if (awrQueries.size() > 0) {
            anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));
        }
        if (ashQueries.size() > 0) {
            anchorPairs.add(new InternalAnchorTextPair(ashTableAnchor, ashTableTitle));
        }
        try {
            // The file goes under the target directory, then the instance's query directory.
            outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getQueryDirectory() + File.separator + fileName)));
            printHTMLHeader(outputFileWriter, htmlHeader);
            printH3(outputFileWriter, h3String);
            if (anchorPairs.size() > 0) {
                printLinksToAnchors(outputFileWriter, anchorPairs);
            }
            if (awrQueries.size() > 0) {
                List<Object[]> data = new ArrayList<Object[]>();
                for (Object awrQuery : awrQueries) {
                    OracleQueryStub oracleQueryStub = (OracleQueryStub) awrQuery;
                    data.add(new Object[]{
                            oracleQueryStub.getSQLID(),
                            oracleQueryStub.getActionName(),
                            oracleQueryStub.getQueryText()
                    });
                }
                printHTMLTable(ocis, intervalMD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);
            }
            if (ashQueries.size() > 0) {
                List<Object[]> data = new ArrayList<Object[]>();
                for (Object ashQuery : ashQueries) {
                    OracleQueryStub oracleQueryStub = (OracleQueryStub) ashQuery;
                    data.add(new Object[]{
                            oracleQueryStub.getSQLID(),
                            oracleQueryStub.getActionName(),
                            oracleQueryStub.getQueryText()
                    });
                }
                printHTMLTable(ocis, intervalMD, outputFileWriter, data, ashTableTitle, ashTableTitle, ashTableAnchor);
            }
            List<String> comments = new ArrayList<String>();
            // The link uses the path within the instance joined with "/", not File.separator,
            // because it is a page link rather than a file path. The comments list is left empty.
            NameValueCommentsTuple tuple = new NameValueCommentsTuple(htmlHeader, oracleInstance.getQueryDirectoryWithinSameInstance() + "/" + fileName, comments);
            oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_TYPE_CATEGORY, tuple);

            NameValuePair<String, String> pair = new NameValuePair<String, String>("Queries", "TODO");
            context.getSummaryPairs().add(pair);

        } catch (IOException ioe) {
            // IOException is rethrown unchecked with the file name, so callers need not declare
            // it.
            throw new RuntimeException("Unable to create " + fileName, ioe);
        } finally {
            // Flush and close run even when printing fails midway; the writer is still null if
            // opening the file threw.
            if (outputFileWriter != null) {
                outputFileWriter.flush();
                outputFileWriter.close();
            }
        }
    }

    /**
     * One page per query, in the order getQueries returns them; an IOException from any page stops
     * the loop.
     */
    public static void printAllIndividualQueryPages(AWRContext context, OracleInstance oracleInstance, OracleCommonInstrumentationSupport ocis) throws IOException {
        for (OracleQuery oracleQuery : oracleInstance.getQueries()) {
            printIndividualQueryPage(context, oracleQuery, ocis);
        }
    }

    private static void printH3(PrintWriter outputFileWriter, String text) {
        new HTMLContentPrinter(text).withTag("H3").print(outputFileWriter);
    }

    private static void printHTMLHeader(PrintWriter outputFileWriter, String title) {
        DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, title, true, null);
    }

    private static void printHTMLList(PrintWriter outputFileWriter, Collection<String> items) {
        outputFileWriter.println("<ul>");
        for (String item : items) {
            outputFileWriter.println("<li>");
            outputFileWriter.println(item);
            outputFileWriter.println("</li>");
        }
        outputFileWriter.println("</ul>");
    }
}
