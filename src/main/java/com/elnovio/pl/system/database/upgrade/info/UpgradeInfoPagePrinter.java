/*
 * Builds a zipped HTML report describing one database upgrade. The data comes either from an
 * UpgradeInstance entity or from a stream of saved profiler data. print() creates the builder
 * factory and calls buildPages(), which assembles one module in a fixed order: container pages
 * (built recursively), then per-table statement pages, then the summary page that links to both,
 * then optional pages. Many helpers read _builderFactory and _moduleBuilder, so they only work
 * after print() has assigned them. _tableNameToPage must be filled before any table-name column or
 * the performance-suggestion panel is built. The finished zip bytes are kept in _report, which
 * getReport() and getReportByteLength() serve afterwards.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderFactory;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModule;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModuleBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlListBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPanel;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPanelSetBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPrintableChunk;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlSimpleTableColumnOperationBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlStringLiteral;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTable;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnOperation;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnSortType;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTextPanelBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.InMemoryZipHtmlAppBuilderOutputHandler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.UpgradeProfilerLogAppender;

import entity.UpgradeInstance;
import entity.UpgradeRowCount;
import entity.UpgradeTableRegistry;
import entity.UpgradeVTDBMSDump;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.tools.AWRSnapshotHelper;
import gw.api.util.StringUtil;
import gw.datatype.GWJdbcType;
import gw.lang.Blob;
import gw.util.Pair;
import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

@SuppressWarnings("InnerClassMayBeStatic")
public class UpgradeInfoPagePrinter {
  /**
   * Entries for the schema verifier item of the Additional Information list;
   * buildAdditionalInfoPanel shows exactly one of these three per report.
   */
  public static final String NO_SCHEMA_VERIFIER_ISSUES = "No schema verifier issues";
  public static final String SCHEMA_VERIFIER_ISSUES = "Schema Verifier Issues";
  public static final String SCHEMA_VERIFIER_DID_NOT_RUN = "Schema Verifier Did Not Run";

  private final static String UPGRADE_ROW_COUNTS = "Upgrade Row Counts";
  private final static String TABLE_REGISTRY = "Table Registry";
  private final static String DATABASE_PARAMETERS = "Database Parameters";
  private static final String RAW_PROFILER_DATA_LINK_TEXT = "Download Raw Profiler Data";
  private static final String PROFILER_DATA_FILE_NAME = "profilerdata.gwprof";
  private static final String UPGRADE_DATABASE_STORAGE_INFO = "Upgrade Database Storage Info";
  private static final String UPGRADE_INSTANCE_TITLE = "Upgrade Instance";
  /**
   * Placeholder shown wherever a recorded value is null, including single slots of a version tuple
   * and row-count cells.
   */
  private static final String NOT_RECORDED = "<Not recorded>";
  private static final String START_TIME = "Start Time";
  private static final String END_TIME = "End Time";
  private static final String DURATION_SEC = "Duration (secs)";
  private static final String DURATION_PERCENT = "Duration (%)";
  private static final String DEFERRED_UPGRADE = "Deferred Upgrade Completed";
  /**
   * Pattern for the Start Time and End Time columns, passed to StringUtil.formatDate; a null date
   * gives an empty cell instead.
   */
  static final String UPGRADEINFODATEFORMAT = "MM/dd/yy HH:mm:ss";
  private final static String TABLE_NAME = "Table Name";
  private final static String AWR_SNAPSHOTS = "AWR Snapshots";
  static final String SOURCE_LABEL = "Source";
  /**
   * Null when the printer was built from a profiler-data stream; buildPages,
   * buildUpgradeInstancePanel and getVersionInfoCell use that null to skip or relabel anything
   * that needs the entity.
   */
  private final UpgradeInstance _upgradeInstance;
  private final UpgradeInstanceInfo _upgradeInstanceInfo;
  /**
   * Raw profiler bytes; print() bundles them into the report under PROFILER_DATA_FILE_NAME, and
   * the additional-info panel links to that copy.
   */
  private final Blob _profilerData;
  /**
   * Null until print() runs; every builder helper below dereferences it.
   */
  private HtmlAppBuilderFactory _builderFactory;
  /**
   * Holds, per table name, the container of that table's statements. Filled by
   * buildPageForStatementsPerTable and read by buildTableNameColumn to turn table names into
   * links, and by maybeBuildPerfSuggestionsInfoPanel.
   */
  private final Map<String, StatementsPerTableContainer> _tableNameToPage;
  /**
   * Each container that got a page, mapped to that page. An assert in buildPagesForContainerInfo
   * requires every container to be added at most once.
   */
  private final Map<IUpgradeInfoContainer, HtmlPage> _containerToPage;
  /**
   * Assigned at the start of buildPages; every page-building method adds its pages here, so none
   * may run before buildPages.
   */
  private HtmlAppModuleBuilder _moduleBuilder;
  /**
   * Zip bytes of the finished report; stays null until print() completes.
   */
  private byte[] _report;
  /**
   * Unmodifiable list set while the summary page is built; null before that.
   */
  private List<StatementsPerTableContainer> _tablesWithSuggestionsForPerfImprovement;

  /**
   * Entity mode: the info object and profiler blob both come from the instance, and the per-table
   * maps start empty.
   */
  public UpgradeInfoPagePrinter(UpgradeInstance upgradeInstance) throws IOException {
    _upgradeInstance = upgradeInstance;
    _upgradeInstanceInfo = new UpgradeInstanceInfo(upgradeInstance);
    _profilerData = _upgradeInstance.getProfilerData();
    _tableNameToPage = new HashMap<>();
    _containerToPage = new HashMap<>();
  }

  /**
   * Stream mode: the whole stream is read into memory so the same bytes can be parsed here and
   * later bundled raw into the report. _upgradeInstance stays null, so entity-only pages are
   * skipped.
   */
  public UpgradeInfoPagePrinter(InputStream profilerData) throws IOException {
    _upgradeInstance = null;
    _profilerData = new Blob(StreamUtil.getContent(profilerData));
    try (ZipInputStream zis = new ZipInputStream(_profilerData.toInputStream())) {
      // Moves to the first zip entry, and the profiler stack is read from that entry alone; any
      // later entries are ignored.
      zis.getNextEntry();
      ProfilerStack profilerStack = Profiler.readProfilerStack(zis);
      _upgradeInstanceInfo = new UpgradeInstanceInfo(profilerStack);
    }
    _tableNameToPage = new HashMap<>();
    _containerToPage = new HashMap<>();
  }

  /**
   * Returns null until print() has run.
   */
  HtmlAppBuilderFactory getBuilderFactory() {
    return _builderFactory;
  }

  /**
   * Exposes the live map, not a copy; it is filled as container pages are built.
   */
  Map<IUpgradeInfoContainer, HtmlPage> getContainerToPage() {
    return _containerToPage;
  }

  /**
   * The call order matters. buildPages() runs as an argument before build(), so all pages exist
   * when the app is written. The DBMS dumps are then written into the same zip. The byte array is
   * taken only after close(), and that copy is what getReport and getReportByteLength return.
   */
  public void print() throws IOException {
    // Collects the whole app in memory under the name given here, and gives access to its zip
    // stream for the dump copying below.
    InMemoryZipHtmlAppBuilderOutputHandler outputHandler = new InMemoryZipHtmlAppBuilderOutputHandler("UpgradeInfo");
    _builderFactory = new HtmlAppBuilderFactory();
    _builderFactory.newAppBuilder()
        .withConsoleLogging(false)
        .withName("Upgrade Info")
        .withRawData(PROFILER_DATA_FILE_NAME, _profilerData.toInputStream())
        .withOutputHandler(outputHandler)
        .addModule(buildPages())
        .build();
    writeOutZipFile(outputHandler);
    outputHandler.close();
    // print() is the only place _report is assigned, so both accessors below require print() to
    // have completed.
    _report = outputHandler.getByteArrayOutputStream().toByteArray();
  }

  /**
   * Each call returns a fresh stream positioned at the start of the same byte array.
   */
  public InputStream getReport() {
    return new ByteArrayInputStream(_report);
  }

  public int getReportByteLength() {
    return _report.length;
  }

  /**
   * Builds pages from the most detailed to the least. Container pages and statement pages must
   * exist before the summary page, because the summary's links and perf-suggestion analysis read
   * them.
   */
  private HtmlAppModule buildPages() {
    _moduleBuilder = _builderFactory.newAppModuleBuilder()
        .withName("Upgrade Info");

    // Recursion from the root info builds the phase-level pages first and records the root's page,
    // which the summary page's Details column links to.
    buildPagesForContainerInfo(_upgradeInstanceInfo);

    // The statements per table pages need to be built before the summary page, which links to them
    buildPageForStatementsPerTable();

    // The summary page needs to be built with data from the statement by table pages,
    // and is added before the additional pages so its link comes first.
    HtmlPage summaryPage = buildSummaryPage();
    // Added with addPage, unlike the secondary pages created so far, so the summary appears among
    // the main page links ahead of the optional pages added next.
    _moduleBuilder.addPage(summaryPage);

    // Row counts, table registries and storage comparisons are queried from the entity, so
    // stream-mode reports omit these pages.
    if (_upgradeInstance != null) { // if we're creating from an upgradeInstance, instead of profiler data from a file
      maybeBuildUpgradeRowCounts();
      maybeBuildUpgradeTableRegistries();
      maybeBuildUpgradeStorageComparisons();
    }

    // Each maybeBuild method adds a page only when it has data, so the set of main pages differs
    // from report to report.
    maybeBuildUpgradeDBParameterSets();

    maybeBuildSkippedUpdateStats();

    maybeBuildAWRSnapshots();

    return _moduleBuilder.build();
  }

  private void writeOutZipFile(InMemoryZipHtmlAppBuilderOutputHandler outputHandler
  ) throws IOException {
    copyDBMSDumps(outputHandler);
  }

  /**
   * Each dump is unpacked into its own subdirectory of the report zip, named by
   * UpgradeVersionTriggerInfo, next to the HTML files.
   */
  private void copyDBMSDumps(InMemoryZipHtmlAppBuilderOutputHandler outputHandler) throws IOException {
    for (UpgradeVTDBMSDump dbmsDump : _upgradeInstanceInfo.getDbmsDumps()) {
      dbmsDump.copyUnzippedContents(outputHandler.getZipOutputStream(),
            UpgradeVersionTriggerInfo.getDBMSDumpSubdirectory(dbmsDump));
    }
  }

  /**
   * The source is a map, so each table name appears once. Each container builds its own pages
   * through this printer and is then registered so table-name columns elsewhere can link to it.
   */
  private void buildPageForStatementsPerTable() {
    for (Map.Entry<String, List<UpgradeStatementInfo>> entry : _upgradeInstanceInfo.getTableNameToStatements().entrySet()) {
      String tableName = entry.getKey();
      StatementsPerTableContainer container = new StatementsPerTableContainer(tableName, entry.getValue());
      container.buildPagesForContainerInfo(this);
      _tableNameToPage.put(tableName, container);
    }
  }

  /**
   * Convenience overload with no extra panel ahead of the table.
   */
  private <T extends IUpgradeInfoElement<T>> void buildPagesForContainerInfo(IUpgradeInfoContainer<T> container) {
    buildPagesForContainerInfo(container, null);
  }

  @SuppressWarnings("unused")
  <T extends IUpgradeInfoElement<T>> void buildPagesForContainerInfo(IUpgradeInfoContainer<T> container, HtmlPanel customPanel) {
    List<T> children = container.getChildren();

    if (!children.isEmpty()) {
      String title = container.getContainmentTitle();
      HtmlTableBuilder<T> tableBuilder = _builderFactory.newTableBuilder()
          .withName(title);

      // The first child stands in for all children. Its type decides the extra columns, whether to
      // recurse and whether to draw a pie, so every child is expected to be of the same kind.
      T element = children.get(0);
      // Container-level columns come first, then the element's own columns, which fixes the
      // left-to-right column order.
      container.addColumnsBasedOnContainer(this, _upgradeInstanceInfo, tableBuilder);
      element.addColumns(this, _upgradeInstanceInfo, tableBuilder);

      tableBuilder.withData(children);

      // Above 1000 rows, infinite scrolling is switched off and page sizes of 25, 100 or 250 are
      // offered. For example, 1500 rows are paginated while exactly 1000 keep the default.
      if (children.size() > 1000) {
        tableBuilder.
            withInfiniteScrolling(false).
            withPagination(Arrays.asList(
                new Pair<>(25, "25"),
                new Pair<>(100, "100"),
                new Pair<>(250, "250")
            ));
      }

      // Children that are containers get their pages, recursively, before this table is built and
      // before this page is added. Their pages are therefore set by the time link columns read
      // them, and they enter the module ahead of the parent's page.
      if (element instanceof IUpgradeInfoContainer) {
        for (T child : children) {
          buildPagesForContainerInfo((IUpgradeInfoContainer) child);
        }
      }

      HtmlPanelSetBuilder panelSetBuilder = _builderFactory.newPanelSetBuilder();

      // A caller-supplied panel is placed above the table.
      if (customPanel != null) {
        panelSetBuilder.addPanel(customPanel);
      }

      panelSetBuilder.addPanel(tableBuilder.build());

      // Children with no recorded duration are left out of the chart. Labels longer than 50
      // characters are cut to their first 50, and the chart keeps the 15 largest entries.
      if (element instanceof IStartAndEndTimeProvider){
        List<Pair<String, Integer>> data = new ArrayList<>();
        for (T child : children) {
          Integer execDurationInSeconds = ((IStartAndEndTimeProvider) child).getExecDurationInSeconds();
          if (execDurationInSeconds != null) {
            String label = child.getLabel();
            data.add(new Pair<>((label.length() > 50) ? label.substring(0, 50) : label, execDurationInSeconds));
          }
        }

        // The title plus "pie" keeps the chart's name apart from the table, which uses the bare
        // title.
        panelSetBuilder.addPanel(_builderFactory.<Integer>newPieChartBuilder()
            .withName(title + "pie")
            .withTitle(false)
            .withUnitOfMeasure("s")
            .withTopN(15)
            .withData(data)
            .build());
      }

      HtmlPage page = _builderFactory.newPageBuilder()
          .withPageName(title)
          .withPanel(panelSetBuilder.build())
          .build();
      _moduleBuilder.addSecondaryPage(page);

      // The page is stored both on the container, for links, and in _containerToPage. The assert
      // checks, when assertions are enabled, that no container is paged twice.
      container.setPage(page);
      assert !_containerToPage.containsKey(container);
      _containerToPage.put(container, page);
    }
  }

  /**
   * The four panels appear top to bottom in this order. The configuration panel and the
   * perf-suggestions panel may each be null when there is nothing to show, and the result is
   * passed to addPanel as is.
   */
  private HtmlPage buildSummaryPage() {
    HtmlPageBuilder pageBuilder = _builderFactory.newPageBuilder();
    pageBuilder.withPageName(UPGRADE_INSTANCE_TITLE).withTopAnchor(true);

    HtmlPanelSetBuilder panelSetBuilder = _builderFactory.newPanelSetBuilder();
    panelSetBuilder.addPanel(buildUpgradeInstancePanel())
        .addPanel(maybeBuildDatabaseUpgradeConfigurationPanel())
        .addPanel(buildAdditionalInfoPanel())
        .addPanel(maybeBuildPerfSuggestionsInfoPanel());
    pageBuilder.withPanel(panelSetBuilder.build());

    return pageBuilder.build();
  }

  /**
   * Filled as a side effect of building the summary page; null if read before print().
   */
  @SuppressWarnings("unused")
  public List<StatementsPerTableContainer> getTablesWithSuggestionsForPerfImprovement() {
    return _tablesWithSuggestionsForPerfImprovement;
  }

  /**
   * Keeps every table container whose analyze() returns at least one result, and stores that list
   * for the getter above. It returns null when no table has suggestions; otherwise it returns a
   * table with one row per message.
   */
  private HtmlPanel maybeBuildPerfSuggestionsInfoPanel() {
    List<StatementsPerTableContainer> tablesWithSuggestionsForPerfImprovement = new ArrayList<>();
    for (StatementsPerTableContainer tableContainer : _tableNameToPage.values()) {
      if (!tableContainer.analyze().isEmpty()) {
        tablesWithSuggestionsForPerfImprovement.add(tableContainer);
      }
    }
    _tablesWithSuggestionsForPerfImprovement = Collections.unmodifiableList(tablesWithSuggestionsForPerfImprovement);

    if (_tablesWithSuggestionsForPerfImprovement.isEmpty()) {
      return null;
    }

    // Flattens to (table name, message) pairs. For example, a table with two analysis results
    // yields two rows that share the same table name.
    List<Pair<String, String>> suggestions = new ArrayList<>();
    for (StatementsPerTableContainer tableContainer : _tablesWithSuggestionsForPerfImprovement) {
      for (StatementsPerTableContainer.AnalysisResult analysisResult : tableContainer.analyze()) {
        suggestions.add(new Pair<>(tableContainer.getTableName(), analysisResult.getMessage()));
      }
    }

    // Sorting by table name gives a fixed order whatever order the HashMap yields.
    // Collections.sort is stable, so messages for one table keep the order analyze() returned them
    // in.
    Collections.sort(suggestions, (p1, p2) -> p1.getFirst().compareTo(p2.getFirst()));

    HtmlTableBuilder<Pair<String, String>> tableBuilder = _builderFactory.newTableBuilder()
        .withTitle(true)
        .withName("Potential Performance Improvements")
        .addColumn(buildTableNameColumn(new HtmlSimpleTableColumnOperationBuilder.Operation<Pair<String, String>>() {
          @Override
          public String getValue(Pair<String, String> pair) {
            return pair.getFirst();
          }
        }))
        .addColumn(buildSimpleColumn("Suggestion", new HtmlSimpleTableColumnOperationBuilder.Operation<Pair<String, String>>() {
          @Override
          public String getValue(Pair<String, String> pair) {
            return pair.getSecond();
          }
        }))
        .withData(suggestions);

    return tableBuilder.build();
  }

  /**
   * Builds a bulleted list with up to three items: a File Mismatches link when mismatch info
   * exists, one schema-verifier entry, and always a link to the raw profiler data.
   */
  private HtmlPanel buildAdditionalInfoPanel() {
    HtmlListBuilder listBuilder = _builderFactory.newListBuilder();
    listBuilder.withType(HtmlListBuilder.Type.unordered);

    if (_upgradeInstanceInfo.getFileMismatchesInfo() != null) {
      // The mismatch page is built and registered right away; only the link chunk is deferred to
      // the lambda, which captures that page.
      HtmlPage page = buildFileMismatchesPage(_upgradeInstanceInfo.getFileMismatchesInfo());
      listBuilder.addChunkOperation(() -> {
        return _builderFactory.newLinkBuilder()
            .withLinkText("File Mismatches")
            .withLinkPage(page)
            .build();
      });
    }

    // A missing verify-schema frame means the verifier did not run. With a frame, a null page
    // means it ran without warnings, and any page lists the warnings.
    if (_upgradeInstanceInfo.getVerifySchemaProfilerFrame() == null) {
      listBuilder.addStringLiteral(SCHEMA_VERIFIER_DID_NOT_RUN);
    } else {
      HtmlPage page = maybeBuildSchemaWarningsPage(_upgradeInstanceInfo.getVerifySchemaProfilerFrame());
      if (page == null) {
        listBuilder.addStringLiteral(NO_SCHEMA_VERIFIER_ISSUES);
      } else {
        listBuilder.addChunkOperation(() -> {
          return _builderFactory.newLinkBuilder()
              .withLinkText(SCHEMA_VERIFIER_ISSUES)
              .withLinkPage(page)
              .build();
        });
      }
    }

    // The relative URL goes one directory up to the raw file that print() bundled under
    // PROFILER_DATA_FILE_NAME.
    listBuilder.addLink(_builderFactory.newLinkBuilder()
        .withLinkText(RAW_PROFILER_DATA_LINK_TEXT)
        .withLinkURL("../" + PROFILER_DATA_FILE_NAME)
        .build());

    return _builderFactory.newTextPanelBuilder()
        .addHeader(_builderFactory.newHeaderBuilder().withHeaderSize(2).withText("Additional Information").build())
        .addList(listBuilder.build())
        .build();
  }

  /**
   * Lists each mismatch as file name plus message. The page is registered as a secondary page
   * before being returned for linking.
   */
  private HtmlPage buildFileMismatchesPage(UpgradeFileMismatchesInfo fileMismatchesInfo) {
    HtmlPage page = _builderFactory.newPageBuilder()
        .withPageName("File Mismatches")
        .withPanel(_builderFactory.newTableBuilder()
            .withName("File Mismatches")
            .addColumn(buildSimpleColumn("File name", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeFileMismatchInfo>() {
              @Override
              public String getValue(UpgradeFileMismatchInfo fileMismatchInfo) {
                return fileMismatchInfo.getFileName();
              }

            }))
            .addColumn(buildSimpleColumn("Mismatch message", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeFileMismatchInfo>() {
              @Override
              public String getValue(UpgradeFileMismatchInfo fileMismatchInfo) {
                return fileMismatchInfo.getMessage();
              }

            }))
            .withData(fileMismatchesInfo.getFileMismatchInfos())
            .build())
        .build();
    _moduleBuilder.addSecondaryPage(page);
    return page;
  }

  /**
   * Keeps only children tagged with the upgrade log profiler tag, then drops the two fixed
   * progress messages. For example, children logging "Verifying physical database against the data
   * model.", "Table X missing column" and "Physical database matches the data model." leave one
   * warning, "Table X missing column".
   */
  private HtmlPage maybeBuildSchemaWarningsPage(ProfilerFrame verifySchemaProfilerFrame) {
    List<String> warnings = verifySchemaProfilerFrame.getChildren()
        .stream()
        .filter(frame -> frame.getTag().getName().equals(UpgradeProfilerLogAppender.LOG_PROFILER_TAG.getName()))
        .filter(frame -> {
          String propertyValue = frame.getPropertyValue("LOG");
          return !propertyValue.equals("Verifying physical database against the data model.") &&
              !propertyValue.equals("Physical database matches the data model.");
        })
        .map(frame -> frame.getPropertyValue("LOG"))
        .collect(Collectors.toList());

    // Null tells buildAdditionalInfoPanel to show NO_SCHEMA_VERIFIER_ISSUES instead of a link.
    if (warnings.isEmpty()) {
      return null;
    }

    HtmlPage page = _builderFactory.newPageBuilder()
        .withPageName(SCHEMA_VERIFIER_ISSUES)
        .withPanel(_builderFactory.newTableBuilder()
            .withName(SCHEMA_VERIFIER_ISSUES)
            .addColumn(buildSimpleColumn("Issues", new HtmlSimpleTableColumnOperationBuilder.Operation<String>() {
              @Override
              public String getValue(String warning) {
                return warning;
              }
            }))
            .withData(warnings)
            .build())
        .build();
    _moduleBuilder.addSecondaryPage(page);
    return page;
  }

  /**
   * Builds the summary's top section: explanatory text followed by a one-row table about the whole
   * upgrade. Which columns appear depends on AWR download and on whether an entity is present.
   */
  private HtmlPanel buildUpgradeInstancePanel() {
    //noinspection ConstantConditions
    HtmlPanelSetBuilder panelSetBuilder = _builderFactory.newPanelSetBuilder();

    HtmlTextPanelBuilder textPanel = _builderFactory.newTextPanelBuilder();
    textPanel.addHeader(_builderFactory.newHeaderBuilder().withHeaderSize(2).withText(UPGRADE_INSTANCE_TITLE).build())
        .addParagraph("Size values will be displayed as three columns:  before, after and difference.  If differences are detected in other, definitional, values, the before value will be shown in parentheses.")
        .addParagraph("Version numbers are given as: (platform major version, platform minor version, application major version, application minor version, extensions version).")
        .addParagraph("The upgrade time can be analyzed in greater detail by using the Elnovio Profiler tool.");

    HtmlTableBuilder<UpgradeInstanceInfo> upgradeInstanceTableBuilder = _builderFactory.newTableBuilder();
    upgradeInstanceTableBuilder
        .withName(UPGRADE_INSTANCE_TITLE)
        .withFooter(false)
        .withTitle(false)
        .addColumn(buildSimpleColumn("Source Version", "The version before the database upgrade", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeInstanceInfo>() {
          @Override
          public String getValue(UpgradeInstanceInfo tableObject) {
            // Source and target cells share getVersionInfoCell, so an empty source version reads
            // "<new database>" in entity mode.
            return getVersionInfoCell(tableObject.getSourcePlMajorVersion(), tableObject.getSourcePlMinorVersion(), tableObject.getSourceAppMajorVersion(), tableObject.getSourceAppMinorVersion(), tableObject.getSourceExtensionsVersion());
          }
        }))
        .addColumn(buildSimpleColumn("Target Version", "The version after the database upgrade", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeInstanceInfo>() {
          @Override
          public String getValue(UpgradeInstanceInfo tableObject) {
            return getVersionInfoCell(tableObject.getTargetPlMajorVersion(), tableObject.getTargetPlMinorVersion(), tableObject.getTargetAppMajorVersion(), tableObject.getTargetAppMinorVersion(), tableObject.getTargetExtensionsVersion());
          }
        }))
        .addColumn(buildSimpleColumn("Type of Upgrade", "The type of upgrade that ran", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeInstanceInfo>() {
          @Override
          public String getValue(UpgradeInstanceInfo tableObject) {
            // A null upgrade type shows NOT_RECORDED rather than an empty cell.
            String upgradeType = tableObject.getUpgradeType();
            return upgradeType == null ? NOT_RECORDED : upgradeType;
          }
        }));

    // Added before the time columns, and only when AWR data was downloaded.
    maybeAddAWRColumn(upgradeInstanceTableBuilder);
    addStartEndAndDurationColumns(upgradeInstanceTableBuilder);

    // Only entity mode has the deferred-upgrade flag, so the column is omitted for stream-loaded
    // reports.
    if (_upgradeInstance != null) {
      upgradeInstanceTableBuilder
          .addColumn(buildSimpleColumn(DEFERRED_UPGRADE, new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeInstanceInfo>() {
            @Override
            public String getValue(UpgradeInstanceInfo upgradeInstanceInfo) {
              return upgradeInstanceInfo.isDeferredUpgradeCompleted() == Boolean.TRUE ?
                  DisplayKey.get("Button.Yes") :
                  DisplayKey.get("Button.No");
            }
          }));
    }
    upgradeInstanceTableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
        .withLabel("Details")
        .withSortable(false)
        .withSearchable(false)
        .withOperation(new HtmlTableColumnOperation<UpgradeInstanceInfo>() {
          @Override
          public HtmlPrintableChunk getColumnValue(UpgradeInstanceInfo tableObject) {
            // Reads the printer's root info rather than the row object; they are the same object,
            // since the table's only row is _upgradeInstanceInfo. Without phases the cell shows
            // plain text; otherwise it links to the page recorded by the earlier
            // buildPagesForContainerInfo call.
            if (_upgradeInstanceInfo.getPhases().isEmpty()) {
              return _builderFactory.newStringLiteral("No details");
            }
            return _builderFactory.newLinkBuilder().withLinkText("Details")
                .withLinkPage(_upgradeInstanceInfo.getPage())
                .build();
          }

          @Override
          public boolean shouldHighlight(UpgradeInstanceInfo tableObject) {
            return false;
          }

          @Override
          public String getColumnTooltip(UpgradeInstanceInfo tableObject) {
            return null;
          }
        })
        .build());
    // Exactly one row: the upgrade as a whole.
    upgradeInstanceTableBuilder.withData(Collections.singletonList(_upgradeInstanceInfo));

    //noinspection ConstantConditions
    return panelSetBuilder.addPanel(textPanel.build())
        .addPanel(upgradeInstanceTableBuilder.build())
        .build();
  }

  /**
   * A null platform minor version is taken to mean no version was recorded at all, and the asserts
   * check that the other four parts are null too. In entity mode that reads "<new database>",
   * otherwise NOT_RECORDED. When present, each part is formatted on its own, for example (10, 2,
   * 3, 1, null) gives "(10, 2, 3, 1, <Not recorded>)".
   */
  private String getVersionInfoCell(Integer plMajor, Integer plMinor, Integer appMajor, Integer appMinor, Integer extensions) {
    if (plMinor == null) {
      assert plMajor == null;
      assert appMajor == null;
      assert appMinor == null;
      assert extensions == null;
      if (_upgradeInstance == null) {
        return NOT_RECORDED;
      } else {
        return "<new database>";
      }
    }
    return "(" + getVersionString(plMajor)
        + ", " + getVersionString(plMinor)
        + ", " + getVersionString(appMajor)
        + ", " + getVersionString(appMinor)
        + ", " + getVersionString(extensions) + ")";
  }

  /**
   * Null-safe per-part formatter used for every slot of the version tuple.
   */
  private String getVersionString(Integer data) {
    return data == null ? NOT_RECORDED : data.toString();
  }

  /**
   * Only when the upgrade configuration was captured: a vertical stack of header, explanatory
   * message and attribute table. Otherwise it returns null, and the summary page passes that null
   * on.
   */
  private HtmlPanel maybeBuildDatabaseUpgradeConfigurationPanel() {
    if (_upgradeInstanceInfo.isUpgradeConfigurationFromEmerald()) {
      return new HtmlPanelSetBuilder()
          .withType(HtmlPanelSetBuilder.Type.vertical)
          .addPanel(new HtmlTextPanelBuilder()
              .addHeader(_builderFactory.newHeaderBuilder()
                  .withHeaderSize(2)
                  .withText(DisplayKey.get("Java.DatabaseParameters.ElnovioDatabaseUpgradeConfiguration")).build())
              .addParagraph(DisplayKey.get("Java.DatabaseParameters.ScreenMessage"))
              .build())
          .addPanel(buildDatabaseUpgradeConfigurationPanelForEmerald())
          .build();
    }
    return null;
  }

  /**
   * Entity mode only. The query result is copied into a list sized by getCount() and shown as a
   * main page, with each table name linked to its statement page when one exists.
   */
  private void maybeBuildUpgradeRowCounts() {
    IQueryBeanResult<UpgradeRowCount> upgradeRowCounts = _upgradeInstance.findUpgradeRowCounts();
    if (!upgradeRowCounts.isEmpty()) {
      HtmlTableBuilder<UpgradeRowCount> tableBuilder = _builderFactory.newTableBuilder()
          .withName(UPGRADE_ROW_COUNTS)
          .addColumn(buildTableNameColumn(new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeRowCount>() {
            @Override
            public String getValue(UpgradeRowCount tableObject) {
              return tableObject.getTableName();
            }
          }))
          .addColumn(buildSimpleColumn("Row Count Before Upgrade", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeRowCount>() {
            @Override
            public String getValue(UpgradeRowCount tableObject) {
              return getValueAsStringOrNotRecordedIfNull(tableObject.getRowCountBeforeUpgrade());
            }
          }))
          .addColumn(buildSimpleColumn("Row Count After Upgrade", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeRowCount>() {
            @Override
            public String getValue(UpgradeRowCount tableObject) {
              return getValueAsStringOrNotRecordedIfNull(tableObject.getRowCountAfterUpgrade());
            }
          }))
          .addColumn(buildSimpleColumn("Row Count Change", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeRowCount>() {
            @Override
            public String getValue(UpgradeRowCount tableObject) {
              return getValueAsStringOrNotRecordedIfNull(tableObject.getRowCountChange());
            }
          }));

      List<UpgradeRowCount> rowCounts = new ArrayList<>(upgradeRowCounts.getCount());
      for (UpgradeRowCount rowCount : upgradeRowCounts) {
        rowCounts.add(rowCount);
      }
      tableBuilder.withData(rowCounts);

      _moduleBuilder.addPage(_builderFactory.newPageBuilder()
          .withPageName(UPGRADE_ROW_COUNTS)
          .withPanel(tableBuilder.build())
          .build());
    }
  }

  /**
   * Each row is a list of three strings: index 0 the attribute, 1 its value, 2 its default. No
   * column is sortable, and only the value column can highlight.
   */
  private HtmlPanel buildDatabaseUpgradeConfigurationPanelForEmerald() {
    //noinspection ConstantConditions
    UpgradeDatabaseParameterSet capturedUpgradeConfiguration = _upgradeInstanceInfo.getUpgradeConfigurationFromEmerald();

    @SuppressWarnings({"rawtypes", "unchecked"}) HtmlPanel dbParameters = new HtmlTableBuilder()
        .withTitle(false)
        .withName(DisplayKey.get("Java.DatabaseParameters.ElnovioDatabaseUpgradeConfiguration"))
        .addColumn(new HtmlTableColumnBuilder().withLabel(DisplayKey.get("Java.DatabaseParameters.Attribute")).
            withOperation(
            new HtmlSimpleTableColumnOperationBuilder().withOperation((Object tableObject)
                -> ((List<String>) tableObject).get(0)).build()).withSortable(false).build())
        .addColumn(new HtmlTableColumnBuilder().withLabel(DisplayKey.get("Java.DatabaseParameters.AttributeValue")).
            withOperation(new HtmlTableColumnOperation<List<String>>() {
              @Override
              public HtmlPrintableChunk getColumnValue(List<String> tableObject) {
                return new HtmlStringLiteral(tableObject.get(1));
              }

              @Override
              public boolean shouldHighlight(List<String> tableObject) {
                // Highlights the value cell when it differs from the default. For example, the row
                // ["x", "200", "100"] is highlighted and ["x", "100", "100"] is not.
                return !tableObject.get(1).equals(tableObject.get(2));
              }

              @Override
              public String getColumnTooltip(List<String> tableObject) {
                return null;
              }
            }).withSortable(false).build())
        .addColumn(new HtmlTableColumnBuilder().withLabel(DisplayKey.get("Java.DatabaseParameters.DefaultAttributeValue")).
            withOperation(
            new HtmlSimpleTableColumnOperationBuilder().withOperation((Object tableObject) -> ((List<String>) tableObject).get(2)).build()).withSortable(false).build())
        .withData(capturedUpgradeConfiguration.getRows())
        .build();
    return dbParameters;
  }

  /**
   * Same null-to-NOT_RECORDED rule as getVersionString, applied to the row-count columns.
   */
  private String getValueAsStringOrNotRecordedIfNull(Integer value) {
    return value == null ? NOT_RECORDED : value.toString();
  }

  /**
   * Entity mode only. It mirrors maybeBuildUpgradeRowCounts, showing each table's ID name before
   * and after the upgrade on a main page.
   */
  private void maybeBuildUpgradeTableRegistries() {
    IQueryBeanResult<UpgradeTableRegistry> upgradeTableRegistries = _upgradeInstance.findUpgradeTableRegistries();
    if (!upgradeTableRegistries.isEmpty()) {
      HtmlTableBuilder<UpgradeTableRegistry> tableBuilder = _builderFactory.newTableBuilder()
          .withName(TABLE_REGISTRY)
          .addColumn(buildTableNameColumn(new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeTableRegistry>() {
            @Override
            public String getValue(UpgradeTableRegistry tableObject) {
              return tableObject.getTableName();
            }
          }))
          .addColumn(buildSimpleColumn("ID Name Before Upgrade", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeTableRegistry>() {
            @Override
            public String getValue(UpgradeTableRegistry tableObject) {
              return tableObject.getIDNameBeforeUpgrade();
            }
          }))
          .addColumn(buildSimpleColumn("ID Name After Upgrade", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeTableRegistry>() {
            @Override
            public String getValue(UpgradeTableRegistry tableObject) {
              return tableObject.getIDNameAfterUpgrade();
            }
          }));
      List<UpgradeTableRegistry> registries = new ArrayList<>(upgradeTableRegistries.getCount());
      for (UpgradeTableRegistry registry : upgradeTableRegistries) {
        registries.add(registry);
      }
      tableBuilder.withData(registries);

      _moduleBuilder.addPage(_builderFactory.newPageBuilder()
          .withPageName(TABLE_REGISTRY)
          .withPanel(tableBuilder.build())
          .build());
    }
  }

  /**
   * Builds one page holding an index of links, then each parameter set's table under its own
   * anchor. The page's top anchor is enabled so the back-to-top links added after each table have
   * a target.
   */
  private void maybeBuildUpgradeDBParameterSets() {
    //noinspection ConstantConditions
    List<UpgradeDatabaseParameterSet> upgradeDBParameterSets = _upgradeInstanceInfo.getDatabaseParameterSets();
    if (!upgradeDBParameterSets.isEmpty()) {
      HtmlPanelSetBuilder panelSetBuilder = _builderFactory.newPanelSetBuilder();
      HtmlListBuilder listBuilder = _builderFactory.newListBuilder().withType(HtmlListBuilder.Type.unordered);

      {
        int linkCount = upgradeDBParameterSets.size();
        for (int i = 0; i < linkCount; i++) {
          UpgradeDatabaseParameterSet parameterSet = upgradeDBParameterSets.get(i);

          // Empty sets get no index link, but the loop index still counts them. For example, with
          // sets 0 and 1 empty, the first link is "#SET2", and it still matches the anchor emitted
          // for position 2 below.
          if (!parameterSet.getRows().isEmpty()) {
            listBuilder.addLink(_builderFactory.newLinkBuilder()
                .withLinkURL("#SET" + i)
                .withLinkText(parameterSet.getName())
                .build());
          }
        }

        HtmlTextPanelBuilder textBuilder = _builderFactory.newTextPanelBuilder()
            .addHeader(_builderFactory.newHeaderBuilder()
                .withHeaderSize(2)
                .withText(DATABASE_PARAMETERS)
                .build())
            .addList(listBuilder.build());

        panelSetBuilder.addPanel(textBuilder.build());
      }

      HtmlPanelSetBuilder dbpsPanelSetBuilder = _builderFactory.newPanelSetBuilder();

      {
        int panelCount = upgradeDBParameterSets.size();
        for (int i = 0; i < panelCount; i++) {
          UpgradeDatabaseParameterSet parameterSet = upgradeDBParameterSets.get(i);

          // An anchor is emitted for every set, empty or not, so anchor names always follow list
          // position.
          dbpsPanelSetBuilder.addPanel(_builderFactory.newTextPanelBuilder()
              .addAnchor(_builderFactory.newAnchorBuilder()
                  .withAnchorName("SET" + i).build()).build());

          // The back-to-top link follows only sets whose table was actually added.
          if (renderOneDBParameterSet(dbpsPanelSetBuilder, parameterSet)) {
            dbpsPanelSetBuilder.addPanel(_builderFactory.newTextPanelBuilder()
                .addLinkBackToTopOfPage("top").build());
          }
        }
      }

      _moduleBuilder.addPage(_builderFactory.newPageBuilder()
          .withPageName(DATABASE_PARAMETERS)
          .withTopAnchor(true)
          .withPanel(_builderFactory.newPanelSetBuilder().withType(HtmlPanelSetBuilder.Type.vertical)
              .addPanel(panelSetBuilder.build())
              .addPanel(dbpsPanelSetBuilder.build()).build())
          .build());
    }
  }

  /**
   * Adds a table for a non-empty set and returns true; an empty set adds nothing and returns
   * false. The value and default columns are found by matching headers against the localized
   * labels. Highlighting happens only when both are found, and only in the value column.
   */
  private boolean renderOneDBParameterSet(HtmlPanelSetBuilder dbpsPanelSetBuilder, UpgradeDatabaseParameterSet parameterSet) {
    List<List<String>> paramSetRows = parameterSet.getRows();
    if (!paramSetRows.isEmpty()) {
      HtmlTableBuilder<List<String>>  tableBuilder = _builderFactory.newTableBuilder()
        .withName(parameterSet.getName());

      List<String> headers = parameterSet.getHeaders();
      Integer attributeValueColumnIndex = null;
      String attributeLabel = DisplayKey.get("Java.DatabaseParameters.AttributeValue");
      Integer defaultValueColumnIndex = null;
      String defaultLabel = DisplayKey.get("Java.DatabaseParameters.DefaultAttributeValue");
      // Records the position of each special header; the asserts require each label at most once.
      // For example, headers [Name, Value, Default] matching the labels give attribute index 1 and
      // default index 2.
      for (int i = 0, attributeLookupCount = headers.size(); i < attributeLookupCount; i++) {
        String header = headers.get(i);
        if (attributeLabel.equals(header)) {
          assert attributeValueColumnIndex == null;
          attributeValueColumnIndex = i;
        } else if (defaultLabel.equals(header)) {
          assert defaultValueColumnIndex == null;
          defaultValueColumnIndex = i;
        }
      }

      for (int i = 0, headerCount = headers.size(); i < headerCount; i++) {
        String header = headers.get(i);

        // Copies into final locals so the anonymous operation below can capture this iteration's
        // index and the two lookups.
        final int columnIndex = i;
        final Integer defaultIndex = defaultValueColumnIndex;
        final Integer attributeIndex = attributeValueColumnIndex;
        tableBuilder.addColumn(new HtmlTableColumnBuilder().withLabel(header).
          withOperation(new HtmlTableColumnOperation<List<String>>() {
            @Override
            public HtmlPrintableChunk getColumnValue(List<String> tableObject) {
              return new HtmlStringLiteral(tableObject.get(columnIndex));
            }

            @Override
            public boolean shouldHighlight(List<String> tableObject) {
              if (defaultIndex == null || attributeIndex == null) {
                return false;
              } else {
                // Unboxes attributeIndex to compare positions. With indices 1 and 2, the row [p,
                // 5, 10] highlights only its cell at column 1, because 5 differs from 10.
                if(attributeIndex == columnIndex){
                  return !tableObject.get(columnIndex).equals(tableObject.get(defaultIndex));
                } else {
                  return false;
                }
              }
            }

            @Override
            public String getColumnTooltip(List<String> tableObject) {
              return null;
            }
          }).withSortable(false).build());
      }

      tableBuilder.withData(paramSetRows);
      dbpsPanelSetBuilder.addPanel(tableBuilder.build());
      return true;
    } else {
      return false;
    }
  }

  /**
   * Entity mode only. Each storage set becomes a secondary page with a header and a table whose
   * columns follow the set's attribute names and whose rows are its value arrays. A main page then
   * lists links to all of them.
   */
  private void maybeBuildUpgradeStorageComparisons() {
    DatabaseParameterSet[] storageSets = _upgradeInstance.getUpgradeStorageComparisons();
    if (storageSets.length > 0) {
      HtmlListBuilder storageSetsListBuilder = _builderFactory.newListBuilder();

      for (DatabaseParameterSet storageSet : storageSets) {
        String storageSetName = storageSet.getName();

        HtmlTextPanelBuilder textPanelBuilder = _builderFactory.newTextPanelBuilder();
        textPanelBuilder.addHeader(_builderFactory.newHeaderBuilder()
                .withHeaderSize(2)
                .withText(storageSetName).build());

        HtmlTableBuilder<Object[]> tableBuilder = _builderFactory.newTableBuilder();

        String[] attributeNames = storageSet.getAttributeNames();
        for (int i = 0, attributeNamesLength = attributeNames.length; i < attributeNamesLength; i++) {
          // Final copy of the loop index so each column's operation reads its own cell position
          // from the row array.
          final int finalI = i;
          String attributeName = attributeNames[i];
          tableBuilder.addColumn(buildSimpleColumn(attributeName, new HtmlSimpleTableColumnOperationBuilder.Operation<Object[]>() {
            @Override
            public String getValue(Object[] tableObject) {
              Object cell = tableObject[finalI];
              // A null cell yields a null string, which is passed to the table unchanged.
              return cell == null ? null : cell.toString();
            }
          }));
        }

        tableBuilder.withData(Arrays.asList(storageSet.getAttributeValues()));

        HtmlPageBuilder pageBuilder = _builderFactory.newPageBuilder()
            .withPageName(storageSetName)
            .withPanel(_builderFactory.newPanelSetBuilder()
                .addPanel(textPanelBuilder.build())
                .addPanel(tableBuilder.build())
                .build());

        HtmlPage page = pageBuilder.build();
        // Registered as secondary, so these pages are reached through the list on the main storage
        // page rather than on their own.
        _moduleBuilder.addSecondaryPage(page);
        storageSetsListBuilder.addLink(_builderFactory.newLinkBuilder()
            .withLinkText(storageSetName)
            .withLinkPage(page)
            .build());
      }

      _moduleBuilder.addPage(_builderFactory.newPageBuilder()
          .withPageName(UPGRADE_DATABASE_STORAGE_INFO)
          .withPanel(_builderFactory.newTextPanelBuilder()
              .addList(storageSetsListBuilder.build()).build())
          .build());
    }
  }

  /**
   * Shows each skipped update-statistics SQL string as a bulleted item on its own main page, only
   * when at least one was recorded.
   */
  private void maybeBuildSkippedUpdateStats() {
    List<String> updateStatsSQLs = _upgradeInstanceInfo.getUpdateStatsSQLs();
    if (!updateStatsSQLs.isEmpty()) {
      HtmlListBuilder listBuilder = _builderFactory.newListBuilder().withType(HtmlListBuilder.Type.unordered);
      for (String updateStatsSQL : updateStatsSQLs) {
        listBuilder.addStringLiteral(updateStatsSQL);
      }

      _moduleBuilder.addPage(_builderFactory.newPageBuilder()
          .withPageName("Skipped Update Stats SQL")
          .withPanel(_builderFactory.newTextPanelBuilder()
              .addList(listBuilder.build()).build())
          .build());
    }
  }

  <CT extends IUpgradeInfoElement<CT>, T extends IUpgradeInfoContainer<CT>> void addLinkToChildrenPage(HtmlTableBuilder<T> tableBuilder, String label, final HtmlSimpleTableColumnOperationBuilder.Operation<T> operation) {
    // Same as the overload below with no sort type given.
    addLinkToChildrenPage(tableBuilder, label, null, operation);
  }

  <CT extends IUpgradeInfoElement<CT>, T extends IUpgradeInfoContainer<CT>> void addLinkToChildrenPage(HtmlTableBuilder<T> tableBuilder, String label, final HtmlTableColumnSortType sortType, final HtmlSimpleTableColumnOperationBuilder.Operation<T> operation) {
    // The column shows the operation's text as a link when the row container has a page, and as
    // plain text otherwise; empty containers never get a page. It is both sortable and searchable.
    tableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
        .withLabel(label)
        .withSortable(true)
        .withSortType(sortType)
        .withSearchable(true)
        .withOperation(new HtmlTableColumnOperation<T>() {
          @Override
          public HtmlPrintableChunk getColumnValue(T tableObject) {
            String text = operation.getValue(tableObject);
            if (tableObject.getPage() == null) {
              return _builderFactory.newStringLiteral(text);
            }
            return _builderFactory.newLinkBuilder()
                .withLinkText(text)
                .withLinkPage(tableObject.getPage())
                .build();
          }

          @Override
          public boolean shouldHighlight(T tableObject) {
            return false;
          }

          @Override
          public String getColumnTooltip(T tableObject) {
            return null;
          }
        })
        .build());
  }

  <T extends IStartAndEndTimeProvider> void maybeAddAWRColumn(HtmlTableBuilder<T> tableBuilder) {
    // Adds the column only when AWR data was downloaded. Each cell is the snapshot range that the
    // AWR helper finds around the row's own start and end times.
    if (_upgradeInstanceInfo.isDownloadAWR()) {
      tableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
          .withLabel("AWR_SNAPSHOTS")
          .withTooltip("The range of AWR snapshot ids that wrap this duration")
          .withOperation(_builderFactory.<T>newSimpleTableColumnOperationBuilder().withOperation((T tableObject) -> {
            IStartAndEndTimeProvider provider = tableObject;
            return _upgradeInstanceInfo.getAWRHelper().getAWRSnapshotRange(provider.getStartTime(), provider.getEndTime());
          }).build()).build());
    }
  }

  <T extends IStartAndEndTimeProvider> void addStartEndAndDurationColumns(HtmlTableBuilder<T> tableBuilder) {
    // Same as the overload below with the percent column included.
    addStartEndAndDurationColumns(tableBuilder, true);
  }

  <T extends IStartAndEndTimeProvider> void addStartEndAndDurationColumns(HtmlTableBuilder<T> tableBuilder, boolean includeDurationPercent) {
    // Empty start or end times give empty cells; otherwise they are formatted with
    // UPGRADEINFODATEFORMAT.
    tableBuilder
        .addColumn(buildSimpleColumn(START_TIME, new HtmlSimpleTableColumnOperationBuilder.Operation<T>() {
          @Override
          public String getValue(T tableObject) {
            Date startTime = tableObject.getStartTime();
            if (startTime == null) {
              return "";
            }
            return StringUtil.formatDate(startTime, UPGRADEINFODATEFORMAT);
          }
        }))
        .addColumn(buildSimpleColumn(END_TIME, new HtmlSimpleTableColumnOperationBuilder.Operation<T>() {
          @Override
          public String getValue(T tableObject) {
            Date endTime = tableObject.getEndTime();
            if (endTime == null) {
              return "";
            }
            return StringUtil.formatDate(endTime, UPGRADEINFODATEFORMAT);
          }
        }))
        .addColumn(_builderFactory.newTableColumnBuilder()
            .withLabel(DURATION_SEC)
            .withOperation(
            _builderFactory.<T>newSimpleTableColumnOperationBuilder()
                .withTooltip(tableObject -> {
                  Integer execDurationInSeconds = tableObject.getExecDurationInSeconds();
                  // The tooltip passes the duration in milliseconds to formatDuration and appends
                  // an hh:mm:ss hint. For example, 3725 seconds is passed as 3725000.
                  return execDurationInSeconds == null ? "" : gw.pl.util.StringUtil.formatDuration(execDurationInSeconds * 1000, false) + " hh:mm:ss";
                })
                .withOperation(tableObject -> {
                  Integer execDurationInSeconds = tableObject.getExecDurationInSeconds();
                  return execDurationInSeconds == null ? "" : execDurationInSeconds.toString();
                }).build())
            .build());

    // Percent of the parent container's analyzed total. The tooltip rounds to three decimals and
    // the cell to a whole number, both HALF_UP. For example, 37 s of 120 s gives 3700 / 120 =
    // 30.8333, so the tooltip shows "30.833" and the cell "31".
    if (includeDurationPercent) {
      tableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
          .withLabel(DURATION_PERCENT)
          .withOperation(
              _builderFactory.<T>newSimpleTableColumnOperationBuilder()
                  .withTooltip(tableObject -> {
                    IStartAndEndTimeProvider provider = tableObject;
                    Integer execDurationInSeconds = provider.getExecDurationInSeconds();
                    if (execDurationInSeconds == null) {
                      return "";
                    }
                    Integer totalDuration = provider.getTotalAnalyzedDurationOfParentContainer();
                    // A null or zero total gives an empty string, which also keeps the division
                    // below from dividing by zero.
                    if (totalDuration == null || totalDuration == 0) {
                      return "";
                    }
                    // The multiplication by 100 is done in int arithmetic before the cast to
                    // double.
                    double percent = (double) (execDurationInSeconds * 100) / totalDuration;
                    BigDecimal percentBD = BigDecimal.valueOf(percent).setScale(3, RoundingMode.HALF_UP);
                    return percentBD.toPlainString();
                  })
                  .withOperation(tableObject -> {
                    IStartAndEndTimeProvider provider = tableObject;
                    Integer execDurationInSeconds = provider.getExecDurationInSeconds();
                    if (execDurationInSeconds == null) {
                      return "";
                    }
                    Integer totalDuration = provider.getTotalAnalyzedDurationOfParentContainer();
                    if (totalDuration == null || totalDuration == 0) {
                      return "";
                    }
                    double percent = (double) (execDurationInSeconds * 100) / totalDuration;
                    BigDecimal percentBD = BigDecimal.valueOf(percent).setScale(0, RoundingMode.HALF_UP);
                    return percentBD.toPlainString();
                  }).build()).build());
    }
  }

  /**
   * Builds the AWR Snapshots page only when AWR data was downloaded. The page is skipped when no
   * snapshot ids bracket the upgrade's start and end.
   */
  private void maybeBuildAWRSnapshots() {
    if (_upgradeInstanceInfo.isDownloadAWR()) {
      HtmlTableBuilder<Object[]> tableBuilder = _builderFactory.newTableBuilder()
          .withName(AWR_SNAPSHOTS);

      tableBuilder.addColumn(buildSimpleColumn("Snapshot ID", new HtmlSimpleTableColumnOperationBuilder.Operation<Object[]>() {
        @Override
        public String getValue(Object[] tableObject) {
          // Row arrays are read by position, and indices 0 to 6 follow the column order of the
          // SELECT below.
          Object value = tableObject[0];
          return value == null ? null : value.toString();
        }
      }));
      tableBuilder.addColumn(buildSimpleColumn("Begin Interval Time", new HtmlSimpleTableColumnOperationBuilder.Operation<Object[]>() {
        @Override
        public String getValue(Object[] tableObject) {
          Object value = tableObject[1];
          return value == null ? null : value.toString();
        }
      }));
      tableBuilder.addColumn(buildSimpleColumn("End Interval Time", new HtmlSimpleTableColumnOperationBuilder.Operation<Object[]>() {
        @Override
        public String getValue(Object[] tableObject) {
          Object value = tableObject[2];
          return value == null ? null : value.toString();
        }
      }));
      tableBuilder.addColumn(buildSimpleColumn("Startup Time", new HtmlSimpleTableColumnOperationBuilder.Operation<Object[]>() {
        @Override
        public String getValue(Object[] tableObject) {
          Object value = tableObject[3];
          return value == null ? null : value.toString();
        }
      }));
      tableBuilder.addColumn(buildSimpleColumn("Snapshot Level", new HtmlSimpleTableColumnOperationBuilder.Operation<Object[]>() {
        @Override
        public String getValue(Object[] tableObject) {
          Object value = tableObject[4];
          return value == null ? null : value.toString();
        }
      }));
      tableBuilder.addColumn(buildSimpleColumn("DBID", new HtmlSimpleTableColumnOperationBuilder.Operation<Object[]>() {
        @Override
        public String getValue(Object[] tableObject) {
          Object value = tableObject[5];
          return value == null ? null : value.toString();
        }
      }));
      tableBuilder.addColumn(buildSimpleColumn("InstanceNumber", new HtmlSimpleTableColumnOperationBuilder.Operation<Object[]>() {
        @Override
        public String getValue(Object[] tableObject) {
          Object value = tableObject[6];
          return value == null ? null : value.toString();
        }
      }));


      // Asks the AWR helper for the snapshots that bracket the whole upgrade, from its start time
      // to its end time.
      AWRSnapshotHelper.SnapshotRange snapshotRange = _upgradeInstanceInfo.getAWRHelper().getSnapshotRangeForPeriod(_upgradeInstanceInfo.getStartTime(), _upgradeInstanceInfo.getEndTime());

      Integer beforeSnapshot = snapshotRange.getStartSnapshotId();
      Integer afterSnapshot = snapshotRange.getEndSnapshotId();
      StringBuilder whereClause = new StringBuilder();

      // Three cases: both ids give a BETWEEN range, only one gives an open-ended bound, and
      // neither ends the method without adding a page. For example, 120 and 135 produce "WHERE
      // snap_id BETWEEN 120 AND 135 ORDER BY snap_id".
      if (beforeSnapshot != null) {
        if (afterSnapshot != null) {
          whereClause.append("WHERE snap_id BETWEEN ").append(beforeSnapshot).append(" AND ").append(afterSnapshot);
        } else {
          whereClause.append("WHERE snap_id >= ").append(beforeSnapshot);
        }
      } else if (afterSnapshot != null) {
        whereClause.append("WHERE snap_id <= ").append(afterSnapshot);
      } else {
        return; // if we don't have snapshot id info, don't add the data
      }

      // The trailing space keeps the clause from running into "ORDER BY" in the concatenation
      // below.
      whereClause.append(" ");

      String sql = "SELECT snap_id, begin_interval_time, end_interval_time, startup_time, snap_level, dbid, instance_number FROM dba_hist_snapshot "
          + whereClause
          + "ORDER BY snap_id";

      // The JDBC type array lines up one-to-one with the seven selected columns. Snapshot id,
      // level, dbid and instance number are read as VARCHAR and the three times as TIMESTAMP.
      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]
          {GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, sql);
      tableBuilder.withData(results);

      _moduleBuilder.addPage(_builderFactory.newPageBuilder()
          .withPageName(AWR_SNAPSHOTS)
          .withPanel(tableBuilder.build())
          .build());
    }
  }

  <T> HtmlTable.Column<T> buildTableNameColumn(final HtmlSimpleTableColumnOperationBuilder.Operation<T> getTableNameOperation) {
    // Depends on _tableNameToPage already being filled. A name with no statement container renders
    // as plain text, and a known name links to that container's page.
    return _builderFactory.newTableColumnBuilder()
        .withLabel(TABLE_NAME)
        .withOperation(new HtmlTableColumnOperation<T>() {
          public HtmlPrintableChunk getColumnValue(T tableObject) {
            String tableName = getTableNameOperation.getValue(tableObject);
            StatementsPerTableContainer container = _tableNameToPage.get(tableName);
            if (container == null) {
              return _builderFactory.newStringLiteral(tableName);
            }
            HtmlPage page = container.getPage();
            return _builderFactory.newLinkBuilder()
                .withLinkText(tableName)
                .withLinkPage(page)
                .build();
          }

          public boolean shouldHighlight(Object tableObject) {
            return false;
          }

          public String getColumnTooltip(Object tableObject) {
            return null;
          }
        })
        .build();
  }

  <T> HtmlTable.Column<T> buildSimpleColumn(String label, HtmlSimpleTableColumnOperationBuilder.Operation<T> operation) {
    // Simple text column with no tooltip.
    return buildSimpleColumn(label, null, operation);
  }

  <T> HtmlTable.Column<T> buildSimpleColumn(String label, String tooltip, HtmlSimpleTableColumnOperationBuilder.Operation<T> operation) {
    // Wraps a plain string-producing operation in the factory's simple column operation; a null
    // tooltip is passed through unchanged.
    return _builderFactory.newTableColumnBuilder()
        .withLabel(label)
        .withTooltip(tooltip)
        .withOperation(
            _builderFactory.<T>newSimpleTableColumnOperationBuilder()
                .withOperation(operation)
                .build())
        .build();
  }
}
