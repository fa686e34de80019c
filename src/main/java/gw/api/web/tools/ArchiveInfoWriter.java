/*
 * Writes a multi-page HTML archiving report into one directory. print builds the main page
 * ArchiveInfo.html from a series of tables: overall counts, archive source status from the
 * IArchiveSource plugin, and counts per datamodel version. Only when a last run date exists does
 * it add the since-last-run sections: archived, skipped, excluded by rules and excluded by
 * failure. While the last three are built, each row with a positive count writes its own detail
 * page into the same directory, and the main page links to it by relative file name. The main page
 * itself is printed last, after all its children are added.
 */
package gw.api.web.tools;

import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.Printable;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.util.report.TablePrinter;

import entity.RootInfo;
import entity.UpgradeDatamodelInfo;

import gw.api.archiving.ArchiveCountSummary;
import gw.api.archiving.ArchiveCountSummaryByDatamodelVersion;
import gw.api.archiving.ArchiveCountSummarySinceLastRun;
import gw.api.archiving.ArchiveDetailsData;
import gw.api.archiving.ArchiveExcludedBecauseOfFailureDetails;
import gw.api.archiving.ArchiveExcludedBecauseOfRulesDetails;
import gw.api.archiving.ArchiveSkippedDetails;
import gw.api.archiving.ArchivedSummary;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.locale.DisplayKey;
import gw.api.util.UltraFastDateFormat;
import gw.plugin.Plugins;
import gw.plugin.archiving.ArchiveSourceInfo;
import gw.plugin.archiving.IArchiveSource;

import java.io.IOException;
import java.util.List;

import net.sf.cotta.TDirectory;

/**
 * Builds an HTML report on archiving into the given directory. It writes ArchiveInfo.html, plus
 * one extra page for each detail entry with a positive count.
 */
public class ArchiveInfoWriter {
  /**
   * Target directory for every page this writer produces; the main page and all detail pages share
   * it, so the relative links from the main page resolve.
   */
  private TDirectory _directory;

  public ArchiveInfoWriter(final TDirectory directory) {
    _directory = directory;
  }

  /**
   * Builds the whole report in a fixed order, which is the section order on the page. Detail pages
   * are written to disk while the tables are being built, before page.print writes
   * ArchiveInfo.html. An IOException from any detail page therefore stops the run before the main
   * page exists.
   */
  public void print() throws IOException {
    HTMLPagePrinter page = new HTMLPagePrinter("Archive Info", "ArchiveInfo.html", _directory);

    page.addChild(new HTMLContentPrinter(DisplayKey.get("Web.ServerTools.ArchiveInfo.Overview")).withTag("H1"));
    // This summary of the live database feeds the overview; the last-run sections below report
    // from the since-last-run summary.
    ArchiveCountSummary archiveCountSummary = new ArchiveCountSummary();
    page.addChild(printArchiveInfoOverview(archiveCountSummary));
    
    page.addChild(printArchiveSourceInformation());
    page.addChild(printArchiveSummaryByDatamodelVersion());
    
    ArchiveCountSummarySinceLastRun archiveCountSummarySinceLastRun
        = new ArchiveCountSummarySinceLastRun();
    
    // With no recorded last run, the page ends after the datamodel version table and no detail
    // pages are written.
    if (archiveCountSummarySinceLastRun.getLastRunDate() != null) {
      page.addChild(new HTMLContentPrinter(DisplayKey.get("Web.ServerTools.ArchiveInfo.Last24Hours",
          archiveCountSummarySinceLastRun.getLastRunDate(), archiveCountSummarySinceLastRun.getProcessId()))
          .withTag("H1"));
      
      // The since-last-run summary is passed where an ArchiveCountSummary is expected, so this
      // section reports counts from the last run and not from the whole database.
      page.addChild(printArchiveDetailData(archiveCountSummarySinceLastRun));
      
      // The skipped, rules and failure sections follow one pattern: a details object is built from
      // the last-run summary, its getDetailsData rows feed the table, and its getLabel becomes the
      // description column header.
      ArchiveSkippedDetails archiveSkippedDetails =
          new ArchiveSkippedDetails(archiveCountSummarySinceLastRun);
      List<ArchiveDetailsData> archiveDetailsDataList = archiveSkippedDetails.getDetailsData();
      page.addChild(printArchiveDetailDataList(archiveDetailsDataList,
          DisplayKey.get("Web.ServerTools.ArchiveInfo.Skipped"),
          archiveSkippedDetails.getLabel(),
          DisplayKey.get("Web.ServerTools.ArchiveInfo.NoneSkipped")));
      
      ArchiveExcludedBecauseOfRulesDetails archiveExcludedBecauseOfRulesDetails =
          new ArchiveExcludedBecauseOfRulesDetails(archiveCountSummarySinceLastRun);
      archiveDetailsDataList = archiveExcludedBecauseOfRulesDetails.getDetailsData();
      page.addChild(printArchiveDetailDataList(archiveDetailsDataList,
          DisplayKey.get("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfRules"),
          archiveExcludedBecauseOfRulesDetails.getLabel(),
          DisplayKey.get("Web.ServerTools.ArchiveInfo.NoneExcludedBecauseOfRules")));
      
      ArchiveExcludedBecauseOfFailureDetails archiveExcludedBecauseOfFailureDetails =
          new ArchiveExcludedBecauseOfFailureDetails(archiveCountSummarySinceLastRun);
      archiveDetailsDataList = archiveExcludedBecauseOfFailureDetails.getDetailsData();
      page.addChild(printArchiveDetailDataList(archiveDetailsDataList,
          DisplayKey.get("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfFailure"),
          archiveExcludedBecauseOfFailureDetails.getLabel(),
          DisplayKey.get("Web.ServerTools.ArchiveInfo.NoneExcludedBecauseOfFailure")));
    }

    page.print();
  }

  /**
   * Produces a one-row table with no title, whose four columns hold the archived, skipped,
   * rules-excluded and failure-excluded counts. Headers are forced on and sorting is turned off,
   * as in every table in this class except the detail pages.
   */
  private Printable printArchiveInfoOverview(ArchiveCountSummary archiveCountSummary) {
    TablePrinter table = new TablePrinter("");
    table.makeUnsortable();
    table.alwaysDoHeaders();

    table.addColumn(DisplayKey.get("Web.ServerTools.ArchiveInfo.EntitiesArchived"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.EntitiesSkipped"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfRules"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfFailure"));
    table.addCells(0,
        archiveCountSummary.getArchivedCount(),
        archiveCountSummary.getSkippedCount(),
        archiveCountSummary.getExcludedBecauseOfRulesCount(),
        archiveCountSummary.getExcludedBecauseOfFailureCount());

    return table;
  }

  private Printable printArchiveSourceInformation() {
    TablePrinter table = new TablePrinter(DisplayKey.get("Web.ServerTools.ArchiveInfo.SourceInfo"));
    table.makeUnsortable();
    table.alwaysDoHeaders();

    // Reads the current status from whichever IArchiveSource plugin is configured; the as-of time
    // is formatted with a 12-hour clock and an AM/PM marker.
    IArchiveSource plugin = Plugins.get(IArchiveSource.class);
    ArchiveSourceInfo archiveSourceInfo = plugin.getStatus();

    table.addColumn(DisplayKey.get("Web.ServerTools.ArchiveInfo.SourceInfo.asof"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.SourceInfo.storeStatus"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.SourceInfo.restoreStatus"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.SourceInfo.deleteStatus"));

    table.addCells(0,
        UltraFastDateFormat.getInstance("MM/dd/yyyy hh:mm a").format(archiveSourceInfo.getAsOf()),
        archiveSourceInfo.getStoreStatus(),
        archiveSourceInfo.getRetrieveStatus(),
        archiveSourceInfo.getDeleteStatus());

    return table;
  }

  private Printable printArchiveSummaryByDatamodelVersion() {
    TablePrinter table = new TablePrinter(DisplayKey.get("Web.ServerTools.ArchiveInfo.SummaryTitle"));
    table.makeUnsortable();
    table.alwaysDoHeaders();

    table.addColumn(DisplayKey.get("Web.ServerTools.ArchiveInfo.Version"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.EarliestDate"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.LatestDate"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.Archived"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfRules"),
        DisplayKey.get("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfFailure"));

    // Selects every UpgradeDatamodelInfo record, so the table has one row per datamodel version
    // known to the database.
    Query<UpgradeDatamodelInfo> query = Queries.createQuery(UpgradeDatamodelInfo.TYPE.get());
    IQueryBeanResult<UpgradeDatamodelInfo> results = query.select();

    for(UpgradeDatamodelInfo upgradeDatamodelInfo : results) {
      ArchiveCountSummaryByDatamodelVersion info = new ArchiveCountSummaryByDatamodelVersion(upgradeDatamodelInfo);
      // A version with no earliest or latest date shows an empty cell rather than a formatted
      // date; the three counts are turned into strings.
      table.addCells(info.getVersionString(),
          info.getVersionString(),
          info.getEarliestDate() != null ? UltraFastDateFormat.getInstance("MM/dd/yyyy").format(info.getEarliestDate()) : "",
          info.getLatestDate() != null ? UltraFastDateFormat.getInstance("MM/dd/yyyy").format(info.getLatestDate()) : "",
          Integer.toString(info.getArchivedCount()),
          Integer.toString(info.getExcludedBecauseOfRulesCount()),
          Integer.toString(info.getExcludedBecauseOfFailureCount()));
    }

    return table;
  }

  private Printable printArchiveDetailData(ArchiveCountSummary archiveCountSummary) {
    TablePrinter table = new TablePrinter(
        DisplayKey.get("Web.ServerTools.ArchiveInfo.EntitiesArchived"));
    table.makeUnsortable();
    table.alwaysDoHeaders();

    // A zero archived count yields a table whose only header is the fixed text "None archived" and
    // which has no rows. Otherwise it has one row: the count, then a string that ArchivedSummary
    // builds from the summary's archived query.
    if (archiveCountSummary.getArchivedCount() == 0) {
      table.addColumn("None archived");
    } else {
      table.addColumn(DisplayKey.get("Web.ServerTools.ArchiveInfo.Count"),
                      DisplayKey.get("Web.ServerTools.ArchiveInfo.EntitiesArchived"));
      table.addCells(0, archiveCountSummary.getArchivedCount(), ArchivedSummary.getArchivedRootInfoAsString(archiveCountSummary.createQueryForArchived()));
    }

    return table;
  }

  private Printable printArchiveDetailDataList(List<ArchiveDetailsData> archiveDetailsDataList,
                                               String title, String label, String nolabel) throws IOException {
    TablePrinter table = new TablePrinter(title);
    table.makeUnsortable();
    table.alwaysDoHeaders();

    // An empty list shows only the nolabel header. A list whose entries all have zero counts still
    // shows every row, just without links.
    if (archiveDetailsDataList.isEmpty()) {
      table.addColumn(nolabel);
    } else {
      table.addColumn(DisplayKey.get("Web.ServerTools.ArchiveInfo.Count"), label);
      int detailPageIndex = 0;

      for (ArchiveDetailsData detailData : archiveDetailsDataList) {
        // Only entries with a positive count link to a detail page. That page's file name is
        // derived from the title and a per-row number, as title + "_" + n + ".html". Zero counts are
        // shown as plain numbers and write no page.
        if (detailData.getCount() > 0) {
          // Example: with title "Skipped" and entries with counts 3, 0 and 5, the rows link to
          // "Skipped_1.html" and "Skipped_2.html". The zero row takes no number because the
          // pre-increment runs only in this branch. Each section passes a different title, so
          // numbering restarts per section without file names clashing.
          String detailFileName = title + "_" + (++detailPageIndex) + ".html";
          table.addCells(0,
              new LinkPrinter(detailFileName, Integer.toString(detailData.getCount())),
              detailData.getDescription());

          // Build the downloaded page
          printDetailData(title, detailFileName, label, detailData);
        } else {
          // Zero-count rows show the number as plain text with no link and write no file.
          table.addCells(0, detailData.getCount(), detailData.getDescription());
        }
      }
    }

    return table;
  }

  /**
   * Writes one detail page named filename into the shared directory. Each RootInfo returned by the
   * entry's query becomes a row: the domain graph support's informational string for that root,
   * then its archive failure details. Unlike the other tables, this one keeps the default sort and
   * header settings.
   */
  private void printDetailData(String title, String filename,
                               String label, ArchiveDetailsData detailData) throws IOException {
    HTMLPagePrinter page = new HTMLPagePrinter(title, filename, _directory);

    // The query runs once per detail page, so a section with many positive rows issues one
    // database query for each of them.
    IQueryBeanResult<RootInfo> rootInfos = detailData.getQueryForRootInfos().select();

    TablePrinter table = new TablePrinter(title);
    table.addColumn(title, label);
    for (RootInfo rootInfo : rootInfos) {
      table.addCells(0,
          PLDependencies.getDomainGraphSupport().getInformationalString(rootInfo),
          rootInfo.getArchiveFailureDetails());
    }

    page.addChild(table);
    page.print();
  }

}
