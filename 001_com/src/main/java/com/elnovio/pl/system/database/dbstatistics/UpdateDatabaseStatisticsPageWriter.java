/*
 * Builds a browsable HTML report for one stored update statistics run and can package it as a zip.
 * renderUpdateDatabaseStatistics loads the run by id and writes one page per table into a per-id
 * directory under the webapp temp dir. It then writes index.html linking those pages, and later
 * calls reuse that index as a cache. downloadUpdateDatabaseStatistics renders or reuses that
 * directory and zips it next to itself, and deleteUpdateStatsFiles removes both the directory and
 * the zip. Whether a deletes column appears depends on the database type through
 * dbSupportsOnlySingleCounter, which the index and the table pages each query on their own.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseUpdateStats;
import com.elnovio.pl.system.database.TableUpdateStats;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.system.typelist.tl.TableUpdateStatsType;
import com.elnovio.pl.system.upgrader.TableUpdateStatsStatement;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TIoException;

public class UpdateDatabaseStatisticsPageWriter {

    /**
     * Static, so renders are serialized across every instance of this class, not just per object.
     * It is held for the whole check-then-write sequence in renderUpdateDatabaseStatistics.
     */
    private static final Object RENDER_LOCK = new Object();

    public UpdateDatabaseStatisticsPageWriter() {
    }

    /**
     * Returns a zip of the report for the run id, rendering first if index.html is not present
     * yet. The directory to zip is the index path cut at its last separator, so for id 7 it is the
     * DatabaseUpdateStatistics7 directory, and the zip lands one level up. ZipUtil.zipDirectory
     * runs on every call, even when the pages came from the cache.
     */
    public File downloadUpdateDatabaseStatistics(int id) {
        String indexFile = renderUpdateDatabaseStatistics(id);

        String pathToHTMLFiles = indexFile.substring(0, indexFile.lastIndexOf(File.separatorChar));
        String zipFile = genZipFilePath(id, "DatabaseUpdateStatistics");

        ZipUtil.zipDirectory(pathToHTMLFiles, zipFile, true);
        return new File(zipFile);
    }

    /**
     * Delete all update statistics files (html and zip) for an update statistics run.
     *
     * @param id the DatabaseUpdateStats id
     */
    public void deleteUpdateStatsFiles(int id) {
        // Uses the same path builders as rendering and zipping, so it removes exactly what they
        // create for this id. The boolean from File.delete is ignored, so a missing zip raises
        // nothing.
        String targetDirectory = genTargetDirectory(id);
        FileUtil.deleteDirectoryRecursively(targetDirectory);

        String zipFilePath = genZipFilePath(id, "DatabaseUpdateStatistics");
        File file = new File(zipFilePath);
        file.delete();
    }

    /**
     * Writes a list of every non-null Version property key with its value, using an empty string
     * for a null value. An IOException is rethrown unchecked, so it aborts the whole render.
     */
    private void writeVersionInformation(BufferedWriter writer) {
        try {
            writer.write("<b>Elnovio Version<b><br/><ul>");
            writer.newLine();
            for (Object property : Version.getPropertyKeys()) {
                if (property != null) {
                    Object value = Version.getPropertyValue(property.toString());
                    if (value == null) {
                        value = "";
                    }
                    writer.write("<li>" + property.toString() + " : " + value.toString() + "</li>");
                    writer.newLine();
                }
            }
            writer.write("</ul><br/>");
            writer.newLine();
        } catch (IOException e) {
            throw new RuntimeException("Unable to write UpdateStatistics comparison page version header", e);
        }
    }

    /**
     * Returns the path of index.html. The directory is created before any file is written into it.
     * Renders run one at a time, and a render that fails removes the directory, so later calls
     * reuse index.html only once it has been written in full.
     */
    public String renderUpdateDatabaseStatistics(int id) {
        // The existence of index.html is the only cache test, and the stored run is not reloaded
        // when it is present. This relies on renderPages writing index.html last, after every
        // table page.
        synchronized (RENDER_LOCK) {
            String targetDirectory = genTargetDirectory(id);
            String indexFile = targetDirectory + File.separator + "index.html";

            if (new File(indexFile).exists()) {
                return indexFile;   //if the index already exists we are done (we are caching)
            }
            createDirectory(targetDirectory);
            // rendered becomes true only after renderPages returns. Any exception, whether a
            // wrapped IOException, a DBException or another runtime exception, leaves it false, so
            // the finally block deletes the partly written directory before the exception
            // propagates.
            boolean rendered = false;
            try {
                renderPages(id, targetDirectory, indexFile);
                rendered = true;
            } finally {
                if (!rendered) {
                    FileUtil.deleteDirectoryRecursively(targetDirectory);
                }
            }
            return indexFile;
        }
    }

    /**
     * Writes the per-table pages first and collects one index row per table in memory. Only then
     * does it open index.html, so the index never exists while table pages are still being
     * written. Any IOException is rethrown as RuntimeException, and the returned path is the
     * indexFile argument unchanged.
     */
    private String renderPages(int id, String targetDirectory, String indexFile) {
        // Copies the shared script into the directory before any page is written. A TIoException
        // from the copy becomes a DBException carrying the failing path and message.
        copyJsFileToTarget(targetDirectory);

        Key ddKey = new Key(DatabaseUpdateStats.TYPE.get(), id);
        DatabaseUpdateStats databaseUpdateStats = ((DatabaseUpdateStats) DatabaseDependencies.getEntitySource().loadBean(ddKey));
        // An empty array still produces an index, with a table header and no rows.
        TableUpdateStats[] tableUpdateStats = databaseUpdateStats.getTableUpdateStats();

        final StringWriter tableUpdateStatsWriter = new StringWriter();

        for (TableUpdateStats tableUpdateStat : tableUpdateStats) {
            try {
                // The returned file name is relative, and it works as a link only because the
                // table pages and index.html share one directory.
                String tableFileName = renderTableUpdateStats(tableUpdateStat, targetDirectory);
                TableRenderUtil.printTableRowStart(tableUpdateStatsWriter);
                TableRenderUtil.printTableCellWithLink(tableUpdateStatsWriter, Alignment.LEFT, null, tableFileName, tableUpdateStat.getTableName());
                DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsWriter, tableUpdateStat.getRowcnt());
                DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsWriter, tableUpdateStat.getInserts());
                // The deletes cell is skipped exactly when the header below lists a single counter
                // column, which keeps cells and columns aligned. Both places must change together.
                if (!dbSupportsOnlySingleCounter()) {
                    DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsWriter, tableUpdateStat.getDeletes());
                }
                DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsWriter, tableUpdateStat.getStartTime().toString());
                DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsWriter, tableUpdateStat.getEndTime().toString());
                // Elapsed seconds come from the millisecond timestamps; for example, start 1000
                // and end 3500 give (3500 - 1000) / 1000.0 = 2.5.
                DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsWriter, Double.toString((tableUpdateStat.getEndTime().getTime() - tableUpdateStat.getStartTime().getTime()) / 1000.0));
                TableRenderUtil.printTableRowEnd(tableUpdateStatsWriter);
            } catch (IOException e) {
                throw new RuntimeException("Unable to render DataDistribution Pages", e);
            }
        }

        try {
            // Opened only after every table page has been written without error.
            BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(indexFile));
            String reportTitle = "Update Statistics ID:  " + databaseUpdateStats.getId();
            DatabaseHTMLSupport.writeHTMLHeader(writer, null, reportTitle, true, null);
            writer.write("<a name=\"TOP\">");
            writer.newLine();
            writer.write("<h3>" + reportTitle + "</h3>");
            renderDatabaseUpdateStatisticsHeaderInfo(writer, databaseUpdateStats);
            if (tableUpdateStatsWriter.toString() != null) {
                writer.write("<h4><a name=\"USR\">" + "Tables" + "</h4>");
                writer.write("<a href=\"#TOP\">top</a>");
                DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Tables");
                final List<String> cols = new ArrayList<String>();
                cols.add("Table Name");
                cols.add("Num Rows");
                // Mirrors the per-row cells above: for a single counter database, the inserts
                // value appears under the counter name and no deletes column exists.
                if (dbSupportsOnlySingleCounter()) {
                    cols.add(getSingleCounterName());
                } else {
                    cols.add("Num Inserts");
                    cols.add("Num Deletes");
                }
                cols.add("Start Time");
                cols.add("End Time");
                cols.add("Elapsed Time" + "(seconds)");

                DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, cols.toArray(new String[cols.size()]));
                writer.write(tableUpdateStatsWriter.toString());
                TableRenderUtil.printTableEnd(writer);
            }

            writer.write("<a href=\"#TOP\">top</a><br/>");
            writeVersionInformation(writer);
            writer.write("</body></html>");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            throw new RuntimeException("Unable to render DataDistribution Pages", e);
        }
        return indexFile;
    }

    /**
     * Writes the run summary table: the HTML-escaped description, start and end times, thread
     * count and incremental flag. For incremental runs it adds the threshold percent and the
     * threshold query. Every value except the description goes through toString, so each of them
     * must be non-null.
     */
    private void renderDatabaseUpdateStatisticsHeaderInfo(final BufferedWriter writer, final DatabaseUpdateStats databaseUpdateStats) throws IOException {

        TableRenderUtil.printBorderedTableStart(writer, (String[][]) null);
        writer.newLine();
        TableRenderUtil.printTableRowStart(writer);

        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Description");
        TableRenderUtil.printTableCellStart(writer, 0, null, null, "800", "top", Alignment.LEFT);

        writer.write(HTMLRenderUtil.escape((databaseUpdateStats.getDescription() == null) ? null : databaseUpdateStats.getDescription()));
        TableRenderUtil.printTableCellEnd(writer);
        TableRenderUtil.printTableRowEnd(writer);

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Start Time");
        DatabaseHTMLSupport.writeDatabaseCell(writer, databaseUpdateStats.getStartTime().toString());
        TableRenderUtil.printTableRowEnd(writer);
        writer.newLine();

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "End Time");
        DatabaseHTMLSupport.writeDatabaseCell(writer, databaseUpdateStats.getEndTime().toString());
        TableRenderUtil.printTableRowEnd(writer);
        writer.newLine();

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Number of Threads Used");
        DatabaseHTMLSupport.writeDatabaseCell(writer, databaseUpdateStats.getNumThreads().toString());
        TableRenderUtil.printTableRowEnd(writer);
        writer.newLine();

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Incremental");
        DatabaseHTMLSupport.writeDatabaseCell(writer, databaseUpdateStats.isIncremental().toString());
        TableRenderUtil.printTableRowEnd(writer);
        TableRenderUtil.printTableRowStart(writer);
        writer.newLine();

        // The two extra rows appear only for incremental runs.
        if (databaseUpdateStats.isIncremental()) {
            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Threshold Percent");
            DatabaseHTMLSupport.writeDatabaseCell(writer, databaseUpdateStats.getIncrementalThresholdPercent().toString());
            TableRenderUtil.printTableRowEnd(writer);
            writer.newLine();

            DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Query Used to determine if current statistics exceed threshold");
            DatabaseHTMLSupport.writeDatabaseCell(writer, databaseUpdateStats.getUpdateStatisticsSQL().toString());
            TableRenderUtil.printTableRowEnd(writer);
            writer.newLine();
        }

        TableRenderUtil.printTableEnd(writer);
        writer.newLine();
    }

    /**
     * Per-run directory under the webapp context temp dir; for id 7 it is
     * <temp>/DatabaseUpdateStatistics/DatabaseUpdateStatistics7. Rendering, zipping and deletion
     * all build their paths from this, so changing it moves all three together.
     */
    private String genTargetDirectory(int id) {
        return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + "DatabaseUpdateStatistics" + File.separator
                + "DatabaseUpdateStatistics" + Integer.toString(id);
    }

    /**
     * Places the zip beside the run directory by dropping the last path element and appending type
     * plus id. With type DatabaseUpdateStatistics and id 7 this gives
     * <temp>/DatabaseUpdateStatistics/DatabaseUpdateStatistics7.zip.
     */
    private String genZipFilePath(int id, final String type) {
        String dirPath = genTargetDirectory(id);
        String zipFileDirPath = dirPath.substring(0, dirPath.lastIndexOf(File.separatorChar));
        return zipFileDirPath + File.separator + type + Integer.toString(id) + ".zip";
    }

    /**
     * Create a directory - if it already exists do nothing.
     *
     * @param targetDirectory the directory to create
     * @return true if it did not exist already
     */
    private boolean createDirectory(String targetDirectory) {
        File rootDirectory = new File(targetDirectory);
        if (rootDirectory.exists()) {
            return false;
        }
        // mkdirs also creates the shared DatabaseUpdateStatistics parent on first use. On failure
        // it raises a DBException that carries the absolute path.
        if (!rootDirectory.mkdirs()) {
            throw new DBException(PLDisplayKeys.Java_Database_UnableToCreateDir, new String[]{
                rootDirectory.getAbsolutePath()});
        }
        return true;
    }

    private void copyJsFileToTarget(String targetDirectory) {
        try {
            DatabaseHTMLSupport.copyJsFileToTarget(targetDirectory);
        } catch (TIoException e) {
            throw new DBException(PLDisplayKeys.Java_Database_UnableToWriteToFile, new String[]{e.getPath().toPathString(), e.getMessage()});
        }
    }

    /**
     * Writes one table's detail page and returns its file name, which renderPages uses as the link
     * target in the index. The name is ZipUtil.encodeFileName of the table name plus .html, and
     * the page links back to index.html by relative name. IOExceptions propagate to renderPages,
     * which wraps them.
     */
    private String renderTableUpdateStats(TableUpdateStats tableUpdateStat, String targetDirectory) throws IOException {
        String tableName = tableUpdateStat.getTableName();
        String tableNameEntityName = tableName;
        String tableFileName = ZipUtil.encodeFileName(tableNameEntityName) + ".html";
        BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(targetDirectory + File.separator + tableFileName));
        String title = "Update Statistics Report for Table: " + tableName;
        DatabaseHTMLSupport.writeHTMLHeader(writer, null, title, true, null);

        writer.write("<a name=\"TOP\">");
        writer.newLine();
        writer.write("<h3>");
        writer.write(title);
        writer.write("</h3>");
        writer.write("<p><strong>" + "Update Statistics" + " ID</strong>:"
                + " <a href=\"" + "index.html" + "\">" + tableUpdateStat.getDatabaseUpdateStatsID() + "</a>");
        writer.write("<br><strong>" + "Number of rows" + "</strong>: " + tableUpdateStat.getRowcnt());
        // Same single-counter rule as the index: the inserts value is labelled with the counter
        // name, and no deletes line is written.
        if (dbSupportsOnlySingleCounter()) {
            writer.write("<br><strong>" + "Number of " + getSingleCounterName() + "</strong>: " + tableUpdateStat.getInserts());
        } else {
            writer.write("<br><strong>" + "Number of inserts" + "</strong>: " + tableUpdateStat.getInserts());
            writer.write("<br><strong>" + "Number of deletes" + "</strong>: " + tableUpdateStat.getDeletes());
        }
        writer.write("<br><strong>" + "Start Time" + "</strong>: "
                + tableUpdateStat.getStartTime().toString());
        writer.write("<br><strong>" + "End Time" + "</strong>: "
                + tableUpdateStat.getEndTime().toString());
        writer.write("<br><strong>" + "Duration" + "</strong>: "
                + Double.toString((tableUpdateStat.getEndTime().getTime() - tableUpdateStat.getStartTime().getTime()) / 1000.0) + " seconds");
        writer.write("</p>");

        // Statements are fetched in three groups: table, histogram and index. Each group is chosen
        // by looking up the TableUpdateStats type property whose code matches a
        // TableUpdateStatsType constant, and each row shows the statement's object name with its
        // statement text.
        final TableUpdateStatsStatement[] tableUpdateStatsStatements = tableUpdateStat.getTableUpdateStatsStatementsByUpdateStatsTypes((IAssociativeArrayPropertyInfo) TableUpdateStats.TYPE.get().getTypeInfo().getProperty(TableUpdateStatsType.TC_TABLE.get().getCode()));
        final TableUpdateStatsStatement[] histogramUpdateStatsStatements = tableUpdateStat.getTableUpdateStatsStatementsByUpdateStatsTypes((IAssociativeArrayPropertyInfo) TableUpdateStats.TYPE.get().getTypeInfo().getProperty(TableUpdateStatsType.TC_HISTOGRAM.get().getCode()));
        final TableUpdateStatsStatement[] indexUpdateStatsStatements = tableUpdateStat.getTableUpdateStatsStatementsByUpdateStatsTypes((IAssociativeArrayPropertyInfo) TableUpdateStats.TYPE.get().getTypeInfo().getProperty(TableUpdateStatsType.TC_INDEX.get().getCode()));

        final Writer tableUpdateStatsStatementsWriter = new StringWriter();
        final Writer histogramUpdateStatsStatementsWriter = new StringWriter();
        final Writer indexUpdateStatsStatementsWriter = new StringWriter();

        // Each group is rendered into its own in-memory buffer first, so the contents list can be
        // written before the sections themselves.
        if (0 != tableUpdateStatsStatements.length) {
            for (TableUpdateStatsStatement oneStatement : tableUpdateStatsStatements) {
                final Writer twriter = tableUpdateStatsStatementsWriter;
                TableRenderUtil.printTableRowStart(twriter);
                TableRenderUtil.printTableCell(twriter, Alignment.LEFT, null, oneStatement.getObjectName()); // this is Table name
                DatabaseHTMLSupport.writeDatabaseCell(twriter, oneStatement.getUpdateStatsStatement());
                TableRenderUtil.printTableRowEnd(twriter);
            }
        }
        if (0 != histogramUpdateStatsStatements.length) {
            for (TableUpdateStatsStatement oneStatement : histogramUpdateStatsStatements) {
                final Writer hwriter = histogramUpdateStatsStatementsWriter;
                TableRenderUtil.printTableRowStart(hwriter);
                TableRenderUtil.printTableCell(hwriter, Alignment.LEFT, null, oneStatement.getObjectName());
                DatabaseHTMLSupport.writeDatabaseCell(hwriter, oneStatement.getUpdateStatsStatement());
                TableRenderUtil.printTableRowEnd(hwriter);
            }
        }
        if (0 != indexUpdateStatsStatements.length) {
            for (TableUpdateStatsStatement oneStatement : indexUpdateStatsStatements) {
                final Writer iwriter = indexUpdateStatsStatementsWriter;
                TableRenderUtil.printTableRowStart(iwriter);
                TableRenderUtil.printTableCell(iwriter, Alignment.LEFT, null, oneStatement.getObjectName());
                DatabaseHTMLSupport.writeDatabaseCell(iwriter, oneStatement.getUpdateStatsStatement());
                TableRenderUtil.printTableRowEnd(iwriter);
            }
        }

        // The hrefs in this list must match the anchor names written in the sections below.
        writer.write("<ul>");
        if (tableUpdateStatsStatementsWriter.toString() != null) {
            writer.write("<li><a href=\"#TUSS\">" + "Table Update Statistics Statements" + "</a></li>");
        }
        if (histogramUpdateStatsStatementsWriter.toString() != null) {
            writer.write("<li><a href=\"#HUSS\">" + "Histogram Update Statistics Statements" + "</a></li>");
        }
        if (indexUpdateStatsStatementsWriter.toString() != null) {
            writer.write("<li><a href=\"#IUSS\">" + "Index Update Statistics Statements" + "</a></li>");
        }
        writer.write("</ul>");

        if (tableUpdateStatsStatementsWriter.toString() != null) {
            writer.write("<h4><a name=\"TUSS\">" + "Update Statistics Statements for Tables" + "</h4>");
            writer.write("<a href=\"#TOP\">top</a>");
            DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Update Statistics Statements for Tables");
            DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Table Name", "Update Statistics Statement"});
            writer.write(tableUpdateStatsStatementsWriter.toString());
            TableRenderUtil.printTableEnd(writer);
        }
        if (histogramUpdateStatsStatementsWriter.toString() != null) {
            writer.write("<h4><a name=\"HUSS\">" + "Update Statistics Statements for Histograms" + "</h4>");
            writer.write("<a href=\"#TOP\">top</a>");
            DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Update Statistics Statements for Tables");
            DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Histogram Name", "Update Statistics Statement"});
            writer.write(histogramUpdateStatsStatementsWriter.toString());
            TableRenderUtil.printTableEnd(writer);
        }
        if (indexUpdateStatsStatementsWriter.toString() != null) {
            writer.write("<h4><a name=\"IUSS\">" + "Update Statistics Statements for Indexes" + "</h4>");
            writer.write("<a href=\"#TOP\">top</a>");
            DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Update Statistics Statements for Tables");
            DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Index Name", "Update Statistics Statement"});
            writer.write(indexUpdateStatsStatementsWriter.toString());
            TableRenderUtil.printTableEnd(writer);
        }

        // Closing flushes the buffered page to disk, and only then is the file name returned for
        // linking.
        writer.write("</body></html>");
        writer.flush();
        writer.close();

        return tableFileName;
    }

    /**
     * Decides whether reports show one modification counter instead of separate inserts and
     * deletes. It reads the current database type on every call, so the index and the table pages
     * agree only while that type stays the same.
     */
    public static boolean dbSupportsOnlySingleCounter() {
        return DatabaseDependencies.getDatabase().getDBType().isSQLServer();
    }

    /**
     * Label used as both the index column header and the table page line for the single counter.
     */
    public static String getSingleCounterName() {
        return "RowModCtr";
    }
}
