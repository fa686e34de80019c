package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByActionAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIntervalResourceUsageLimit;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleSessionUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.TokenizedQueryGroup;
import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class AWRInfoPrinter extends AWRInfoPrinterBase {

    /**
     * Writes one HTML page for a single action into the instance's action directory. It has an AWR
     * section when the action was found in AWR, and up to three ASH sections when it was found in
     * ASH. An action found in neither gets a page with only the header, title and the ASH report
     * link.
     */
    private static void printActionPage(AWRContext context, OracleCommonInstrumentationSupport ocis,
                                        OracleAction oracleAction) throws IOException {
    	
		final String actionName = oracleAction.getName();

		final String pageTitle = "Info for action " + actionName;
		// The action's file-safe name is passed through ZipUtil.encodeFileName and given a fixed
		// "action" prefix and ".html" suffix.
		final String encodedFileName = "action" + ZipUtil.encodeFileName(oracleAction.getSafeNameForFile()) + ".html";

		final boolean ashAction = oracleAction.isFoundInASH();
		final boolean awrAction = oracleAction.isFoundInAWR();

		final Collection<ASHResourceUsage> ashResourceUsages = oracleAction.getASHResourceUsagesForActions();

		final List<AggregatedASHEventByActionAndTime> aggregates = oracleAction.getAshEventsAggregatedByActionAndTime();

		final String awrTableTitle = "Resource Usage for SQLIDs within Parsing Action " + actionName;
		final String awrTableAnchor = "parsingaction";

		final String dbTimeTableTitle = "Estimated DB Time by sql_id for action " + actionName;
		final String dbTimeTableAchor = "dbtime";

		final String eventsByActionAndSampleTimeTableTitle = "ASH Events Aggregated By Action And Sample Time";
		final String eventsByActionAndSampleTimeTableAnchor = "eventsbyactionandsampletime";

		final String dbTimeBySQLIDAndEventTableTitle = "Estimated DB time by (sqlid, event)";
		final String dbTimeBySQLIDAndEventTableAnchor = "dbtimebysqlidandevent";

		// Each anchor is added under the same condition that prints its table below, so every link
		// on the page has a target. The links also follow the order the tables are printed in, so
		// both sets of conditions must change together.
		List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();

		if (awrAction) {
			anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));
		}
		if (ashAction) {
			// The DB time by sql_id table is listed only when ASH usages exist and are non-empty.
			// The same check guards that table below.
			if (ashResourceUsages != null && ashResourceUsages.size() > 0) {
				anchorPairs.add(new InternalAnchorTextPair(dbTimeTableAchor, dbTimeTableTitle));
			}

			if (aggregates.size() > 0) {
				anchorPairs.add(new InternalAnchorTextPair(eventsByActionAndSampleTimeTableAnchor, eventsByActionAndSampleTimeTableTitle));
			}

			if (oracleAction.getASHWaitEvents().size() > 0) {
				anchorPairs.add(new InternalAnchorTextPair(dbTimeBySQLIDAndEventTableAnchor, dbTimeBySQLIDAndEventTableTitle));
			}
		}

		// The writer is created before the try, so a failure to open the file propagates without
		// touching the finally block.
		PrintWriter outputFileWriter =
				new PrintWriter(
						new BufferedWriter(FileUtil.getFileWriter(
								context.getTargetDirectory() +
								File.separator +
								oracleAction.getOracleInstance().getActionDirectory() +
								File.separator +
								encodedFileName
						)));

		// The finally block closes the file even when a table fails to print. Any exception still
		// propagates to the caller.
		try {
			printHTMLHeader(outputFileWriter, pageTitle);

			printH3(outputFileWriter, pageTitle);

			// This is a fixed-size, single-element list holding the link to this action's ASH
			// report.
			List<String> listItems = Arrays.asList(oracleAction.getOracleInstance().getLinkToASHReportForActionWithinSameInstance(actionName));

			printHTMLList(outputFileWriter, listItems);

			if (anchorPairs.size() > 0) {
				printLinksToAnchors(outputFileWriter, anchorPairs);
			}

			if (awrAction) {

				List<Object[]> data = new ArrayList<Object[]>();
				final Set<OracleQuery> parsedQueries = oracleAction.getParsedQueries();
				// One row is added per query parsed by this action. The cell order must match
				// AWR_RESOURCE_USAGE_BY_PARSING_ACTION_MD.
				for (OracleQuery oracleQuery : parsedQueries) {
					final AWRQueryResourceUsage resourceUsage = oracleQuery.getAwrQueryResourceUsage();

					data.add(new Object[] {oracleQuery.getSQLID(),
							resourceUsage.getProfile(),
							resourceUsage.getOutline(),
							resourceUsage.getNumExecutions(),
							resourceUsage.getElapsedTimeInSeconds(),
							resourceUsage.getElapsedTimePerExecutionInMilliseconds(),
							resourceUsage.getCpuTimeInSeconds(),
							resourceUsage.getCPUTimePerExecutionInMilliseconds(),
							resourceUsage.getNumDiskReads(),
							resourceUsage.getNumDiskReadsPerExecution(),
							resourceUsage.getNumBufferGets(),
							resourceUsage.getNumBufferGetsPerExecution(),
							resourceUsage.getNumDirectWrites(),
							resourceUsage.getNumDirectWritesPerExecution(),
							resourceUsage.getUserIOTimeInSeconds(),
							resourceUsage.getUserIOTimePerExecutionInMilliseconds(),
							resourceUsage.getConcurrencyTimeInSeconds(),
							resourceUsage.getConcurrencyTimePerExecutionInMilliseconds(),
							resourceUsage.getApplicationTimeInSeconds(),
							resourceUsage.getApplicationTimePerExecutionInMilliseconds(),
							resourceUsage.getClusterTimeInSeconds(),
							resourceUsage.getClusterTimePerExecutionInMilliseconds(),
							resourceUsage.getJavaTimeInSeconds(),
							resourceUsage.getJavaTimePerExecutionInMilliseconds(),
							resourceUsage.getPlsqlTimeInSeconds(),
							resourceUsage.getPlsqlTimePerExecutionInMilliseconds(),
							resourceUsage.getNumRowsProcessed(),
							resourceUsage.getNumRowsProcessedPerExecution(),
							resourceUsage.getNumLoadsDelta(),
							resourceUsage.getNumLoadsTotal(),
							oracleQuery.getQueryText()
					});
				}
				printHTMLTable(ocis, AWR_RESOURCE_USAGE_BY_PARSING_ACTION_MD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);
			}

			if (ashAction) {
				if (ashResourceUsages != null && ashResourceUsages.size() > 0) {
					// This is the same text as dbTimeTableTitle and is used as the table id.
					String tableID = "Estimated DB Time by sql_id for action " + actionName;
					DBMSInstrumentationQueryResultColumnMetadata[] md =
							{
									SQLID_MD,
									ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
									SQL_TEXT_MD
							};
					List<Object[]> data = new ArrayList<Object[]>();
					for (ASHResourceUsage ru : ashResourceUsages) {
						data.add(new Object[] {
								ru.getQuery().getSQLID(),
								ru.getDbTime(),
								ru.getQuery().getQueryText()
						});
					}
					printHTMLTable(ocis, md, outputFileWriter, data, dbTimeTableTitle, tableID, dbTimeTableAchor);
				}

				if (aggregates.size() > 0) {
					DBMSInstrumentationQueryResultColumnMetadata[] md =
							{
									SAMPLE_TIME_MD,
									COUNT_MD
							};
					List<Object[]> data = new ArrayList<Object[]>();
					for (AggregatedASHEventByActionAndTime aggregate : aggregates) {
						data.add(new Object[] {
								aggregate.getSampleTime(),
								aggregate.getCount()
						});
					}
					printHTMLTable(ocis, md, outputFileWriter, data, eventsByActionAndSampleTimeTableTitle, eventsByActionAndSampleTimeTableTitle, eventsByActionAndSampleTimeTableAnchor);
				}

				if (oracleAction.getASHWaitEvents().size() > 0) {

					// The module DB time is the denominator for the percentage column below.
					final BigDecimal dbTimeForModule = oracleAction.getDBTimeForModule(oracleAction.getOracleInstance().getOurModule());

					List<SQLIDActionASHWaitEvent> waitEvents = oracleAction.getASHWaitEvents();

					DBMSInstrumentationQueryResultColumnMetadata[] md =
							{
									SQLID_MD,
									EVENT_MD,
									WAIT_CLASS_MD,
									SESSION_STATE_MD,
									ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
									PERCENTAGE_ESTIMATED_DB_TIME_MD,
									QUERY_TEXT_MD
							};

					List<Object[]> list = new ArrayList<Object[]>();
					for (SQLIDActionASHWaitEvent waitEvent : waitEvents) {

						final String sqlid = waitEvent.getOracleQuery().getSQLID();

						// The row has seven cells, one for each entry of md above, in the same
						// order. It is added to the list before it is filled, which works because
						// the list holds the same array that is filled below.
						Object[] row = new Object[7];
						list.add(row);

						row[0] = sqlid;
						row[1] = waitEvent.getEvent().getName();
						row[2] = waitEvent.getWaitClass().getName();
						row[3] = waitEvent.getSessionState();
						row[4] = waitEvent.getDbTime();

						// BigDecimal.equals also compares scale, so only a zero of scale 0 skips
						// the division. When it is skipped, row[5] stays null and the percentage
						// cell is left empty.
						if (!dbTimeForModule.equals(BigDecimal.ZERO)) {

							// Share of the module's DB time, in percent
							row[5] = waitEvent.getDbTime().multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).divide(dbTimeForModule, 2, RoundingMode.HALF_UP);

						}

						row[6] = waitEvent.getOracleQuery().getQueryText();

					}

					printHTMLTable(ocis, md, outputFileWriter, list, dbTimeBySQLIDAndEventTableTitle, dbTimeBySQLIDAndEventTableTitle, dbTimeBySQLIDAndEventTableAnchor);

				}

				if (!oracleAction.getNonSQLIDDBTime().equals(BigDecimal.ZERO)) {
				}

			}

			// This closes the page after all sections.
			outputFileWriter.println("</body>\n" +
					"</html>");

		} finally {
			outputFileWriter.flush();
			outputFileWriter.close();
		}
	}

    /**
     * Writes the instance's resource usage pages into its details directory and registers a link
     * to each under RESOURCE_USAGE_CATEGORY. The session high water mark page is written only when
     * session usage is available. The resource limits page is always written, with one row per
     * interval usage, and an empty list still produces the header and an empty table.
     */
    public static void printInstanceResourceUsage(
            AWRContext context,
            OracleCommonInstrumentationSupport ocis,
            IntervalBasedOracleInstance oracleInstance) throws IOException {

        // One writer variable serves both pages. The finally block closes whichever is open when
        // an exception occurs.
        PrintWriter outputFileWriter = null;
        // This tracks the file currently being written so the wrapped exception can name it.
        String fileName = null;

        try {

            // Print high water mark pages

            OracleSessionUsage sessionUsage = oracleInstance.getOracleSessionUsage();

            if (sessionUsage != null) {

                fileName = "sessionHighWaterMark.html";

                outputFileWriter =
                        new PrintWriter(
                                new BufferedWriter(FileUtil.getFileWriter(
                                        context.getTargetDirectory() +
                                                File.separator +
                                                oracleInstance.getDetailsDir() +
                                                File.separator +
                                                fileName)));

                // The link is registered once the file has been opened, before its content is
                // written.
                oracleInstance.addLinkToPage(
                        InstrumentationCategory.RESOURCE_USAGE_CATEGORY,
                        new NameValuePair<>("Session high water mark",
                                oracleInstance.getDetailsDirWithinSameInstance() + "/" + fileName));

                String tableTitle = "Sessions";
                String anchor = "sessionHighWaterMark";

                printHTMLHeader(outputFileWriter, tableTitle);
                DBMSInstrumentationQueryResultColumnMetadata[] md = {
                        SESSIONS_MAX_MD,
                        SESSIONS_WARNING_MD,
                        SESSIONS_CURRENT_MD,
                        SESSIONS_HIGHWATER_MD
                };

                List<Object[]> data = new ArrayList<Object[]>();

                data.add(new Object[] {sessionUsage.getSessionsMax(),
                        sessionUsage.getSessionsWarning(),
                        sessionUsage.getSessionsCurrent(),
                        sessionUsage.getSessionsHighwater()});

                printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, anchor);

                // This closes the session page before the variable is reused for the second file.
                // A second close in finally does nothing further on an already closed PrintWriter.
                outputFileWriter.flush();
                outputFileWriter.close();

            }

            fileName = "resourceLimitsAndUtilization.html";

            outputFileWriter =
                    new PrintWriter(
                            new BufferedWriter(FileUtil.getFileWriter(
                                    context.getTargetDirectory() +
                                            File.separator +
                                            oracleInstance.getDetailsDir() +
                                            File.separator +
                                            fileName)));

            oracleInstance.addLinkToPage(
                    InstrumentationCategory.RESOURCE_USAGE_CATEGORY,
                    new NameValuePair<>("Resouce limits and utilization",
                            oracleInstance.getDetailsDirWithinSameInstance() + "/" + fileName));

            String tableTitle = "Resource Limits and Allocations";
            String anchor = "resourceLimitsAndUtilization";
            printHTMLHeader(outputFileWriter, tableTitle);
            DBMSInstrumentationQueryResultColumnMetadata[] md = {
                    RESOURCE_NAME_MD,
                    SNAP_ID_MD,
                    BEGIN_UTILIZATION_MD,
                    END_UTILIZATION_MD,
                    BEGIN_MAX_UTILIZATION_MD,
                    END_MAX_UTILIZATION_MD,
                    BEGIN_INITIAL_ALLOCATION_MD,
                    END_INITIAL_ALLOCATION_MD,
                    BEGIN_LIMIT_VALUE_MD,
                    END_LIMIT_VALUE_MD
            };


            // Extract data from snapshots.

            List<OracleIntervalResourceUsageLimit> usages = oracleInstance.getOracleIntervalResourceUsageLimits();

            List<Object[]> data = new ArrayList<Object[]>();

            for (OracleIntervalResourceUsageLimit usage : usages) {

                data.add(new Object[] {
                        usage.getResourceName(),
                        usage.getSnapID(),
                        usage.getBeginCurrentUtilization(),
                        usage.getEndCurrentUtilization(),
                        usage.getBeginMaxUtilization(),
                        usage.getEndMaxUtilization(),
                        usage.getBeginInitialAllocation(),
                        usage.getEndInitialAllocation(),
                        usage.getBeginLimitValue(),
                        usage.getEndLimitValue()});
            }

            printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, anchor);

        } catch (IOException ioe) {
            // Any IOException from this block leaves as an unchecked RuntimeException naming the
            // file, not as the declared IOException.
            throw new RuntimeException("Unable to create " + fileName + " for i/o", ioe);
        } finally {
            if (outputFileWriter != null) {
                outputFileWriter.flush();
                outputFileWriter.close();
            }
        }
    }

    /**
     * Writes up to two independent pages, one for AWR plans and one for v$ plans, each only when
     * its map is non-empty. For each page written, it adds a summary pair with the count and a
     * link under QUERY_PLAN_CATEGORY. Both are registered after the file is opened but before its
     * content is written.
     */
    public static void printQueryPlansSharedByMultipleQueries(OracleCommonInstrumentationSupport ocis, AWRContext context, OracleInstance oracleInstance) throws IOException {
		Map<BigDecimal, OracleQueryGroup> awrPlansSharedByMultipleQueries = oracleInstance.getAWRQueryPlansSharedByMultipleQueries();
		if (awrPlansSharedByMultipleQueries.size() > 0) {
			final String pageTitle = "AWR query plans shared by multiple queries";
			PrintWriter outputFileWriter =
					new PrintWriter(
							new BufferedWriter(FileUtil.getFileWriter(
									context.getTargetDirectory() +
											File.separator +
											oracleInstance.getDetailsDir() +
											File.separator +
											"awrPlansSharedByMultipleQueries.html"
							)));

			List<String> comments = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			// For example, 4 shared plans give the comment "4 query plans shared by multiple
			// queries".
			sb.append(awrPlansSharedByMultipleQueries.size()).append(" query plans shared by multiple queries");
			NameValuePair<String, String> pair = new NameValuePair<String, String>("AWR query plans shared by multiple queries", Integer.toString(awrPlansSharedByMultipleQueries.size()));
			context.getSummaryPairs().add(pair);
			comments.add(sb.toString());
			NameValueCommentsTuple tuple = new NameValueCommentsTuple("AWR query plans shared by multiple queries", oracleInstance.getDetailsDirWithinSameInstance() + "/" + "awrPlansSharedByMultipleQueries.html", comments);
			oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY, tuple);

			// The finally block closes the AWR page even if printing fails. An exception then
			// skips the v$ page entirely.
			try {
				printHTMLHeader(outputFileWriter, "AWR query plans shared by multiple queries");

				printH3(outputFileWriter, pageTitle);

				printPlansSharedByMultipleQueries(ocis, outputFileWriter, awrPlansSharedByMultipleQueries, "Queries Sharing AWR Plan ", "queriesSharingAWRPlan", "aggregatedAWRPlanSet");

				outputFileWriter.println("</body>\n" +
						"</html>");
			} finally {
				outputFileWriter.flush();
				outputFileWriter.close();
			}
		}

		Map<BigDecimal, OracleQueryGroup> vDollarPlansSharedByMultipleQueries = oracleInstance.getVDollarQueryPlansSharedByMultipleQueries();
		if (vDollarPlansSharedByMultipleQueries.size() > 0) {
			final String pageTitle = "Detailed query plans from v$ tables shared by multiple queries";
			PrintWriter outputFileWriter =
					new PrintWriter(
							new BufferedWriter(FileUtil.getFileWriter(
									context.getTargetDirectory() +
											File.separator +
											oracleInstance.getDetailsDir() +
											File.separator +
											"vDollarPlansSharedByMultipleQueries.html"
							)));
			List<String> comments = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			sb.append(vDollarPlansSharedByMultipleQueries.size()).append(" query plans shared by multiple queries");
			NameValuePair<String, String> pair = new NameValuePair<String, String>("Detailed query plans from v$ tables shared by multiple queries", Integer.toString(vDollarPlansSharedByMultipleQueries.size()));
			context.getSummaryPairs().add(pair);
			comments.add(sb.toString());
			NameValueCommentsTuple tuple = new NameValueCommentsTuple("Detailed query plans from v$ tables shared by multiple queries", oracleInstance.getDetailsDirWithinSameInstance() + "/" + "vDollarPlansSharedByMultipleQueries.html", comments);
			oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY, tuple);

			try {
				printHTMLHeader(outputFileWriter, "Detailed query plans from v$ tables shared by multiple queries");

				printH3(outputFileWriter, pageTitle);

				printPlansSharedByMultipleQueries(ocis, outputFileWriter, vDollarPlansSharedByMultipleQueries, "Queries Sharing Plan From V$ Tables ", "queriesSharingVDollarPlan", "aggregatedVDollarPlanSet");

				outputFileWriter.println("</body>\n" +
						"</html>");
			} finally {
				outputFileWriter.flush();
				outputFileWriter.close();
			}
		}

	}

	/**
	 * Writes one page of token-matched query groups that have more than one member, covering
	 * full-token and filtered IN-list groups. Nothing is written or registered when both counts
	 * are zero.
	 */
	public static void printQueriesMatchingOnFullOrFilteredTokenSets(OracleCommonInstrumentationSupport ocis, AWRContext context, OracleInstance oracleInstance) throws IOException {

    	Collection<TokenizedQueryGroup> fullTokenizedGroupsWithMultipleMembers = oracleInstance.getFullTokenizedQueryGroupsWithMultipleMembers();
    	int numFullMatches = fullTokenizedGroupsWithMultipleMembers.size();
    	Collection<TokenizedQueryGroup> filteredTokenizedGroupsWithMultipleMembers = oracleInstance.getFilteredINListTokenizedQueryGroupsWithMultipleMembers();
    	int numFilteredMatches = filteredTokenizedGroupsWithMultipleMembers.size();

    	// With both counts zero, no file, summary pair or link is produced.
    	if (numFullMatches == 0 && numFilteredMatches == 0) {
    		return;
		}

		final String pageTitle = "Potential problems with redundant queries";
		PrintWriter outputFileWriter =
				new PrintWriter(
						new BufferedWriter(FileUtil.getFileWriter(
								context.getTargetDirectory() +
										File.separator +
										oracleInstance.getDetailsDir() +
										File.separator +
										"potentialRedundantQueries.html"
						)));

		List<String> comments = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();

    	// A summary pair is added only for a non-zero count, so the summary never shows a zero
    	// entry for either kind.
    	if (numFullMatches > 0) {
    		sb.append(numFullMatches).append(" groups of queries with matches on full set of tokens");
			NameValuePair<String, String> pair = new NameValuePair<String, String>("Query groups with matches on full set of tokens",
					Integer.toString(numFullMatches));
			context.getSummaryPairs().add(pair);
		}

		if (numFilteredMatches > 0) {
    		// " and " is inserted only when both kinds are present. For example, counts of 2 and 3
    		// give "2 groups of queries with matches on full set of tokens and 3 groups of queries
    		// with matches on filtered set of tokens".
    		if (sb.length() > 0) {
    			sb.append(" and ");
			}
			sb.append(numFilteredMatches).append(" groups of queries with matches on filtered set of tokens");
			NameValuePair<String, String> pair = new NameValuePair<String, String>("Query groups with matches on filtered set of tokens", Integer.toString(numFilteredMatches));
			context.getSummaryPairs().add(pair);
		}

		comments.add(sb.toString());
		NameValueCommentsTuple tuple = new NameValueCommentsTuple("Potential problems with redundant queries", oracleInstance.getDetailsDirWithinSameInstance() + "/" + "potentialRedundantQueries.html", comments);
		oracleInstance.addLinkToPage(InstrumentationCategory.POTENTIAL_QUERY_TEXT_CATEGORY, tuple);

		try {
			printHTMLHeader(outputFileWriter, "Potential problems with redundant queries");

			printH3(outputFileWriter, pageTitle);

			// The sections are printed under the same non-zero conditions used for the summary
			// text above.
			if (numFullMatches > 0) {
				printTokenSetGroups(ocis, outputFileWriter, fullTokenizedGroupsWithMultipleMembers, "Query set with full token matches #", "fulltokenset", "aggregatedfulltokenset");
			}

			if (numFilteredMatches> 0) {
				printTokenSetGroups(ocis, outputFileWriter, filteredTokenizedGroupsWithMultipleMembers, "Query set with filtered token matches #", "filteredtokenset", "aggregatedfilteredtokenset");
			}

			outputFileWriter.println("</body>\n" +
					"</html>");
		} finally {
			outputFileWriter.flush();
			outputFileWriter.close();
		}

	}

}
