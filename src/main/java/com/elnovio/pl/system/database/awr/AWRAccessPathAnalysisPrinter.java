/*
 * Writes the HTML report pages built from AWR data for one Oracle instance. These are a top-level
 * index, an instrumentation page with parameters and queries, an unused-index summary, and one
 * page per table, per query and per action. Most methods open a file under the context's target
 * directory, write a header and tables through helpers inherited from AWRInfoPrinterBase, close
 * the file, and then register a relative link to the page with the OracleInstance under an
 * InstrumentationCategory. Data comes from the OracleInstance model (tables, indexes, snapshots,
 * queries, actions) and from AWRContextBase (directories, snap range, display-name maps, timings).
 * IOExceptions are rethrown as RuntimeExceptions that name the page being built.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRSnapshot;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleHotObject;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Has no fields and only static methods. Its methods share state only through the passed context
 * and OracleInstance, to which most of them add page links.
 */
public class AWRAccessPathAnalysisPrinter extends AWRInfoPrinterBase {

  /**
   * Writes index.html directly in the target directory, titled "Links to other pages", and passes
   * the instance's instrumentation categories to printIndexHTMLForIntervalCore, which lists them.
   * Try-with-resources closes the writer even when printing throws.
   */
  protected static void printIndexHTMLForInterval(AWRContextBase context, OracleInstance oracleInstance) {
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
            context.getTargetDirectory() + File.separator + "index.html")))) {
      printHTMLHeader(outputFileWriter, "Links to other pages");

      printIndexHTMLForIntervalCore(outputFileWriter, oracleInstance.getInstrumentationCategories());
    } catch (IOException e) {
      throw new RuntimeException("Unable to create index.html", e);
    }
  }

  /**
   * Prints the parameter values and the instrumentation queries.
   *
   * @param context the info about this instance of running a create zip.
   */
  protected static void printParametersAndInstrumentationQueries(OracleCommonInstrumentationSupport ocis,
                                                                 AWRContextBase context,
                                                                 OracleInstance oracleInstance) {

    //
    // Create the list of parameter, instrumentation query, and snapshot information
    //
    final String parameterValuesTableTitle = "Parameter Values";
    // Each title/anchor pair is used both for the link list at the top of the page and for the
    // table printed later, so the two must stay identical or the in-page links will not resolve.
    final String parameterValuesAnchor = "parametervalues";

    final String formattedInstrumentationQueriesTableTitle = "Instrumentation Queries (Formatted)";
    final String formattedInstrumentationQueriesAnchor = "formattedinstrumentationqueries";

    final String instrumentationQueriesTableTitle = "Instrumentation Queries";
    final String instrumentationQueriesAnchor = "instrumentationqueries";

    final String accessedObjectsTableTitle = "Accessed System Objects";
    final String accessedObjectsAnchor = "accessedobjects";


    final String snapshotsInIntervalTableTitle = "AWR Snapshots in Interval";
    final String snapshotsInIntervalAnchor = "snapshotsininterval";

    // Links appear in the order they are added, with the formatted queries link last even though
    // its constants are declared second.
    final List<InternalAnchorTextPair> anchorPairs = new ArrayList<>();
    anchorPairs.add(new InternalAnchorTextPair(parameterValuesAnchor, parameterValuesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(instrumentationQueriesAnchor, instrumentationQueriesTableTitle));

    anchorPairs.add(new InternalAnchorTextPair(accessedObjectsAnchor, accessedObjectsTableTitle));

    anchorPairs.add(new InternalAnchorTextPair(snapshotsInIntervalAnchor, snapshotsInIntervalTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(formattedInstrumentationQueriesAnchor, formattedInstrumentationQueriesTableTitle));

    //
    // Print the stuff
    //
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
            context.getTargetDirectory() + File.separator + getInstrumentationInfoDirectory() + "/index.html")))) {
      // The header is written before the anchor links, so the links sit at the top of the page
      // above every table.
      printHTMLHeader(outputFileWriter, "Instrumentation Information");
      printLinksToAnchors(outputFileWriter, anchorPairs);

      //
      // Print parameters.
      //
      final List<NameValuePair> pairs = context.getParameterPairs();

      // Each parameter becomes a two-cell row of name then value, which is the column layout
      // PARAMETER_VALUES_MD has to describe.
      final List<Object[]> data = new ArrayList<>();
      for (NameValuePair pair : pairs) data.add(new Object[]{pair.getName(), pair.getValue()});
      printHTMLTable(ocis, PARAMETER_VALUES_MD, outputFileWriter, data, parameterValuesTableTitle, parameterValuesTableTitle, parameterValuesAnchor);

      printInstrumentationQueriesWithAllDetails(ocis,
              context, outputFileWriter, instrumentationQueriesTableTitle, instrumentationQueriesAnchor,
              accessedObjectsTableTitle, accessedObjectsAnchor, snapshotsInIntervalTableTitle, snapshotsInIntervalAnchor,
              formattedInstrumentationQueriesTableTitle, formattedInstrumentationQueriesAnchor);

      //
      // Finish with some top-level AWR info.
      //
      final List<String> comments = new ArrayList<>();
      // The label reports seconds, so both context timings are divided by 1000. The query count is
      // the size of the context's instrumented-query list.
      comments.add("Total elapsed time (seconds) to build zip file: " + context.getTotalElapsedTime() / 1000 +
              ", Total DB time (seconds) to build zip file: " + context.getElapsedDBTime() / 1000 +
              ", Number of queries executed: " + context.getInstrumentedQueries().size());
      // The link path is the instrumentation directory plus index.html, the same file opened above
      // but without the target-directory prefix, so it stays relative.
      final NameValueCommentsTuple tuple =
              new NameValueCommentsTuple("AWR support instrumentation",
                      getInstrumentationInfoDirectory() + "/index.html", comments);
      // The link is registered inside the try after all content is written. If any write throws,
      // the exception leaves before this line and no summary link is added.
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);

    } catch (IOException e) {
      throw new RuntimeException("Unable to create index.html for instrumentation", e);
    }
  }

  /**
   * Builds tables/unusedindexes.html with one summary row per table, in table-name order, and
   * links it under the table category.
   */
  static void printUnusedIndexInfo(OracleCommonInstrumentationSupport ocis, AWRContextBase context, OracleInstance oracleInstance) {
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
            context.getTargetDirectory() + File.separator + getTablesDirectory() +
                    File.separator + "unusedindexes.html")))) {
      // Writes its header through HTMLSupport.writeHTMLHeader directly instead of the inherited
      // printHTMLHeader used by the other pages.
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, "Unused indexes by table", true, null);

      // The six columns must match, in order, the Object[] built by addDataForIndexesForAllTables:
      // name, index count, unused count, percent unused, hot-object count, plan count.
      final DBMSInstrumentationQueryResultColumnMetadata[] md =
              new DBMSInstrumentationQueryResultColumnMetadata[]{TABLE_NAME_MD,
                      DBMSInstrumentationQueryResultColumnMetadata.integer("Num indexes").withDisplayLength(20).create(),
                      DBMSInstrumentationQueryResultColumnMetadata.integer("Num unused indexes").withDisplayLength(20).create(),
                      DBMSInstrumentationQueryResultColumnMetadata.decimal("Percent unused indexes").withDisplayLength(20).create(),
                      DBMSInstrumentationQueryResultColumnMetadata.integer("Num indexes in AWR hot objects").withDisplayLength(20).create(),
                      DBMSInstrumentationQueryResultColumnMetadata.integer("Num indexes in AWR query plans").withDisplayLength(20).create()
              };

      // The title carries both the begin/end snap IDs and their snapshot times, so the page shows
      // which interval the usage figures cover.
      final String tableTitle = "Unused indexes by table for interval (" + context.getBeginSnapID() + ", " + context.getEndSnapID() + ") " +
              "(" + context.getBeginSnap().getSnapTime() + ", " + context.getEndSnap().getSnapTime() + ")";
      final String tableAnchor = "unusedindexesbytable";

      final List<Object[]> data = new ArrayList<>();
      for (OracleTable oracleTable : oracleInstance.getTablesSortedByName()) {
        addDataForIndexesForAllTables(data, oracleTable);
      }
      AWRInfoPrinter.printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);

      // The list stays empty, so the summary link for this page carries no comment lines.
      final List<String> comments = new ArrayList<>();

      final NameValueCommentsTuple tuple =
              new NameValueCommentsTuple("Unused Index Info (from AWR)",
                      oracleInstance.getTablesDirectoryWithinSameInstance() + File.separator + "unusedindexes.html", comments);
      oracleInstance.addLinkToPage(InstrumentationCategory.TABLE_TYPE_CATEGORY, tuple);

    } catch (IOException e) {
      throw new RuntimeException("Unable to create unusedindexes.html", e);
    }
  }

  /**
   * An index counts as unused only when it appears in no AWR plan and in no hot-object snapshot.
   * The hot and plan counters are independent, so one index can add to both and the three counts
   * need not sum to the index total.
   */
  private static void addDataForIndexesForAllTables(List<Object[]> data, OraclePersistedTable oraclePersistedTable) {

    int numUnused = 0;
    int numHotObjects = 0;
    int numInAWRPlans = 0;
    for (OraclePersistedIndex index : oraclePersistedTable.getIndexesSortedByName()) {
      // Using both sources keeps this rule the same as the Used flag on each table's own page, so
      // the summary and detail pages agree.
      if (index.getAWRPlanHashValuesBySnapID().size() == 0 && index.getAwrHotObjectSnapIDs().size() == 0) numUnused++;
      if (index.getAwrHotObjectSnapIDs().size() > 0) numHotObjects++;
      if (index.getAWRPlanHashValuesBySnapID().size() > 0) numInAWRPlans++;
    }
    int numIndexes = oraclePersistedTable.getIndexes().size();
    // Avoid dividing by zero for tables without indexes
    final int divisor = (numIndexes == 0) ? 1 : numIndexes;
    // The count is scaled by DECIMAL_100 before dividing with scale 2 and HALF_EVEN. For example,
    // 3 unused of 7 indexes gives 300/7 = 42.857…, printed as 42.86. A table with no indexes
    // divides by 1 instead.
    final BigDecimal percentUnused = new BigDecimal(numUnused).multiply(AWRInfoBuilder.DECIMAL_100).divide(new BigDecimal(divisor), 2, RoundingMode.HALF_EVEN);
    data.add(new Object[]{
            oraclePersistedTable.getName(), numIndexes, numUnused, percentUnused, numHotObjects, numInAWRPlans});
  }

  /**
   * Adds the data related to index usage for one table.
   *
   * @param data                   the accumulated existing data.
   * @param oraclePersistedTable   the table to process.
   */
  private static void addDataForIndexesForTable(AWRContextBase context, List<Object[]> data,
                                                OraclePersistedTable oraclePersistedTable) {
    // Produces one row per index in name order with Y/N flags. Each flag defaults to N and is
    // raised only from the index's AWR plan and hot-object data.
    for (OraclePersistedIndex index : oraclePersistedTable.getIndexesSortedByName()) {
      String used = "N";
      String awrHotObject = "N";
      String awrQueryPlan = "N";
      final String indexName = index.getName();
      // The name column shows the context's display string for the index, looked up by its raw
      // name, rather than the raw name itself.
      final String fullDisplayString = context.getIndexNameToDisplayStringMap().get(indexName);

      // Used becomes Y when either source references the index. The two inner checks then record
      // which source did, so Used is Y whenever at least one of the other two flags is Y.
      if (index.getAWRPlanHashValuesBySnapID().size() > 0 || index.getAwrHotObjectSnapIDs().size() > 0) {
        used = "Y";
        if (index.getAwrHotObjectSnapIDs().size() > 0) {
          awrHotObject = "Y";
        }
        if (index.getAWRPlanHashValuesBySnapID().size() > 0) {
          awrQueryPlan = "Y";
        }
      }
      // The fifth cell is the index's accessing SQL IDs, which the ACCESSING_QUERIES_MD column on
      // the table page describes.
      data.add(new Object[]{fullDisplayString, used, awrHotObject, awrQueryPlan, index.getAccessingSQLIDs()});
    }
  }

  /**
   * Prints the pages that list the all of the tables, one table per page, and the links to the collection of tables page.
   */
  protected static void printTablePages(AWRContextBase context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance) {
    // Names are upper-cased into a TreeSet, so the link list is sorted and names that differ only
    // in case collapse to a single entry.
    final Set<String> tableNames = oracleInstance.getTables().stream().map(oracleTable -> oracleTable.getName().toUpperCase()).
            collect(Collectors.toCollection(TreeSet::new));

    //
    // Create a page with links to every table
    //
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
            context.getTargetDirectory() + File.separator + getTablesDirectory() +
                    File.separator + "index.html")))) {
      printHTMLHeader(outputFileWriter, "All tables");

      printLinksToEachTablePage(context, outputFileWriter, "All tables", tableNames);
    } catch (IOException e) {
      throw new RuntimeException("Unable to create index.html for tables", e);
    }
    // This runs after the try, and a write failure is rethrown from the catch, so the "All tables"
    // link is registered only when the index page was written.
    final NameValueCommentsTuple tuple =
            new NameValueCommentsTuple("All tables",
                    oracleInstance.getTablesDirectoryWithinSameInstance() + File.separator + "index.html", Collections.emptyList());
    oracleInstance.addLinkToPage(InstrumentationCategory.TABLE_TYPE_CATEGORY, tuple);

    //
    // Create a page for each table
    //
    for (OracleTable table : oracleInstance.getTables()) {
      // Each table page opens its own file. A RuntimeException from one table stops the loop, so
      // later tables get no page.
      printPersistedTablePage(context, ocis, oracleInstance, table);
    }
  }

  /**
   * Writes one page per table: an Indexes table always, then hot-object and plan-count grids by
   * snapshot, aggregated hot objects and per-snapshot hot objects when any snapshot references the
   * table or its indexes.
   */
  private static void printPersistedTablePage(AWRContextBase context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance,
                                              OraclePersistedTable table) {

    final String tableName = table.getName();
    // isTable only changes the wording of the title, either Table or Materialized View.
    final String tableString = table.isTable()?"Table ":"Materialized View ";
    final String pageTitle = "Info for " + tableString + tableName;
    // The table name is encoded with FileUtil.encodeFileName before it becomes part of the page's
    // file name.
    final String encodedFileName = "table" + FileUtil.encodeFileName(tableName) + ".html";
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
            context.getTargetDirectory() + File.separator + getTablesDirectory() +
                    File.separator + encodedFileName)))) {
      printHTMLHeader(outputFileWriter, pageTitle);
      printH3(outputFileWriter, pageTitle);

      //
      // Print the indexes
      //
      List<Object[]> data = new ArrayList<>();
      addDataForIndexesForTable(context, data, table);
      // These five columns describe the rows from addDataForIndexesForTable: display name, Used,
      // hot-object flag, query-plan flag and accessing queries.
      DBMSInstrumentationQueryResultColumnMetadata[] md =
              new DBMSInstrumentationQueryResultColumnMetadata[]{
                      DBMSInstrumentationQueryResultColumnMetadata.varchar("Index name").withDisplayLength(20).create(),
                      DBMSInstrumentationQueryResultColumnMetadata.varchar("Used").withDisplayLength(20).create(),
                      DBMSInstrumentationQueryResultColumnMetadata.varchar("Captured by AWR as hot object").withDisplayLength(20).create(),
                      DBMSInstrumentationQueryResultColumnMetadata.varchar("Captured by AWR in query plan").withDisplayLength(20).create(),
                      ACCESSING_QUERIES_MD
              };

      String tableTitle = "Indexes";
      String tableAnchor = "indexes";
      AWRInfoPrinter.printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);

      // Collects the union of snap IDs from the table's participating plans and from each index's
      // plan and hot-object snapshots. The TreeSet removes duplicates and sorts ascending, so with
      // table plans {101}, index plans {103} and hot objects {101,102}, the columns are 101, 102,
      // 103.
      Set<Integer> snapIDsOfInterest = new TreeSet<>();
      snapIDsOfInterest.addAll(table.getAWRParticipatingPlans().keySet());
      for (OraclePersistedIndex index : table.getIndexes()) {
        snapIDsOfInterest.addAll(index.getAWRPlanHashValuesBySnapID().keySet());
        snapIDsOfInterest.addAll(index.getAwrHotObjectSnapIDs());
      }
      // When no snapshot references the table or its indexes, the page holds only the Indexes
      // table and the closing tags.
      if(snapIDsOfInterest.size()>0) {
        tableTitle = "Snapshots in which an index was captured as a hot object";
        tableAnchor = "hotobjectsbysnapid";
        // One extra slot is reserved for the leading Index name column ahead of one column per
        // snap ID.
        md = new DBMSInstrumentationQueryResultColumnMetadata[snapIDsOfInterest.size() + 1];
        md[0] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Index name").withDisplayLength(20).create();
        int ctr = 1;
        for (Integer snapID : snapIDsOfInterest) {
          md[ctr++] = DBMSInstrumentationQueryResultColumnMetadata.integer("Snap ID " + snapID).withDisplayLength(20).create();
        }
        // The same list is reused from the Indexes table, so it is cleared first to keep those
        // rows out of this grid.
        data.clear();
        for (OraclePersistedIndex index : table.getIndexes()) {
          List<Object> info = new ArrayList<>();
          info.add(context.getIndexNameToDisplayStringMap().get(index.getName()));
          for (Integer snapID : snapIDsOfInterest) {
            // Each cell is Y or N, wrapped in a link to that snapshot's page at the hotobjects
            // anchor.
            String value = index.getAwrHotObjectSnapIDs().contains(snapID) ? "Y" : "N";
            info.add(getLinkToSnapshotPage(snapID, value, "hotobjects"));
          }
          data.add(info.toArray(new Object[info.size()]));
        }
        AWRInfoPrinter.printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);


        //
        // Print the table showing how many plans the index was used in by snap id
        //
        tableTitle = "Num plans index was used in for each snapshot";
        tableAnchor = "planappearancesbysnapid";
        // The column metadata is reused from the hot-object grid because the columns are the same
        // snap IDs; only the cell values change.
        data.clear();
        for (OraclePersistedIndex index : table.getIndexes()) {
          List<Object> info = new ArrayList<>();
          info.add(context.getIndexNameToDisplayStringMap().get(index.getName()));
          for (Integer snapID : snapIDsOfInterest) {
            Map<BigDecimal, BigDecimal> planHashValueCounts = index.getAWRPlanHashValuesBySnapID().get(snapID);
            // The cell holds the number of distinct plan hash values recorded for the index in
            // that snapshot, or 0 when the snapshot has no entry for it.
            int value = (planHashValueCounts != null) ? planHashValueCounts.size() : 0;
            info.add(getLinkToSnapshotPage(snapID, value, "hotobjects"));
          }
          data.add(info.toArray(new Object[info.size()]));
        }
        AWRInfoPrinter.printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);


        //
        // Print the hot objects from the table for each snap.
        // Also print a summary of them.
        //
        final Map<String,OracleHotObject> aggregatedHotObjects = new HashMap<>();
        // A TreeMap keeps the per-snapshot sections in ascending snap order. The aggregate map is
        // keyed by object name, so each object gets one aggregated row.
        final Map<Integer,List<OracleHotObject>> hotObjectsBySnapID = new TreeMap<>();

        for (Integer snapID : snapIDsOfInterest) {
          // Hot objects are taken from each snapshot for this table's name. A null result means
          // the snapshot has none for the table, and that snapshot is skipped entirely.
          final List<OracleHotObject> applicableHotObjects = oracleInstance.getSnapshotsByID().get(snapID).getHotObjects(table.getName());
          if(applicableHotObjects!=null){
            hotObjectsBySnapID.put(snapID,applicableHotObjects);
            for (OracleHotObject hotObject : applicableHotObjects) {
              OracleHotObject aggregatedHotObject = aggregatedHotObjects.get(hotObject.getObjectName());
              if(aggregatedHotObject==null){
                // The first occurrence of an object name seeds the aggregate from
                // getInstanceForAggregation. Later occurrences of the same name are merged into it
                // with aggregate.
                aggregatedHotObject=hotObject.getInstanceForAggregation();
                aggregatedHotObjects.put(hotObject.getObjectName(),aggregatedHotObject);
              }else {
                aggregatedHotObject.aggregate(hotObject);
              }
            }
          }
        }
        // The aggregated section is printed before the per-snapshot sections, and only when at
        // least one hot object was found.
        if(aggregatedHotObjects.size()>0) {
          printHotObjects(ocis, aggregatedHotObjects.values(), outputFileWriter, "Aggregated Hot Objects from Table for All Snapshots", "aggregatedhotobjects");
        }
        for (Map.Entry<Integer, List<OracleHotObject>> entry : hotObjectsBySnapID.entrySet()) {
          final Integer snapID = entry.getKey();
          final List<OracleHotObject> applicableHotObjects = entry.getValue();
          // Appending the snap ID to the anchor gives each per-snapshot section its own fragment
          // on the page.
          printHotObjects(ocis, applicableHotObjects, outputFileWriter,
                  "Hot Objects from Table for Snapshot " + snapID, "hotobjectsfrom" + snapID);
        }

      }

      //
      // Finish up
      //
      outputFileWriter.println("</body>\n" +
              "</html>");

    } catch (IOException e) {
      throw new RuntimeException("Unable to create table page for " + tableName, e);
    }
  }

  /**
   * Builds a relative link into the sibling awrstats directory, adding the fragment only for a
   * non-empty anchor. For example, snapID 101, value Y and anchor hotobjects give <a
   * href="../awrstats/snapid101.html#hotobjects">Y</a>.
   */
  private static String getLinkToSnapshotPage(Integer snapID, Object value, String anchor) {
    String anchorString = (anchor != null && anchor.length() != 0) ? "#" + anchor : "";
    return "<a href=\"../awrstats/snapid" + snapID + ".html" + anchorString + "\">" +value + "</a>";
  }

  /**
   * Prints a page for each query, and starts the page for the collection of queries, and links to that.
   *
   * @param context  the info for this instance of running a create zip.
   * @param ocis     support for sending SQL statements.
   */
  protected static void printQueryPages(AWRContextBase context,
                                        OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance) {

    // Create the queries index page and a page for every query
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
            context.getTargetDirectory() + File.separator + getQueriesDirectory() +
                    File.separator + "index.html")))) {
      // The queries index page receives only its header here. Each per-query page is written with
      // its own writer while this one stays open.
      printHTMLHeader(outputFileWriter, "All queries");

      for (OracleQuery query : oracleInstance.getQueries()) {
        // An IOException from any query page is caught below and reported as a failure to create
        // the queries index.
        printIndividualQueryPage(context, query, ocis);
      }

    } catch (IOException e) {
      throw new RuntimeException("Unable to create index.html for queries", e);
    }
    // Registered after the try, so the link is added only when the index and every query page were
    // written.
    final NameValueCommentsTuple tuple =
            new NameValueCommentsTuple("All queries",
                    oracleInstance.getQueryDirectoryWithinSameInstance() + File.separator + "index.html", Collections.emptyList());
    oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_TYPE_CATEGORY, tuple);
  }

  /**
   * Uses an explicit try/finally rather than try-with-resources, so the file is flushed and closed
   * even when a write throws. The exception then propagates to printQueryPages.
   */
  private static void printIndividualQueryPage(AWRContextBase context, OracleQuery oracleQuery,
                                               OracleCommonInstrumentationSupport ocis)
          throws IOException {
    // The assert is checked only when assertions are enabled; otherwise a null query fails on the
    // next line.
    assert oracleQuery != null;

    final String sqlid = oracleQuery.getSQLID();
    // An aggregated query is presented as a query set, which changes both the page title and the
    // label on the text block.
    final boolean querySet = oracleQuery.isAggregatedQuery();
    final String pageTitle = "Info for query " + ((querySet) ? "set " : "") + sqlid;
    // The file name uses the SQL ID as it stands, without the encoding applied to table and action
    // names.
    final String fileName = "query" +sqlid+ ".html";

    final CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
            context.getTargetDirectory() + File.separator + getQueriesDirectory() +
                    File.separator + fileName)));
    try {
      //
      // Print the query text
      //
      printHTMLHeader(outputFileWriter, pageTitle);
      printH3(outputFileWriter, pageTitle);
      final String text = oracleQuery.getQueryText();

      // The text block is skipped when the query has no text. Otherwise the pretty-printed form,
      // requested with argument true, is written inside a styled span.
      if (text != null && text.length() > 0) {
        final String ppText = oracleQuery.getPrettyPrintedQueryText(true);
        outputFileWriter.println("<span style=\"font:bold 8pt Arial,Helvetica,sans-serif;" +
                "color:#663300; vertical-align:top;margin-top:0pt; margin-bottom:0pt;\">");
        if (!querySet) {
          outputFileWriter.println("Text:");
        } else {
          outputFileWriter.println("Text (sample query from set):");
        }
        outputFileWriter.println(ppText);
        outputFileWriter.println("</span>");
      }

      //
      // Print accessed indexes
      //
      printAccessedIndexes(context, outputFileWriter, oracleQuery.getAccessedIndexes());

      //
      // Print links to plans plus the AWR query plans
      //
      printLinksToPlansPlusAWRQueryPlans(context, oracleQuery, ocis, sqlid, outputFileWriter,
              oracleQuery.getOracleInstance().getDetailsDirWithinSameInstance());

      //
      // Print the rest
      //
      final DBMSInstrumentationQueryResultColumnMetadata[] md = {SNAP_ID_MD, MOST_COMMON_ACTION_MD, ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD};
      // One row per snapshot containing the query: snap ID, top action name (or null if none), and
      // estimated DB time. That estimate is the context's ASH disk filter ratio times the
      // snapshot's count for this query, with a missing count treated as zero; a ratio of 10 and a
      // count of 3 give 30.
      final List<Object[]> data = new ArrayList<>();
      for (AWRSnapshot awrSnapshot : oracleQuery.getAwrSnapshots()) {
        final String topActionName = (awrSnapshot.getTopAction()!=null) ? awrSnapshot.getTopAction().getName() : null;
        final BigDecimal count = awrSnapshot.getQueryCounts().get(oracleQuery);
        data.add(new Object[]{awrSnapshot.getId(), topActionName,
                (context.getAshDiskFilterRatio().multiply((count!=null)?count:BigDecimal.ZERO))});
      }
      AWRInfoPrinter.printHTMLTable(ocis, md, outputFileWriter, data, "Found in these snapshots", "Found in these snapshots", "foundinsnapshots");

      //
      // Finish up the query page
      //
      outputFileWriter.println("</body>\n" +
              "</html>");
    } finally {
      // Runs whether or not the page body was written, so the file handle is always released.
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Prints a page for each action, and starts the page for the collection of actions, and links to that.
   */
  protected static void printActionPages(AWRContextBase context, OracleInstance oracleInstance) {
    //
    // Create the actions index page and a page for every action
    //
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
            context.getTargetDirectory() + File.separator + getActionDirectory() +
                    File.separator + "index.html")))) {
      // Like the queries index, the actions index page receives only its header; each action page
      // is written inside the loop.
      printHTMLHeader(outputFileWriter, "All actions");

      for (OracleAction action : oracleInstance.getActions()) {
        // An IOException from any action page is caught below and reported as a failure to create
        // the actions index.
        printIndividualActionPage(context, action);
      }

    } catch (IOException e) {
      throw new RuntimeException("Unable to create index.html for actions", e);
    }
    // Registered after the try, so the "All actions" link is added only when every page was
    // written.
    final NameValueCommentsTuple tuple =
            new NameValueCommentsTuple("All actions",
                    oracleInstance.getActionDirectoryWithinSameInstance() + File.separator + "index.html", Collections.emptyList());
    oracleInstance.addLinkToPage(InstrumentationCategory.ACTIONS_CATEGORY, tuple);
  }

  /**
   * Writes a page holding only the header and title for the action, then the closing tags.
   */
  private static void printIndividualActionPage(AWRContextBase context, OracleAction action) throws IOException {
    final String pageTitle = "Info for action " + action.getName();
    // The file name starts from getSafeNameForFile and is then passed through
    // FileUtil.encodeFileName.
    final String encodedFileName = "action" + FileUtil.encodeFileName(action.getSafeNameForFile()) + ".html";

    final CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
            context.getTargetDirectory() + File.separator + getActionDirectory() +
                    File.separator + encodedFileName)));
    // Same pattern as the query pages: the finally block flushes and closes the file whether or
    // not the writes succeed.
    try {
      printHTMLHeader(outputFileWriter, pageTitle);
      printH3(outputFileWriter, pageTitle);

      outputFileWriter.println("</body>\n" +
              "</html>");
    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }
}
