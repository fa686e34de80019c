/*
 * Builds an HTML archive report in the directory given to the constructor. print assembles one
 * main page in a fixed order: an overview of counts, the archive source plugin's status, and one
 * row per datamodel version. When the since-last-run summary has a last run date, print also adds
 * a last-run section with an archived table and three detail lists. Each detail entry with a
 * positive count gets its own page, written to the same directory and linked from its count cell.
 * All detail pages are written before the main page itself is printed.
 */
package gw.api.web.tools;

import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.pl.web.util.report.Printable;
import com.elnovio.pl.web.util.report.TablePrinter;

import gw.api.archiving.ArchiveCountSummary;
import gw.api.archiving.ArchiveCountSummaryByDatamodelVersion;
import gw.api.archiving.ArchiveCountSummarySinceLastRun;
import gw.api.archiving.ArchiveDetailsData;
import gw.api.archiving.ArchiveExcludedBecauseOfFailureDetails;
import gw.api.archiving.ArchiveExcludedBecauseOfRulesDetails;
import gw.api.archiving.ArchiveSkippedDetails;
import gw.api.archiving.ArchivedSummary;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.domain.DisplayKey;
import gw.api.util.UltraFastDateFormat;
import gw.plugin.Plugins;
import gw.plugin.archiving.ArchiveSourceInfo;
import gw.plugin.archiving.IArchiveSource;

import java.io.IOException;
import java.util.List;

import net.sf.cotta.TDirectory;

/**
 * Writes the archive information report into the given directory as ArchiveInfo.html, plus one
 * extra page for each detail entry with a positive count.
 */
public class ArchiveInfoWriter {

  /**
   * Target directory for the main page and for every detail page; it is set once, in the
   * constructor.
   */
  private TDirectory _directory;

  public ArchiveInfoWriter (TDirectory directory)
  {
    _directory = directory;
  }

  /**
   * Sections appear on the page in the order they are added as children here, so reordering these
   * calls reorders the report.
   */
  public void print() throws IOException
  {
    HTMLPagePrinter page = new HTMLPagePrinter("Archive Info","ArchiveInfo.html",_directory);

    page.addChild(new HTMLContentPrinter(DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.Overview")).withTag("H1"));

    // This summary of the live database feeds the overview table; the last-run sections report
    // from the since-last-run summary.
    ArchiveCountSummary archiveCountSummary = new ArchiveCountSummary();

    page.addChild(printArchiveInfoOverview(archiveCountSummary));

    page.addChild(printArchiveSourceInformation());

    page.addChild(printArchiveSummaryByDatamodelVersion());

    ArchiveCountSummarySinceLastRun archiveCountSummarySinceLastRun = new ArchiveCountSummarySinceLastRun();
    // Without a last run date the page holds only the heading and the first three tables; no
    // detail pages are written.
    if (archiveCountSummarySinceLastRun.getLastRunDate() != null)
    {
      page.addChild(new HTMLContentPrinter(DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.Last24Hours",
                                                                           archiveCountSummarySinceLastRun.getLastRunDate(),
                                                                           archiveCountSummarySinceLastRun.getProcessId()))
                                                                           .withTag("H1"));
  
      // The since-last-run summary is passed where an ArchiveCountSummary is expected, so the
      // archived table here reports last-run counts, not the live totals.
      page.addChild(printArchiveDetailData(archiveCountSummarySinceLastRun));
  
      // Each of the three detail objects is built from the same since-last-run summary. Its
      // getLabel value becomes the second column header of its table.
      ArchiveSkippedDetails archiveSkippedDetails = new ArchiveSkippedDetails(archiveCountSummarySinceLastRun);
      List<ArchiveDetailsData> archiveDetailsDataList = archiveSkippedDetails.getDetailsData();
      page.addChild(printArchiveDetailDataList(archiveDetailsDataList,
              DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.Skipped"),
              archiveSkippedDetails.getLabel(),
              DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.NoneSkipped")));
  
      ArchiveExcludedBecauseOfRulesDetails archiveExcludedBecauseOfRulesDetails = new ArchiveExcludedBecauseOfRulesDetails(archiveCountSummarySinceLastRun);
      // The list variable is reused; each list is consumed by printArchiveDetailDataList before it
      // is replaced.
      archiveDetailsDataList = archiveExcludedBecauseOfRulesDetails.getDetailsData();
      page.addChild(printArchiveDetailDataList(archiveDetailsDataList,
                                                DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfRules"),
                                                archiveExcludedBecauseOfRulesDetails.getLabel(),
                                                DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.NoneExcludedBecauseOfRules")));
  
      ArchiveExcludedBecauseOfFailureDetails archiveExcludedBecauseOfFailureDetails = new ArchiveExcludedBecauseOfFailureDetails(archiveCountSummarySinceLastRun);
      archiveDetailsDataList = archiveExcludedBecauseOfFailureDetails.getDetailsData();
      page.addChild(printArchiveDetailDataList(archiveDetailsDataList,
                                                DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfFailure"),
                                                archiveExcludedBecauseOfFailureDetails.getLabel(),
                                                DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.NoneExcludedBecauseOfFailure")));
    }
    // Writes the main page last, after every detail page has already been written by
    // printArchiveDetailDataList.
    page.print();
  }

  /**
   * Builds a single-row table with an empty title and four count columns.
   */
  private Printable printArchiveInfoOverview(ArchiveCountSummary archiveCountSummary)
  {
    TablePrinter table = new TablePrinter("");
    table.makeUnsortable();
    table.alwaysDoHeaders();
    table.addColumn(DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.EntitiesArchived"),
                    DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.EntitiesSkipped"),
                    DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfRules"),
                    DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfFailure"));
    // The first argument is not one of the columns: there are four headers and five arguments.
    // Every table in this class passes a row key first.
    table.addCells(0, archiveCountSummary.getArchivedCount(),
                      archiveCountSummary.getSkippedCount(),
                      archiveCountSummary.getExcludedBecauseOfRulesCount(),
                      archiveCountSummary.getExcludedBecauseOfFailureCount());
    return table;
  }

  private Printable printArchiveSourceInformation()
  {
    TablePrinter table = new TablePrinter(DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.SourceInfo"));
    table.makeUnsortable();
    table.alwaysDoHeaders();

    // The plugin is looked up on each report. getStatus supplies the as-of time and the three
    // statuses shown in one row.
    IArchiveSource plugin = Plugins.get(IArchiveSource.class);
    ArchiveSourceInfo archiveSourceInfo = plugin.getStatus();

    table.addColumn(DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.SourceInfo.asof"),
                     DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.SourceInfo.storeStatus"),
                     DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.SourceInfo.restoreStatus"),
                     DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.SourceInfo.deleteStatus"));

    // The as-of time uses month/day/year with a 12-hour clock and an AM/PM marker. The
    // restore-status column is filled from getRetrieveStatus.
    table.addCells(0, UltraFastDateFormat.getInstance("MM/dd/yyyy hh:mm a").format(archiveSourceInfo.getAsOf()),
                      archiveSourceInfo.getStoreStatus(),
                      archiveSourceInfo.getRetrieveStatus(),
                      archiveSourceInfo.getDeleteStatus());

    return table;
  }

  private Printable printArchiveSummaryByDatamodelVersion()
  {
    TablePrinter table = new TablePrinter(DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.SummaryTitle"));
    table.makeUnsortable();
    table.alwaysDoHeaders();
    table.addColumn(DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.Version"),
                      DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.EarliestDate"),
                      DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.LatestDate"),
                      DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.Archived"),
                      DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfRules"),
                      DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.ExcludedBecauseOfFailure"));

    // No ordering is set, so rows follow the order in which the query returns UpgradeDatamodelInfo
    // records, one row per record.
    Query<UpgradeDatamodelInfo> query = new Query<UpgradeDatamodelInfo>(UpgradeDatamodelInfo.TYPE.get());
    IQueryBeanResult<UpgradeDatamodelInfo> results = query.select();
    for (UpgradeDatamodelInfo upgradeDatamodelInfo: results)
    {
      ArchiveCountSummaryByDatamodelVersion info = new ArchiveCountSummaryByDatamodelVersion(upgradeDatamodelInfo);
      // The version string serves as both the row key and the first visible column. A null
      // earliest or latest date becomes an empty cell rather than being formatted.
      table.addCells(info.getVersionString(),
                       info.getVersionString(),
                       info.getEarliestDate() == null ? "" : UltraFastDateFormat.getInstance("MM/dd/yyyy").format(info.getEarliestDate()),
                       info.getLatestDate()== null ? "" : UltraFastDateFormat.getInstance("MM/dd/yyyy").format(info.getLatestDate()),
                       Integer.toString(info.getArchivedCount()),
                       Integer.toString(info.getExcludedBecauseOfRulesCount()),
                       Integer.toString(info.getExcludedBecauseOfFailureCount()));
    }
    return table;
  }

  /**
   * With a zero archived count the table has only a literal "None archived" header and no rows.
   * Otherwise it has one row: the count and the string of all archived entries.
   */
  private Printable printArchiveDetailData(ArchiveCountSummary archiveCountSummary)
  {
    TablePrinter table = new TablePrinter(DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.EntitiesArchived"));
    table.makeUnsortable();
    table.alwaysDoHeaders();
    if (archiveCountSummary.getArchivedCount() == 0)
    {
      table.addColumn ("None archived");
    }
    else
    {
      table.addColumn(DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.Count"), DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.EntitiesArchived"));
      table.addCells(0,archiveCountSummary.getArchivedCount(),ArchivedSummary.getAllArchivedAsString());
    }
    return table;
  }

  /**
   * An empty list yields a table whose only header is nolabel. Otherwise each entry becomes a row;
   * only entries with a positive count get a linked count and their own page.
   */
  private Printable printArchiveDetailDataList(List<ArchiveDetailsData> archiveDetailsDataList, String title, String label, String nolabel)
      throws IOException {
    TablePrinter table = new TablePrinter(title);
    table.makeUnsortable();
    table.alwaysDoHeaders();

    if(archiveDetailsDataList.isEmpty()) {
      table.addColumn(nolabel);
    }
    else
    {
      table.addColumn( DisplayKey.getDisplayKeyValue("Web.ServerTools.ArchiveInfo.Count"),label);
      int detailPageIndex = 0;

      for (ArchiveDetailsData detailData: archiveDetailsDataList)
      {
        // Entries with a count of zero or less get a plain count cell and no page. Only positive
        // entries advance detailPageIndex, so page numbers stay consecutive. For example, counts
        // 3, 0 and 5 give pages title_1.html and title_2.html.
        if (detailData.getCount() > 0)
        {
          // The link target and the detail page share the same name, the title plus a per-row
          // number and ".html", so renaming one breaks the link.
          String detailFileName = title + "_" + (++detailPageIndex) + ".html";
          table.addCells(0, new LinkPrinter(detailFileName, Integer.toString(detailData.getCount())),
                     detailData.getDescription());
          // The detail page is written at once into _directory, while the main page is still being
          // assembled.
          printDetailData(title, detailFileName, label, detailData);
        }
        else
        {
          table.addCells(0, detailData.getCount(),
                     detailData.getDescription());
        }
      }
    }

    return table;
  }

  /**
   * Runs the detail entry's root-info query and writes one page with one row per RootInfo. Each
   * row holds the informational string from the domain graph support and the archive failure
   * details. This table keeps TablePrinter's default settings, without makeUnsortable or
   * alwaysDoHeaders.
   */
  private void printDetailData(String title, String filename, String label, ArchiveDetailsData detailData) throws IOException
   {
    HTMLPagePrinter page = new HTMLPagePrinter(title,filename,_directory);
    IQueryBeanResult<RootInfo> rootInfos = detailData.getQueryForRootInfos().select();
    TablePrinter table = new TablePrinter(title);
    table.addColumn( title ,label);

    for (RootInfo rootInfo: rootInfos)
    {
      // Every row uses the same key, 0, as in the other detail tables.
      table.addCells(0, PLDependencies.getDomainGraphSupport().getInformationalString(rootInfo),rootInfo.getArchiveFailureDetails());
    }

    page.addChild(table);
    page.print();
  }
}
