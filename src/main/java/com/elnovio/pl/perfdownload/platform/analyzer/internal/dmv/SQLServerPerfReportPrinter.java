/*
 * Builds an HTML performance report for a SQL Server database snapshot from Query Store data, then
 * writes a separate DMV info section through the same output handler. print() creates the shared
 * factories. It then builds either a linked web of Query Store pages or a single "no snapshots"
 * page, plus an instrumentation page, a redirect into the DMV section and a runtime environment
 * module. The Query Store pages are built bottom-up: each builder returns a map from an ID to its
 * pages, and later builders turn ID columns into links by looking up those maps. Query plan pages
 * are shared through a map keyed by plan hash. Each distinct plan also yields a raw .sqlplan file,
 * an indented text file and a table of RelOp nodes parsed from the plan XML.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.google.common.base.Joiner;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.elnovio.pl.perfdownload.platform.analyzer.PDTableChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderFactory;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderOutputHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModule;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModuleBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlListBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBase;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPanelSetBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPieChartBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPrintableChunk;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlRedirectPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTable;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnOperation;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.ReportFile;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.meta.MetaInfoPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.runtime.RuntimeEnvironmentInfoDownloadAnalyzer;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDXPathUtil;

import gw.pl.util.GWDOMDocumentFactory;
import gw.util.Pair;
import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpression;

import net.sf.cotta.PathContent;
import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;
import net.sf.cotta.memory.InMemoryFileSystem;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Prints a Microsoft SQLServer Performance report.
 */
public class SQLServerPerfReportPrinter
{
  /**
   * Name under which the raw download stream is attached to the generated app.
   */
  private static final String RAW_DATA_ZIP = "pd.zip";
  /**
   * Serves both as the summary table name and as its page name.
   */
  private static final String QUERY_STORE_TITLE = "Query Store Report";

  private static final String QUERY_STORE_OPTIONS_TITLE = "Query Store Options";

  /**
   * Subdirectory that printDMVInfo fills. buildRedirectPageToOldDMVInfoReport builds its link from
   * the same constant, so the two always agree.
   */
  private static final String DMV_INFO_SUBDIR = "DMVInfo";

  /**
   * Column names read from Query Store row data. Builders remove the ID columns from the generic
   * column set wherever they render them as link columns or use them as grouping keys.
   */
  private static final String CONTEXT_SETTINGS_ID_COLUMN_NAME = "context_settings_id";
  private static final String QUERY_ID_COLUMN_NAME = "query_id";
  private static final String QUERY_PLAN_COLUMN_NAME = "query_plan";
  private static final String QUERY_PLAN_HASH_COLUMN_NAME = "query_plan_hash";
  private static final String QUERY_TEXT_ID_COLUMN_NAME = "query_text_id";
  private static final String QUERY_TEXT_COLUMN_NAME = "querytext";
  private static final String PLAN_ID_COLUMN_NAME = "plan_id";
  private static final String RUNTIME_STATS_ID_COLUMN_NAME = "runtime_stats_id";
  private static final String RUNTIME_STATS_INTERVAL_ID_COLUMN_NAME = "runtime_stats_interval_id";

  /**
   * Receives the built app and also every file copied out of the in-memory DMV info tree.
   */
  private final HtmlAppBuilderOutputHandler _outputHandler;
  private final MicrosoftDMVData _dmvData;
  /**
   * Raw download stream, handed to the app builder under RAW_DATA_ZIP; this class passes it on and
   * does nothing else with it.
   */
  private final InputStream _rawPDData;
  /**
   * Assigned in print() rather than in the constructor, like the three fields below, so every
   * builder method relies on print() having run first.
   */
  private HtmlAppBuilderFactory _builderFactory;
  /**
   * Filled by buildPlanRelopNodes' caller buildPlanPages with one page per distinct
   * query_plan_hash, and read by the Query Plan column that addQueryPlanColumn builds to find its
   * link target.
   */
  private Map<String, HtmlPage> _pagesByQueryPlanHash;
  /**
   * Configured in print() and used by prettifyQueryPlan to reparse plan XML before indenting it.
   */
  private DocumentBuilderFactory _documentBuilderFactory;
  private TransformerFactory _transformerFactory;

  /**
   * Only stores its arguments; no page is built until print() is called.
   */
  public SQLServerPerfReportPrinter(HtmlAppBuilderOutputHandler outputHandler, MicrosoftDMVData dmvData, InputStream rawPDData)
  {
    _outputHandler = outputHandler;
    _dmvData = dmvData;
    _rawPDData = rawPDData;
  }

  /**
   * Builds the whole report in two phases: first the app with its Query Store (or fallback) module
   * and runtime environment module, then the DMV info section written through the same output
   * handler.
   */
  public void print() throws IOException
  {
    // A negative begin interval ID marks a snapshot without Query Store data; any value of 0 or
    // more selects the full Query Store module.
    boolean supportsQueryStore = _dmvData.getMetaInfoImpl().getBeginIntervalID() >= 0;

    // A fresh factory and plan-hash map on each call, so a second print() starts from an empty
    // page map.
    _builderFactory = new HtmlAppBuilderFactory();
    _pagesByQueryPlanHash = new HashMap<>();

    // The features are set one at a time. A parser that rejects any of them aborts print() with an
    // unchecked exception before any page is built.
    _documentBuilderFactory = DocumentBuilderFactory.newInstance();
    // query plans need no external entities or DTDs
    try
    {
      _documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      _documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      _documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (ParserConfigurationException e)
    {
      throw new RuntimeException(e);
    }
    // Used by prettifyQueryPlan to re-serialise plan XML with indentation.
    _transformerFactory = TransformerFactory.newInstance();

    // The module arguments are evaluated while this chain is assembled, so all Query Store page
    // building, including plan parsing, happens before build() is called.
    _builderFactory.newAppBuilder()
            .withName("SQL Server Perf Report")
            .withOutputHandler(_outputHandler)
            .withRawData(RAW_DATA_ZIP, _rawPDData)
            .addModule(supportsQueryStore ? buildQueryStorePages() : buildNoQueryStorePage())
            .addModule(new RuntimeEnvironmentInfoDownloadAnalyzer(_dmvData.getSnapshotBeingAnalyzed()).analyze())
            .build();

    // Called only after the app builder's build() has returned, so the DMV files go to the output
    // handler after the app.
    printDMVInfo();
  }

  /**
   * Points one directory up into DMVInfo/index.html, using the same subdirectory name that
   * printDMVInfo writes to.
   */
  private HtmlRedirectPage buildRedirectPageToOldDMVInfoReport()
  {
    return _builderFactory.newRedirectPage("DMV Report", "../" + DMV_INFO_SUBDIR + "/index.html");
  }

  /**
   * DMVInfoPagePrinter writes into an in-memory file system rooted at /DMVInfo.
   * copyToOutputHandler then streams each file out through the output handler, keeping the DMVInfo
   * prefix in every path.
   */
  private void printDMVInfo() throws IOException
  {
    InMemoryFileSystem fileSystem = new InMemoryFileSystem();
    TPath root = TPath.parse("/" + DMV_INFO_SUBDIR);
    TDirectory dir = new TDirectory(new TFileFactory(fileSystem), root);
    new DMVInfoPagePrinter(dir, _dmvData).print();

    copyToOutputHandler(fileSystem, root);
  }

  /**
   * Recursive depth-first copy: first the files of a directory, then each subdirectory. Each path
   * string loses everything up to and including its first '/', so "/DMVInfo/index.html" is handed
   * to the output handler as "DMVInfo/index.html".
   */
  private void copyToOutputHandler(InMemoryFileSystem fileSystem, TPath dir) throws IOException
  {
    PathContent content = fileSystem.list(dir);
    for (TPath file : content.files())
    {
      String filePath = file.toPathString();
      filePath = filePath.substring(filePath.indexOf('/') + 1);

      // try-with-resources closes each in-memory stream even when copy throws. The IOException
      // then ends the whole walk.
      try (InputStream inputStream = fileSystem.createInputStream(file))
      {
        _outputHandler.copy(inputStream, filePath);
      }
    }
    for (TPath subdir : content.dirs())
    {
      copyToOutputHandler(fileSystem, subdir);
    }
  }

  /**
   * Fallback module used when the begin interval ID is negative. Its landing page gets the meta
   * info object rather than the header text that getLandingPageHeader builds, since there are no
   * intervals to describe.
   */
  private HtmlAppModule buildNoQueryStorePage()
  {
    HtmlAppModuleBuilder moduleBuilder = _builderFactory.newAppModuleBuilder()
            .withName("query store")
            .withLandingPage(true, _dmvData.getMetaInfoImpl());
    moduleBuilder.addPage(_builderFactory.newPageBuilder()
            .withPageName("Query Store Report (No snapshots)")
            .withPanel(_builderFactory.newTextPanelBuilder()
                    .addStringLiteral("This snapshot does not contain Query Store data for analysis")
                    .build())
            .build());
    // Both modules end with the same instrumentation and DMV redirect pages.
    addCommonPages(moduleBuilder);
    return moduleBuilder.build();
  }

  /**
   * The call order matters because each call consumes maps returned by earlier ones. Context
   * settings and interval pages depend on nothing. Runtime stats pages link to interval pages, and
   * wait stats pages link to runtime stats pages. Plan pages link to both of those, query pages
   * link to plan and context settings pages, and the summary links to query pages. All
   * intermediate pages are secondary pages; the summary and options pages are added as main pages.
   */
  private HtmlAppModule buildQueryStorePages()
  {
    HtmlAppModuleBuilder moduleBuilder = _builderFactory.newAppModuleBuilder()
            .withName("query store")
            .withLandingPage(true, getLandingPageHeader());
    Map<Long, HtmlPage> contextSettingsPagesByID = buildContextSettingsPages(moduleBuilder);
    Map<Long, HtmlPage> statsIntervalPagesByID = buildStatsIntervalPages(moduleBuilder);
    Map<Long, HtmlPage> runtimeStatsPagesByPlanID = buildRuntimeStatsPages(moduleBuilder, statsIntervalPagesByID);
    Map<Long, HtmlPage> waitStatsByPlanID = buildWaitStatsPages(moduleBuilder, runtimeStatsPagesByPlanID);
    Map<Long, HtmlPage> planPagesByQueryID = buildPlanPages(moduleBuilder, waitStatsByPlanID, runtimeStatsPagesByPlanID);
    Map<Long, HtmlPage> queryPagesByQueryTextID = buildQueryPages(moduleBuilder, planPagesByQueryID, contextSettingsPagesByID);
    moduleBuilder.addPage(buildSummaryPage(queryPagesByQueryTextID));
    moduleBuilder.addPage(buildQueryStoreOptionsPage());

    addCommonPages(moduleBuilder);

    return moduleBuilder.build();
  }

  private void addCommonPages(HtmlAppModuleBuilder moduleBuilder)
  {
    moduleBuilder.addPage(MetaInfoPageBuilder.buildInstrumentationPage(_dmvData.getMetaInfoImpl(), _builderFactory));
    moduleBuilder.addPage(buildRedirectPageToOldDMVInfoReport());
  }

  /**
   * One row per Query Store query stats row. The first column links the query text to the page
   * holding every query with the same query_text_id. The remaining columns follow as plain text,
   * in their original order.
   */
  private HtmlPage buildSummaryPage(Map<Long, HtmlPage> queryPagesByQueryTextID)
  {
    PDTableChunkAnalyzeTime queryStoreQueryStats = _dmvData.getQueryStoreQueryStats();
    // LinkedHashSet keeps the table's column order while allowing the removals below.
    Set<String> columnNamesRemainder = new LinkedHashSet<>(queryStoreQueryStats.getColumnNames());

    HtmlTableBuilder<RowData> tableBuilder = _builderFactory.newTableBuilder()
            .withName(QUERY_STORE_TITLE)
            .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("Query Text")
                    .withOperation(new HtmlTableColumnOperation<RowData>()
                    {
                      // Looks up the page by the row's query_text_id. A text ID with no entry in
                      // queryPagesByQueryTextID gives the link a null target page.
                      @Override
                      public HtmlPrintableChunk getColumnValue(RowData rowData)
                      {
                        Long queryTextID = rowData.getColumnValue(Long.class, QUERY_TEXT_ID_COLUMN_NAME);
                        String queryText = rowData.getColumnValue(String.class, QUERY_TEXT_COLUMN_NAME);

                        return _builderFactory.newLinkBuilder()
                                .withLinkText(queryText)
                                .withLinkPage(queryPagesByQueryTextID.get(queryTextID))
                                .build();
                      }

                      // No cell in this column is highlighted and none has a tooltip; the other
                      // anonymous column operations in this class answer the same way.
                      @Override
                      public boolean shouldHighlight(RowData tableObject)
                      {
                        return false;
                      }

                      @Override
                      public String getColumnTooltip(RowData tableObject)
                      {
                        return null;
                      }


                    })
                    .build())
            .withData(Lists.newArrayList(queryStoreQueryStats.getRows()));

    // Both columns are already represented by the link column, so they are dropped from the
    // generic set to avoid showing them twice.
    columnNamesRemainder.remove(QUERY_TEXT_ID_COLUMN_NAME);
    columnNamesRemainder.remove(QUERY_TEXT_COLUMN_NAME);
    // false: no special query_plan handling here, so such a column would be printed as plain text.
    fillTable(tableBuilder, columnNamesRemainder, false);

    return _builderFactory.newPageBuilder()
            .withPageName(QUERY_STORE_TITLE)
            .withPanel(tableBuilder.build())
            .build();
  }

  /**
   * Scans every runtime stats interval row once. start_time comes from the row whose ID equals the
   * begin ID, and end_time from the row whose ID equals the end ID. When both IDs are equal, one
   * row supplies both times.
   */
  private String getLandingPageHeader()
  {
    long beginIntervalID = _dmvData.getMetaInfoImpl().getBeginIntervalID();
    long endIntervalID = _dmvData.getMetaInfoImpl().getEndIntervalID();

    // Chooses the wording. Begin 7 and end 7 read "for single snapshot id 7 started at ... and
    // ended at ...". Begin 7 and end 9 read "from snapshot id 7 (started at ...) to snapshot id 9
    // (ended at ...)".
    boolean sameID = beginIntervalID == endIntervalID;
    Date startTime = null;
    Date endTime = null;

    for (RowData intervalRowData : _dmvData.getQueryStoreRuntimeStatsIntervals())
    {
      long id = intervalRowData.getColumnValue(Long.class, RUNTIME_STATS_INTERVAL_ID_COLUMN_NAME);
      if (beginIntervalID == id)
      {
        startTime = intervalRowData.getColumnValue(Date.class, "start_time");
      }
      if (endIntervalID == id)
      {
        endTime = intervalRowData.getColumnValue(Date.class, "end_time");
      }
    }

    // Two-digit month, day and year with a 24-hour clock. A new formatter is created on each call.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

    String prefix = "SQL Server Perf Report for database " +
            _dmvData.getMetaInfoImpl().getDatabaseName() +
            " taken at " +
            _dmvData.getMetaInfoImpl().getFormattedSnapshotTime();

    if (sameID)
    {
      return prefix + " for single snapshot id " + beginIntervalID +
              " started at " + dateFormat.format(startTime) +
              " and ended at " + dateFormat.format(endTime);

    }
    else
    {
      return prefix + " from snapshot id " + beginIntervalID +
              " (started at " + dateFormat.format(startTime) + ")" +
              " to snapshot id " + endIntervalID +
              " (ended at " + dateFormat.format(endTime) + ")";
    }
  }

  /**
   * Dumps the Query Store options table unchanged: every column, in source order, as plain text.
   */
  private HtmlPageBase buildQueryStoreOptionsPage()
  {
    PDTableChunkAnalyzeTime queryStoreOptions = _dmvData.getQueryStoreOptions();
    HtmlTableBuilder<RowData> tableBuilder = _builderFactory.newTableBuilder()
            .withName(QUERY_STORE_OPTIONS_TITLE)
            .withData(Lists.newArrayList(queryStoreOptions.getRows()));
    fillTable(tableBuilder, new LinkedHashSet<>(queryStoreOptions.getColumnNames()), false);

    return _builderFactory.newPageBuilder()
            .withPageName(QUERY_STORE_OPTIONS_TITLE)
            .withPanel(tableBuilder.build())
            .build();
  }

  /**
   * Groups query rows by query_text_id and builds one secondary page per text ID, so all query IDs
   * sharing the same SQL text appear together. Each table starts with link columns for the query
   * ID (to its plans page) and the context settings ID (to its settings page), followed by the
   * remaining columns.
   */
  private Map<Long, HtmlPage> buildQueryPages(final HtmlAppModuleBuilder moduleBuilder, final Map<Long, HtmlPage> planPagesByQueryID,
                                              final Map<Long, HtmlPage> contextSettingsPagesByID)
  {
    PDTableChunkAnalyzeTime queries = _dmvData.getQueryStoreQueries();

    Set<String> columnNamesRemainder = new LinkedHashSet<>(queries.getColumnNames());
    // These IDs are either rendered by the link columns below or used as the grouping key, so they
    // are left out of the generic columns.
    columnNamesRemainder.remove(QUERY_ID_COLUMN_NAME);
    columnNamesRemainder.remove(QUERY_TEXT_ID_COLUMN_NAME);
    columnNamesRemainder.remove(CONTEXT_SETTINGS_ID_COLUMN_NAME);

    // ArrayListMultimap keeps every row under its key, duplicates included, in the order the rows
    // are read.
    ArrayListMultimap<Long, RowData> queriesByQueryTextID = ArrayListMultimap.create();
    for (RowData row : queries)
    {
      Long queryTextID = row.getColumnValue(Long.class, QUERY_TEXT_ID_COLUMN_NAME);
      queriesByQueryTextID.put(queryTextID, row);
    }

    Map<Long, HtmlPage> pagesByQueryTextID = new HashMap<>();
    for (final Long queryTextID : queriesByQueryTextID.keySet())
    {
      String title = "Queries for query text ID " + queryTextID;

      HtmlTableBuilder<RowData> tableBuilder = _builderFactory.newTableBuilder()
              .withName(title)
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Query ID")
                      .withOperation(new HtmlTableColumnOperation<RowData>()
                      {
                        @Override
                        public HtmlPrintableChunk getColumnValue(RowData rowData)
                        {
                          // The target comes from buildPlanPages. A query ID with no plan rows has
                          // no entry there, so its link gets no target page.
                          Long queryID = rowData.getColumnValue(Long.class, QUERY_ID_COLUMN_NAME);

                          return _builderFactory.newLinkBuilder()
                                  .withLinkText("Plans for query ID: " + queryID.toString())
                                  .withLinkPage(planPagesByQueryID.get(queryID))
                                  .build();
                        }

                        @Override
                        public boolean shouldHighlight(RowData tableObject)
                        {
                          return false;
                        }

                        @Override
                        public String getColumnTooltip(RowData tableObject)
                        {
                          return null;
                        }
                      })
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Context Settings ID")
                      .withOperation(new HtmlTableColumnOperation<RowData>()
                      {
                        @Override
                        public HtmlPrintableChunk getColumnValue(RowData rowData)
                        {
                          // The target comes from buildContextSettingsPages, keyed by the same
                          // context_settings_id value.
                          Long contextSettingsID = rowData.getColumnValue(Long.class, CONTEXT_SETTINGS_ID_COLUMN_NAME);
                          return _builderFactory.newLinkBuilder()
                                  .withLinkText("Details for Context Settings ID: " + contextSettingsID.toString())
                                  .withLinkPage(contextSettingsPagesByID.get(contextSettingsID))
                                  .build();
                        }

                        @Override
                        public boolean shouldHighlight(RowData tableObject)
                        {
                          return false;
                        }

                        @Override
                        public String getColumnTooltip(RowData tableObject)
                        {
                          return null;
                        }
                      })
                      .build())
              .withData(queriesByQueryTextID.get(queryTextID));

      // fillTable runs after the two addColumn calls, so the generic columns always follow the
      // link columns.
      fillTable(tableBuilder, columnNamesRemainder, false);

      HtmlPage page = _builderFactory.newPageBuilder()
              .withPageName(title)
              .withPanel(tableBuilder.build())
              .build();

      // Secondary pages are reached through links. The returned map is what lets the summary table
      // point at them.
      moduleBuilder.addSecondaryPage(page);
      pagesByQueryTextID.put(queryTextID, page);
    }
    return pagesByQueryTextID;
  }

  /**
   * The first pass groups plan rows by query_id and, along the way, creates one query plan page
   * per distinct query_plan_hash. The second pass builds one page per query ID, whose table links
   * each plan to its runtime stats and wait stats pages.
   */
  private Map<Long, HtmlPage> buildPlanPages(final HtmlAppModuleBuilder moduleBuilder, final Map<Long, HtmlPage> waitStatsByPlanID, final Map<Long, HtmlPage> runtimeStatsPagesByPlanID)
  {
    PDTableChunkAnalyzeTime plans = _dmvData.getQueryStorePlans();

    Set<String> columnNamesRemainder = new LinkedHashSet<>(plans.getColumnNames());
    // plan_id is shown by the Plan ID link column and query_id is the grouping key. query_plan
    // stays in the set so that fillTable can replace it with a link.
    columnNamesRemainder.remove(PLAN_ID_COLUMN_NAME);
    columnNamesRemainder.remove(QUERY_ID_COLUMN_NAME);

    ArrayListMultimap<Long, RowData> plansByQueryID = ArrayListMultimap.create();
    for (RowData row : plans)
    {
      Long queryID = row.getColumnValue(Long.class, QUERY_ID_COLUMN_NAME);
      plansByQueryID.put(queryID, row);

      String queryPlanHash = row.getColumnValue(String.class, QUERY_PLAN_HASH_COLUMN_NAME);
      HtmlPage queryPlanPage = _pagesByQueryPlanHash.get(queryPlanHash);

      // Only the first row with a given hash builds the page and its two files; later rows with
      // that hash reuse the page without reading their own plan XML. For example, three plan rows
      // sharing one hash yield a single page.
      if (queryPlanPage == null)
      {
        String queryPlan = row.getColumnValue(String.class, QUERY_PLAN_COLUMN_NAME);
        queryPlanPage = buildQueryPlanPage(moduleBuilder, queryPlanHash, queryPlan);
        _pagesByQueryPlanHash.put(queryPlanHash, queryPlanPage);
      }
    }

    Map<Long, HtmlPage> pagesByQueryID = new HashMap<>();

    for (final Long queryID : plansByQueryID.keySet())
    {
      String title = "Plans for query ID " + queryID;

      HtmlTableBuilder<RowData> tableBuilder = _builderFactory.newTableBuilder()
              .withName(title)
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Plan ID")
                      .withOperation(new HtmlTableColumnOperation<RowData>()
                      {
                        @Override
                        public HtmlPrintableChunk getColumnValue(RowData rowData)
                        {
                          Long planID = rowData.getColumnValue(Long.class, PLAN_ID_COLUMN_NAME);

                          return _builderFactory.newLinkBuilder()
                                  .withLinkText("Runtime Stats for plan ID: " + planID.toString())
                                  .withLinkPage(runtimeStatsPagesByPlanID.get(planID))
                                  .build();
                        }

                        @Override
                        public boolean shouldHighlight(RowData tableObject)
                        {
                          return false;
                        }

                        @Override
                        public String getColumnTooltip(RowData tableObject)
                        {
                          return null;
                        }
                      })
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Wait Stats")
                      .withOperation(new HtmlTableColumnOperation<RowData>()
                      {
                        @Override
                        public HtmlPrintableChunk getColumnValue(RowData rowData)
                        {
                          Long planID = rowData.getColumnValue(Long.class, PLAN_ID_COLUMN_NAME);

                          // buildWaitStatsPages returns an empty map when there is no wait stats
                          // table. In that case every plan shows this text instead of a link.
                          HtmlPage page = waitStatsByPlanID.get(planID);
                          if (page == null)
                          {
                            return _builderFactory.newStringLiteral("No wait stats for planID " + planID);
                          }

                          return _builderFactory.newLinkBuilder()
                                  .withLinkText("Wait stats for planID " + planID.toString())
                                  .withLinkPage(page)
                                  .build();
                        }

                        @Override
                        public boolean shouldHighlight(RowData tableObject)
                        {
                          return false;
                        }

                        @Override
                        public String getColumnTooltip(RowData tableObject)
                        {
                          return null;
                        }
                      })
                      .build())
              .withData(plansByQueryID.get(queryID));

      // true: the query_plan column, when present, becomes a "Details..." link to the page stored
      // in _pagesByQueryPlanHash instead of putting the XML into the table.
      fillTable(tableBuilder, columnNamesRemainder, true);

      HtmlPage page = _builderFactory.newPageBuilder()
              .withPageName(title)
              .withPanel(tableBuilder.build())
              .build();
      moduleBuilder.addSecondaryPage(page);
      pagesByQueryID.put(queryID, page);
    }
    return pagesByQueryID;
  }

  /**
   * Builds one page per plan ID, each holding a table of that plan's wait stats rows and a pie
   * chart of wait time per category. When the data has no wait stats table, the method returns an
   * empty map and buildPlanPages shows text in place of a link.
   */
  private Map<Long, HtmlPage> buildWaitStatsPages(HtmlAppModuleBuilder moduleBuilder, final Map<Long, HtmlPage> runtimeStatsPagesByPlanID)
  {
    PDTableChunkAnalyzeTime waitStats = _dmvData.getQueryStoreWaitStats();

    if (waitStats == null)
    {
      return Collections.emptyMap();
    }

    Set<String> columnNamesRemainder = new LinkedHashSet<>(waitStats.getColumnNames());
    columnNamesRemainder.remove(PLAN_ID_COLUMN_NAME);
    // Every row on a page shares the plan ID shown by the link column, so plan_id is dropped. The
    // interval ID is dropped as well and is not shown on these pages at all.
    columnNamesRemainder.remove(RUNTIME_STATS_INTERVAL_ID_COLUMN_NAME);

    ArrayListMultimap<Long, RowData> waitStatsByPlanID = ArrayListMultimap.create();
    for (RowData row : waitStats)
    {
      Long planID = row.getColumnValue(Long.class, PLAN_ID_COLUMN_NAME);
      waitStatsByPlanID.put(planID, row);
    }

    Map<Long, HtmlPage> pagesByPlanID = new HashMap<>();

    for (final Long planID : waitStatsByPlanID.keySet())
    {
      String title = "Wait stats for plan ID " + planID;
      List<RowData> waitStatsForPlanID = waitStatsByPlanID.get(planID);

      HtmlTableBuilder<RowData> tableBuilder = _builderFactory.newTableBuilder()
              .withName(title)
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Plan ID")
                      .withOperation(new HtmlTableColumnOperation<RowData>()
                      {
                        @Override
                        public HtmlPrintableChunk getColumnValue(RowData rowData)
                        {
                          // Uses the captured planID rather than the row's value. Every row on
                          // this page was grouped under that ID, so the link is the same either
                          // way.
                          return _builderFactory.newLinkBuilder()
                                  .withLinkText("Runtime Stats for plan ID: " + planID.toString())
                                  .withLinkPage(runtimeStatsPagesByPlanID.get(planID))
                                  .build();
                        }

                        @Override
                        public boolean shouldHighlight(RowData tableObject)
                        {
                          return false;
                        }

                        @Override
                        public String getColumnTooltip(RowData tableObject)
                        {
                          return null;
                        }
                      })
                      .build())
              .withData(waitStatsForPlanID);

      fillTable(tableBuilder, columnNamesRemainder, true);

      // Each wait stats row becomes one pair of wait_category_desc and total_query_wait_time_ms.
      // The builder is told the values are in milliseconds and is given a top-N of 5.
      HtmlPieChartBuilder<Long> pieChartBuilder = _builderFactory.<Long>newPieChartBuilder()
              .withName("Total wait time by category")
              .withUnitOfMeasure("ms")
              .withTopN(5)
              .withData(waitStatsForPlanID.stream().map(
                      waitStatsRow -> new Pair<>(
                              waitStatsRow.getColumnValue(String.class, "wait_category_desc"),
                              waitStatsRow.getColumnValue(Long.class, "total_query_wait_time_ms")
                      )).collect(Collectors.toList()));

      // The vertical panel set stacks the table and the pie chart on one page.
      HtmlPage page = _builderFactory.newPageBuilder().withPageName(title)
              .withPanel(_builderFactory.newPanelSetBuilder()
                      .withType(HtmlPanelSetBuilder.Type.vertical)
                      .addPanel(tableBuilder.build())
                      .addPanel(pieChartBuilder.build())
                      .build())
              .build();

      moduleBuilder.addSecondaryPage(page);
      pagesByPlanID.put(planID, page);
    }
    return pagesByPlanID;
  }

  /**
   * Groups runtime stats rows by plan_id and builds one secondary page per plan. Each page has a
   * plain runtime stats ID column and an interval ID column that links to that interval's page.
   */
  private Map<Long, HtmlPage> buildRuntimeStatsPages(final HtmlAppModuleBuilder moduleBuilder, final Map<Long, HtmlPage> statsIntervalPages)
  {
    PDTableChunkAnalyzeTime runtimeStats = _dmvData.getQueryStoreRuntimeStats();

    Set<String> columnNamesRemainder = new LinkedHashSet<>(runtimeStats.getColumnNames());
    columnNamesRemainder.remove(RUNTIME_STATS_ID_COLUMN_NAME);
    columnNamesRemainder.remove(PLAN_ID_COLUMN_NAME);
    columnNamesRemainder.remove(RUNTIME_STATS_INTERVAL_ID_COLUMN_NAME);

    ArrayListMultimap<Long, RowData> statsByPlanID = ArrayListMultimap.create();
    for (RowData row : runtimeStats)
    {
      Long planID = row.getColumnValue(Long.class, PLAN_ID_COLUMN_NAME);
      statsByPlanID.put(planID, row);
    }

    Map<Long, HtmlPage> pagesByPlanID = new HashMap<>();

    for (final Long planID : statsByPlanID.keySet())
    {
      String title = "Query Store Runtime Stats for Plan ID " + planID;
      // The runtime stats ID is read as a Long and converted with toString, whereas fillTable
      // reads every generic column as a String.
      HtmlTableBuilder<RowData> tableBuilder = _builderFactory.newTableBuilder()
              .withName(title)
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Runtime Stats ID")
                      .withOperation(_builderFactory.<RowData>newSimpleTableColumnOperationBuilder()
                              .withOperation(rowData -> rowData.getColumnValue(Long.class, RUNTIME_STATS_ID_COLUMN_NAME).toString())
                              .build())
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Runtime Stats Interval ID")
                      .withOperation(new HtmlTableColumnOperation<RowData>()
                      {
                        @Override
                        public HtmlPrintableChunk getColumnValue(RowData rowData)
                        {
                          // The target comes from buildStatsIntervalPages, which covers the same
                          // interval rows. An interval ID missing there gives the link a null
                          // target.
                          Long runtimeStatsIntervalID = rowData.getColumnValue(Long.class, RUNTIME_STATS_INTERVAL_ID_COLUMN_NAME);
                          return _builderFactory.newLinkBuilder()
                                  .withLinkText(runtimeStatsIntervalID.toString())
                                  .withLinkPage(statsIntervalPages.get(runtimeStatsIntervalID))
                                  .build();
                        }

                        @Override
                        public boolean shouldHighlight(RowData tableObject)
                        {
                          return false;
                        }

                        @Override
                        public String getColumnTooltip(RowData tableObject)
                        {
                          return null;
                        }
                      })
                      .build())
              .withData(statsByPlanID.get(planID));

      fillTable(tableBuilder, columnNamesRemainder, false);

      HtmlPage page = _builderFactory.newPageBuilder()
              .withPageName(title)
              .withPanel(tableBuilder.build())
              .build();
      moduleBuilder.addSecondaryPage(page);
      pagesByPlanID.put(planID, page);
    }
    return pagesByPlanID;
  }

  /**
   * Builds one single-row page per context settings row, without grouping. A repeated
   * context_settings_id gets a second page, and the returned map keeps the later one.
   */
  private Map<Long, HtmlPage> buildContextSettingsPages(HtmlAppModuleBuilder moduleBuilder)
  {
    PDTableChunkAnalyzeTime queryContextSettings = _dmvData.getQueryContextSettings();

    Set<String> columnNamesRemainder = new LinkedHashSet<>(queryContextSettings.getColumnNames());
    columnNamesRemainder.remove(CONTEXT_SETTINGS_ID_COLUMN_NAME);

    Map<Long, HtmlPage> pagesByID = new HashMap<>();

    for (RowData row : queryContextSettings)
    {
      // The lambda below captures this id. It equals the only row's context_settings_id, so the
      // row argument is not needed.
      final Long id = row.getColumnValue(Long.class, CONTEXT_SETTINGS_ID_COLUMN_NAME);
      String title = "Context Settings for ID " + id;

      HtmlTableBuilder<RowData> tableBuilder = _builderFactory.newTableBuilder()
              .withName(title)
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Context Settings ID")
                      .withOperation(_builderFactory.newSimpleTableColumnOperationBuilder()
                              .withOperation(rowData -> id.toString())
                              .build())
                      .build())
              .withData(Collections.singleton(row));

      fillTable(tableBuilder, columnNamesRemainder, false);

      HtmlPage page = _builderFactory.newPageBuilder()
              .withPageName(title)
              .withPanel(tableBuilder.build())
              .build();

      moduleBuilder.addSecondaryPage(page);
      pagesByID.put(id, page);
    }
    return pagesByID;
  }

  /**
   * Builds one single-row page per runtime stats interval with ID, start, end and comment columns.
   * As in buildContextSettingsPages, a repeated ID leaves the later page in the map.
   */
  private Map<Long, HtmlPage> buildStatsIntervalPages(HtmlAppModuleBuilder moduleBuilder)
  {
    Map<Long, HtmlPage> pagesByID = new HashMap<>();
    for (RowData row : _dmvData.getQueryStoreRuntimeStatsIntervals())
    {
      final Long id = row.getColumnValue(Long.class, "runtime_stats_interval_id");
      String title = "Query Store Runtime Stats Interval for ID " + id;

      // The start and end cells use Date.toString rather than the pattern used in the landing page
      // header.
      HtmlPage page = _builderFactory.newPageBuilder()
              .withPageName(title)
              .withPanel(_builderFactory.newTableBuilder()
                      .withName(title)
                      .addColumn(_builderFactory.newTableColumnBuilder()
                              .withLabel("Runtime Stats Interval ID")
                              .withOperation(_builderFactory.newSimpleTableColumnOperationBuilder()
                                      .withOperation(rowData -> id.toString())
                                      .build())
                              .build())
                      .addColumn(_builderFactory.newTableColumnBuilder()
                              .withLabel("Start Time")
                              .withOperation(_builderFactory.<RowData>newSimpleTableColumnOperationBuilder()
                                      .withOperation(rowData -> rowData.getColumnValue(Date.class, "start_time").toString())
                                      .build())
                              .build())
                      .addColumn(_builderFactory.newTableColumnBuilder()
                              .withLabel("End Time")
                              .withOperation(_builderFactory.<RowData>newSimpleTableColumnOperationBuilder()
                                      .withOperation(rowData -> rowData.getColumnValue(Date.class, "end_time").toString())
                                      .build())
                              .build())
                      .addColumn(_builderFactory.newTableColumnBuilder()
                              .withLabel("Comment")
                              .withOperation(_builderFactory.<RowData>newSimpleTableColumnOperationBuilder()
                                      .withOperation(rowData -> rowData.getColumnValue(String.class, "comment"))
                                      .build())
                              .build())
                      .withData(Collections.singleton(row))
                      .build())
              .build();
      moduleBuilder.addSecondaryPage(page);
      pagesByID.put(id, page);
    }
    return pagesByID;
  }

  /**
   * Appends one plain-text column per remaining column name, in the set's iteration order, after
   * any columns the caller added. With shouldHandleQueryPlan set, a query_plan column becomes a
   * link to its plan page; without it, query_plan is treated like any other column.
   */
  private void fillTable(HtmlTableBuilder<RowData> tableBuilder, Set<String> columnNamesRemainder, boolean shouldHandleQueryPlan)
  {
    for (String columnName : columnNamesRemainder)
    {
      if (shouldHandleQueryPlan && columnName.equals(QUERY_PLAN_COLUMN_NAME))
      {
        addQueryPlanColumn(tableBuilder);
      }
      else
      {
        // The lambda captures this iteration's columnName, so each column reads its own value,
        // always fetched as a String.
        tableBuilder
                .addColumn(_builderFactory.newTableColumnBuilder()
                        .withLabel(convertColumnNameToLabel(columnName))
                        .withOperation(_builderFactory.<RowData>newSimpleTableColumnOperationBuilder()
                                .withOperation(rowData -> rowData.getColumnValue(String.class, columnName))
                                .build())
                        .build());
      }
    }
  }

  /**
   * Splits a snake_case name on underscores, upper-cases the first letter of each part and joins
   * the parts with single spaces; the rest of each part keeps its case. For example,
   * "total_query_wait_time_ms" becomes "Total Query Wait Time Ms" and "query_id" becomes "Query
   * Id". Every part must be non-empty, since its first character is read.
   */
  private static String convertColumnNameToLabel(String columnName)
  {
    StringBuilder label = new StringBuilder();

    String[] splits = columnName.split("_");
    boolean first = true;
    for (String split : splits)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        label.append(" ");
      }
      label.append(Character.toUpperCase(split.charAt(0))).append(split.substring(1, split.length()));
    }

    return label.toString();
  }

  /**
   * The link target is looked up from the row's query_plan_hash each time getColumnValue runs. It
   * therefore relies on buildPlanPages having stored a page for that hash in
   * _pagesByQueryPlanHash.
   */
  private void addQueryPlanColumn(HtmlTableBuilder<RowData> tableBuilder)
  {
    tableBuilder
            .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("Query Plan")
                    .withOperation(new HtmlTableColumnOperation<RowData>()
                    {
                      @Override
                      public HtmlPrintableChunk getColumnValue(RowData rowData)
                      {
                        String queryPlanHash = rowData.getColumnValue(String.class, QUERY_PLAN_HASH_COLUMN_NAME);
                        return _builderFactory.newLinkBuilder()
                                .withLinkText("Details...")
                                .withLinkPage(_pagesByQueryPlanHash.get(queryPlanHash))
                                .build();
                      }

                      @Override
                      public boolean shouldHighlight(RowData tableObject)
                      {
                        return false;
                      }

                      @Override
                      public String getColumnTooltip(RowData tableObject)
                      {
                        return null;
                      }
                    })
                    .build());
  }

  /**
   * Registers two downloadable files per plan hash: the raw XML as <hash>.sqlplan and an indented
   * copy as <hash>.txt. It then builds a page that links to both, above a table of RelOp nodes.
   * The page is added as a secondary page here, so callers only keep the returned reference.
   */
  private HtmlPage buildQueryPlanPage(HtmlAppModuleBuilder moduleBuilder, final String queryPlanHash, final String queryPlanXML)
  {
    String title = "Query Plan " + queryPlanHash;

    // Writes the XML verbatim when the file is saved. Closing the writer also closes the stream it
    // was given.
    final ReportFile sqlplanFile = new ReportFile()
    {
      @Override
      public String getFileName()
      {
        return queryPlanHash + ".sqlplan";
      }

      @Override
      public void save(OutputStream outputStream) throws IOException
      {
        try (BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(outputStream)))
        {
          writer.write(queryPlanXML);
        }
      }
    };
    moduleBuilder.addFile(sqlplanFile);

    // Pretty-printing happens inside save. A plan that fails to parse therefore raises its
    // RuntimeException only when this file is written, not while pages are built.
    final ReportFile prettyQueryPlanFile = new ReportFile()
    {
      @Override
      public String getFileName()
      {
        return queryPlanHash + ".txt";
      }

      @Override
      public void save(OutputStream outputStream) throws IOException
      {
        try (BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(outputStream)))
        {
          writer.write(prettifyQueryPlan(queryPlanXML));
        }
      }
    };
    moduleBuilder.addFile(prettyQueryPlanFile);

    // The second panel comes from buildPlanRelopNodes, which gives null when the plan has no RelOp
    // element.
    HtmlPage page = _builderFactory.newPageBuilder()
            .withPageName(title)
            .withPanel(_builderFactory.newPanelSetBuilder()
                    .addPanel(_builderFactory.newTextPanelBuilder()
                            .withTitle(title)
                            .addList(_builderFactory.newListBuilder()
                                    .withType(HtmlListBuilder.Type.unordered)
                                    .addLink(_builderFactory.newLinkBuilder()
                                            .withLinkText("Display plan in Management Studio")
                                            .withLinkFile(sqlplanFile)
                                            .build())
                                    .addLink(_builderFactory.newLinkBuilder()
                                            .withLinkText("Pretty Printed Version of XML Plan")
                                            .withLinkFile(prettyQueryPlanFile)
                                            .build())
                                    .build())
                            .build())
                    .addPanel(buildPlanRelopNodes(queryPlanXML))
                    .build())
            .build();

    moduleBuilder.addSecondaryPage(page);
    return page;
  }

  /**
   * Parses the plan XML immediately, so a malformed plan fails here with a RuntimeException while
   * plan pages are being built. Otherwise the table gets one row per node from
   * parsePlanRelopNodes. Sorting is turned off on every column, so rows keep the order in which
   * they were parsed.
   */
  private HtmlTable<?> buildPlanRelopNodes(String queryPlanXML)
  {
    try
    {
      List<DMVPlanRelopNode> planRelopNodes = parsePlanRelopNodes(queryPlanXML);
      if (planRelopNodes.isEmpty())
      {
        return null;
      }

      return _builderFactory.newTableBuilder()
              .withTitle(true)
              .withName("Relop Plan Nodes")
              .withData(planRelopNodes)
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Parent Node ID")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(relopNode -> String.valueOf(relopNode.getParentNodeId()))
                              .build())
                      .withSortable(false)
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Node ID")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(relopNode -> String.valueOf(relopNode.getNodeId()))
                              .build())
                      .withSortable(false)
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Physical Operator")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(DMVPlanRelopNode::getIndentedPhysicalOperator)
                              .build())
                      .withSortable(false)
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Logical Operator")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(DMVPlanRelopNode::getLogicalOperator)
                              .build())
                      .withSortable(false)
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Referenced Objects")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(this::getReferencedObjectsString)
                              .build())
                      .withSortable(false)
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Attributes of Interest")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(this::getAttributesOfInterestString)
                              .build())
                      .withSortable(false)
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Estimated Total Subtree Cost")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(relopNode -> getBigDecimalAsPlainStringNullSafe(relopNode.getEstimatedTotalSubtreeCost()))
                              .build())
                      .withSortable(false)
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Estimated I/O")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(relopNode -> getBigDecimalAsPlainStringNullSafe(relopNode.getEstimatedIO()))
                              .build())
                      .withSortable(false)
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Estimated CPU")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(relopNode -> getBigDecimalAsPlainStringNullSafe(relopNode.getEstimatedCPU()))
                              .build())
                      .withSortable(false)
                      .build())
              .addColumn(_builderFactory.newTableColumnBuilder()
                      .withLabel("Estimated Row Count")
                      .withOperation(_builderFactory.<DMVPlanRelopNode>newSimpleTableColumnOperationBuilder()
                              .withOperation(relopNode -> getBigDecimalAsPlainStringNullSafe(relopNode.getEstimatedRows()))
                              .build())
                      .withSortable(false)
                      .build())
              .build();
    }
    catch (ParserConfigurationException | SAXException | IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns null when there are no referenced objects and the name itself when there is one.
   * Otherwise the names are joined with ", " in list order, so ["A", "B"] gives "A, B".
   */
  private String getReferencedObjectsString(DMVPlanRelopNode relopNode)
  {
    List<String> referencedObjectNames = relopNode.getReferencedObjectNames();
    int numReferencedObjects = referencedObjectNames.size();
    if (numReferencedObjects <= 0)
    {
      return null;
    }
    if (numReferencedObjects == 1)
    {
      return referencedObjectNames.get(0);
    }
    return Joiner.on(", ").join(referencedObjectNames);
  }

  /**
   * Formats each attribute as "name = value", and returns null when there are none. A single pair
   * is formatted directly. Several pairs go through a TreeSet, which sorts the strings and drops
   * exact duplicates, so pairs (b, 2), (a, 1), (b, 2) give "a = 1, b = 2".
   */
  private String getAttributesOfInterestString(DMVPlanRelopNode relopNode)
  {
    List<com.google.gdata.util.common.base.Pair<String, String>> pairsOfInterest = relopNode.getAttributesOfInterest();
    int numPairs = pairsOfInterest.size();
    if (numPairs <= 0)
    {
      return null;
    }

    if (numPairs == 1)
    {
      com.google.gdata.util.common.base.Pair<String, String> pair = pairsOfInterest.get(0);
      return pair.getFirst() + " = " + pair.getSecond();
    }

    Set<String> strings = new TreeSet<>();
    for (com.google.gdata.util.common.base.Pair<String, String> pair : pairsOfInterest)
    {
      strings.add(pair.getFirst() + " = " + pair.getSecond());
    }
    return Joiner.on(", ").join(strings);
  }

  /**
   * toPlainString avoids scientific notation, so 1E-5 prints as "0.00001". A null value stays
   * null.
   */
  private String getBigDecimalAsPlainStringNullSafe(BigDecimal bigDecimal)
  {
    return bigDecimal == null ? null : bigDecimal.toPlainString();
  }

  /**
   * Parses the plan XML, selects its RelOp elements and lets DMVPlan.processRelOpNodes append
   * nodes to the list. The four fresh maps passed alongside are discarded afterwards, so only the
   * list is returned.
   */
  private static List<DMVPlanRelopNode> parsePlanRelopNodes(String queryPlanXML)
          throws ParserConfigurationException, IOException, SAXException
  {
    DocumentBuilder documentBuilder = GWDOMDocumentFactory.getDocumentBuilder();
    List<DMVPlanRelopNode> planRelopNodes = new ArrayList<>();

    // The string stream is closed once parsing and node processing are done.
    try (InputStream is = StreamUtil.getStringInputStream(queryPlanXML))
    {
      Document document = documentBuilder.parse(is);
      NodeList nodeList = getRelopNodeIterator(document);
      DMVPlan.processRelOpNodes(new HashMap<>(), nodeList, planRelopNodes, new HashMap<>(), new HashMap<>(), new HashMap<>());
    }
    return planRelopNodes;
  }

  private static NodeList getRelopNodeIterator(Document document)
  {
    // "//RelOp" matches RelOp elements at any depth, so nested operators are included along with
    // the top one, in document order.
    XPathExpression relopXPathExpression = PDXPathUtil.getXPathExpression("//RelOp");
    return PDXPathUtil.getNodeList(relopXPathExpression, document, "//RelOp", "Finds RelOp nodes in query plan");
  }

  /**
   * Reparses the plan with the factory configured in print(), so this must not run before print().
   * An identity transformer then writes the plan back with indentation. Any parse or transform
   * failure is rethrown unchecked.
   */
  private String prettifyQueryPlan(final String queryPlan)
  {
    try (StringReader reader = new StringReader(queryPlan); StringWriter writer = new StringWriter())
    {
      InputSource src = new InputSource(reader);
      Node document = _documentBuilderFactory.newDocumentBuilder().parse(src).getDocumentElement();

      Transformer transformer = _transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // The standard INDENT key only turns indentation on. This extra property, understood by the
      // JDK's built-in transformer, sets each level to two spaces.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

      StreamResult streamResult = new StreamResult(writer);
      DOMSource domSource = new DOMSource(document);
      transformer.transform(domSource, streamResult);
      // The StreamResult wraps the StringWriter, so this returns the whole serialised document.
      return streamResult.getWriter().toString();
    }
    catch (ParserConfigurationException | SAXException | IOException | TransformerException e)
    {
      throw new RuntimeException(e);
    }
  }
}
