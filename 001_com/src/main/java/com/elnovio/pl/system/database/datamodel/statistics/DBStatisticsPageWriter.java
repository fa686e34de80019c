/*
 * Builds a multi-page HTML report of database catalog statistics in a fresh directory under the
 * web application's temp directory, and can zip that directory for download. renderDBCatStats
 * writes index.html section by section. Within a section, a non-empty list is first written to its
 * own page in the same directory, and the row's header cell then links to that page by relative
 * file name. Table pages embed index and histogram tables whose names link, through matching
 * anchors, to step tables further down the same page. _dbCatStatsDir is set only by rendering, so
 * the download and delete methods rely on a render that has already run or that they run
 * themselves.
 */
package com.elnovio.pl.system.database.datamodel.statistics;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import gw.api.database.CatalogSubStatistics;
import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.TableStatistics;
import gw.api.tools.DatabaseStatisticsHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TIoException;

/**
 * Generates the HTML pages based on DatabaseCatalogStatistics.
 *
 */
public class DBStatisticsPageWriter {

    /**
     * Source of every list, count and timestamp shown in the report; set once by the constructor.
     */
    private DatabaseStatistics _dcs = null;
    /**
     * When true, index.html gains the out-of-date index and histogram sections and every
     * table-statistics table gains an Actual Row Count column; the flag is also printed as a row
     * of the general information table.
     */
    private boolean _includeActualRowCounts;
    /**
     * Supplies the show-previous-statistics flag and the point in time for the general information
     * table; the same flag decides whether step table titles carry the first attribute value.
     */
    private DatabaseStatisticsHelper _dsh;
    /**
     * Absolute path of the report directory, from which every page path is built; it stays null
     * until renderDBCatStats runs, and deleteFiles uses that to skip cleanup when nothing was
     * written.
     */
    private String _dbCatStatsDir = null;

    /**
     * Base names without extension; both the page writers and the links append ".html" to the same
     * constant, so a file and its link always agree. All pages share one flat directory, so these
     * names must differ from each other and from index.html.
     */
    private static final String UNANALYZED_INDEXES_FILENAME = "unanalyzedindexes";
    private static final String UNANALYZED_HISTOGRAMS_FILENAME = "unanalyzedhistograms";
    private static final String OUT_OF_DATE_SOURCE_INDEXES_FILENAME = "outOfDateSourceIndexes";
    private static final String OUT_OF_DATE_STAGING_INDEXES_FILENAME = "outOfDateStagingIndexes";
    private static final String OUT_OF_DATE_TYPELIST_INDEXES_FILENAME = "outOfDateTypelistIndexes";
    private static final String OUT_OF_DATE_SOURCE_HISTOGRAMS_FILENAME = "outOfDateSourceHistograms";
    private static final String OUT_OF_DATE_STAGING_HISTOGRAMS_FILENAME = "outOfDateStagingHistograms";
    private static final String OUT_OF_DATE_TYPELIST_HISTOGRAMS_FILENAME = "outOfDateTypelistHistograms";
    private static final String SOURCE_TABLE_STATISTICS_FILENAME = "sourceTableStatistics";
    private static final String STAGING_TABLE_STATISTICS_FILENAME = "stagingTableStatistics";
    private static final String TYPELIST_TABLE_STATISTICS_FILENAME = "typelistTableStatistics";
    /**
     * Each heading serves as the page title, the h3 text and the identifier passed to
     * writeSortableHTMLTableStart for that page's table.
     */
    private static final String UNANALYZED_INDEXES_HEADING = "Unanalyzed Index Statistics";
    private static final String UNANALYZED_HISTOGRAMS_HEADING = "Unanalyzed Histograms";
    private static final String OUT_OF_DATE_SOURCE_INDEXES_HEADING = "Out of Date Source Tables Index Statistics";
    private static final String OUT_OF_DATE_STAGING_INDEXES_HEADING = "Out of Date Staging Tables Index  Statistics";
    private static final String OUT_OF_DATE_TYPELIST_INDEXES_HEADING = "Out of Date Typelist Tables Index Statistics";
    private static final String OUT_OF_DATE_SOURCE_HISTOGRAMS_HEADING = "Out of Date Source Tables Histograms";
    private static final String OUT_OF_DATE_STAGING_HISTOGRAMS_HEADING = "Out of Date Staging Tables Histograms";
    private static final String OUT_OF_DATE_TYPELIST_HISTOGRAMS_HEADING = "Out of Date Typelist Tables Histograms";
    private static final String SOURCE_TABLES_STATISTICS_HEADING = "Source Tables Statistics";
    private static final String STAGING_TABLES_STATISTICS_HEADING = "Staging Tables Statistics";
    private static final String TYPELIST_TABLES_STATISTICS_HEADING = "Typelist Tables Statistics";

    /**
     * Only stores its arguments; no file is written until renderDBCatStats or
     * downloadDBCatalogStatistics runs.
     */
    public DBStatisticsPageWriter(DatabaseStatistics dcs, DatabaseStatisticsHelper dsh, boolean includeActualRowCounts) {
        _dcs = dcs;
        _dsh = dsh;
        _includeActualRowCounts = includeActualRowCounts;
    }

    /**
     * Renders the whole report again on every call, then zips the report directory into a
     * fixed-name file in the servlet temp directory and returns that file; each call writes to the
     * same zip path.
     */
    public File downloadDBCatalogStatistics() throws IOException {

        // Returns the zip file within the servlet's temp directory.
        renderDBCatStats();

        // The zip path is built the same way in deleteFiles, so both places must change together
        // or cleanup will miss the archive.
        String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
        String zipFilePath = tempDir + File.separator + "DBCatalogStatistics.zip";
        ZipUtil.zipDirectory(_dbCatStatsDir, zipFilePath, true);
        return new File(zipFilePath);
    }

    public void deleteFiles() throws IOException {

        // Rendering has not run yet, so there is no directory or zip to remove.
        if (_dbCatStatsDir == null) return;

        FileUtil.deleteDirectoryRecursively(_dbCatStatsDir);

        String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
        String zipFilePath = tempDir + File.separator + "DBCatalogStatistics.zip";
        // File.delete returns false rather than throwing when the zip does not exist, for example
        // when only renderDBCatStats ran.
        new File(zipFilePath).delete();

    }

    /**
     * Render the Database Catalog Statistics as a set of HTML pages.
     */
    public void renderDBCatStats() throws IOException {

        // The directory name is fixed, so each render replaces the previous report.
        // createDirectory wipes it first, so pages for tables that are absent from this run cannot
        // linger and end up in the zip.
        _dbCatStatsDir = ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + "DBCatStats";
        createDirectory(_dbCatStatsDir);

        // The script is copied into the report directory before any page is written, so the zip
        // holds it next to the pages.
        copyJsFileToTarget(_dbCatStatsDir);

        // This writer for index.html stays open while the sections below write their sub-pages
        // through separate writers.
        BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + "index.html"));

        String title = "Database Catalog Statistics Report";
        DatabaseHTMLSupport.writeHTMLHeader(writer, null, title, true, null);
        writer.write("<h2>" + title + "</h2>");

        renderGeneralInformationTable(writer);

        renderUnanalyzedObjectsTable(writer);

        // The out-of-date index and histogram sections appear only when actual row counts were
        // requested; otherwise the index page goes straight from unanalyzed objects to complete
        // table statistics.
        if (_includeActualRowCounts) {

            // Index statistics.
            writer.write("<h4>Out of Date Index Catalog Statistics</h4>");

            // Comparator description.
            String outOfDateIndexesDescription = DatabaseDependencies.getDatabase().getDBCatalogSupport().getOutOfDateIndexComparator().getDescription();
            // Description of the comparator that classifies indexes as out of date, written into
            // the page as it is returned.
            writer.write("<blockquote>" + outOfDateIndexesDescription + "</blockquote>");

            TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

            TableRenderUtil.printTableRowStart(writer);
            // Every row follows one pattern. When the list fetched with argument 1 is non-empty,
            // its page is written first and the header cell then links to its file name plus
            // ".html". An empty list gets a plain header cell and no page, so there is no dead
            // link. The count cell follows either way; for example, three entries give a linked
            // heading and "3".
            if (_dcs.getOutOfDateIndexStatistics(1).length > 0) {
                // Write all out of date indexes for the source tables to their own page.
                writeOutOfDateIndexCatalogStatisticsPage(_dcs.getOutOfDateIndexStatistics(1), OUT_OF_DATE_SOURCE_INDEXES_FILENAME, OUT_OF_DATE_SOURCE_INDEXES_HEADING);
                DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, OUT_OF_DATE_SOURCE_INDEXES_HEADING, OUT_OF_DATE_SOURCE_INDEXES_FILENAME + ".html");
            } else {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, OUT_OF_DATE_SOURCE_INDEXES_HEADING);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getOutOfDateIndexStatistics(1).length));
            TableRenderUtil.printTableRowEnd(writer);

            TableRenderUtil.printTableRowStart(writer);
            // Same pattern for the list fetched with argument 2, paired with the staging file name
            // and heading.
            if (_dcs.getOutOfDateIndexStatistics(2).length > 0) {
                // Write all out of date indexes for the staging tables to their own page.
                writeOutOfDateIndexCatalogStatisticsPage(_dcs.getOutOfDateIndexStatistics(2), OUT_OF_DATE_STAGING_INDEXES_FILENAME, OUT_OF_DATE_STAGING_INDEXES_HEADING);
                DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, OUT_OF_DATE_STAGING_INDEXES_HEADING, OUT_OF_DATE_STAGING_INDEXES_FILENAME + ".html");
            } else {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, OUT_OF_DATE_STAGING_INDEXES_HEADING);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getOutOfDateIndexStatistics(2).length));
            TableRenderUtil.printTableRowEnd(writer);

            TableRenderUtil.printTableRowStart(writer);
            // Same pattern for the list fetched with argument 3, paired with the typelist file
            // name and heading.
            if (_dcs.getOutOfDateIndexStatistics(3).length > 0) {
                // Write all out of date indexes for the typelist tables to their own page.
                writeOutOfDateIndexCatalogStatisticsPage(_dcs.getOutOfDateIndexStatistics(3), OUT_OF_DATE_TYPELIST_INDEXES_FILENAME, OUT_OF_DATE_TYPELIST_INDEXES_HEADING);
                DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, OUT_OF_DATE_TYPELIST_INDEXES_HEADING, OUT_OF_DATE_TYPELIST_INDEXES_FILENAME + ".html");
            } else {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, OUT_OF_DATE_TYPELIST_INDEXES_HEADING);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getOutOfDateIndexStatistics(3).length));
            TableRenderUtil.printTableRowEnd(writer);

            TableRenderUtil.printTableEnd(writer);

            // Histogram statistics.
            writer.write("<h4>Out of Date Histogram Catalog Statistics</h4>");

            // Comparator description.
            String outOfDateHistogramDescription = DatabaseDependencies.getDatabase().getDBCatalogSupport().getOutOfDateHistogramComparator().getDescription();
            writer.write("<blockquote>" + outOfDateHistogramDescription + "</blockquote>");

            TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

            TableRenderUtil.printTableRowStart(writer);
            // Histogram rows mirror the index rows above, pairing arguments 1, 2 and 3 with the
            // source, staging and typelist names in the same way.
            if (_dcs.getOutOfDateHistograms(1).length > 0) {
                writeOutOfDateHistogramCatalogStatisticsPage(_dcs.getOutOfDateHistograms(1), OUT_OF_DATE_SOURCE_HISTOGRAMS_FILENAME, OUT_OF_DATE_SOURCE_HISTOGRAMS_HEADING);
                DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, OUT_OF_DATE_SOURCE_HISTOGRAMS_HEADING, OUT_OF_DATE_SOURCE_HISTOGRAMS_FILENAME + ".html");
            } else {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, OUT_OF_DATE_SOURCE_HISTOGRAMS_HEADING);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getOutOfDateHistograms(1).length));
            TableRenderUtil.printTableRowEnd(writer);

            TableRenderUtil.printTableRowStart(writer);
            if (_dcs.getOutOfDateHistograms(2).length > 0) {
                writeOutOfDateHistogramCatalogStatisticsPage(_dcs.getOutOfDateHistograms(2), OUT_OF_DATE_STAGING_HISTOGRAMS_FILENAME, OUT_OF_DATE_STAGING_HISTOGRAMS_HEADING);
                DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, OUT_OF_DATE_STAGING_HISTOGRAMS_HEADING, OUT_OF_DATE_STAGING_HISTOGRAMS_FILENAME + ".html");
            } else {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, OUT_OF_DATE_STAGING_HISTOGRAMS_HEADING);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getOutOfDateHistograms(2).length));
            TableRenderUtil.printTableRowEnd(writer);

            TableRenderUtil.printTableRowStart(writer);

            if (_dcs.getOutOfDateHistograms(3).length > 0) {
                writeOutOfDateHistogramCatalogStatisticsPage(_dcs.getOutOfDateHistograms(3), OUT_OF_DATE_TYPELIST_HISTOGRAMS_FILENAME, OUT_OF_DATE_TYPELIST_HISTOGRAMS_HEADING);
                DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, OUT_OF_DATE_TYPELIST_HISTOGRAMS_HEADING, OUT_OF_DATE_TYPELIST_HISTOGRAMS_FILENAME + ".html");
            } else {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, OUT_OF_DATE_TYPELIST_HISTOGRAMS_HEADING);
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getOutOfDateHistograms(3).length));
            TableRenderUtil.printTableRowEnd(writer);

            TableRenderUtil.printTableEnd(writer);

        }

        // Complete table statistics and version info are written whatever the value of
        // _includeActualRowCounts.
        renderCompleteTableStatisticsTable(writer);

        renderVersionInformationTable(writer);

        // Flushing and closing completes index.html; the zip step in downloadDBCatalogStatistics
        // reads the directory only after this method returns.
        writer.write("</body></html>\n");
        writer.flush();
        writer.close();
    }

    /**
     * Writes one row per version property, then the two schema versions read from the database at
     * render time.
     */
    private void renderVersionInformationTable(BufferedWriter writer) throws IOException {

        writer.write("<h4>Version Info</h4>");
        TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

        Object[] versionKeys = Version.getPropertyKeys();
        for (Object versionKey : versionKeys) {
            TableRenderUtil.printTableRowStart(writer);
            // Keys are cast to String, so a non-String key from Version.getPropertyKeys would
            // throw ClassCastException here.
            String key = (String) versionKey;
            String value = (String) Version.getPropertyValue(key);
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, key);
            DatabaseHTMLSupport.writeDatabaseCell(writer, value);
            TableRenderUtil.printTableRowEnd(writer);
        }

        // Reads from the database while index.html is being written, so a database failure
        // surfaces partway through the page.
        SchemaVersion schemaVersion = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());
        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Application Schema Version");
        DatabaseHTMLSupport.writeDatabaseCell(writer, schemaVersion.getDatamodelVersion().toString());
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Platform Schema Version");
        DatabaseHTMLSupport.writeDatabaseCell(writer, schemaVersion.getPlatformDatamodelVersion().toString());
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * One row per table group, fetched with arguments 1, 2 and 3. Each non-empty group gets a
     * summary page, which in turn writes one page per table, so this call writes most of the
     * report's files.
     */
    private void renderCompleteTableStatisticsTable(BufferedWriter writer) throws IOException {

        writer.write("<h4>Complete Table Statistics</h4>");
        TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

        TableRenderUtil.printTableRowStart(writer);
        // Same link-or-plain pattern as the out-of-date rows: the summary page is written first,
        // then a header cell linking to it, then the count.
        if (_dcs.getTableCatalogStatisticsOrderedByName(1).length > 0) {
            writeTableCatalogStatisticsSummaryPage(
                    _dcs.getTableCatalogStatisticsOrderedByName(1),
                    SOURCE_TABLES_STATISTICS_HEADING,
                    SOURCE_TABLE_STATISTICS_FILENAME
            );
            DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, SOURCE_TABLES_STATISTICS_HEADING, SOURCE_TABLE_STATISTICS_FILENAME + ".html");
        } else {
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, SOURCE_TABLES_STATISTICS_HEADING);
        }
        DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getTableCatalogStatisticsOrderedByName(1).length));
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableRowStart(writer);
        if (_dcs.getTableCatalogStatisticsOrderedByName(2).length > 0) {
            writeTableCatalogStatisticsSummaryPage(
                    _dcs.getTableCatalogStatisticsOrderedByName(2),
                    STAGING_TABLES_STATISTICS_HEADING,
                    STAGING_TABLE_STATISTICS_FILENAME
            );
            DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, STAGING_TABLES_STATISTICS_HEADING, STAGING_TABLE_STATISTICS_FILENAME + ".html");
        } else {
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, STAGING_TABLES_STATISTICS_HEADING);
        }
        DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getTableCatalogStatisticsOrderedByName(2).length));
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableRowStart(writer);
        if (_dcs.getTableCatalogStatisticsOrderedByName(3).length > 0) {
            writeTableCatalogStatisticsSummaryPage(
                    _dcs.getTableCatalogStatisticsOrderedByName(3),
                    TYPELIST_TABLES_STATISTICS_HEADING,
                    TYPELIST_TABLE_STATISTICS_FILENAME
            );
            DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, TYPELIST_TABLES_STATISTICS_HEADING, TYPELIST_TABLE_STATISTICS_FILENAME + ".html");
        } else {
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, TYPELIST_TABLES_STATISTICS_HEADING);
        }
        DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getTableCatalogStatisticsOrderedByName(3).length));
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableEnd(writer);

    }

    /**
     * Two rows, one for unanalyzed indexes and one for unanalyzed histograms; each links to its
     * detail page only when its list is non-empty.
     */
    private void renderUnanalyzedObjectsTable(BufferedWriter writer) throws IOException {

        writer.write("<h4>Unanalyzed Indexes and Histograms</h4>");
        TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

        TableRenderUtil.printTableRowStart(writer);
        // The count cell below is written for empty lists too, so zero shows as "0" next to an
        // unlinked heading.
        if (_dcs.getUnanalyzedIndexStatistics().length > 0) {
            writeUnanalyzedIndexCatalogStatisticsPage(_dcs.getUnanalyzedIndexStatistics());
            DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, UNANALYZED_INDEXES_HEADING, UNANALYZED_INDEXES_FILENAME + ".html");
        } else {
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, UNANALYZED_INDEXES_HEADING);
        }
        DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getUnanalyzedIndexStatistics().length));
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableRowStart(writer);
        if (_dcs.getUnanalyzedHistograms().length > 0) {
            writeUnanalyzedHistogramCatalogStatisticsPage(_dcs.getUnanalyzedHistograms());
            DatabaseHTMLSupport.writeDatabaseHeaderCellWithLink(writer, UNANALYZED_HISTOGRAMS_HEADING, UNANALYZED_HISTOGRAMS_FILENAME + ".html");
        } else {
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, UNANALYZED_HISTOGRAMS_HEADING);
        }
        DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(_dcs.getUnanalyzedHistograms().length));
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableEnd(writer);
    }

    /**
     * Two-column table of run metadata: start, end and duration, the row-count flag and, when the
     * database keeps historical statistics, the previous-statistics settings.
     */
    private void renderGeneralInformationTable(BufferedWriter writer) throws IOException {
        TableRenderUtil.printTableStart(writer, null, null, "1", "0", "2");

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Start Time");
        // One SHORT date-time format in the default locale is reused for start, end and point in
        // time, so all three read alike.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        DatabaseHTMLSupport.writeDatabaseCell(writer, df.format(_dcs.getStartTime()));
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "End Time");
        DatabaseHTMLSupport.writeDatabaseCell(writer, df.format(_dcs.getEndTime()));
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Duration");
        // Duration rounds the millisecond difference up to whole seconds. For example, 2300 ms
        // gives 2.3, which ceil turns into 3.0, written as "3.0 seconds" because the double keeps
        // its decimal point. A zero difference gives "0.0 seconds".
        DatabaseHTMLSupport.writeDatabaseCell(writer, Math.ceil((_dcs.getEndTime().getTime() - _dcs.getStartTime().getTime()) / 1000.0) + " seconds");
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Include Actual Row Counts");
        DatabaseHTMLSupport.writeDatabaseCell(writer, Boolean.toString(_includeActualRowCounts));
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableRowStart(writer);

        // The show-previous flag and the point in time are written only when the helper reports
        // that the database supports historical statistics.
        if (DatabaseStatisticsHelper.dbSupportsHistoricalStatistics()) {

            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Show Previous Statistics");
            DatabaseHTMLSupport.writeDatabaseCell(writer, Boolean.toString(_dsh.isShowPreviousStatistics()));
            TableRenderUtil.printTableRowEnd(writer);

            TableRenderUtil.printTableRowStart(writer);
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Point In Time");
            // A null point in time is shown as "All Previous Statistics" instead of a date.
            DatabaseHTMLSupport.writeDatabaseCell(writer, (_dsh.getPointInTime() == null) ? "All Previous Statistics" : df.format(_dsh.getPointInTime()).toString());
            TableRenderUtil.printTableRowEnd(writer);

            TableRenderUtil.printTableEnd(writer);
        }
    }

    /**
     * Write unanalyzed index catalog statistics page.
     *
     * @param uicss unanalyzed index catalog statistics
     */
    private void writeUnanalyzedIndexCatalogStatisticsPage(IndexStatistics[] uicss) throws IOException {

        // Written under the fixed unanalyzed-index name in the report directory, which matches the
        // link written by renderUnanalyzedObjectsTable.
        BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + UNANALYZED_INDEXES_FILENAME + ".html"));

        DatabaseHTMLSupport.writeHTMLHeader(writer, null, UNANALYZED_INDEXES_HEADING, true, null);

        writer.write("<h3>" + UNANALYZED_INDEXES_HEADING + "</h3>");
        // The relative link back to index.html in the same directory keeps working after the
        // folder is unzipped elsewhere.
        writer.write("<a href=\"index.html\">Up</a>");

        // write default html table start
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, UNANALYZED_INDEXES_HEADING);

        // write header row
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Table Name", "Index Name", "Key Column Names", "Description"});

        // One row per index: table name, index name, key columns with sort direction, and
        // description.
        for (IndexStatistics uics : uicss) {
            TableRenderUtil.printTableRowStart(writer);
            DatabaseHTMLSupport.writeDatabaseCell(writer, uics.getTable().getName());
            DatabaseHTMLSupport.writeDatabaseCell(writer, uics.getName());
            DatabaseHTMLSupport.writeDatabaseCell(writer, uics.getKeyColumnNamesWithSortDir());
            String description = uics.getDescription();
            // A null or empty description is shown as the text "NULL", so the cell is never blank.
            if (description == null || description.length() == 0) {
                description = "NULL";
            }
            DatabaseHTMLSupport.writeDatabaseCell(writer, description);
            TableRenderUtil.printTableRowEnd(writer);
        }

        // close table
        TableRenderUtil.printTableEnd(writer);

        // close file
        writer.write("</body></html>");
        writer.flush();
        writer.close();

    }

    /**
     * Write unanalyzed histogram catalog statistics page.
     *
     * @param uhcss unanalyzed histogram catalog statistics
     */
    private void writeUnanalyzedHistogramCatalogStatisticsPage(Histogram[] uhcss) throws IOException {

        // Same layout as the unanalyzed index page, with only the table and histogram names in
        // each row.
        BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + UNANALYZED_HISTOGRAMS_FILENAME + ".html"));

        DatabaseHTMLSupport.writeHTMLHeader(writer, null, UNANALYZED_HISTOGRAMS_HEADING, true, null);

        writer.write("<h3>" + UNANALYZED_HISTOGRAMS_HEADING + "</h3>");
        writer.write("<a href=\"index.html\">Up</a>");

        // write default html table start
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, UNANALYZED_HISTOGRAMS_HEADING);

        // write header row
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Table Name", "Histogram Name"});

        for (Histogram uhcs : uhcss) {
            TableRenderUtil.printTableRowStart(writer);
            DatabaseHTMLSupport.writeDatabaseCell(writer, uhcs.getTable().getName());
            DatabaseHTMLSupport.writeDatabaseCell(writer, uhcs.getName());
            TableRenderUtil.printTableRowEnd(writer);
        }

        // close table
        TableRenderUtil.printTableEnd(writer);

        // close file
        writer.write("</body></html>");
        writer.flush();
        writer.close();

    }

    /**
     * Write out of date index catalog statistics page.
     *
     * @param icss     index catalog statistics
     * @param filename file name
     * @param heading  page heading
     */
    private void writeOutOfDateIndexCatalogStatisticsPage(IndexStatistics[] icss, String filename, String heading) throws IOException {

        // The page name comes from the caller's base name; for example,
        // OUT_OF_DATE_SOURCE_INDEXES_FILENAME gives outOfDateSourceIndexes.html, the target of the
        // link written on index.html.
        BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + filename + ".html"));

        // Extra CSS passed to the header shrinks th and td text to 75% for the wide index table
        // below.
        DatabaseHTMLSupport.writeHTMLHeader(writer, "th {width: 10; font-size: 75%}" + "\n" +
                "td {font-size: 75%}", heading, true, null);

        writer.write("<h3>" + heading + "</h3>");
        writer.write("<a href=\"index.html\">Up</a>");

        // No table-name column, but step tables are included. The heading also becomes the anchor
        // that the step tables' Return links jump back to.
        writeIndexCatalogStatisticsHTMLTable(icss, false, true, writer, heading);

        // close file
        writer.write("</body></html>");
        writer.flush();
        writer.close();

    }

    /**
     * Write out of date histogram catalog statistics page.
     *
     * @param hcss     histogram catalog statistics
     * @param filename file name
     * @param heading  page heading
     */
    private void writeOutOfDateHistogramCatalogStatisticsPage(Histogram[] hcss, String filename, String heading) throws IOException {

        BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + filename + ".html"));

        DatabaseHTMLSupport.writeHTMLHeader(writer, "th {width: 10; font-size: 75%}" + "\n" +
                "td {font-size: 75%}", heading, true, null);

        writer.write("<h3>" + heading + "</h3>");
        writer.write("<a href=\"index.html\">Up</a>");

        // Same arguments as the index page, so histogram names that have steps link to step tables
        // further down this page.
        writeHistogramCatalogStatisticsHTMLTable(hcss, false, true, writer, heading);

        // close file
        writer.write("</body></html>");
        writer.flush();
        writer.close();

    }

    /**
     * Write table catalog statistics summary page.
     *
     * @param tccs     table catalog statistics
     * @param heading  page heading
     * @param filename file name
     */
    private void writeTableCatalogStatisticsSummaryPage(TableStatistics[] tccs, String heading, String filename) throws IOException {

        // Summary page for one table group. Every table in the group also gets its own page,
        // written before its row, so the row's link points at a file that already exists.
        BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + filename + ".html"));

        DatabaseHTMLSupport.writeHTMLHeader(writer, null, heading, true, null);

        writer.write("<h3>" + heading + "</h3>");
        writer.write("<a href=\"index.html\">Up</a>");

        // write default html table start
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, heading);

        // Column layout: table name, the optional actual row count, then the database-specific
        // cell names taken from the first element. All elements should share those names, or the
        // cells will not line up under the header.
        List<String> cellNameList = new ArrayList<>();
        cellNameList.add("Table Name");
        if (_includeActualRowCounts) {
            cellNameList.add("Actual Row Count");
        }
        if (tccs.length > 0) {
            cellNameList.addAll(tccs[0].getSpecificCellNames());
        }

        // write header row
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, cellNameList.toArray(new String[cellNameList.size()]));

        for (int ctr = 0; ctr < tccs.length; ctr++) {
            // This summary's base name is passed as the parent page, so the table page's Up link
            // returns here.
            String tablePage = writeTableCatalogStatisticsPage(tccs[ctr], filename, null);
            TableRenderUtil.printTableRowStart(writer);
            // The link text is the raw table name, while the target is the encoded file name
            // returned above.
            TableRenderUtil.printTableCellWithLink(writer, null, null, tablePage, tccs[ctr].getTable().getName());
            if (_includeActualRowCounts) {
                DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(tccs[ctr].getActualRowCount()));
            }
            // Specific cells are written in the order returned, one under each specific header
            // name.
            String[] specificCellContents = tccs[ctr].getSpecificCellContents();
            for (int specificCtr = 0; specificCtr < specificCellContents.length; specificCtr++) {
                String specificCellContent = specificCellContents[specificCtr];
                DatabaseHTMLSupport.writeDatabaseCell(writer, specificCellContent);
            }
            TableRenderUtil.printTableRowEnd(writer);

        }

        // close file
        writer.write("</body></html>");
        writer.flush();
        writer.close();
    }

    /**
     * Write out table catalog statistics page.
     *
     * @param tcc        A table catalog statistics
     * @param parentPage file name of the page to link back to
     * @param heading    unused
     * @return the encoded file name of the written page
     */
    private String writeTableCatalogStatisticsPage(TableStatistics tcc, String parentPage, String heading) throws IOException {

        // The table name drives the file name, page title and anchor, and the headings of the
        // three sub-tables.
        String tableName = tcc.getTable().getName();

        // Encoded so the table name can serve as a file name in the directory and the zip. The
        // same encoded string is returned and used as the link target, so link and file agree.
        String encodedFileName = ZipUtil.encodeFileName(tableName + ".html");

        BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_dbCatStatsDir + File.separator + encodedFileName));

        String title = tableName + " Catalog Statistics";
        DatabaseHTMLSupport.writeHTMLHeader(writer, "th {width: 10; font-size: 75%}" + "\n" +
                "td {font-size: 75%}" + "\n" +
                "a {font-size: 75%}", title, true, null);

        writer.write("<h2>" + title + "</h2>");
        // Up link to the summary page; parentPage is a base name, so ".html" is appended here.
        writer.write("<a href=\"" + parentPage + ".html\">Up</a>");

        writer.write("<h1><a name=\"" + tableName + "\">" + tableName + " TableCatStats" + "</h1>");

        // write default html table start
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, tableName);

        // write table catalog statistics for table
        List<String> cellNameList = new ArrayList<>();
        // Single-row table for the table itself: the optional actual row count, then the specific
        // cells. There is no table-name column because the page covers one table.
        if (_includeActualRowCounts) {
            cellNameList.add("Actual Row Count");
        }
        cellNameList.addAll(tcc.getSpecificCellNames());

        // write header row
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, cellNameList.toArray(new String[cellNameList.size()]));
        TableRenderUtil.printTableRowStart(writer);
        if (_includeActualRowCounts) {
            DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(tcc.getActualRowCount()));
        }
        String[] specificCellContents = tcc.getSpecificCellContents();
        for (int specificCtr = 0; specificCtr < specificCellContents.length; specificCtr++) {
            String specificCellContent = specificCellContents[specificCtr];
            DatabaseHTMLSupport.writeDatabaseCell(writer, specificCellContent);
        }
        TableRenderUtil.printTableRowEnd(writer);
        TableRenderUtil.printTableEnd(writer);

        // Additional table statistics, index statistics and histograms follow. Each helper writes
        // nothing for an empty array, so a table without indexes simply has no index section.
        writeTableCatalogStatisticsHTMLTable(tcc.getAdditionalTableStatistics(), false, true, writer, tableName + " Additional TableCatStats");

        // write index catalog statistics for table
        writeIndexCatalogStatisticsHTMLTable(tcc.getOrderedIndexStatistics(), false, true, writer, tableName + " IndexCatStats");

        // write histogram catalog statistics for table
        writeHistogramCatalogStatisticsHTMLTable(tcc.getOrderedHistograms(), false, true, writer, tableName + " HistCatStats");

        // close file
        writer.write("</body></html>");
        writer.flush();
        writer.close();

        return encodedFileName;

    }

    /**
     * Generic multi-row table of table statistics that writes nothing for an empty array. Its
     * header's specific cell names come from the first element.
     */
    private void writeTableCatalogStatisticsHTMLTable(TableStatistics[] tcss, boolean printTableNames, boolean printSteps, Writer writer, String heading) throws IOException {

        if (tcss.length > 0) {
            // The heading serves as both the anchor name and the sortable table's identifier.
            writer.write("<h1><a name=\"" + heading + "\">" + heading + "</h1>");
            // write default html table start
            DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, heading);

            List<String> cellNameList = new ArrayList<>();
            if (printTableNames) {
                cellNameList.add("Table Name");
            }
            if (_includeActualRowCounts) {
                cellNameList.add("Actual Row Count");
            }
            if (tcss.length > 0) {
                cellNameList.addAll(tcss[0].getSpecificCellNames());
            }

            // write header row
            DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, cellNameList.toArray(new String[cellNameList.size()]));

            for (int ctr = 0; ctr < tcss.length; ctr++) {
                TableRenderUtil.printTableRowStart(writer);
                if (printTableNames) {
                    DatabaseHTMLSupport.writeDatabaseCell(writer, tcss[ctr].getTable().getName());
                }
                if (_includeActualRowCounts) {
                    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(tcss[ctr].getActualRowCount()));
                }
                String[] specificCellContents = tcss[ctr].getSpecificCellContents();
                for (int specificCtr = 0; specificCtr < specificCellContents.length; specificCtr++) {
                    String specificCellContent = specificCellContents[specificCtr];
                    DatabaseHTMLSupport.writeDatabaseCell(writer, specificCellContent);
                }
                TableRenderUtil.printTableRowEnd(writer);
            }

            // close table
            TableRenderUtil.printTableEnd(writer);
        }

    }

    /**
     * Write index catalog statistics HTML table start, header row, and rows.
     *
     * @param icss              index catalog statistics
     * @param printSteps        should step statistics be printed
     * @param writer            file writer
     * @param printTableNames   print table names
     */
    private void writeIndexCatalogStatisticsHTMLTable(IndexStatistics[] icss, boolean printTableNames, boolean printSteps, Writer writer, String heading) throws IOException {

        // An empty array produces no heading, table or steps; this check is also what allows the
        // icss[0] reads below.
        if (icss.length > 0) {
            writer.write("<h1><a name=\"" + heading + "\">" + heading + "</h1>");

            // write index catalog statistics for table
            DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, heading);

            // write intro row
            TableRenderUtil.printTableRowStart(writer);
            if (printTableNames) {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Table Name");
            }
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Index Name");
            DatabaseHTMLSupport.writeDatabaseHeaderCellWithWidth(writer, "Key Column Names", "200");
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Unique");
            // Attribute header names come from the first index, while each row writes its own
            // values, so every entry should return the same number of attributes to keep the
            // columns aligned.
            for (String s : icss[0].getAttributeNames())
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, s);
            if (icss.length > 0 && icss[0].getDensityStatistics().length > 0) {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "ALL DENSITY FOR COLUMNS");
            }
            TableRenderUtil.printTableRowEnd(writer);

            // write rows
            for (int rowCtr = 0; rowCtr < icss.length; rowCtr++) {
                TableRenderUtil.printTableRowStart(writer);

                IndexStatistics ics = icss[rowCtr];

                String[] attributeValues = ics.getAttributeValues();
                List<Comparable> values = new ArrayList<>();

                if (printTableNames) {
                    DatabaseHTMLSupport.writeDatabaseCell(writer, ics.getTable().getName());
                }
                // With printSteps set, an index that has step statistics gets a link to "#index"
                // plus its name, e.g. "#indexIX_A". That matches the anchor
                // writeStepCatalogStatistics writes for it later on this page.
                if (printSteps && icss[rowCtr].getStepStatistics().length > 0) {
                    DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, ics.getName(), "#index" + ics.getName(), null);
                } else {
                    DatabaseHTMLSupport.writeDatabaseCell(writer, ics.getName());
                    values.add(ics.getName());
                }
                DatabaseHTMLSupport.writeDatabaseCell(writer, ics.getKeyColumnNamesWithSortDir().toString());
                DatabaseHTMLSupport.writeDatabaseCell(writer, Boolean.valueOf(ics.isUnique()));
                for (String s : attributeValues)
                    DatabaseHTMLSupport.writeDatabaseCell(writer, s);

                // Density statistics are drawn as a nested table inside one cell. Its rows are
                // labelled 0, 1, 2 and so on by position, and its column names come from dss[0],
                // which exists because this branch runs only for a non-empty array. An index
                // without density statistics gets an empty cell.
                if (icss[rowCtr].getDensityStatistics().length > 0) {
                    TableRenderUtil.printTableCellStart(writer);
                    TablePrinter innerTable = new TablePrinter("All Density For Columns").withoutHeader().usingWidth(100);
                    StepStatistics[] dss = icss[rowCtr].getDensityStatistics();
                    String[] attributeNames = dss[0].getAttributeNames();

                    innerTable.addColumn(attributeNames);

                    for (int j = 0; j < dss.length; j += 1) {
                        StepStatistics ds = dss[j];

                        innerTable.addCells(Integer.toString(j), ds.getAttributeValues());
                    }

                    innerTable.print(writer);
                    TableRenderUtil.printTableCellEnd(writer);
                } else {
                    TableRenderUtil.printEmptyTableCell(writer);
                }

                TableRenderUtil.printTableRowEnd(writer);
            }

            // close table
            TableRenderUtil.printTableEnd(writer);

            // write steps statistics if requested
            if (printSteps) {
                // Step tables are written after the main table closes, in the same order as its
                // rows. They are written only for entries that have steps, which are exactly the
                // entries linked above.
                for (int rowCtr = 0; rowCtr < icss.length; rowCtr++) {
                    StepStatistics[] scs = icss[rowCtr].getStepStatistics();
                    if (scs.length > 0) {
                        writeStepCatalogStatistics("index", icss[rowCtr], scs, writer, heading);
                    }
                }
            }

        }
    }

    /**
     * Write histogram catalog statistics HTML table start, header row, and rows.
     *
     * @param hcss            histogram catalog statistics
     * @param printTableNames print table names
     * @param printSteps      print steps
     * @param writer          file writer
     */
    private void writeHistogramCatalogStatisticsHTMLTable(Histogram[] hcss, boolean printTableNames, boolean printSteps, Writer writer, String heading) throws IOException {

        // The first histogram's attribute names fix both the header and how many values are read
        // from each row, so every histogram must supply at least that many values.
        if (hcss.length > 0) {
            String[] attributeNames = hcss[0].getAttributeNames();

            writer.write("<h1><a name=\"" + heading + "\">" + heading + "</h1>");

            // write histogram catalog statistics for table
            DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, heading);

            // write intro row
            TableRenderUtil.printTableRowStart(writer);
            if (printTableNames) {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Table Name");
            }
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Histogram Name");
            for (int ctr = 0; ctr < attributeNames.length; ctr++) {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, attributeNames[ctr]);
            }
            if (hcss.length > 0 && hcss[0].getDensityStatistics().length > 0) {
                DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "ALL DENSITY FOR COLUMNS");
            }
            TableRenderUtil.printTableRowEnd(writer);

            // write rows
            for (int rowCtr = 0; rowCtr < hcss.length; rowCtr++) {
                TableRenderUtil.printTableRowStart(writer);
                Histogram hcs = hcss[rowCtr];
                Object[] attributeValues = hcs.getAttributeValues();
                if (printTableNames) {
                    // The table name for a histogram row is written with the header-cell helper,
                    // inside a data row.
                    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, hcs.getTable().getName());
                }
                // The link target "#histogram" plus the name pairs with the anchor that
                // writeStepCatalogStatistics builds from "histogram" and the same name.
                if (printSteps && hcss[rowCtr].getStepStatistics().length > 0) {
                    TableRenderUtil.printTableCellWithLink(writer, null, null, "#histogram" + hcs.getName(), hcs.getName());
                } else {
                    DatabaseHTMLSupport.writeDatabaseCell(writer, hcs.getName());
                }
                for (int colCtr = 0; colCtr < attributeNames.length; colCtr++) {
                    DatabaseHTMLSupport.writeDatabaseCell(writer, attributeValues[colCtr]);
                }

                // Same nested density table as for indexes, built per histogram from its own
                // density statistics.
                if (hcs.getDensityStatistics().length > 0) {
                    TableRenderUtil.printTableCellStart(writer);
                    TablePrinter innerTable = new TablePrinter("All Density For Columns").withoutHeader().usingWidth(100);
                    StepStatistics[] dss = hcs.getDensityStatistics();
                    String[] attrNames = dss[0].getAttributeNames();

                    innerTable.addColumn(attrNames);

                    for (int j = 0; j < dss.length; j += 1) {
                        StepStatistics ds = dss[j];

                        innerTable.addCells(Integer.toString(j), ds.getAttributeValues());
                    }

                    innerTable.print(writer);
                    TableRenderUtil.printTableCellEnd(writer);
                } else {
                    TableRenderUtil.printEmptyTableCell(writer);
                }

                TableRenderUtil.printTableRowEnd(writer);
            }

            // close table
            TableRenderUtil.printTableEnd(writer);

            // Step tables follow the main table, only for the histograms linked above.
            if (printSteps) {
                for (int rowCtr = 0; rowCtr < hcss.length; rowCtr++) {
                    StepStatistics[] scs = hcss[rowCtr].getStepStatistics();
                    if (scs.length > 0) {
                        writeStepCatalogStatistics("histogram", hcss[rowCtr], scs, writer, heading);
                    }
                }
            }
        }
    }

    /**
     * Write step catalog statistics
     *
     * @param stepType   "index" or "histogram", used for the anchor name
     * @param css        the index or histogram the steps belong to
     * @param scss       step statistics
     * @param writer     file writer
     * @param returnLink anchor to link back to
     */
    private void writeStepCatalogStatistics(String stepType, CatalogSubStatistics css, StepStatistics[] scss, Writer writer, String returnLink)
            throws IOException {

        // The anchor name is stepType plus the object's name; for example, "index" and "IX_A" give
        // "indexIX_A", the target of the links written in the index and histogram tables. It is
        // printed inside an h5.
        LinkPrinter link = new LinkPrinter(stepType + css.getName(), "").asName().withTag("h5");
        link.print(writer);

        // When previous statistics are shown, the title adds the object's first attribute value in
        // parentheses; otherwise the name is followed by a single space.
        TablePrinter table = new TablePrinter("Steps for " + stepType + " " + css.getName() + (_dsh.isShowPreviousStatistics() ? " (" + css.getAttributeValues()[0] + ") " : " "));
        // Column names come from the first step, so scss must be non-empty; both callers pass it
        // only when its length is greater than zero.
        String[] attributeNames = scss[0].getAttributeNames();

        table.addColumn(attributeNames);

        for (int rowCtr = 0; rowCtr < scss.length; rowCtr++) {
            StepStatistics hcs = scss[rowCtr];
            // Each row is labelled by its position, starting at 0.
            table.addCells(Integer.toString(rowCtr), hcs.getAttributeValues());
        }

        table.print(writer);

        // The Return link targets "#" plus returnLink, which is the heading the calling table
        // method wrote as an anchor name above its table.
        link = new LinkPrinter("#" + returnLink, "Return");
        link.print(writer);
    }

    /**
     * Turns the library's TIoException into a DBException that carries the failing path and
     * message, so callers of the render methods see the project's exception type.
     */
    private void copyJsFileToTarget(String targetDirectory) {
        try {
            DatabaseHTMLSupport.copyJsFileToTarget(targetDirectory);
        } catch (TIoException e) {
            throw new DBException(PLDisplayKeys.Java_Database_UnableToWriteToFile, new String[]{e.getPath().toPathString(), e.getMessage()});
        }
    }

    /**
     * Deleting an existing directory first means each render starts empty; mkdirs then recreates
     * the directory along with any missing parents.
     */
    private void createDirectory(String targetDirectory) {
        File rootDirectory = new File(targetDirectory);
        if (rootDirectory.exists()) {
            FileUtil.deleteDirectoryRecursively(rootDirectory);
        }
        rootDirectory.mkdirs();
    }

}
