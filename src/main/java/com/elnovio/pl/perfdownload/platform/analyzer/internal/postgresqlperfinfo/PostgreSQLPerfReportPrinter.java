package com.elnovio.pl.perfdownload.platform.analyzer.internal.postgresqlperfinfo;

import com.google.common.base.Preconditions;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDTableZipChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDZipChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderFactory;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderOutputHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModule;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModuleBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlListBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBase;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPanel;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPrintableChunk;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlSimpleTableColumnOperationBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTable;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnOperation;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnSortType;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTextPanel;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTextPanelBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.ReportFile;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.instrumentation.QueryInstrumentationPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.meta.MetaInfoPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.runtime.RuntimeEnvironmentInfoDownloadAnalyzer;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.util.BoundedPriorityList;
import com.elnovio.pl.perfdownload.platform.analyzer.sql.SQLInFormPrettyPrinter;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatActivityReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatDatabaseReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatIOUserIndexesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatIOUserTablesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatStatementsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatUserIndexesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatUserTablesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PostgreSQLMetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.AutoExplainRecord;

import gw.pl.util.HTMLEscapeUtil;
import gw.util.Pair;
import gw.util.StreamUtil;
import gw.util.fingerprint.FP64;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipInputStream;

import org.json.simple.parser.ParseException;
import org.slf4j.Logger;

/**
 * Instances hold per-run state in instance fields; print is the only public method, and it drives
 * every private builder below.
 */
public class PostgreSQLPerfReportPrinter {

  /**
   * Name of the module that holds the performance statistics.
   */
  private static final String PERF_REPORT_MODULE_NAME = "Performance Statistics";
  /**
   * Name under which the untouched snapshot bytes are attached to the report as raw data by print.
   */
  private static final String RAW_DATA_ZIP_FILENAME = "pd.zip";
  // Link to where the raw catalog stats are found
  private static final String DATABASE_STATISTICS_PAGE_NAME = "Database Catalog Statistics";
  /**
   * Relative links from this module's pages to the reports that unpackOldStyleReport extracts from
   * the DatabaseStatistics and DatabaseParametersInfo chunks; the directory names in the links are
   * the chunk names.
   */
  private static final String DATABASE_STATISTICS_LINK = "../DatabaseStatistics/index.html";
  private static final String DATABASE_PARAMETERS_PAGE_NAME = "Database Parameters";
  private static final String DATABASE_PARAMETERS_LINK = "../DatabaseParametersInfo/index.html";

  /**
   * Cap on rendered execution pages per plan: each QueryExecutionFilter keeps at most this many
   * refs in a BoundedPriorityList ordered by QueryExecutionRef.compareTo, and only those get a
   * page and a link in the executions table.
   */
  private static final int MAX_EXEC_PAGES_PER_PLAN = 20;

  /**
   * pg_stat_statements column used to sort rows, to compute the grand total in _totalTotalTime and
   * to derive the percentage columns; its values are read as text and parsed to BigDecimal.
   */
  private static final String PG_STAT_STATEMENT_SORT_COLUMN = "total_time";
  /**
   * Column holding the statement text. It is shown as a link to the query page, and it is the
   * source of both the profiler tag and the normalized QueryText.
   */
  private static final String QUERY_COLUMN_NAME = "query";

  /**
   * Number of duration buckets per query. computeHistogramRanges yields this many upper bounds,
   * and each plan's histogram array holds this many counts.
   */
  private static final int NUM_HISTOGRAM_BINS = 5;

  /**
   * Combined with a prefix of Shared, Local or Temp to form auto_explain keys such as "Shared Hit
   * Blocks"; the order here is the order of the values in the Buffers line.
   */
  private static final String[] BLOCK_METRICS = {"Hit", "Read", "Dirtied", "Written"};

  // to unwrap the paragraphs of the pretty printed SQL
  private static final String SQL_IN_FORM_PARAGRAPH_REGEX = "<p class=default>(.*?)</p>";

  // for show/hide javascript
  private static final String SELF_ID_PLACEHOLDER = "SELF_ID";
  /**
   * Placeholder in SHOW_HIDE_CHILDREN. insertShowHideJavaScript replaces it with the
   * comma-separated row numbers passed to toggleHideShow, with the node's own row first.
   */
  private static final String PARAMETER_PLACEHOLDER = "${children}";
  /**
   * Shown in the c# column for a row with no children. CHILD_NUM_SEP joins both that column's
   * numbers and the toggle arguments.
   */
  private static final String CHILD_NUM_NONE = "-";
  private static final String CHILD_NUM_SEP = ", ";
  /**
   * Template that buildNodeRawHtml inserts before every node. For leaves it is removed whole by
   * exact string match, so a change here changes both the insertion and the removal.
   */
  private static final String SHOW_HIDE_CHILDREN =
      "<span id='" + SELF_ID_PLACEHOLDER + "' onclick=\"toggleHideShow(" + PARAMETER_PLACEHOLDER + ")\">[-]</span> ";

  // prefix of the anchors linking bind variables in the SQL to their values
  private static final String BIND_VAR_NAME_PREFIX = "bindVar";

  /**
   * The id is shared by every iframe built from IFRAME_PREFIX, and RESIZE_SCRIPT and the show/hide
   * buttons select by it; each page built here carries one such iframe.
   */
  private static final String IFRAME_ID = "query";
  private static final String IFRAME_PREFIX = "<iframe id=\"" + IFRAME_ID + "\" width=\"80%\" frameBorder=\"0\" src=\"";
  /**
   * Sizes the iframe to half the window height on load and again on every window resize; it relies
   * on jQuery's $ being available on the page.
   */
  private static final String RESIZE_SCRIPT = "<script>\n" +
      "  function resizeIFrame() {\n" +
      "    $('#" + IFRAME_ID + "').prop('height', window.innerHeight / 2);\n" +
      "  }\n" +
      "\n" +
      "  resizeIFrame();\n" +
      "  $(window).resize(resizeIFrame);\n" +
      "</script>\n";

  /**
   * Matches a positional bind variable such as $12 and captures the digits; prettyPrintSQL wraps
   * each match in an anchor and a highlighted span.
   */
  private final Pattern _bindVariablePattern = Pattern.compile("\\$(\\d+)");
  private final Pattern _profilerTagInCommentPattern = Pattern.compile("/\\*.*\\b\\w{2}:([^,;]*)[,;]\\s*\\*/");

  /**
   * Zip of the whole snapshot. print reads it twice: once to parse the chunks and once as the raw
   * attachment.
   */
  private final byte[] _zipBytesOfSnapshot;
  private final HtmlAppBuilderOutputHandler _outputHandler;
  private final Logger _logger;
  /**
   * Shared parse cache keyed by text. Raw column values map to their BigDecimal, and formatted
   * strings written by the generic column operation map back to the scaled value they came from.
   */
  private final Map<String, BigDecimal> _cacheOfBigDecimals = new HashMap<>();
  /**
   * One column-reading operation per column name, so the pages and PgStatSummary reuse the same
   * lambda for a column.
   */
  private final Map<String, HtmlSimpleTableColumnOperationBuilder.Operation<PgStatData>> _cacheOfOperationsOnPgStatData = new HashMap<>();
  /**
   * Used for every number in the report, so grouping separators and decimal marks follow the JVM
   * default locale.
   */
  private final NumberFormat _numberFormat;
  /**
   * One normalized QueryText per raw query string, so the normalizing regex runs once per distinct
   * string however often it is looked up.
   */
  private final Map<String, QueryText> _queryTextCache;

  /**
   * Created fresh in print and used by every builder method, so none of them may run before print
   * starts.
   */
  private HtmlAppBuilderFactory _builderFactory;
  /**
   * Maps normalized query text to query page URL. It is reset at the start of
   * buildTopNAutoExplainPlansPage, filled first by auto_explain query pages, and then by
   * pg_stat_statements pages for texts not yet present.
   */
  private Map<QueryText, String> _queryTextToUrl;
  /**
   * Sum of total_time over all pg_stat_statements rows. buildPgStatStatementsPage sets it, and
   * both its percentage column and ProfilerTagSummaryBuilder read it, so the builder must run
   * later.
   */
  private BigDecimal _totalTotalTime;

  /**
   * Rejects null arguments up front with a NullPointerException from Preconditions; nothing is
   * parsed until print runs.
   */
  public PostgreSQLPerfReportPrinter(byte[] zipBytesOfSnapshot,
                                     HtmlAppBuilderOutputHandler outputHandler,
                                     Logger logger) {
    Preconditions.checkNotNull(zipBytesOfSnapshot);
    Preconditions.checkNotNull(outputHandler);
    Preconditions.checkNotNull(logger);

    _zipBytesOfSnapshot = zipBytesOfSnapshot;
    _outputHandler = outputHandler;
    _logger = logger;
    // default locale
    _numberFormat = DecimalFormat.getNumberInstance();
    _queryTextCache = new HashMap<>();
  }

  /**
   * Parses the snapshot, builds all three modules and writes the report in one pass. An
   * IOException surfaces as UncheckedIOException and a JSON ParseException as RuntimeException, so
   * callers see only unchecked failures.
   */
  public void print() {
    // Two independent streams over the same bytes: the ZipInputStream is consumed by the snapshot
    // parser, while rawPDData is handed whole to the app builder. Both are closed when the try
    // block ends.
    try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(_zipBytesOfSnapshot));
         ByteArrayInputStream rawPDData = new ByteArrayInputStream(_zipBytesOfSnapshot)) {
      // The parsed snapshot feeds the runtime and additional-info modules directly, and the
      // performance module through PerfSnapshotData.
      final PDSnapshotAnalyzeTime snapshotBeingAnalyzed = new PDSnapshotAnalyzeTime(zis);
      final PerfSnapshotData snapshotData = new PerfSnapshotData(snapshotBeingAnalyzed);

      _builderFactory = new HtmlAppBuilderFactory();
      final HtmlAppBuilder appBuilder = _builderFactory.newAppBuilder();

      // The modules are built while this chain's arguments are evaluated, in the order listed;
      // build then assembles them with the output handler.
      appBuilder
          .withLogger(_logger)
          .withName("PostgreSQL Perf Report")
          .withRawData(RAW_DATA_ZIP_FILENAME, rawPDData)
          .withOutputHandler(_outputHandler, true)
          .addModule(buildPerfReportModule(appBuilder, snapshotData))
          .addModule(new RuntimeEnvironmentInfoDownloadAnalyzer(snapshotBeingAnalyzed).analyze())
          .addModule(buildAdditionalInfoModule(snapshotBeingAnalyzed))
          .build();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds the performance module's pages in a fixed order that the shared state requires. The
   * auto_explain page resets and fills _queryTextToUrl before pg_stat_statements looks it up, and
   * pg_stat_statements sets _totalTotalTime before the profiler tag page divides by it.
   */
  private HtmlAppModule buildPerfReportModule(HtmlAppBuilder appBuilder, PerfSnapshotData snapshotData) {
    final HtmlAppModuleBuilder moduleBuilder = _builderFactory.newAppModuleBuilder()
        .withName(PERF_REPORT_MODULE_NAME);

    // With an app builder, the module is set to immediate output through it; a null builder skips
    // that step.
    if (appBuilder != null) {
      moduleBuilder.withImmediateOutput(appBuilder);
    }

    // Sort key for pg_stat_statements rows: the raw total_time text parsed to BigDecimal, cached
    // so each distinct string is parsed once.
    final Function<PgStatData, BigDecimal> fGetSortColumnValue = row -> {
      String rawValue = row.getRowData().getColumnValue(String.class, PG_STAT_STATEMENT_SORT_COLUMN);
      return _cacheOfBigDecimals.computeIfAbsent(rawValue, BigDecimal::new);
    };
    // Read once and shared by the top-N, pg_stat_statements and profiler tag pages, already sorted
    // by descending total_time.
    final List<PgStatData> pgStatData = readAndMaybeTruncatePgStatData(snapshotData, fGetSortColumnValue);

    return moduleBuilder
        .addPage(buildTopNAutoExplainPlansPage(snapshotData, moduleBuilder, pgStatData))
        .addPage(buildPgStatStatementsPage(snapshotData, moduleBuilder, fGetSortColumnValue, pgStatData))
        .addPage(buildProfilerTagAggregationPage(pgStatData))
        .addPage(buildPgStatPage(snapshotData, "pg_stat_activity", PgStatActivityReader.class))
        .addPage(buildPgStatPage(snapshotData, "pg_stat_database", PgStatDatabaseReader.class))
        .addPage(buildPgStatPage(snapshotData, "pg_stat_user_tables", PgStatUserTablesReader.class))
        .addPage(buildPgStatPage(snapshotData, "pg_stat_user_indexes", PgStatUserIndexesReader.class))
        .addPage(buildPgStatPage(snapshotData, "pg_statio_user_tables", PgStatIOUserTablesReader.class))
        .addPage(buildPgStatPage(snapshotData, "pg_statio_user_indexes", PgStatIOUserIndexesReader.class))
        .addPage(MetaInfoPageBuilder.buildInstrumentationPage(snapshotData.getMetaInfoImpl(), _builderFactory))
        .addPage(QueryInstrumentationPageBuilder.buildInstrumentationPage(snapshotData, _builderFactory))
        .build();
  }

  /**
   * Copies the pg_stat_statements rows into a new list and sorts the copy by descending
   * total_time. Every row is kept, and the reader's own list is not reordered.
   */
  private List<PgStatData> readAndMaybeTruncatePgStatData(PerfSnapshotData snapshotData, Function<PgStatData, BigDecimal> fGetSortColumnValue) {
    Class<? extends CatalogTableReaderBase<?>> readerClass = PgStatStatementsReader.class;
    List<PgStatData> pgStatData = new ArrayList<>(snapshotData.readPgStatData(readerClass));
    // Reversed natural order on the BigDecimal puts the largest total_time first; rows with equal
    // totals keep their read order because List.sort is stable.
    Comparator<PgStatData> comparator = Comparator.comparing(fGetSortColumnValue).reversed();
    pgStatData.sort(comparator);
    return pgStatData;
  }

  /**
   * Shows one catalog view as a sortable table whose columns come from the first row's column set,
   * so the rows are expected to share one column layout. An empty result gives a page with a
   * message instead of a table.
   */
  private HtmlPage buildPgStatPage(PerfSnapshotData snapshotData, String statName,
                                   Class<? extends CatalogTableReaderBase<?>> readerClass) {
    final List<PgStatData> pgStatData = snapshotData.readPgStatData(readerClass);
    if (pgStatData.isEmpty()) {
      return _builderFactory.newPageBuilder()
          .withPageName(statName)
          .withPanel(_builderFactory.newTextPanelBuilder()
              .addStringLiteral("No data found for the pg_stat table: " + statName)
              .build())
          .build();
    }
    final HtmlTableBuilder<PgStatData> tableBuilder = _builderFactory.newTableBuilder()
        .withName(statName)
        .withData(pgStatData);
    maybePaginateTable(pgStatData, tableBuilder);
    final Set<String> columns = pgStatData.get(0).getRowData().columnSet();
    for (String columnName : columns) {
      // Label example: "blk_read_time" becomes "blk read time (ms)". The numeric test below still
      // uses the raw column name.
      String columnNameLabel = columnName.replace('_', ' ');
      if (columnNameLabel.endsWith("time")) {
        columnNameLabel = columnNameLabel + " (ms)";
      }

      HtmlTableColumnSortType sortType = null;
      if (isNumericColumn(columnName)) {
        sortType = HtmlTableColumnSortType.NumThousandSeparator;
      }

      tableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
          .withLabel(columnNameLabel)
          .withSortType(sortType)
          .withOperation(_builderFactory.<PgStatData>newSimpleTableColumnOperationBuilder()
              .withOperation(getOrCreateGenericOperationToGetColumnValue(columnName))
              .build())
          .build());
    }
    return _builderFactory.newPageBuilder()
        .withPageName(statName)
        .withPanel(tableBuilder.build())
        .build();
  }

  /**
   * Builds the pg_stat_statements table and, for each row whose normalized query has no page yet,
   * a query page without plans plus its SQL page. It must run after buildTopNAutoExplainPlansPage
   * so that queries matched to auto_explain keep their page with plans, and it sets
   * _totalTotalTime for later pages.
   */
  private HtmlPage buildPgStatStatementsPage(PerfSnapshotData snapshotData,
                                             HtmlAppModuleBuilder moduleBuilder,
                                             Function<PgStatData, BigDecimal> fGetSortColumnValue,
                                             List<PgStatData> pgStatData) {
    final String statName = "pg_stat_statements";
    // Empty input returns before _totalTotalTime is set; the profiler tag page then also finds no
    // rows and never divides by it.
    if (pgStatData.isEmpty()) {
      return _builderFactory.newPageBuilder()
          .withPageName(statName)
          .withPanel(_builderFactory.newTextPanelBuilder()
              .addStringLiteral("No data found for the pg_stat table: pg_stat_statements")
              .build())
          .build();
    }

    // Starts sorted on load, using the initial descending sort that is set on the total_time
    // column below.
    final HtmlTableBuilder<PgStatData> tableBuilder = _builderFactory.newTableBuilder()
        .withName("pg_stat_statements")
        .withTitle(false)
        .withSortOnLoad(true)
        .withData(pgStatData);
    maybePaginateTable(pgStatData, tableBuilder);
    _totalTotalTime = pgStatData.stream()
        .map(fGetSortColumnValue)
        .reduce(BigDecimal.ZERO, BigDecimal::add);

    for (PgStatData pgStatDataRow : pgStatData) {
      String query = pgStatDataRow.getRowData().getColumnValue(String.class, QUERY_COLUMN_NAME);
      // Puts this raw text into the QueryText cache; the registry lookups below reuse that
      // normalized key.
      getQueryText(query);
      // Keyed by normalized text, so two rows that differ only in literals share one page, and a
      // row matching an auto_explain query links to the page that shows its plans.
      if (!isQueryPageGenerated(query)) {
        ReportFile sqlPage = buildSQLPage(moduleBuilder, query);
        // No auto_explain section is passed, so buildQueryPage fills in a panel saying no plans
        // were found; the summary comes from this row alone.
        final HtmlPage queryAndPlansPage = buildQueryPage(query, new PgStatSummary(pgStatDataRow),
            sqlPage, null);
        moduleBuilder.addSecondaryPage(queryAndPlansPage);
        // The URL registered here is what getQueryPageGeneratedUrl returns for this table's link
        // column.
        setQueryPageGenerated(query, PageNames.getQueryPageUrl(query));
      }
    }

    // Columns follow the first row's column order. The query column is followed by an extra
    // profiler tag column, and total_time by a percentage column.
    final Set<String> columns = pgStatData.get(0).getRowData().columnSet();
    for (String columnName : columns) {
      if (columnName.equals(QUERY_COLUMN_NAME)) {
        tableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel(columnName)
            .withOperation(new HtmlTableColumnOperation<PgStatData>() {
              @Override
              public HtmlPrintableChunk getColumnValue(PgStatData pgStatDataRow) {
                // The link URL is looked up by normalized text when the cell is rendered; every
                // row was registered above, so each finds a page.
                String query = pgStatDataRow.getRowData().getColumnValue(String.class, columnName);
                return PostgreSQLPerfReportPrinter.this._builderFactory.newLinkBuilder()
                    .withLinkText(query)
                    .withLinkURL(PostgreSQLPerfReportPrinter.this.getQueryPageGeneratedUrl(query))
                    .build();
              }

              @Override
              public boolean shouldHighlight(PgStatData pgStatDataRow) {
                return false;
              }

              @Override
              public String getColumnTooltip(PgStatData pgStatDataRow) {
                return null;
              }
            })
            .build());

        tableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("profiler tag")
            .withOperation(_builderFactory.<PgStatData>newSimpleTableColumnOperationBuilder()
                .withOperation(this::getProfilerTagFromQuery)
                .build())
            .build());
      } else {
        String columnNameLabel = columnName.replace('_', ' ');
        if (columnNameLabel.endsWith("time")) {
          columnNameLabel = columnNameLabel + " (ms)";
        }

        HtmlTableColumnSortType sortType = null;
        if (isNumericColumn(columnName)) {
          sortType = HtmlTableColumnSortType.NumThousandSeparator;
        }

        final HtmlTableColumnBuilder<PgStatData> columnBuilder = _builderFactory.newTableColumnBuilder()
            .withLabel(columnNameLabel)
            .withSortType(sortType)
            .withOperation(_builderFactory.<PgStatData>newSimpleTableColumnOperationBuilder()
                .withOperation(columnName.equals("userid") ? createMapUserIdOperation(snapshotData)
                    : columnName.equals("dbid") ? createMapDatabaseIdOperation(snapshotData)
                    : getOrCreateGenericOperationToGetColumnValue(columnName))
                .build());

        // Starts the table sorted by total_time, highest first.
        if (columnName.equals(PG_STAT_STATEMENT_SORT_COLUMN))
            columnBuilder.withInitialSortType(HtmlTableColumnBuilder.InitialSortType.desc);

        tableBuilder.addColumn(columnBuilder.build());

        // Percentage example: a row with total_time 250 out of a grand total of 1000 gives 250 ×
        // 100 / 1000 = 25.0, rounded half-up to one decimal.
        if (columnName.equals(PG_STAT_STATEMENT_SORT_COLUMN)) {
          tableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
              .withLabel("total_time %")
              .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
              .withOperation(_builderFactory.<PgStatData>newSimpleTableColumnOperationBuilder()
                  .withOperation(pgStatDataRow -> {
                    // Uses the same cached parse as the sort key, so the numerator matches the
                    // values that _totalTotalTime summed.
                    BigDecimal value = fGetSortColumnValue.apply(pgStatDataRow);
                    return _numberFormat.format(value.scaleByPowerOfTen(2).divide(_totalTotalTime, 1, RoundingMode.HALF_UP));
                  })
                  .build())
              .build());
        }
      }
    }
    return _builderFactory.newPageBuilder()
        .withPageName("pg_stat_statements")
        .withPanel(_builderFactory.newPanelSetBuilder()
            .addPanel(_builderFactory.newTextPanelBuilder()
                .addHeader(_builderFactory.newHeaderBuilder()
                    .withHeaderSize(2)
                    .withText("pg_stat_statements")
                    .build())
                .addStringLiteral("NOTE: pg_stat_statements stores a modified query text where constants are sometimes replaced with parameter symbols. We try to match queries with the ones from auto_explain on a best-effort basis only.")
                .build())
            .addPanel(tableBuilder.build())
            .build())
        .build();
  }

  private String getProfilerTagFromQuery(PgStatData pgStatDataRow) {
    String query = pgStatDataRow.getRowData().getColumnValue(String.class, QUERY_COLUMN_NAME);
    Matcher matcher = _profilerTagInCommentPattern.matcher(query);
    if (matcher.find()) {
      return matcher.group(1);
    }
    return "<none>";
  }

  /**
   * One row per profiler tag with summed pg_stat_statements counters; it relies on _totalTotalTime
   * already being set by buildPgStatStatementsPage. Empty input gives a message page.
   */
  private HtmlPageBase buildProfilerTagAggregationPage(List<PgStatData> pgStatData) {
    List<ProfilerTagSummary> profilerTagSummaryList = aggregateProfilerTags(pgStatData);
    if (profilerTagSummaryList.isEmpty()) {
      return _builderFactory.newPageBuilder()
          .withPageName("Profiler Tag Aggregation")
          .withPanel(_builderFactory.newTextPanelBuilder()
              .addStringLiteral("No data found for the pg_stat table: pg_stat_statements")
              .build())
          .build();
    }
    HtmlTableBuilder<ProfilerTagSummary> tableBuilder = _builderFactory.newTableBuilder()
        .withName("Profiler Tag Aggregation")
        .withTitle(true)
        .withData(profilerTagSummaryList)
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("profiler tag")
            .withOperation(_builderFactory.<ProfilerTagSummary>newSimpleTableColumnOperationBuilder()
                .withOperation(ProfilerTagSummary::getProfilerTag)
                .build())
            .build());

    // Columns come from the first summary's map, which holds the summed numeric columns in the
    // first row's order plus total_time_%.
    final Set<String> columns = profilerTagSummaryList.get(0).getColumns();
    for (String columnName : columns) {
      String columnNameLabel = columnName.replace('_', ' ');
      if (columnNameLabel.endsWith("time")) {
        columnNameLabel = columnNameLabel + " (ms)";
      }

      HtmlTableColumnSortType sortType = null;
      if (isNumericColumn(columnName)) {
        sortType = HtmlTableColumnSortType.NumThousandSeparator;
      }

      tableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
          .withLabel(columnNameLabel)
          .withSortType(sortType)
          .withOperation(_builderFactory.<ProfilerTagSummary>newSimpleTableColumnOperationBuilder()
              .withOperation(profilerTagSummary -> {
                BigDecimal value = profilerTagSummary._data.get(columnName);
                // The summed value is re-parsed from its plain string, so scaleBigDecimalValue can
                // trim it to about six digits before formatting.
                return _numberFormat.format(scaleBigDecimalValue(value.toPlainString()));
              })

              .build())
          .build());
    }

    return _builderFactory.newPageBuilder()
        .withPageName("Profiler Tag Aggregation")
        .withPanel(tableBuilder.build())
        .build();
  }

  /**
   * Tables with more than 25 rows switch from infinite scrolling to pages of 25, 100 or 250 rows;
   * smaller tables keep the builder's defaults.
   */
  private <T> void maybePaginateTable(List<T> data, HtmlTableBuilder<T> tableBuilder) {
    if (data.size() > 25) {
      tableBuilder
          .withInfiniteScrolling(false)
          .withPagination(Arrays.asList(new Pair<>(25, "25"),
              new Pair<>(100, "100"),
              new Pair<>(250, "250")));
    }
  }

  /**
   * Returns the cached operation for a column, creating it on first use. For numeric columns the
   * raw text is scaled and formatted, and the formatted string is stored in _cacheOfBigDecimals
   * mapped to the scaled value. PgStatSummary can then turn the formatted text back into a
   * BigDecimal through the same cache instead of parsing text that contains grouping separators.
   * Null and non-numeric values are returned as read.
   */
  private HtmlSimpleTableColumnOperationBuilder.Operation<PgStatData> getOrCreateGenericOperationToGetColumnValue(String columnName) {
    return _cacheOfOperationsOnPgStatData.computeIfAbsent(columnName, colName -> pgStatDataRow -> {
      String value = pgStatDataRow.getRowData().getColumnValue(String.class, colName);
      if (value != null && isNumericColumn(colName)) {
        BigDecimal bdValue = scaleBigDecimalValue(value);
        String bdValueString = _numberFormat.format(bdValue);
        _cacheOfBigDecimals.put(bdValueString, bdValue);
        return bdValueString;
      }
      return value;
    });
  }

  /**
   * Keeps about six digits in total by giving the fraction 6 minus the number of characters before
   * the decimal point, never below zero. Examples: "123.456789" keeps 3 places and becomes
   * 123.457; "1234567.8" keeps none and becomes 1234568; "42" keeps 4 places and becomes 42.0000.
   */
  private BigDecimal scaleBigDecimalValue(String value) {
    int numLeftOfDecimal = value.indexOf('.');
    if (numLeftOfDecimal == -1) {
      numLeftOfDecimal = value.length();
    }

    int numRightOfDecimal = 6 - numLeftOfDecimal;
    if (numRightOfDecimal < 0) {
      numRightOfDecimal = 0;
    }
    // must convert value to BigDecimal so we can set the scale!
    BigDecimal bdValue = _cacheOfBigDecimals.computeIfAbsent(value, BigDecimal::new);
    bdValue = bdValue.setScale(numRightOfDecimal, RoundingMode.HALF_UP);
    return bdValue;
  }

  /**
   * Decides by name alone: *_time, anything containing _blks_, rows, calls and names ending in %.
   * These columns get thousand-separator sorting, scaling, and summing per profiler tag.
   */
  private static boolean isNumericColumn(String colName) {
    return colName.endsWith("_time") || colName.contains("_blks_") || colName.equals("rows") || colName.equals("calls") || colName.endsWith("%");
  }

  /**
   * Maps pg_stat_activity usesysid to usename for the userid column. If several activity rows
   * share an id, the last one read wins, and ids not found among the activity rows are shown
   * unchanged.
   */
  private HtmlSimpleTableColumnOperationBuilder.Operation<PgStatData> createMapUserIdOperation(PerfSnapshotData snapshotData) {
    List<PgStatData> pgStatData = snapshotData.readPgStatData(PgStatActivityReader.class);
    final Map<String, String> userIdMapping = new HashMap<>();
    for (PgStatData pgStatDataRow : pgStatData) {
      userIdMapping.put(pgStatDataRow.getRowData().getColumnValue(String.class, "usesysid"),
          pgStatDataRow.getRowData().getColumnValue(String.class, "usename"));
    }

    return tableObject -> {
      String userid = tableObject.getRowData().getColumnValue(String.class, "userid");
      String username = userIdMapping.get(userid);
      if (username == null) return userid;
      return username;
    };
  }

  /**
   * Maps pg_stat_database datid to datname for the dbid column; ids with no matching row are shown
   * unchanged.
   */
  private HtmlSimpleTableColumnOperationBuilder.Operation<PgStatData> createMapDatabaseIdOperation(PerfSnapshotData snapshotData) {
    List<PgStatData> pgStatData = snapshotData.readPgStatData(PgStatDatabaseReader.class);
    final Map<String, String> databaseIdMapping = pgStatData.stream()
        .map(PgStatData::getRowData)
        .collect(Collectors.toMap(pgStatDataRow -> pgStatDataRow.getColumnValue(String.class, "datid"),
            pgStatDataRow -> pgStatDataRow.getColumnValue(String.class, "datname")));

    return tableObject -> {
      String dbid = tableObject.getRowData().getColumnValue(String.class, "dbid");
      String dbname = databaseIdMapping.get(dbid);
      if (dbname == null) return dbid;
      return dbname;
    };
  }

  /**
   * Builds a module that links to the database statistics and parameters reports unpacked from the snapshot
   * @param snapshotBeingAnalyzed snapshot data
   * @return module containing links to the unpacked reports
   */
  private HtmlAppModule buildAdditionalInfoModule(PDSnapshotAnalyzeTime snapshotBeingAnalyzed) {
    final HtmlAppModuleBuilder additionaInfoModuleBuilder = _builderFactory.newAppModuleBuilder()
        .withName("Additional Info") // visible name of the module
        .addPostBuildOperation(() -> {
          // unpack the old-style reports once the module has been built
          unpackOldStyleReport(snapshotBeingAnalyzed, "DatabaseStatistics");
          unpackOldStyleReport(snapshotBeingAnalyzed, "DatabaseParametersInfo");
        });

    // The statistics redirect is added only when the snapshot holds that chunk, while the
    // parameters redirect is always added. Both chunks are unzipped after the module is built,
    // each only if present.
    if (snapshotBeingAnalyzed.getChunk("DatabaseStatistics") != null) {
      additionaInfoModuleBuilder.addPage(_builderFactory.newRedirectPage(DATABASE_STATISTICS_PAGE_NAME, DATABASE_STATISTICS_LINK));
    }

    additionaInfoModuleBuilder.addPage(_builderFactory.newRedirectPage(DATABASE_PARAMETERS_PAGE_NAME, DATABASE_PARAMETERS_LINK));

    return additionaInfoModuleBuilder.build();
  }

  /**
   * Extracts a zip nested inside a named snapshot chunk through the output handler. A missing
   * chunk is skipped silently, an IOException surfaces unchecked, and the cast requires the chunk
   * to be a PDZipChunkAnalyzeTime.
   */
  private void unpackOldStyleReport(PDSnapshotAnalyzeTime snapshotBeingAnalyzed, String chunkName) {

    PDZipChunkAnalyzeTime chunk = (PDZipChunkAnalyzeTime) snapshotBeingAnalyzed.getChunk(chunkName);
    if (chunk != null) {
      // The chunk's content is itself a zip, so its entries are handed to the output handler's
      // unzip.
      try (ZipInputStream zis = new ZipInputStream(chunk.getInputStream())) {
        _outputHandler.unzip(zis);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  /**
   * Snapshot view typed to PostgreSQLMetaInfo, adding readers for the pg_stat catalog chunks and
   * for the auto_explain rows.
   */
  private static class PerfSnapshotData extends SnapshotData<PostgreSQLMetaInfo> {
    public PerfSnapshotData(PDSnapshotAnalyzeTime snapshotBeingAnalyzed) {
      super(snapshotBeingAnalyzed, null);
    }

    @Override
    protected PostgreSQLMetaInfo getMetaInfoImpl() {
      return getMetaInfo(PostgreSQLMetaInfo.class);
    }

    /**
     * Delegates to readListOfObjects with PgStatData as the element type, so each row read by the
     * given reader class arrives wrapped.
     */
    public List<PgStatData> readPgStatData(Class<? extends CatalogTableReaderBase<?>> readerClass) {
      return readListOfObjects(readerClass, PgStatData.class);
    }

    /**
     * Streams the AutoExplain table chunk lazily, one AutoExplainRecord per row; a snapshot
     * without that chunk yields an empty stream. The stream wraps a single iterator, so it can be
     * consumed only once.
     */
    private Stream<AutoExplainRecord> streamAutoExplainRecords() {
      PDTableZipChunkAnalyzeTime chunk = (PDTableZipChunkAnalyzeTime) getSnapshotBeingAnalyzed().getChunk("AutoExplain");
      if (chunk == null)
        return Stream.empty();

      final Iterator<RowData> rows = chunk.getRows();
      // Iterable view over the one iterator, so StreamSupport can build a sequential stream from
      // it.
      final Iterable<RowData> iterable = () -> rows;
      Stream<RowData> rowStream = StreamSupport.stream(iterable.spliterator(), false);
      // Each row becomes a record from log_time, duration, the execution JSON text and the
      // parameters text.
      return rowStream.map(rowData -> new AutoExplainRecord(
          rowData.getColumnValue(Timestamp.class, "log_time"),
          rowData.getColumnValue(BigDecimal.class, "duration"),
          rowData.getColumnValue(String.class, "execution"),
          rowData.getColumnValue(String.class, "parameters")
      ));
    }
  }

  /**
   * Thin wrapper around one catalog row; it is the element type for every pg_stat table and for
   * the column operations.
   */
  public static class PgStatData {

    private final RowData _rowData;

    public PgStatData(RowData rowData) {
      this._rowData = rowData;
    }

    public RowData getRowData() {
      return _rowData;
    }
  }

  /**
   * Builds one page for each of the top N sql plans (from auto_explain) and index page
   * listing the top N with links to their individual pages.
   */
  private HtmlPageBase buildTopNAutoExplainPlansPage(PerfSnapshotData snapshotData,
                                                     HtmlAppModuleBuilder moduleBuilder,
                                                     List<PgStatData> pgStatData) {
    // Reset here, so the registry holds only pages built during this module;
    // buildPgStatStatementsPage relies on this running first.
    this._queryTextToUrl = new HashMap<>();
    // Builds all auto_explain query, plan and execution pages as a side effect and returns the
    // statistics rows for this page's table.
    final List<QueryStats> queryStats = buildAutoExplainQueryPages(snapshotData, moduleBuilder, pgStatData);
    if (queryStats.isEmpty()) {
      // With no data, the page name reads "No auto_explain data" and also serves as the page text.
      final String pageName = PageNames.getAutoExplainPageName(queryStats);
      return _builderFactory.newPageBuilder()
          .withPageName(pageName)
          .withPanel(_builderFactory.newTextPanelBuilder()
              .addStringLiteral(pageName)
              .build())
          .build();
    }

    final String pageName = PageNames.getAutoExplainPageName(queryStats);
    final HtmlTableBuilder<QueryStats> tableBuilder = _builderFactory.newTableBuilder()
        .withName(pageName)
        .withTitle(false)
        .withSortOnLoad(true)
        .withData(queryStats);
    maybePaginateTable(queryStats, tableBuilder);

    // Denominator for the total % column: the sum of total time over every row in this table.
    final BigDecimal totalValue = queryStats.stream()
        .map(QueryStats::getTotalTime)
        .reduce(BigDecimal.ZERO, BigDecimal::add);

    tableBuilder
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("query")
            .withOperation(new HtmlTableColumnOperation<QueryStats>() {
              @Override
              public HtmlPrintableChunk getColumnValue(QueryStats queryStatsRow) {
                String query = queryStatsRow.getQueryText();
                return PostgreSQLPerfReportPrinter.this._builderFactory.newLinkBuilder()
                    .withLinkText(query)
                    .withLinkURL(getQueryPageGeneratedUrl(query))
                    .build();
              }

              @Override
              public boolean shouldHighlight(QueryStats queryStatsRow) {
                return false;
              }

              @Override
              public String getColumnTooltip(QueryStats queryStatsRow) {
                return null;
              }
            })
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("sampled calls")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<QueryStats>newSimpleTableColumnOperationBuilder()
                .withOperation(queryStatsRow -> _numberFormat.format(queryStatsRow.getCalls()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("total")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withInitialSortType(HtmlTableColumnBuilder.InitialSortType.desc)
            .withOperation(_builderFactory.<QueryStats>newSimpleTableColumnOperationBuilder()
                .withOperation(queryStatsRow -> _numberFormat.format(queryStatsRow.getTotalTime()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("total %")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<QueryStats>newSimpleTableColumnOperationBuilder()
                .withOperation(queryStatsRow -> {
                  // Example: a row with 30 ms total out of 120 ms for all rows gives 3000 / 120 =
                  // 25.0.
                  final BigDecimal value = queryStatsRow.getTotalTime();
                  return _numberFormat.format(value.scaleByPowerOfTen(2).divide(totalValue, 1, RoundingMode.HALF_UP));
                })
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("min time (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<QueryStats>newSimpleTableColumnOperationBuilder()
                .withOperation(queryStatsRow -> _numberFormat.format(queryStatsRow.getMinTime()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("max time (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<QueryStats>newSimpleTableColumnOperationBuilder()
                .withOperation(queryStatsRow -> _numberFormat.format(queryStatsRow.getMaxTime()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("avg time (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<QueryStats>newSimpleTableColumnOperationBuilder()
                .withOperation(queryStatsRow -> {
                  // Average at the total's own scale: for example, a total of 10.50 over 4 calls
                  // gives 2.625, rounded half-up to 2.63.
                  final BigDecimal value = queryStatsRow.getTotalTime();
                  return _numberFormat.format(value.divide(new BigDecimal(queryStatsRow.getCalls()),
                      value.scale(), RoundingMode.HALF_UP));
                })
                .build())
            .build());

    return _builderFactory.newPageBuilder()
        .withPageName(pageName)
        .withPanel(tableBuilder.build())
        .build();
  }

  /**
   * Assembles a query page from the SQL iframe, the plan section, the pg_stat_statements summary
   * and the resize script. The page name comes from the raw query text and must match what
   * PageNames.getQueryPageUrl builds for links to resolve. A null plan section becomes a panel
   * saying no plans were found.
   */
  private HtmlPage buildQueryPage(String originalQueryText,
                                  PgStatSummary pgStatSummary,
                                  ReportFile sqlPage,
                                  HtmlPanel autoExplainSection) {
    if (autoExplainSection == null) {
      autoExplainSection = _builderFactory.newTextPanelBuilder()
          .addHeader(_builderFactory.newHeaderBuilder()
              .withHeaderSize(2)
              .withText("Plans")
              .build())
          .addStringLiteral("No plans found in auto_explain logs")
          .build();
    }

    HtmlPanel pgStatSummaryPanel = buildPgStatSummaryPanel(pgStatSummary);

    return _builderFactory.newPageBuilder()
        .withPageName(PageNames.getQueryPageName(originalQueryText))
        .withPanel(_builderFactory.newPanelSetBuilder()
            .addPanel(_builderFactory.newTextPanelBuilder()
                .addChunkOperation(() -> _builderFactory.newRawHtml(IFRAME_PREFIX + sqlPage.getFileName() + "\"></iframe>"))
                .build())
            .addPanel(autoExplainSection)
            .addPanel(pgStatSummaryPanel)
            .addPanel(_builderFactory.newTextPanelBuilder()
                .addRawHtml(RESIZE_SCRIPT)
                .build())
            .build())
        .build();
  }

  /**
   * Table of one query's plans with execution statistics plus one column per histogram bucket. The
   * bucket bounds are shared by all plans of the query, so counts compare across rows.
   */
  private HtmlTable<GenericQueryPlanStats> buildAutoExplainPlanTable(
      Map<GenericQueryPlan, HtmlPageBase> pagesByPlan, BigDecimal minDuration, BigDecimal[] histogramRanges, List<GenericQueryPlanStats> queryPlanStats) {
    final HtmlTableBuilder<GenericQueryPlanStats> autoExplainTableBuilder = _builderFactory.newTableBuilder()
        .withName("Plans")
        .withTitle(true)
        .withSortOnLoad(true)
        .withData(queryPlanStats)
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("plan hash")
            .withOperation(new HtmlTableColumnOperation<GenericQueryPlanStats>() {
              @Override
              public HtmlPrintableChunk getColumnValue(GenericQueryPlanStats planStats) {
                // Links to the plan page that buildAutoExplainQueryPages built for this plan.
                final HtmlPageBase executionPage = pagesByPlan.get(planStats._plan);
                return PostgreSQLPerfReportPrinter.this._builderFactory.newLinkBuilder()
                    .withLinkText(planStats._plan.getGwreHash())
                    .withLinkPage(executionPage)
                    .build();
              }

              @Override
              public boolean shouldHighlight(GenericQueryPlanStats planStats) {
                return false;
              }

              @Override
              public String getColumnTooltip(GenericQueryPlanStats planStats) {
                return null;
              }
            })
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("num executions")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<GenericQueryPlanStats>newSimpleTableColumnOperationBuilder()
                .withOperation(stats -> _numberFormat.format(stats.getNumExecutions()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("min duration (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<GenericQueryPlanStats>newSimpleTableColumnOperationBuilder()
                .withOperation(stats -> _numberFormat.format(stats.getMinDuration()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("max duration (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<GenericQueryPlanStats>newSimpleTableColumnOperationBuilder()
                .withOperation(stats -> _numberFormat.format(stats.getMaxDuration()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("avg duration (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<GenericQueryPlanStats>newSimpleTableColumnOperationBuilder()
                .withOperation(stats -> _numberFormat.format(stats.getTotalDuration()
                    .divide(new BigDecimal(stats.getNumExecutions()), stats.getTotalDuration().scale(), RoundingMode.HALF_UP)))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("total duration (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withInitialSortType(HtmlTableColumnBuilder.InitialSortType.desc)
            .withOperation(_builderFactory.<GenericQueryPlanStats>newSimpleTableColumnOperationBuilder()
                .withOperation(stats -> _numberFormat.format(stats.getTotalDuration()))
                .build())
            .build());
    // Label example with minimum 10 and bounds 20, 30, 40, 50, 60: "duration bucket #1 [10, 20)"
    // through "duration bucket #5 [50, 60]", matching how Builder.addExecution assigns counts.
    for (int i = 0; i < histogramRanges.length; i++)
    {
      // Copied to a final local for the lambda below, which reads this bucket's count from each
      // plan's histogram.
      final int index = i;
      final BigDecimal histogramRange = histogramRanges[index];
      final StringBuilder label = new StringBuilder("duration bucket #");
      label.append(i+1).append(" [");
      if (index == 0) {
        label.append(minDuration.toPlainString());
      } else {
        label.append(histogramRanges[index - 1].toPlainString());
      }

      label.append(", ").append(histogramRange.toPlainString());
      // all buckets but the last have a [inclusive, exclusive) range
      if (index == histogramRanges.length - 1)
        label.append("]");
      else
        label.append(")");

      autoExplainTableBuilder
          .addColumn(_builderFactory.newTableColumnBuilder()
              .withLabel(label.toString())
              .withOperation(_builderFactory.<GenericQueryPlanStats>newSimpleTableColumnOperationBuilder()
                  .withOperation(stats -> String.valueOf(stats.getHistogram()[index]))
                  .build())
              .build());
    }

    return autoExplainTableBuilder.build();
  }

  /**
   * One-row table of the pg_stat_statements numbers merged for a query's normalized text, or a
   * message panel when the query has no match.
   */
  private HtmlPanel buildPgStatSummaryPanel(PgStatSummary summary)
  {
    final String panelTitle = "Summary from pg_stat_statements (for all users; fuzzy query matching)";

    if (summary == null)
    {
      return _builderFactory.newTextPanelBuilder()
          .addHeader(_builderFactory.newHeaderBuilder()
              .withHeaderSize(2)
              .withText(panelTitle)
              .build())
          .addStringLiteral("No corresponding data found in pg_stat_statements")
          .build();
    }

    return _builderFactory.newTableBuilder()
        .withTitle(true)
        .withName(panelTitle)
        .withSortOnLoad(true)
        .withData(Collections.singleton(summary))
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("calls")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<PgStatSummary>newSimpleTableColumnOperationBuilder()
                .withOperation(pgStatSummary -> _numberFormat.format(pgStatSummary.getCalls()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("total time (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withInitialSortType(HtmlTableColumnBuilder.InitialSortType.desc)
            .withOperation(_builderFactory.<PgStatSummary>newSimpleTableColumnOperationBuilder()
                .withOperation(pgStatSummary -> _numberFormat.format(pgStatSummary.getTotalTime()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("min time (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<PgStatSummary>newSimpleTableColumnOperationBuilder()
                .withOperation(pgStatSummary -> _numberFormat.format(pgStatSummary.getMinTime()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("max time (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<PgStatSummary>newSimpleTableColumnOperationBuilder()
                .withOperation(pgStatSummary -> _numberFormat.format(pgStatSummary.getMaxTime()))
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("avg time (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withOperation(_builderFactory.<PgStatSummary>newSimpleTableColumnOperationBuilder()
                .withOperation(pgStatSummary -> _numberFormat.format(pgStatSummary.getTotalTime()
                    .divide(new BigDecimal(pgStatSummary.getCalls()), pgStatSummary.getTotalTime().scale(), RoundingMode.HALF_UP)))
                .build())
            .build())
        .build();
  }

  /**
   * Calls and times for one pg_stat_statements row or for several merged rows; it is an inner
   * class so the row constructor can use the enclosing caches.
   */
  private class PgStatSummary {
    private final long _calls;
    private final BigDecimal _totalTime;
    private final BigDecimal _minTime;
    private final BigDecimal _maxTime;

    public PgStatSummary(long calls, BigDecimal totalTime, BigDecimal minTime, BigDecimal maxTime) {
      _calls = calls;
      _totalTime = totalTime;
      _minTime = minTime;
      _maxTime = maxTime;
    }

    /**
     * Times are read through the generic operation, which returns scaled and formatted text, and
     * are mapped back to BigDecimal through _cacheOfBigDecimals, where that operation stored them.
     * The values are therefore the scaled ones, not the raw column text.
     */
    public PgStatSummary(PgStatData pgStatData) {
      this._calls = pgStatData.getRowData().getColumnValue(Long.class, "calls").longValue();
      this._totalTime = PostgreSQLPerfReportPrinter.this._cacheOfBigDecimals.computeIfAbsent(
          getOrCreateGenericOperationToGetColumnValue("total_time").getValue(pgStatData), BigDecimal::new
      );
      this._minTime = PostgreSQLPerfReportPrinter.this._cacheOfBigDecimals.computeIfAbsent(
          getOrCreateGenericOperationToGetColumnValue("min_time").getValue(pgStatData), BigDecimal::new
      );
      this._maxTime = PostgreSQLPerfReportPrinter.this._cacheOfBigDecimals.computeIfAbsent(
          getOrCreateGenericOperationToGetColumnValue("max_time").getValue(pgStatData), BigDecimal::new
      );
    }


    public long getCalls() {
      return _calls;
    }

    public BigDecimal getTotalTime() {
      return _totalTime;
    }

    public BigDecimal getMinTime() {
      return _minTime;
    }

    public BigDecimal getMaxTime() {
      return _maxTime;
    }
  }

  /**
   * Finds the shortest and longest execution across every plan of one query and splits that span
   * into NUM_HISTOGRAM_BINS equal buckets, returning the minimum and each bucket's upper bound.
   * Example: min 10.0 and max 60.0 give width 10.0 and bounds 20.0, 30.0, 40.0, 50.0, 60.0. It
   * expects at least one execution, and each QueryExecutionFilter made by the collector holds one.
   */
  private Pair<BigDecimal, BigDecimal[]> computeHistogramRanges(Map<GenericQueryPlan, QueryExecutionFilter> executionsByPlan) {
    // One-element arrays, so the lambda below can update the running minimum and maximum.
    final BigDecimal[] minDuration = new BigDecimal[1];
    final BigDecimal[] maxDuration = new BigDecimal[1];
    executionsByPlan.values().stream()
        .map(QueryExecutionFilter::getExecutions)
        .flatMap(Collection::stream)
        .map(QueryExecutionRef::getDuration)
        .forEach(duration -> {
          if (minDuration[0] == null || duration.compareTo(minDuration[0]) < 0)
            minDuration[0] = duration;
          if (maxDuration[0] == null || maxDuration[0].compareTo(duration) < 0)
            maxDuration[0] = duration;
        });

    int scale = Math.max(minDuration[0].scale(), maxDuration[0].scale());
    // The width is rounded to the larger of the two scales: for example, min 10 and max 60.55 give
    // 50.55 / 5 = 10.11 at two places.
    BigDecimal histogramRangeSize = maxDuration[0].subtract(minDuration[0]).divide(new BigDecimal(NUM_HISTOGRAM_BINS), scale, RoundingMode.HALF_UP);
    BigDecimal[] histogramRanges = new BigDecimal[NUM_HISTOGRAM_BINS];
    BigDecimal histogramUpperRange = minDuration[0];
    // Only the first NUM_HISTOGRAM_BINS minus one bounds are stepped by the width; the last one is
    // set below.
    for (int i = 0; i < NUM_HISTOGRAM_BINS - 1; i++) {
      histogramUpperRange = histogramUpperRange.add(histogramRangeSize);
      histogramRanges[i] = histogramUpperRange;
    }
    // The last bound is the exact maximum rather than a sum of rounded widths, so the range shown
    // ends at the true maximum.
    histogramRanges[NUM_HISTOGRAM_BINS - 1] = maxDuration[0];
    return new Pair<>(minDuration[0], histogramRanges);
  }

  /**
   * Builds one GenericQueryPlanStats per plan against the query-wide bucket bounds and orders them
   * by total duration, largest first.
   */
  private List<GenericQueryPlanStats> computeQueryPlanStats(Map<GenericQueryPlan, QueryExecutionFilter> executionsByPlan, BigDecimal[] histogramRanges) {
    final List<GenericQueryPlanStats> queryPlanStats = new ArrayList<>();
    for(Map.Entry<GenericQueryPlan, QueryExecutionFilter> entry : executionsByPlan.entrySet()) {
      // Each plan gets its own builder and histogram array, but all of them share the one bound
      // array.
      final GenericQueryPlanStats.Builder builder = new GenericQueryPlanStats.Builder(histogramRanges);
      builder.withPlan(entry.getKey());
      for (QueryExecutionRef queryExecution : entry.getValue().getExecutions()) {
        builder.addExecution(queryExecution.getDuration());
      }
      queryPlanStats.add(builder.build());
    }
    queryPlanStats.sort(Comparator.comparing(GenericQueryPlanStats::getTotalDuration).reversed());
    return queryPlanStats;
  }

  /**
   * Aggregate for one plan of one query: execution count, min, max and total duration, and a count
   * per histogram bucket; the histogram array is held as the Builder passes it.
   */
  private static class GenericQueryPlanStats {
    private final GenericQueryPlan _plan;
    private final long _numExecutions;
    private final BigDecimal _minDuration;
    private final BigDecimal _maxDuration;
    private final BigDecimal _totalDuration;
    private final long[] _histogram;

    public GenericQueryPlanStats(GenericQueryPlan plan, long numExecutions, BigDecimal minDuration, BigDecimal maxDuration, BigDecimal totalDuration, long[] histogram) {
      _minDuration = minDuration;
      _maxDuration = maxDuration;
      _totalDuration = totalDuration;
      // These checks run only when assertions are enabled with -ea.
      assert(plan != null);
      assert(histogram != null);
      _plan = plan;
      _numExecutions = numExecutions;
      _histogram = histogram;
    }

    public GenericQueryPlan getPlan() {
      return _plan;
    }

    public long getNumExecutions() {
      return _numExecutions;
    }

    public BigDecimal getMinDuration() {
      return _minDuration;
    }

    public BigDecimal getMaxDuration() {
      return _maxDuration;
    }

    public BigDecimal getTotalDuration() {
      return _totalDuration;
    }

    public long[] getHistogram() {
      return _histogram;
    }

    /**
     * Accumulates executions one at a time; min and max stay null until the first execution is
     * added.
     */
    private static class Builder {
      private final BigDecimal[] _histogramRanges;
      private GenericQueryPlan _plan;
      private long _numExecutions = 0;
      private BigDecimal _minDuration;
      private BigDecimal _maxDuration;
      private BigDecimal _totalDuration;
      /**
       * Sized to NUM_HISTOGRAM_BINS, the same length as the bound array from
       * computeHistogramRanges.
       */
      private long[] _histogram = new long[NUM_HISTOGRAM_BINS];

      public Builder(BigDecimal[] histogramRanges) {
        _histogramRanges = histogramRanges;
        _minDuration = null;
        _maxDuration = null;
        _totalDuration = BigDecimal.ZERO;
      }

      public Builder withPlan(GenericQueryPlan plan) {
        _plan = plan;
        return this;
      }

      /**
       * Counts the execution into the first bucket whose upper bound exceeds it, so bounds are
       * exclusive, and a duration at or past the last bound lands in the final bucket. With bounds
       * 20, 30, 40, 50, 60: 19.9 goes to #1, 20 to #2 and 60 to #5. When all durations are equal,
       * every bound equals that value and all counts go to the last bucket.
       */
      public Builder addExecution(BigDecimal thisDuration) {
        _numExecutions += 1;
        if (_minDuration == null || thisDuration.compareTo(_minDuration) < 0) {
          _minDuration = thisDuration;
        }
        if (_maxDuration == null || _maxDuration.compareTo(thisDuration) < 0) {
          _maxDuration = thisDuration;
        }
        _totalDuration = _totalDuration.add(thisDuration);
        for (int i = 0; i < _histogramRanges.length; i++) {
          if (thisDuration.compareTo(_histogramRanges[i]) < 0) {
            _histogram[i] += 1;
            return this;
          }
        }
        // out of range, put in last bucket
        _histogram[NUM_HISTOGRAM_BINS - 1] += 1;
        return this;
      }

      public GenericQueryPlanStats build() {
        return new GenericQueryPlanStats(_plan, _numExecutions, _minDuration, _maxDuration, _totalDuration, _histogram);
      }
    }
  }

  /**
   * Running totals for the top-N table; instances are combined in a reduce, each step building a
   * new one.
   */
  private static class QueryStats {
    private final String _queryText;
    private long _calls;
    private BigDecimal _totalTime;
    private BigDecimal _minTime;
    private BigDecimal _maxTime;

    public QueryStats(String queryText, long calls, BigDecimal totalTime, BigDecimal minTime, BigDecimal maxTime) {
      _queryText = queryText;
      _calls = calls;
      _totalTime = totalTime;
      _minTime = minTime;
      _maxTime = maxTime;
    }

    public String getQueryText() {
      return _queryText;
    }

    public long getCalls() {
      return _calls;
    }

    public BigDecimal getTotalTime() {
      return _totalTime;
    }

    public BigDecimal getMinTime() {
      return _minTime;
    }

    public BigDecimal getMaxTime() {
      return _maxTime;
    }
  }

  /**
   * Groups parsed auto_explain records by raw query text and then by plan, with execution pages
   * rendered as collection ends. It then builds one plan page per query and plan, and one query
   * page per query with the plan table and the matching pg_stat_statements summary. The returned
   * list holds one QueryStats per query and plan pair, so a query with two plans appears twice in
   * the top-N table.
   */
  private List<QueryStats> buildAutoExplainQueryPages(PerfSnapshotData snapshotData, HtmlAppModuleBuilder moduleBuilder, List<PgStatData> pgStatData) {
    // Merged pg_stat_statements numbers per normalized text, looked up for each auto_explain query
    // so that constants written as $n placeholders do not prevent a match.
    final Map<QueryText, PgStatSummary> pgStatSummaryByQuery = buildQueryStats(pgStatData);

    // Map: query -> plan -> executions
    final Map<String, Map<GenericQueryPlan, QueryExecutionFilter>> executionsByQuery = snapshotData.streamAutoExplainRecords()
        .map(ae -> QueryExecution.parse(ae.getLogTime(), ae.getDurationMs(), ae.getExecJson(), ae.getParameters()))
        .collect(new PgQueryExecutionCollector(moduleBuilder));

    // collect all the plans from auto_explain output
    // Map: query --> plan --> page
    final Map<String, Map<GenericQueryPlan, HtmlPageBase>> pagesByQuery = new HashMap<>();
    // Plan pages are built first, so that each query page's plan table can link to them through
    // pagesByQuery.
    for(Map.Entry<String, Map<GenericQueryPlan, QueryExecutionFilter>> executionsByQueryEntry : executionsByQuery.entrySet()) {
      final String queryText = executionsByQueryEntry.getKey();
      final Map<GenericQueryPlan, QueryExecutionFilter> executionsByPlan = executionsByQueryEntry.getValue();
      for (Map.Entry<GenericQueryPlan, QueryExecutionFilter> executionsByPlanEntry : executionsByPlan.entrySet()) {
        final GenericQueryPlan plan = executionsByPlanEntry.getKey();
        final QueryExecutionFilter execFilter = executionsByPlanEntry.getValue();

        final HtmlPage planPage = buildQueryPlanPage(plan, execFilter.getExecutions(), queryText);
        moduleBuilder.addSecondaryPage(planPage);
        final Map<GenericQueryPlan, HtmlPageBase> planPageMap = pagesByQuery.computeIfAbsent(queryText, q -> new HashMap<>());
        planPageMap.put(plan, planPage);
      }
    }

    // build a page for each query and link to its execution plans
    for(Map.Entry<String, Map<GenericQueryPlan, HtmlPageBase>> pagesByQueryEntry : pagesByQuery.entrySet()) {
      final String query = pagesByQueryEntry.getKey();
      final QueryText queryText = getQueryText(query);
      final Map<GenericQueryPlan, HtmlPageBase> pagesByPlan = pagesByQueryEntry.getValue();
      if (pagesByPlan.isEmpty())
        continue;

      final Map<GenericQueryPlan, QueryExecutionFilter> queryExecutions = executionsByQuery.get(query);

      // Bucket bounds span all plans of this query, so their histograms share the same columns.
      final Pair<BigDecimal, BigDecimal[]> minDurationAndHistogramRanges = computeHistogramRanges(queryExecutions);
      final BigDecimal minDuration = minDurationAndHistogramRanges.getFirst();
      final BigDecimal[] histogramRanges = minDurationAndHistogramRanges.getSecond();

      final List<GenericQueryPlanStats> queryPlanStats = computeQueryPlanStats(queryExecutions, histogramRanges);

      final HtmlTable<GenericQueryPlanStats> autoExplainTable = buildAutoExplainPlanTable(pagesByPlan, minDuration, histogramRanges, queryPlanStats);
      ReportFile sqlPage = buildSQLPage(moduleBuilder, query);
      // The summary lookup uses the normalized text; a null result gives the panel saying no
      // corresponding data was found.
      final HtmlPage queryPage = buildQueryPage(query, pgStatSummaryByQuery.get(queryText), sqlPage, autoExplainTable);
      // Registering here, before buildPgStatStatementsPage runs, makes matching pg_stat_statements
      // rows link to this page instead of getting their own.
      setQueryPageGenerated(query, PageNames.getQueryPageUrl(query));
      moduleBuilder.addSecondaryPage(queryPage);
    }

    // each query in a collection of queries is executed at least once
    // simplify the data structure for return to the caller so it can build the top N query page
    return executionsByQuery.values().stream()
        .flatMap(map -> map.values().stream())
        .map(QueryExecutionFilter::getExecutions)        // list of QueryExecutionRefs
        .map(execList -> execList.stream()
            .map((QueryExecutionRef queryExecution) -> new QueryStats(queryExecution.getQueryText(),
                1,
                queryExecution.getDuration(),
                queryExecution.getDuration(),
                queryExecution.getDuration()))
            .reduce((queryStats1, queryStats2) -> new QueryStats(queryStats1._queryText,
                queryStats1._calls + queryStats2._calls,
                queryStats1._totalTime.add(queryStats2._totalTime),
                queryStats1._minTime.compareTo(queryStats2._minTime) < 0 ? queryStats1._minTime : queryStats2._minTime,
                queryStats1._maxTime.compareTo(queryStats2._maxTime) < 0 ? queryStats2._maxTime : queryStats1._maxTime
            ))
            .get())
        .sorted(Comparator.comparing(QueryStats::getTotalTime).reversed())
        .collect(Collectors.toList());
  }

  /**
   * Keys each pg_stat_statements row by normalized query text. Rows that collide are merged by
   * summing calls and total time and keeping the smaller minimum and the larger maximum; for
   * example, calls 3 and 5 with totals 30 and 50 merge to 8 calls and 80.
   */
  private Map<QueryText, PgStatSummary> buildQueryStats(List<PgStatData> pgStatData) {
    return pgStatData.stream()
        .collect(Collectors.toMap(pgStatDataRow -> getQueryText(pgStatDataRow.getRowData().getColumnValue(String.class, QUERY_COLUMN_NAME)),
            summary -> new PgStatSummary(summary),
            (summary1, summary2) -> new PgStatSummary(summary1._calls + summary2._calls,
                summary1._totalTime.add(summary2._totalTime),
                summary1._minTime.compareTo(summary2._minTime) < 0 ? summary1._minTime : summary2._minTime,
                summary1._maxTime.compareTo(summary2._maxTime) < 0 ? summary2._maxTime : summary1._maxTime)
        ));
  }

  /**
   * Page for one plan of one query: its summary plan text, a collapsible SQL iframe without bind
   * values, and every execution with log time, duration and bind variables. Durations link to an
   * execution page only for the executions that got one.
   */
  private HtmlPage buildQueryPlanPage(GenericQueryPlan plan, List<QueryExecutionRef> executions, String queryText) {
    final HtmlTableBuilder<QueryExecutionRef> executionsTableBuilder = _builderFactory.newTableBuilder()
        .withName("Executions")
        .withTitle(true)
        .withSortOnLoad(true)
        .withData(executions)
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("log time")
            .withOperation(_builderFactory.<QueryExecutionRef>newSimpleTableColumnOperationBuilder()
                .withOperation(queryExecution -> queryExecution.getLogTime().toString())
                .build())
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("duration (ms)")
            .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
            .withInitialSortType(HtmlTableColumnBuilder.InitialSortType.desc)
            .withOperation(new HtmlTableColumnOperation<QueryExecutionRef>() {
              @Override
              public HtmlPrintableChunk getColumnValue(QueryExecutionRef queryExecution) {
                // Only executions kept by the QueryExecutionFilter have a page URL; the others
                // show the plain number.
                if (queryExecution.getPageUrl() != null) {
                  return PostgreSQLPerfReportPrinter.this._builderFactory.newLinkBuilder()
                      .withLinkText(_numberFormat.format(queryExecution.getDuration()))
                      .withLinkURL(queryExecution.getPageUrl())
                      .build();
                }
                return _builderFactory.newStringLiteral(_numberFormat.format(queryExecution.getDuration()));
              }

              @Override
              public boolean shouldHighlight(QueryExecutionRef queryExecution) {
                return false;
              }

              @Override
              public String getColumnTooltip(QueryExecutionRef queryExecution) {
                return null;
              }
            })
            .build())
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel("bind variables")
            .withOperation(_builderFactory.<QueryExecutionRef>newSimpleTableColumnOperationBuilder()
                .withOperation(QueryExecutionRef::getParameters)
                .build())
            .build());
    maybePaginateTable(executions, executionsTableBuilder);

    return _builderFactory.newPageBuilder()
        .withPageName(PageNames.getQueryPlanPageName(plan))
        .withPanel(_builderFactory.newPanelSetBuilder()
            .addPanel(_builderFactory.newTextPanelBuilder()
                .addHeader(_builderFactory.newHeaderBuilder()
                    .withHeaderSize(2)
                    .withText("Summary plan text")
                    .build())
                .addStringLiteral(plan.getPlanText())
                .build())
            .addPanel(_builderFactory.newTextPanelBuilder()
                .addHeader(_builderFactory.newHeaderBuilder()
                    .withHeaderSize(2)
                    .withText("Query")
                    .build())
                .build())
            .addPanel(buildShowHideQueryWithBindValues(queryText, null))
            .addPanel(executionsTableBuilder.build())
            .addPanel(_builderFactory.newTextPanelBuilder()
                .addRawHtml(RESIZE_SCRIPT)
                .build())
            .build())
        .build();
  }

  /**
   * Collector that nests executions by raw query text and plan into QueryExecutionFilters and
   * renders their execution pages in the finisher. It declares no characteristics, so the stream
   * applies that finisher, and its combiner throws, so it works only on sequential streams.
   */
  private class PgQueryExecutionCollector implements Collector<QueryExecution, Map<String, Map<GenericQueryPlan, QueryExecutionFilter>>, Map<String, Map<GenericQueryPlan, QueryExecutionFilter>>> {
    private HtmlAppModuleBuilder _moduleBuilder;

    PgQueryExecutionCollector(HtmlAppModuleBuilder moduleBuilder) {
      _moduleBuilder = moduleBuilder;
    }

    @Override
    public Supplier<Map<String, Map<GenericQueryPlan, QueryExecutionFilter>>> supplier() {
      return HashMap::new;
    }

    @Override
    public BiConsumer<Map<String, Map<GenericQueryPlan, QueryExecutionFilter>>, QueryExecution> accumulator() {
      return (map, execution) -> {
        final String queryText = execution.getQueryText();
        final GenericQueryPlan plan = execution.getPlan();
        // The outer key is the raw query text, so texts that differ only in literals get separate
        // auto_explain query pages here; matching to pg_stat_statements happens later by
        // normalized text.
        final Map<GenericQueryPlan, QueryExecutionFilter> executions = map.computeIfAbsent(queryText, q -> new HashMap<>());
        // New filters are created with the per-plan cap on rendered execution pages.
        final QueryExecutionFilter execFilter = executions.computeIfAbsent(plan, p -> new QueryExecutionFilter(MAX_EXEC_PAGES_PER_PLAN));
        execFilter.addExecution(execution);
      };
    }

    @Override
    public BinaryOperator<Map<String, Map<GenericQueryPlan, QueryExecutionFilter>>> combiner() {
      return (map1, map2) -> {
        throw new UnsupportedOperationException("Parallel explain plan processing unimplemented");
      };
    }

    @Override
    public Function<Map<String, Map<GenericQueryPlan, QueryExecutionFilter>>, Map<String, Map<GenericQueryPlan, QueryExecutionFilter>>> finisher() {
      return map -> {
        // Rendering waits until every record is in, since only then is each filter's set of
        // retained executions final.
        for(Map<GenericQueryPlan, QueryExecutionFilter> executionsByPlan : map.values()) {
          for (QueryExecutionFilter execFilter : executionsByPlan.values()) {
            execFilter.renderPages(_moduleBuilder);
          }
        }
        return map;
      };
    }

    @Override
    public Set<Characteristics> characteristics() {
      return Collections.emptySet();
    }
  }

  /**
   * Shows one auto_explain execution as a plan table. Rows are parsed in pre-order, children are
   * linked, and then the child-highlight script is built and the show/hide placeholders are
   * filled; both of those steps read the child lists. Time cells above half the execution's
   * duration are highlighted.
   */
  private HtmlPage buildQueryExecutionPage(QueryExecution execution, int execCount) {
    final String queryText = execution.getQueryText();
    final GenericQueryPlan plan = execution.getPlan();
    // Highlight threshold: half the total duration at its own scale. For example, 200.00 ms gives
    // 100.00, and only nodes taking more than that are marked.
    final BigDecimal fiftyPercentDurationTime = execution.getDuration().divide(new BigDecimal(2), execution.getDuration().scale(), RoundingMode.HALF_UP);

    final LinkedHashMap<QueryExecution.Node, ExecutionPlanRow> rows = parseIntoRows(execution);
    findChildren(execution, rows);

    final String childHighlightScript = buildHighlightChildrenJavaScript(execution, rows);
    insertShowHideJavaScript(execution.getRootNode(), rows);

    // Each execution page's file name is prefixed with the hex hashCode of the query text.
    return _builderFactory.newPageBuilder()
        .withFileNamePrefix(Integer.toHexString(queryText.hashCode()))
        .withPageName(PageNames.getQueryExecutionPageName(plan, execution, execCount))
        .withPanel(_builderFactory.newPanelSetBuilder()
            .addPanel(buildShowHideQueryWithBindValues(queryText, execution.getParameters()))
            .addPanel(_builderFactory.newTextPanelBuilder()
                .addRawHtml("<script>\n" +
                    "var toggleHideShow = function() {\n" +
                    "  // first argument is self\n" +
                    "  var orig = $('#self_' + arguments[0]).text();\n" +
                    "  if (orig === '[+]') {\n" +
                    "    $('#self_' + arguments[0]).text('[-]');\n" +
                    "  } else {\n" +
                    "    $('#self_' + arguments[0]).text('[+]');\n" +
                    "  }\n" +
                    "  for (var i = 1; i < arguments.length; i++) {\n" +
                    "    // slow toggle\n" +
                    "    $('#row_' + arguments[i]).toggle('slow');\n" +
                    "  }\n" +
                    "}\n" +
                    "</script>\n")

                .addRawHtml(childHighlightScript)
                .build())
            .addPanel(_builderFactory.newTableBuilder()
                .withName("Execution plan")
                .withData(rows.values())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("#")
                    .withOperation(_builderFactory.<ExecutionPlanRow>newSimpleTableColumnOperationBuilder()
                        .withOperation(row -> String.valueOf(row._rowNum))
                        .build())
                    .build())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("c#")
                    .withOperation(_builderFactory.<ExecutionPlanRow>newSimpleTableColumnOperationBuilder()
                        .withOperation(row -> row.formatChildNums())
                        .build())
                    .build())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("node time (ms)")
                    .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
                    .withOperation(new HtmlTableColumnOperation<ExecutionPlanRow>() {
                      @Override
                      public HtmlPrintableChunk getColumnValue(ExecutionPlanRow row) {
                        return _builderFactory.newStringLiteral(_numberFormat.format(row._nodeTime));
                      }

                      @Override
                      public boolean shouldHighlight(ExecutionPlanRow row) {
                        // The three time columns all use the same half-duration threshold.
                        return row._nodeTime.compareTo(fiftyPercentDurationTime) > 0;
                      }

                      @Override
                      public String getColumnTooltip(ExecutionPlanRow row) {
                        return null;
                      }
                    })
                    .build())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("elapsed time (ms)")
                    .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
                    .withOperation(new HtmlTableColumnOperation<ExecutionPlanRow>() {
                      @Override
                      public HtmlPrintableChunk getColumnValue(ExecutionPlanRow row) {
                        return _builderFactory.newStringLiteral(_numberFormat.format(row._elapsedTime));
                      }

                      @Override
                      public boolean shouldHighlight(ExecutionPlanRow row) {
                        return row._elapsedTime.compareTo(fiftyPercentDurationTime) > 0;
                      }

                      @Override
                      public String getColumnTooltip(ExecutionPlanRow row) {
                        return null;
                      }
                    })
                    .build())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("node time * loops")
                    .withSortType(HtmlTableColumnSortType.NumThousandSeparator)
                    .withOperation(new HtmlTableColumnOperation<ExecutionPlanRow>() {
                      @Override
                      public HtmlPrintableChunk getColumnValue(ExecutionPlanRow row) {
                        return _builderFactory.newStringLiteral(_numberFormat.format(row._nodeTimeWithLoops));
                      }

                      @Override
                      public boolean shouldHighlight(ExecutionPlanRow row) {
                        return row._nodeTimeWithLoops.compareTo(fiftyPercentDurationTime) > 0;
                      }

                      @Override
                      public String getColumnTooltip(ExecutionPlanRow row) {
                        return null;
                      }
                    })
                    .build())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("est. rows")
                    .withOperation(new HtmlTableColumnOperation<ExecutionPlanRow>() {
                      @Override
                      public HtmlPrintableChunk getColumnValue(ExecutionPlanRow row) {
                        return _builderFactory.newStringLiteral(_numberFormat.format(row._planRows));
                      }

                      @Override
                      public boolean shouldHighlight(ExecutionPlanRow row) {
                        // The highlight flag and the factor are precomputed in ExecutionPlanRow;
                        // the tooltip shows the factor, such as -250.00.
                        return row._shouldHighlightRowX;
                      }

                      @Override
                      public String getColumnTooltip(ExecutionPlanRow row) {
                        return "Est. Rows Factor: " + row._rowX;
                      }
                    })
                    .build())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("actual rows")
                    .withSortable(false)
                    .withOperation(_builderFactory.<ExecutionPlanRow>newSimpleTableColumnOperationBuilder()
                        .withOperation(row -> _numberFormat.format(row._actualRows))
                        .build())
                    .build())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("loops")
                    .withSortable(false)
                    .withOperation(new HtmlTableColumnOperation<ExecutionPlanRow>() {
                      @Override
                      public HtmlPrintableChunk getColumnValue(ExecutionPlanRow row) {
                        return _builderFactory.newStringLiteral(_numberFormat.format(row._loops));
                      }

                      @Override
                      public boolean shouldHighlight(ExecutionPlanRow row) {
                        // Marks nodes that ran more than 1000 loops.
                        return row._loops > 1000;
                      }

                      @Override
                      public String getColumnTooltip(ExecutionPlanRow row) {
                        return null;
                      }
                    })
                    .build())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("node")
                    .withOperation(new HtmlTableColumnOperation<ExecutionPlanRow>() {
                      @Override
                      public HtmlPrintableChunk getColumnValue(ExecutionPlanRow row) {
                        // Node HTML is inserted raw; its show/hide toggle has already been
                        // resolved, and its texts were escaped in buildNodeRawHtml.
                        HtmlTextPanelBuilder textPanelBuilder = _builderFactory.newTextPanelBuilder();
                        textPanelBuilder.addRawHtml(row.getNodeRawHtml());
                        return textPanelBuilder.build();
                      }

                      @Override
                      public boolean shouldHighlight(ExecutionPlanRow row) {
                        return false;
                      }

                      @Override
                      public String getColumnTooltip(ExecutionPlanRow row) {
                        return null;
                      }
                    })
                    .build())
                .addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel("details")
                    .withOperation(new HtmlTableColumnOperation<ExecutionPlanRow>() {
                      @Override
                      public HtmlPrintableChunk getColumnValue(ExecutionPlanRow row) {
                        HtmlListBuilder listBuilder = _builderFactory.newListBuilder()
                            .withType(HtmlListBuilder.Type.unordered);
                        for (String rawHtml : row._detailsInRawHtml) {
                          if (rawHtml != null) {
                            listBuilder.addRawHtml(rawHtml);
                          }
                        }
                        return listBuilder.build();
                      }

                      @Override
                      public boolean shouldHighlight(ExecutionPlanRow row) {
                        return false;
                      }

                      @Override
                      public String getColumnTooltip(ExecutionPlanRow row) {
                        return null;
                      }
                    })
                    .build())
                .build())
            .addPanel(_builderFactory.newTextPanelBuilder()
                .addRawHtml(RESIZE_SCRIPT)
                .build())
            .build())
        .build();
  }

  /**
   * Holder for one query and plan. Every execution is kept as a lightweight QueryExecutionRef,
   * while only a bounded set keeps its parsed QueryExecution for page rendering.
   */
  private class QueryExecutionFilter {
    final int _maxPagesPerPlan;
    final List<QueryExecutionRef> _executions;
    BoundedPriorityList<QueryExecutionRef> _topExecutions;
    QueryExecutionFilter(int maxPagesPerPlan) {
      _maxPagesPerPlan = maxPagesPerPlan;
      _executions = new ArrayList<>();
      _topExecutions = new BoundedPriorityList<>(_maxPagesPerPlan, Comparator.naturalOrder(), accepted -> {}, QueryExecutionRef::releaseData);
    }

    void addExecution(QueryExecution execution) {
      final QueryExecutionRef ref = new QueryExecutionRef(execution);
      // A false result from offer means the bounded list did not keep this ref, so its parsed
      // execution is dropped right away.
      if (!_topExecutions.offer(ref)) {
        ref.releaseData();
      }
      // Every execution is recorded here, retained or not, for the plan page's table.
      _executions.add(ref);
    }

    /**
     * Builds one execution page per retained ref, numbered from 1 in the list's iteration order,
     * stores the page URL on the ref and then drops its parsed execution. Finally it sorts all
     * executions longest first, with the earlier log time breaking ties.
     */
    void renderPages(HtmlAppModuleBuilder moduleBuilder) {
      final int[] execCount = {0};
      _topExecutions.forEach(pr ->{
        final HtmlPage page = buildQueryExecutionPage(pr.getQueryExecution(), ++execCount[0]);
        moduleBuilder.addSecondaryPage(page);
        // The URL is stored before the release, so the plan page can still link here once the
        // parsed execution is gone.
        pr.setPageUrl(page.getCrossReferenceUrl());
        pr.releaseData();
      });
      _executions.sort(Comparator.naturalOrder());
    }

    List<QueryExecutionRef> getExecutions() {
      return _executions;
    }
  }


  /**
   * Keeps the few fields the tables need, so the parsed execution can be released; refs are
   * ordered by duration descending, then by log time ascending.
   */
  private static class QueryExecutionRef implements Comparable<QueryExecutionRef>{

    private final Timestamp _logTime;

    private final BigDecimal  _duration;

    private final String _queryText;


    private final String _parameters;

    private QueryExecution _execution;

    private String _pageUrl;

    public QueryExecutionRef(QueryExecution execution) {
      _logTime = execution.getLogTime();
      _duration = execution.getDuration();
      _queryText = execution.getQueryText();
      _parameters = execution.getParameters();
      _execution = execution;
    }
    public Timestamp getLogTime() {
      return _logTime;
    }
    public BigDecimal getDuration() {
      return _duration;
    }
    public String getQueryText() {
      return _queryText;
    }
    public String getParameters() {
      return _parameters;
    }
    public QueryExecution getQueryExecution() {
      return _execution;
    }
    public String getPageUrl() {
      return _pageUrl;
    }
    public void setPageUrl(String pageUrl) {
      _pageUrl = pageUrl;
    }
    /**
     * Detaches and returns the parsed execution; getQueryExecution returns null afterwards, so
     * pages must be built before this call.
     */
    public QueryExecution releaseData() {
      final QueryExecution execution = _execution;
      _execution = null;
      return execution;
    }
    @Override
    public int compareTo(QueryExecutionRef o) {
      // Negated so that longer durations sort first, for example 90 ms before 40 ms; equal
      // durations fall back to the earlier log time.
      int durationCmp = this._duration.compareTo(o.getDuration());
      if (durationCmp != 0)
        return -durationCmp;
      return this._logTime.compareTo(o.getLogTime());
    }
  }

  /**
   * Emits hover handlers for every row plus the checkbox and its toggle function. While the
   * checkbox is ticked, a handler colors the row and its direct children on enter and clears them
   * on leave. It needs findChildren to have run, and a row with no children only colors itself.
   */
  private String buildHighlightChildrenJavaScript(QueryExecution execution, LinkedHashMap<QueryExecution.Node, ExecutionPlanRow> rows) {
    // Compile-time switch: when true, console.log calls are woven into the emitted script; when
    // false, those appends add empty strings.
    final boolean DEBUG = false;

    final String CSS_PARENT_HL_COLOR = "lightblue";
    final String CSS_CHILD_HL_COLOR = "lightsteelblue";

    final StringBuilder highlightScript = new StringBuilder();

    // toggle functions
    highlightScript.append("<script>\n")
        .append("var highlightChildren = false\n")
        .append("var setRowColor = function(row, color) {\n")
        .append("  row.children('td').css('background-color', color)\n")
        .append("}\n")
        .append("var clearRowColor = function(row) {\n")
        .append("  row.children('td').css('background-color', '')\n")
        .append("}\n")
        .append("$(function() {\n")
        .append(DEBUG ? "  console.log('Set mouseover anonymous functions')\n" : "");

    // Rows are addressed by ids of the form row_N, where N is the 1-based row number from
    // parseIntoRows.
    rows.forEach((node, row) -> {
      highlightScript.append("$('#row_" + row._rowNum + "').hover(\n")
          .append("  function() {\n")
          .append(DEBUG ? "    console.log('orig enter " + row._rowNum + "')\n" : "")
          .append("    if (highlightChildren) {\n")
          .append("      setRowColor($('#row_" + row._rowNum + "'), '" + CSS_PARENT_HL_COLOR + "')\n");

      // Only direct children are colored, as findChildren recorded them.
      for (int childNum : row.getChildren()) {
        highlightScript.append("      setRowColor($('#row_" + childNum + "'), '" + CSS_CHILD_HL_COLOR + "')\n");
      }

      highlightScript.append("    }\n")
          .append("  },\n")
          .append("  function() {\n")
          .append(DEBUG ? "    console.log('orig exit " + row._rowNum + "')\n" : "")
          .append("    if (highlightChildren) {\n")
          .append("      clearRowColor($('#row_" + row._rowNum + "'))\n");

      for (int childNum : row.getChildren()) {
        highlightScript.append("      clearRowColor($('#row_" + childNum + "'))\n");
      }

      highlightScript.append("    }\n")
          .append("  }\n")
          .append(")\n");
    });

    highlightScript.append("})\n")
        .append("</script>\n");

    // function to set HL enable/disable
    highlightScript.append("<script>\n")
        .append("var toggleChildHL = function() {\n")
        .append(DEBUG ? "console.log('hl was ', highlightChildren)\n" : "")
        .append("  highlightChildren = $('#enableChildHL').is(\":checked\")")
        .append(DEBUG ? "console.log('hl is now ', highlightChildren)\n" : "")
        .append("}\n")
        .append("</script>\n");

    // checkbox on page to control highlighting of children
    highlightScript.append("<br><span style=\"font-family:monospace\">&nbsp;</span><input type=\"checkbox\" id=\"enableChildHL\" name=\"enableChildHL\" value=\"1\" onclick=\"toggleChildHL()\"> <b>Highlight Child Nodes on MouseOver</b><br>\n");

    return highlightScript.toString();
  }

  /**
   * Builds the child list for each row.
   * @param execution from auto_explain parse
   * @param rows list of rows -- must match order from original list of QueryExecution.Nodes
   */
  private void findChildren(QueryExecution execution, LinkedHashMap<QueryExecution.Node, ExecutionPlanRow> rows) {
    QueryExecution.Node rootNode = execution.getRootNode();
    findChildren(rootNode, rows);

    // the root node is a child of the instrumentation row
    ExecutionPlanRow startRow = rows.get(null);
    // parseIntoRows stores the instrumentation row under the null key, which LinkedHashMap
    // accepts; this links the root node's row as its only child.
    startRow.addChild(rows.get(rootNode)._rowNum);
  }

  /**
   * Recursively records each node's direct children by row number; deeper descendants are added to
   * their own parents, not to this row.
   */
  private void findChildren(QueryExecution.Node rootNode, LinkedHashMap<QueryExecution.Node, ExecutionPlanRow> rows) {
    ExecutionPlanRow rootRow = rows.get(rootNode);

    for (QueryExecution.Node child : rootNode.getChildren()) {
      ExecutionPlanRow childRow = rows.get(child);

      rootRow.addChild(childRow._rowNum);
      findChildren(child, rows);
    }
  }

  /**
   * Fills in the show/hide placeholders of each node; nodes without children lose the toggle.
   */
  private void insertShowHideJavaScript(QueryExecution.Node rootNode, LinkedHashMap<QueryExecution.Node, ExecutionPlanRow> rows) {
    ExecutionPlanRow rootRow = rows.get(rootNode);

    String origNodeRawHtml = rootRow.getNodeRawHtml();

    if (rootNode.getChildren().isEmpty()) {
      // Leaves lose the whole toggle span, so they show no [-] marker.
      String modifiedNodeRawHtml = origNodeRawHtml.replace(SHOW_HIDE_CHILDREN, "");
      rootRow.setNodeRawHtml(modifiedNodeRawHtml);
      return;
    }

    // Example: row 2, whose children are rows 3 and 5 with row 4 under row 3, gets id self_2 and
    // the call toggleHideShow(2, 3, 4, 5). Its own number comes first for the [+]/[-] label,
    // followed by every descendant in pre-order to toggle.
    String modifiedNodeRawHtml = origNodeRawHtml.replace(SELF_ID_PLACEHOLDER, "self_" + rootRow._rowNum);

    // join doesn't like integers!
    StringJoiner joiner = new StringJoiner(CHILD_NUM_SEP);
    joiner.add(Integer.toString(rootRow._rowNum));
    addDescendants(rootNode, rows, joiner);

    modifiedNodeRawHtml = modifiedNodeRawHtml.replace(PARAMETER_PLACEHOLDER, joiner.toString());
    rootRow.setNodeRawHtml(modifiedNodeRawHtml);

    for (QueryExecution.Node child : rootNode.getChildren()) {
      insertShowHideJavaScript(child, rows);
    }
  }

  /**
   * Appends all descendants, not just direct children, in pre-order, so the numbers come out in
   * the same ascending order as parseIntoRows assigned them.
   */
  private void addDescendants(QueryExecution.Node rootNode, LinkedHashMap<QueryExecution.Node, ExecutionPlanRow> rows, StringJoiner descendants) {
    for (QueryExecution.Node child : rootNode.getChildren()) {
      ExecutionPlanRow row = rows.get(child);
      // join doesn't like integers!
      descendants.add(Integer.toString(row._rowNum));

      addDescendants(child, rows, descendants);
    }
  }

  /**
   * Build show/hide query script for query and execution page
   * @param queryText (used to reference full text field on SQL page)
   * @param parameters bind variable values (may be null or empty)
   */
  private HtmlTextPanel buildShowHideQueryWithBindValues(String queryText, String parameters) {
    return _builderFactory.newTextPanelBuilder()
        .addChunkOperation(() -> {
          // Bind values become a URL query string for the SQL page. A pair "$2 = 7" gives key 2
          // and value 7, appended as bindVar2= followed by the HTML-escaped value with % written
          // as %25; the first pair starts with ? and later ones with &. A pair without = makes
          // substring throw.
          boolean first = true;
          final StringBuilder queryParameters = new StringBuilder();
          if (parameters != null) {
            ParametersParser parser = new ParametersParser(parameters);
            String paramPair;
            while((paramPair = parser.nextString()) != null) {
              int i = paramPair.indexOf('=');
              String keyNumber = paramPair.substring(0, i).trim().substring(1);
              String value = paramPair.substring(i+1).trim();

              if (first) {
                queryParameters.append("?");
                first = false;
              } else {
                queryParameters.append("&");
              }
              queryParameters.append(BIND_VAR_NAME_PREFIX).append(keyNumber).append('=').append(HTMLEscapeUtil.escape(value).replace("%", "%25"));
            }
          }

          // The iframe starts hidden, and the two buttons swap their own visibility along with the
          // iframe's; the SQL page file name ties the iframe to this query.
          return _builderFactory.newRawHtml(
              "<script>\n" +
                  "var hideQuery = function() {\n" +
                  "  $('#hidebutton').hide();\n" +
                  "  $('#showbutton').show();\n" +
                  "  $('#" + IFRAME_ID + "').hide();\n" +
                  "}\n" +
                  "var showQuery = function() {\n" +
                  "  $('#showbutton').hide();\n" +
                  "  $('#hidebutton').show();\n" +
                  "  $('#" + IFRAME_ID + "').show();\n" +
                  "}\n" +
                  "</script>\n" +
                  "<span style=\"font-family:monospace\">&nbsp;</span><button id=\"showbutton\" class=\"btn btn-primary\" onclick=\"showQuery()\">\n" +
                  "Show query</button>\n" +
                  "<button id=\"hidebutton\" class=\"btn btn-primary\" style=\"display:none\" onclick=\"hideQuery()\">\n" +
                  "Hide query</button><br>\n" +
                  IFRAME_PREFIX + PageNames.getSQLPageFileName(queryText) + queryParameters.toString() + "\" style=\"display:none\"></iframe>\n");
        })
        .build();
  }

  /**
   * Splits the auto_explain bind parameter list on commas outside single-quoted literals. Example:
   * "$1 = 'a,b', $2 = 3" yields "$1 = 'a,b'" and then " $2 = 3". A doubled quote inside a literal
   * toggles the state twice and so leaves it unchanged.
   */
  private static final class ParametersParser {
    private final String _parameters;

    private int _index;

    private ParametersParser(String parameters) {
      _parameters = parameters;
      _index = 0;
    }

    /**
     * Returns null once the input is used up, including for an empty string; the separating comma
     * is consumed, not returned.
     */
    private String nextString() {
      if (_index >= _parameters.length())
        return null;

      final StringBuilder next = new StringBuilder();
      boolean inLiteral = false;
      while(_index < _parameters.length()) {
        final char c = _parameters.charAt(_index++);
        if (!inLiteral && c == ',')
          break;
        next.append(c);
        if (c == '\'') {
          inLiteral = !inLiteral;
        }
      }
      return next.toString();
    }
  }

  /**
   * Registers a standalone HTML file for a query, named from the query's hashCode, whose content
   * is written only when the report saves it. The query pages embed it in an iframe and pass bind
   * values in the URL.
   */
  private ReportFile buildSQLPage(HtmlAppModuleBuilder moduleBuilder, String queryText) {
    final ReportFile sqlPage = new ReportFile() {

      @Override
      public String getFileName() {
        return PageNames.getSQLPageFileName(queryText);
      }

      @Override
      public void save(OutputStream outputStream) throws IOException {
        // Page layout: a bind variables line, the pretty-printed SQL with anchored placeholders,
        // and then a script that fills that line from the URL.
        try (BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(outputStream))) {
          // standalone page that the query pages show in an iframe
          writer.write("<html>\n" +
              "<head>\n" +
              "</head>\n" +
              "<body>\n" +
              "<p id=\"params\" style=\"color: #000000; font-size: 10pt; font-family: monospace\">bind variables: </p>\n\n");

          writer.write(prettyPrintSQL(queryText));

          // The script reads pairs such as bindVar2=7 from the query string, sets each value as
          // the title of the matching placeholder span, and lists links such as $2 = 7.
          // substring(7) strips the seven letters of "bindVar". With no pairs, the line is hidden.
          writer.write("<script type=\"text/javascript\">\n" +
              "function parseParams(rawUrl) {\n" +
              "  var searcher = new Map();\n" +
              "  var decodedUrl = decodeURI(rawUrl);\n" +
              "  var matcher = /[?&](\\w+)=([^?&]+)/g;\n" +
              "  while((match = matcher.exec(decodedUrl)) != null) {\n" +
              "    searcher.set(match[1], match[2]);\n" +
              "  }\n" +
              "  return searcher;\n" +
              "}\n" +
              "\n" +
              "var params = parseParams(window.location.search);\n" +
              "if (params.size == 0) {\n" +
              "  document.getElementById(\"params\").style.display = \"none\";\n" +
              "} else {\n" +
              "  var first = true;\n" +
              "  var paragraph = document.getElementById(\"params\");\n " +
              "   params.forEach(function(value, key, map) {\n" +
              "    document.getElementById(`${key}`).title = value;\n" +
              "    if (first) {\n" +
              "      first = false;\n" +
              "    } else {\n" +
              "      paragraph.appendChild(document.createTextNode(', '));\n" +
              "    }\n" +
              "    var link = document.createElement(\"a\");\n" +
              "    link.href = `#${key}`;\n" +
              "    link.appendChild(document.createTextNode(`$${key.substring(7)}`));\n" +
              "    paragraph.appendChild(link);\n" +
              "    paragraph.appendChild(document.createTextNode(` = ${value}`));\n" +
              "  });\n" +
              "}\n" +
              "</script>\n" +
              "</body>\n" +
              "</html>\n");
        }
      }
    };

    moduleBuilder.addFile(sqlPage);
    return sqlPage;
  }

  /**
   * Formats the SQL with SQLInFormPrettyPrinter, keeps only the body when a full document comes
   * back, turns each default paragraph into a line ending in a br line break, and wraps every $N
   * placeholder so the SQL page can link to and title it.
   */
  private String prettyPrintSQL(String queryText) {
    String text = (new SQLInFormPrettyPrinter()).printText(queryText, true);
    // Only the part between the body tags is kept, since the result is embedded in the SQL page's
    // own body.
    if (text.contains("<body>")) {
      int start = text.indexOf("<body>") + "<body>".length();
      int end = text.indexOf("</body>");
      text = text.substring(start, end);
    }
    // The group is non-greedy and . does not match line breaks here, so each single-line paragraph
    // is unwrapped separately, and a paragraph spanning lines is left as it is.
    text = text.replaceAll(SQL_IN_FORM_PARAGRAPH_REGEX, "$1<br>\n");

    // if we find a bind variable, substitute in markup code for yellow-background bind variables with anchors to link to the query parameters
    final StringBuffer buf = new StringBuffer();
    final Matcher matcher = this._bindVariablePattern.matcher(text);

    while (matcher.find()) {
      final String key = matcher.group(0);
      // Example: "$3" becomes an anchor named bindVar3 followed by a yellow span with id bindVar3
      // around "$3". In the replacement, $1 and $0 are group references, and key.substring(1)
      // drops the dollar sign.
      matcher.appendReplacement(buf, "<a name=\"" + BIND_VAR_NAME_PREFIX + "$1\"></a><span id=\"" + BIND_VAR_NAME_PREFIX + key.substring(1) + "\" style=\"background-color:yellow\">&nbsp;$0&nbsp;</span>");
    }
    matcher.appendTail(buf);
    text = buf.toString();
    return text;
  }

  /**
   * Parse the execution plan into rows where each row contains the data to be rendered in a row.
   * The collection is a LinkedHashMap so that order is preserved for rendering but nodes can easily
   * be searched for.
   */
  private LinkedHashMap<QueryExecution.Node, ExecutionPlanRow> parseIntoRows(QueryExecution execution) {
    final LinkedHashMap<QueryExecution.Node, ExecutionPlanRow> rows = new LinkedHashMap<>();
    // Row 1 is synthetic and keyed by null: the gap between the logged duration and the root
    // node's actual total time, for example 105.0 - 100.0 = 5.0 ms. Its HTML has no toggle span.
    final BigDecimal instrumentationTime = execution.getDuration().subtract(execution.getRootNode().getActualTotalTime());
    rows.put(null, new ExecutionPlanRow(
        1,
        instrumentationTime,
        instrumentationTime,
        0,
        0,
        0,
        "\u2192 Instrumentation",
        Collections.singletonList("Overhead of auto_explain and other instrumentation")
        ));

    // Plan nodes follow in pre-order, so the root becomes row 2.
    parseIntoRows(rows, execution.getRootNode(), 0);
    return rows;
  }

  /**
   * Adds one row per node, depth first, each before its children; depth drives the indentation.
   */
  private void parseIntoRows(LinkedHashMap<QueryExecution.Node, ExecutionPlanRow> rows, QueryExecution.Node node, int depth) {
    // copy of the node's json; properties that get rendered are removed from it
    Map<String, Object> properties = new HashMap<>(node.getJson());
    // Children are walked through node.getChildren, so the nested Plans array is dropped from the
    // details.
    properties.remove("Plans");

    // prepare all of the data in HTML for a row in the table
    final String nodeRawHtml = buildNodeRawHtml(properties, depth);

    // some of the lines in details come from specific fields on the node and may have been removed from properties
    // they are generated here to be centralized
    final List<String> detailsInRawHtml = new ArrayList<>();
    // These builders remove the keys they show, so they must run before the loop below lists the
    // leftovers.
    detailsInRawHtml.add(buildEstimatedCostLine(properties));
    detailsInRawHtml.add(buildActualCostLine(properties));
    detailsInRawHtml.add(buildBuffersLine(properties));

    // all of the rest of the details that should be in the json
    List<String> propertyKeys = new ArrayList<>(properties.keySet());
    // The remaining properties are listed alphabetically, each HTML-escaped.
    Collections.sort(propertyKeys);
    for (String propertyKey : propertyKeys) {
      String propertyValue = String.valueOf(properties.get(propertyKey));
      if (propertyKey.equals("Sort Key")) {
        // Puts a space after each comma between quoted items, so "a","b" reads "a", "b".
        propertyValue = propertyValue.replaceAll("\",\"", "\", \"");
      }
      detailsInRawHtml.add(HTMLEscapeUtil.escape(propertyKey + " = " + propertyValue));
    }

    final BigDecimal loops = new BigDecimal(node.getLoops());
    BigDecimal nodeTime;
    // Example with more than one loop: a per-loop total of 2.0 over 10 loops with 15.0 in children
    // gives (2.0 × 10 - 15.0) / 10 = 0.5, kept at the total time's scale.
    if (node.getLoops() > 1) {
      // undo the per-loop average before subtracting the children's time
      nodeTime = node.getActualTotalTime().multiply(loops).subtract(node.getActualChildrenTime()).divide(loops, node.getActualTotalTime().scale(), RoundingMode.HALF_UP);
    } else {
      // With one loop or fewer, the node's own time is its total minus its children's time.
      nodeTime = node.getActualTotalTime().subtract(node.getActualChildrenTime());
    }

    // 1-based row numbers
    final int rowNum = rows.size() + 1;
    // The row keeps the loop count, so ExecutionPlanRow can derive node time × loops, and the two
    // row counts, from which it derives the estimate factor.
    rows.put(node, new ExecutionPlanRow(rowNum, nodeTime, node.getActualTotalTime(), node.getActualRows(), node.getPlanRows(), node.getLoops(), nodeRawHtml, detailsInRawHtml));

    for(QueryExecution.Node child : node.getChildren()) {
      parseIntoRows(rows, child, depth+1);
    }
  }

  /**
   * Builds the node cell: four non-breaking spaces of indent per depth level, the show/hide
   * placeholder, an arrow, the node type (linked when NodeTypeDocs has a page for it), then the
   * alias, relation and index names in brackets. Keys used here are removed from the properties,
   * so they are not repeated in the details.
   */
  private String buildNodeRawHtml(Map<String, Object> properties, int depth) {
    final StringBuilder line = new StringBuilder();
    line.append("<span style=\"font-family:monospace\">");
    for(int i=0; i<depth; i++) {
      line.append("&nbsp;&nbsp;&nbsp;&nbsp;");
    }
    line.append("</span>");

    // show/hide toggle; removed later for nodes without children
    line.append(SHOW_HIDE_CHILDREN);
    line.append("\u2192 ");
    String nodeType = (String) properties.remove("Node Type");
    final String docLink = NodeTypeDocs.getInstance().getDocLink(nodeType);
    if (docLink != null) {
      line.append("<a href=\"").append(docLink).append("\">").append(escapeText(nodeType)).append("</a>");
    } else {
      line.append(escapeText(nodeType));
    }
    String alias = (String) properties.remove("Alias");
    if (alias != null) {
      line.append(" [").append(escapeText(alias)).append("]");
    }
    String relName = (String) properties.remove("Relation Name");
    if (relName != null) {
      line.append(" [").append(escapeText(relName)).append("]");
    }
    String indexName = (String) properties.remove("Index Name");
    if (indexName != null) {
      line.append(" [").append(escapeText(indexName)).append("]");
    }

    return line.toString();
  }

  /**
   * String.valueOf turns a missing value into the text null before escaping.
   */
  private static String escapeText(String value) {
    return HTMLEscapeUtil.escape(String.valueOf(value));
  }

  /**
   * Example output: est. cost=0.29..8.31 rows=1 width=8, with numbers formatted for the default
   * locale. The keys are removed as they are read, and a missing key prints null.
   */
  private String buildEstimatedCostLine(Map<String, Object> properties) {
    final StringBuilder line = new StringBuilder();
    line.append("est. cost=");
    appendNumericWithThousandSeparator(line, (Number) properties.remove("Startup Cost"));
    line.append("..");
    appendNumericWithThousandSeparator(line, (Number) properties.remove("Total Cost"));
    line.append(" rows=");
    appendNumericWithThousandSeparator(line, (Number) properties.remove("Plan Rows"));
    line.append(" width=");
    appendNumericWithThousandSeparator(line, (Number) properties.remove("Plan Width"));
    return line.toString();
  }

  /**
   * Same pattern for the measured values; removing the keys keeps them out of the details list.
   */
  private String buildActualCostLine(Map<String, Object> properties) {
    final StringBuilder line = new StringBuilder();
    line.append("actual time=");
    appendNumericWithThousandSeparator(line, (Number) properties.remove("Actual Startup Time"));
    line.append("..");
    appendNumericWithThousandSeparator(line, (Number) properties.remove("Actual Total Time"));
    line.append(" rows=");
    appendNumericWithThousandSeparator(line, (Number) properties.remove("Actual Rows"));
    line.append(" loops=");
    appendNumericWithThousandSeparator(line, (Number) properties.remove("Actual Loops"));
    return line.toString();
  }

  /**
   * Example: "Buffers: [shared] hit=12 read=3 [local] &lt;none&gt; [temp] &lt;none&gt;". Zero
   * counts are removed from the properties too, so they do not reappear in the details.
   */
  private String buildBuffersLine(Map<String, Object> properties) {
    final StringBuilder line = new StringBuilder();
    line.append("Buffers: ");
    appendMetricValuesIfNot0(properties, line, "Shared");
    line.append(" ");
    appendMetricValuesIfNot0(properties, line, "Local");
    line.append(" ");
    appendMetricValuesIfNot0(properties, line, "Temp");
    return line.toString();
  }

  /**
   * Writes the lower-case prefix, then only the non-zero metrics in BLOCK_METRICS order. If none
   * were written, the length is unchanged and an escaped none marker is appended.
   */
  private void appendMetricValuesIfNot0(Map<String, Object> properties, StringBuilder line, String prefix) {
    line.append("[").append(prefix.toLowerCase()).append("]");
    int before = line.length();
    for (String metric : BLOCK_METRICS) {
      appendMetricValueIfNot0(properties, line, prefix, metric);
    }
    int after = line.length();
    if (after == before) {
      line.append(" &lt;none&gt;");
    }
  }

  /**
   * Looks up keys such as "Temp Written Blocks"; the value is appended only when present and
   * non-zero.
   */
  private void appendMetricValueIfNot0(Map<String, Object> properties, StringBuilder line, String prefix, String metric) {
    Number value = (Number) properties.remove(prefix + " " + metric + " Blocks");
    if (value != null && value.doubleValue() != 0) {
      line.append(" ").append(metric.toLowerCase()).append("=");
      appendNumericWithThousandSeparator(line, value);
    }
  }

  /**
   * Null is appended as the text null, so a missing plan field shows up as null rather than
   * failing.
   */
  private void appendNumericWithThousandSeparator(StringBuilder line, Number value) {
    if (value == null) {
      line.append(value);
    } else {
      line.append(_numberFormat.format(value));
    }
  }

  /**
   * Data to be output on one row of table about plan execution
   */
  private static class ExecutionPlanRow {
    /**
     * Highlight threshold: the estimate must be off by a factor above 100.
     */
    private static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    // every row should record its row number which makes navigating within a large execution plan much easier
    private final int _rowNum;

    // display time for this node (does not include scaling based on loops)
    private final BigDecimal _nodeTime;

    // actual node time multiplied by loops as cheap approximation for "total work done by this node"
    private final BigDecimal _nodeTimeWithLoops;

    // elapsed time includes the times of the child nodes, unlike node time (also does not do loop scaler)
    private final BigDecimal _elapsedTime;

    // table shows the raw number but the highlighting is done based on _rowX
    private final long _actualRows;
    /**
     * The planner's estimate, compared with _actualRows to derive _rowX.
     */
    private final long _planRows;

    // scaler showing the difference of actual rows to estimated rows
    private final String _rowX;
    /**
     * Precomputed, so the est. rows column only reads it.
     */
    private final boolean _shouldHighlightRowX;

    // loops are a scaling factor on node times
    private final long _loops;

    private String _childNums;

    // all of the children to highlight
    private List<Integer> _children = new ArrayList<>();

    // the SQL node description in HTML
    // (also, the lines to appear in the details column in HTML)
    private String _nodeRawHtml;
    private final List<String> _detailsInRawHtml;

    /**
     * Derives the estimate factor: "==" when the counts are equal; "-" plus actual/plan when more
     * rows came back than estimated; "+" plus plan/actual when fewer; an infinity sign when the
     * smaller count is zero. Examples: actual 500 and plan 2 give -250.00 and are highlighted;
     * actual 0 and plan 5 give + infinity and are highlighted; actual 0 and plan 1 give + infinity
     * but are not highlighted.
     */
    public ExecutionPlanRow(int rowNum, BigDecimal nodeTime, BigDecimal elapsedTime, long actualRows, long planRows, long loops, String nodeRawHtml, List<String> detailsInRawHtml) {
      this._rowNum = rowNum;

      this._nodeTime = nodeTime;
      this._detailsInRawHtml = detailsInRawHtml;
      // Node time × loops: for example, 0.5 ms over 10 loops gives 5.0.
      this._nodeTimeWithLoops = nodeTime.multiply(new BigDecimal(loops));
      this._elapsedTime = elapsedTime;
      this._actualRows = actualRows;
      this._planRows = planRows;
      this._loops = loops;

      this._nodeRawHtml = nodeRawHtml;

      boolean pos;
      boolean infinity;
      BigDecimal rowsX;
      // Equal counts, including 0 and 0, give factor one, the marker == and no highlight.
      if (actualRows == planRows) {
        pos = true;
        infinity = false;
        rowsX = BigDecimal.ONE;
      } else if (actualRows > planRows) {
        pos = false;
        infinity = (planRows == 0);
        rowsX = calculateFraction(actualRows, planRows);
      } else {
        pos = true;
        infinity = (actualRows == 0);
        rowsX = calculateFraction(planRows, actualRows);
      }

      // A zero factor from calculateFraction compares unequal to one, so the infinity cases fall
      // through to the infinity text.
      int comparison = rowsX.compareTo(BigDecimal.ONE);
      if (comparison == 0) {
        _rowX = "==";
      } else {
        String rowsXStr;
        if (infinity) {
          rowsXStr = "\u221e";
        } else {
          rowsXStr = rowsX.toPlainString();
        }

        if (pos) {
          _rowX = "+" + rowsXStr;
        } else {
          _rowX = "-" + rowsXStr;
        }
      }

      // Highlight if planrow estimate is 2 magnitudes off or if one of the row counts is 0,
      // but not if actual rows is 0 and plan rows is 1
      this._shouldHighlightRowX = (infinity || rowsX.compareTo(ONE_HUNDRED) > 0) && (_actualRows != 0 || _planRows != 1);
    }

    /**
     * Two decimals, rounded half-up: for example, 500 / 2 = 250.00. A zero divisor returns zero,
     * which the caller pairs with the infinity flag.
     */
    private BigDecimal calculateFraction(long dividend, long divisor) {
      if (divisor == 0) {
        // can't divide by 0
        return BigDecimal.ZERO;
      }

      return new BigDecimal(dividend).divide(new BigDecimal(divisor), 2, RoundingMode.HALF_UP);
    }

    public void addChild(int childNum) {
      _children.add(childNum);
    }

    public List<Integer> getChildren() {
      return _children;
    }

    /**
     * Example: children 3 and 5 give "3, 5"; a leaf gives "-".
     */
    public String formatChildNums() {
      if (_children.isEmpty()) {
        return CHILD_NUM_NONE;
      }

      final StringJoiner joiner = new StringJoiner(CHILD_NUM_SEP);
      for (Integer childNum : _children) {
        joiner.add(childNum.toString());
      }
      return joiner.toString();
    }

    public String getNodeRawHtml() {
      return _nodeRawHtml;
    }

    /**
     * insertShowHideJavaScript calls this to swap in the resolved toggle HTML after all rows
     * exist.
     */
    public void setNodeRawHtml(String nodeRawHtml) {
      this._nodeRawHtml = nodeRawHtml;
    }
  }


  /**
   * One QueryText per distinct raw string, cached for the lifetime of this printer.
   */
  private QueryText getQueryText(String query) {
    return this._queryTextCache.computeIfAbsent(query, QueryText::new);
  }

  /**
   * Equality key for matching auto_explain texts to pg_stat_statements texts: numbers, true/false,
   * single-quoted strings and $N placeholders are deleted, and the rest is kept verbatim. Example:
   * "where a = 5 and b = 'x'" and "where a = $1 and b = $2" both become "where a =  and b = ".
   */
  static class QueryText {
    /**
     * Lookbehinds keep digits inside identifiers such as t1, or right after a $, from matching on
     * their own, while the $N alternative removes a placeholder whole. Quoted strings match
     * lazily, each ending at the next quote.
     */
    private static final Pattern LITERALS_AND_BIND_VARIABLES = Pattern.compile("(?<![\\w$])\\d+(\\.\\d+)?|(?<!\\w)(true|false)|'.*?'|\\$\\d+");

    private final String _normalizedText;

    public QueryText(String originalText) {
      Matcher matcher = LITERALS_AND_BIND_VARIABLES.matcher(originalText);
      StringBuffer normalized = new StringBuffer();
      while(matcher.find()) {
        matcher.appendReplacement(normalized, "");
      }
      matcher.appendTail(normalized);
      _normalizedText = normalized.toString();
    }

    String getNormalizedText() {
      return _normalizedText;
    }

    /**
     * Compares only the normalized text; the raw text is not stored.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if ((o == null) || (getClass() != o.getClass())) return false;
      QueryText queryText = (QueryText) o;
      return Objects.equals(_normalizedText, queryText._normalizedText);
    }

    @Override
    public int hashCode() {
      return Objects.hash(_normalizedText);
    }
  }

  /**
   * Pages have names and links. Both need to be built consistently.
   */
  static class PageNames {

    /**
     * Example: three entries give "Top 3 sqls from auto_explain"; one entry gives the singular
     * name.
     */
    static String getAutoExplainPageName(List<QueryStats> queryStats) {
      if (queryStats.isEmpty())
        return "No auto_explain data";
      if (queryStats.size() == 1)
        return "Top sql from auto_explain";
      return "Top " + queryStats.size() + " sqls from auto_explain";
    }

    /**
     * Named by the hex string of FP64 over the raw text, so texts that normalize alike still get
     * distinct page names.
     */
    static String getQueryPageName(String query) {
      return "Query " + new FP64(query).toHexString();
    }

    /**
     * Goes through HtmlPageBase.constructRelativePathNameFromPageName with this module's name and
     * getQueryPageName, the same name buildQueryPage gives the page.
     */
    static String getQueryPageUrl(String query) {
      // relative to the directory of the referring page
      return "../" + HtmlPageBase.constructRelativePathNameFromPageName(PERF_REPORT_MODULE_NAME, null, getQueryPageName(query));
    }

    /**
     * Uses String.hashCode of the raw text; buildSQLPage and buildShowHideQueryWithBindValues both
     * call it, so they agree on the iframe source.
     */
    static String getSQLPageFileName(String query) {
      return "sql_" + Integer.toHexString(query.hashCode()) + ".html";
    }


    static String getQueryPlanPageName(GenericQueryPlan plan) {
      return "Plan " + plan.getGwreHash();
    }


    /**
     * Execution pages within a plan are told apart by the retained-execution count and the log
     * time.
     */
    static String getQueryExecutionPageName(GenericQueryPlan plan, QueryExecution execution, int execCount) {
      return "Execution of " + plan.getGwreHash() + " #" + execCount + " at " + execution.getLogTime();
    }
  }

  /**
   * These three methods key _queryTextToUrl by normalized text, so any raw text that normalizes
   * alike shares one URL; a query that was never registered yields null from the getter.
   */
  private boolean isQueryPageGenerated (String query) {
    QueryText qt = getQueryText(query);
    return _queryTextToUrl.containsKey(qt);
  }

  private void setQueryPageGenerated(String query, String url) {
    QueryText qt = getQueryText(query);
    _queryTextToUrl.put(qt, url);
  }

  private String getQueryPageGeneratedUrl(String query) {
    QueryText qt = getQueryText(query);
    return _queryTextToUrl.get(qt);
  }

  private List<ProfilerTagSummary> aggregateProfilerTags(List<PgStatData> pgStatData) {
    Map<String, ProfilerTagSummaryBuilder> pgStatDataByProfilerTag = new HashMap<>();
    for (PgStatData pgStatDataRow : pgStatData) {
      String profilerTag = getProfilerTagFromQuery(pgStatDataRow);
      pgStatDataByProfilerTag.computeIfAbsent(profilerTag, tag -> new ProfilerTagSummaryBuilder(tag))
          .addPgStatDataRow(pgStatDataRow);
    }
    return pgStatDataByProfilerTag.values().stream()
        .map(ProfilerTagSummaryBuilder::build)
        .sorted(Comparator.comparing(ProfilerTagSummary::getProfilerTag))
        .collect(Collectors.toList());
  }

  /**
   * Result for one tag: column name mapped to summed value, in the builder's insertion order.
   */
  private static class ProfilerTagSummary {
    private final String _profilerTag;
    private final Map<String, BigDecimal> _data;

    private ProfilerTagSummary(String profilerTag, Map<String, BigDecimal> data) {
      this._profilerTag = profilerTag;
      this._data = data;
    }

    public String getProfilerTag() {
      return _profilerTag;
    }

    public Set<String> getColumns() {
      return _data.keySet();
    }
  }

  /**
   * Per-row statistics that do not add up across rows; they are left out of the tag summaries.
   */
  private final static Set<String> DO_NOT_SUM_COLUMNS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("min_time",
      "max_time", "mean_time", "stddev_time")));

  /**
   * Mutable per-tag accumulator; it is an inner class because it reads _totalTotalTime.
   */
  private class ProfilerTagSummaryBuilder {
    private final String _profilerTag;
    private final Map<String, BigDecimal> _data;

    private ProfilerTagSummaryBuilder(String profilerTag) {
      this._profilerTag = profilerTag;
      _data = new LinkedHashMap<>();
    }

    /**
     * Adds each numeric, additive column to its running sum, reading values as BigDecimal. After
     * each total_time update, total_time_% is recomputed: rows with 100 and 150 out of a grand
     * total of 1000 give 25.0 after the second row. The first put places each key in the
     * LinkedHashMap, so total_time_% sits right after total_time.
     */
    void addPgStatDataRow(PgStatData pgStatDataRow) {
      Set<String> columns = pgStatDataRow.getRowData().columnSet();
      for (String column : columns) {
        if (isNumericColumn(column) && !DO_NOT_SUM_COLUMNS.contains(column)) {
          BigDecimal value = pgStatDataRow.getRowData().getColumnValue(BigDecimal.class, column);
          BigDecimal newValue = _data.computeIfAbsent(column, key -> BigDecimal.ZERO)
              .add(value);
          _data.put(column, newValue);

          if (column.equals(PG_STAT_STATEMENT_SORT_COLUMN)) {
            _data.put("total_time_%", newValue.scaleByPowerOfTen(2).divide(_totalTotalTime, 1, RoundingMode.HALF_UP));
          }
        }
      }
    }

    /**
     * The returned map is a read-only view of the builder's map.
     */
    ProfilerTagSummary build() {
      return new ProfilerTagSummary(_profilerTag, Collections.unmodifiableMap(_data));
    }
  }
}
