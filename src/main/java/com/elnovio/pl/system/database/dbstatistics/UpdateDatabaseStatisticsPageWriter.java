/*
 * Renders one stored statistics-update run, a DatabaseUpdateStats entity and its TableUpdateStats
 * rows, as a folder of static HTML pages under the webapp temp directory, and can zip that folder
 * for download. renderUpdateDatabaseStatistics is the entry point: under a static lock it reuses
 * an existing index.html, or else calls renderPages, which loads the entity, writes one page per
 * table through renderTableUpdateStats and then writes the index that links to them.
 * downloadUpdateDatabaseStatistics renders first and then zips the folder, and
 * deleteUpdateStatsFiles removes both so that the next render rebuilds from the database.
 * genTargetDirectory and genZipFilePath derive every path from the id.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.web.render.html.TableRenderUtil;

import entity.DatabaseUpdateStats;
import entity.TableUpdateStats;
import entity.TableUpdateStatsStatement;

import gw.pl.persistence.core.Key;
import gw.pl.util.FileUtil;
import gw.pl.util.HTMLEscapeUtil;
import gw.pl.util.ServletProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TIoException;

import typekey.TableUpdateStatsType;

public class UpdateDatabaseStatisticsPageWriter {

  /**
   * Static, so renders are serialized across all instances; without it two threads rendering the
   * same id could both find index.html missing and write into one directory at the same time.
   */
  private static final Object RENDER_LOCK = new Object();

  /**
   * Rendering runs before zipping, so the zip sees a complete directory. For id 42 the index is
   * .../DatabaseUpdateStatistics/DatabaseUpdateStatistics42/index.html, and cutting at the last
   * separator gives the report directory .../DatabaseUpdateStatistics42.
   */
  public File downloadUpdateDatabaseStatistics(long id) {

    String indexFile = renderUpdateDatabaseStatistics(id);
    // Zip it up and return a handle to it
    String pathToHTMLFiles = indexFile.substring(0, indexFile.lastIndexOf(File.separatorChar));

    // The zip is placed in the shared parent folder, beside the report directory rather than
    // inside it, e.g. .../DatabaseUpdateStatistics/DatabaseUpdateStatistics42.zip, so the zipped
    // directory does not contain its own archive.
    String zipFile = genZipFilePath(id, "DatabaseUpdateStatistics");
    ZipUtil.zipDirectory(pathToHTMLFiles, zipFile, true);

    return new File(zipFile);

  }

  /**
   * Removes both the report directory and its zip. Rendering skips any id whose index.html already
   * exists, so a report is rebuilt from the database only after this runs. An absent zip is
   * ignored, since the result of delete is not checked.
   */
  public void deleteUpdateStatsFiles(long id) {
    String targetDirectory = genTargetDirectory(id);
    FileUtil.deleteDirectoryRecursively(new File(targetDirectory));
    String zipFilePath = genZipFilePath(id, "DatabaseUpdateStatistics");
    File file = new File(zipFilePath);
    file.delete();
  }

  /**
   * Null keys are skipped and null values print as an empty string. The IOException is rethrown
   * unchecked so renderPages needs no extra handling, and it still reaches the cleanup in
   * renderUpdateDatabaseStatistics.
   */
  private void writeVersionInformation(BufferedWriter writer) {
    try {
      writer.write("<b>Elnovio Version<b><br/><ul>");
      writer.newLine();
      for (Object o : Version.getPropertyKeys()) {
        if (o != null) {
          Object v = Version.getPropertyValue(o.toString());
          if (v == null) {
            v = "";
          }
          writer.write("<li>" + o.toString() + " : " + v.toString() + "</li>");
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
   * Returns the path of index.html. Per-table pages are written first, because each index row
   * links to the file name that renderTableUpdateStats returns. Rows are buffered until the index
   * file is opened. Renders run one at a time, and a render that fails removes the directory, so
   * later calls reuse index.html only once it has been written in full.
   */
  public String renderUpdateDatabaseStatistics(long id) {
    synchronized (RENDER_LOCK) {
      String targetDirectory = genTargetDirectory(id);
      String indexFile = targetDirectory + File.separator + "index.html";
      // An existing index means the report has already been rendered
      if (new File(indexFile).exists()) {
        return indexFile;
      }
      // If the directory already exists without an index, createDirectory leaves it in place and
      // the pages are written over whatever it holds.
      createDirectory(targetDirectory);
      // A flag plus finally, rather than a catch, lets the original exception propagate unchanged
      // while the partial directory is still removed.
      boolean rendered = false;
      try {
        renderPages(id, targetDirectory, indexFile);
        rendered = true;
      } finally {
        if (!rendered) {
          FileUtil.deleteDirectoryRecursively(new File(targetDirectory));
        }
      }
      return indexFile;
    }
  }

  /**
   * Returns indexFile unchanged; the caller ignores it. The sorting script is copied before any
   * page is written, so the pages and the script share the folder.
   */
  private String renderPages(long id, String targetDirectory, String indexFile) {
    copyJsFileToTarget(targetDirectory);
    // The entity is loaded by a key built from its type and the id passed in.
    Key ddKey = new Key(DatabaseUpdateStats.TYPE.get(), id);
    final DatabaseUpdateStats databaseUpdateStats = (DatabaseUpdateStats) DatabaseDependencies.getEntitySource().loadBean(ddKey);
    TableUpdateStats[] tableUpdateStats = databaseUpdateStats.getTableUpdateStats();

    // Index rows are collected in memory because the index file is opened only after every table
    // page has been written.
    StringWriter tableUpdateStatsWriter = new StringWriter();

    for (TableUpdateStats tableUpdateStat : tableUpdateStats) {
      try {
        // Writes the table's page and returns its bare file name, which becomes the relative link
        // target in the index row.
        String tableFileName = renderTableUpdateStats(tableUpdateStat, targetDirectory);
        TableRenderUtil.printTableRowStart(tableUpdateStatsWriter);
        TableRenderUtil.printTableCellWithLink(tableUpdateStatsWriter, Alignment.LEFT, null, tableFileName, tableUpdateStat.getTableName());
        DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsWriter, tableUpdateStat.getStartTime().toString());
        DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsWriter, tableUpdateStat.getEndTime().toString());
        // Elapsed seconds are end minus start in milliseconds divided by 1000.0, e.g. 1500 ms
        // gives 1.5.
        DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsWriter, Double.toString((tableUpdateStat.getEndTime().getTime() - tableUpdateStat.getStartTime().getTime()) / 1000.0));
        TableRenderUtil.printTableRowEnd(tableUpdateStatsWriter);
      } catch (IOException e) {
        throw new RuntimeException("Unable to render DataDistribution Pages", e);
      }
    }

    try {
      BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(indexFile));
      String reportTitle = "Update Statistics ID:  " + databaseUpdateStats.getID();
      HTMLSupport.writeHTMLHeader(writer, null, reportTitle, true, null);
      // Anchor for the "top" links written after each section.
      writer.write("<a name=\"TOP\">");
      writer.newLine();
      writer.write("<h3>" + reportTitle + "</h3>");
      // The run-level summary table goes above the per-table list.
      renderDatabaseUpdateStatisticsHeaderInfo(writer, databaseUpdateStats);

      //tables
      if (tableUpdateStatsWriter.toString() != null) {
        writer.write("<h4><a name=\"USR\">Tables</h4>");
        writer.write("<a href=\"#TOP\">top</a>");
        // The column headers must follow the order of the cells buffered in renderPages: name,
        // start, end, elapsed.
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Tables");
        List<String> cols = new ArrayList<String>();
        cols.add("Table Name");
        cols.add("Start Time");
        cols.add("End Time");
        cols.add("Elapsed Time(seconds)");
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, cols.toArray(new String[cols.size()]));
        // The buffered rows are inserted between the header row and the table end.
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
   * Writes a bordered two-column table of run attributes. Only the free-text description is
   * HTML-escaped; the times and flags come from toString. isIncremental returns an object that is
   * printed with toString and then unboxed for the branch, so a null value would throw.
   */
  private void renderDatabaseUpdateStatisticsHeaderInfo(BufferedWriter writer, DatabaseUpdateStats databaseUpdateStats) throws IOException {
    TableRenderUtil.printBorderedTableStart(writer, (String[][]) null);
    writer.newLine();
    TableRenderUtil.printTableRowStart(writer);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Description");
    TableRenderUtil.printTableCellStart(writer, 0, null, null, "800", "top", Alignment.LEFT);
    writer.write(HTMLEscapeUtil.escape(databaseUpdateStats.getDescription() == null ? null : databaseUpdateStats.getDescription()));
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
    DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Incremental");
    DatabaseHTMLSupport.writeDatabaseCell(writer, databaseUpdateStats.isIncremental().toString());
    TableRenderUtil.printTableRowEnd(writer);
    TableRenderUtil.printTableRowStart(writer);
    writer.newLine();
    // Threshold percent and the SQL used to test it apply only to incremental runs, so those rows
    // appear only then.
    if (databaseUpdateStats.isIncremental()) {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Threshold Percent");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseUpdateStats.getincrementalThresholdPercent().toString());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Query Used to determine if current statistics exceed threshold");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseUpdateStats.getupdateStatisticsSQL().toString());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
    }
    TableRenderUtil.printTableEnd(writer);
    writer.newLine();
  }

  /**
   * Layout is <temp>/DatabaseUpdateStatistics/DatabaseUpdateStatistics<id>, e.g.
   * .../DatabaseUpdateStatistics/DatabaseUpdateStatistics42 for id 42, giving each run its own
   * folder.
   */
  private String genTargetDirectory(long id) {
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + "DatabaseUpdateStatistics" + File.separator + "DatabaseUpdateStatistics" + Long.toString(id);
  }

  /**
   * Strips the last path element of the report directory and appends type plus id, so with type
   * "DatabaseUpdateStatistics" and id 42 the zip is
   * .../DatabaseUpdateStatistics/DatabaseUpdateStatistics42.zip.
   */
  private String genZipFilePath(long id, String type) {
    String dirPath = genTargetDirectory(id);
    String zipFileDirPath = dirPath.substring(0, dirPath.lastIndexOf(File.separatorChar));
    return zipFileDirPath + File.separator + type + Long.toString(id) + ".zip";
  }

  /**
   * Returns false when the path already exists, without checking that it is a directory, and true
   * when it was created; if mkdirs fails, a DBException carries the absolute path. The caller
   * ignores the result.
   */
  private boolean createDirectory(String targetDirectory) {
    File rootDirectory = new File(targetDirectory);
    if (rootDirectory.exists()) {
      return false;
    }
    if (!rootDirectory.mkdirs()) {
      throw new DBException(new DisplayKey("Java.Database.UnableToCreateDir"), new String[]{rootDirectory.getAbsolutePath()});
    }
    return true;
  }

  /**
   * Turns the library's TIoException into a DBException that carries the failing path and the
   * message.
   */
  private void copyJsFileToTarget(String targetDirectory) {
    try {
      SortTableJavaScriptUtil.copyJsFileToTarget(targetDirectory);
    } catch (TIoException e) {
      throw new DBException(new DisplayKey("Java.Database.UnableToWriteToFile"), new String[]{e.getPath().toPathString(), e.getMessage()});
    }
  }

  /**
   * Returns the bare file name, the encoded table name plus .html. If two rows share a table name,
   * the later page replaces the earlier one, while both index rows link to it.
   */
  private String renderTableUpdateStats(TableUpdateStats tableUpdateStat, String targetDirectory) throws IOException {
    String tableName = tableUpdateStat.getTableName();
    String tableFileName = FileUtil.encodeFileName(tableName) + ".html";
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(targetDirectory + File.separator + tableFileName));
    String title = "Update Statistics Report for Table: " + tableName;
    HTMLSupport.writeHTMLHeader(writer, null, title, true, null);
    writer.write("<a name=\"TOP\">");
    writer.newLine();
    writer.write("<h3>");
    writer.write(title);
    writer.write("</h3>");
    // The relative link to index.html works because every page sits in the same directory, and the
    // zip keeps them together.
    writer.write("<p><strong>Update Statistics ID</strong>: <a href=\"index.html\">" + InternalMethods.asTableUpdateStatsInternal(tableUpdateStat).getDatabaseUpdateStatsID() + "</a>");
    writer.write("<br><strong>Start Time</strong>: " + tableUpdateStat.getStartTime().toString());
    writer.write("<br><strong>End Time</strong>: " + tableUpdateStat.getEndTime().toString());
    writer.write("<br><strong>Duration</strong>: " + Double.toString((tableUpdateStat.getEndTime().getTime() - tableUpdateStat.getStartTime().getTime()) / 1000.0) + " seconds");
    writer.write("</p>");

    // Statements of each kind come from the associative-array property whose name is that kind's
    // type code: table, histogram or index.
    TableUpdateStatsStatement[] tableUpdateStatsStatements = InternalMethods.asTableUpdateStatsInternal(tableUpdateStat).getTableUpdateStatsStatementsByUpdateStatsTypes((IAssociativeArrayPropertyInfo) TableUpdateStats.TYPE.get().getTypeInfo_Entity().getProperty(TableUpdateStatsType.TC_TABLE.get().getCode()));
    TableUpdateStatsStatement[] histogramUpdateStatsStatements = InternalMethods.asTableUpdateStatsInternal(tableUpdateStat).getTableUpdateStatsStatementsByUpdateStatsTypes((IAssociativeArrayPropertyInfo) TableUpdateStats.TYPE.get().getTypeInfo_Entity().getProperty(TableUpdateStatsType.TC_HISTOGRAM.get().getCode()));
    TableUpdateStatsStatement[] indexUpdateStatsStatements = InternalMethods.asTableUpdateStatsInternal(tableUpdateStat).getTableUpdateStatsStatementsByUpdateStatsTypes((IAssociativeArrayPropertyInfo) TableUpdateStats.TYPE.get().getTypeInfo_Entity().getProperty(TableUpdateStatsType.TC_INDEX.get().getCode()));

    // Each kind gets its own buffer so the contents list can link only to sections that actually
    // have rows.
    StringWriter tableUpdateStatsStatementsWriter = new StringWriter();
    StringWriter histogramUpdateStatsStatementsWriter = new StringWriter();
    StringWriter indexUpdateStatsStatementsWriter = new StringWriter();

    // An empty array leaves its buffer empty, which drops both its link and its section below.
    if (0 != tableUpdateStatsStatements.length) {

      for (TableUpdateStatsStatement oneStatement : tableUpdateStatsStatements) {
        TableRenderUtil.printTableRowStart(tableUpdateStatsStatementsWriter);
        TableRenderUtil.printTableCell(tableUpdateStatsStatementsWriter, Alignment.LEFT, null, oneStatement.getObjectName());
        DatabaseHTMLSupport.writeDatabaseCell(tableUpdateStatsStatementsWriter, oneStatement.getUpdateStatsStatement());
        TableRenderUtil.printTableRowEnd(tableUpdateStatsStatementsWriter);
      }
    }

    if (0 != histogramUpdateStatsStatements.length) {

      for (TableUpdateStatsStatement oneStatement : histogramUpdateStatsStatements) {
        TableRenderUtil.printTableRowStart(histogramUpdateStatsStatementsWriter);
        TableRenderUtil.printTableCell(histogramUpdateStatsStatementsWriter, Alignment.LEFT, null, oneStatement.getObjectName());
        DatabaseHTMLSupport.writeDatabaseCell(histogramUpdateStatsStatementsWriter, oneStatement.getUpdateStatsStatement());
        TableRenderUtil.printTableRowEnd(histogramUpdateStatsStatementsWriter);
      }
    }

    if (0 != indexUpdateStatsStatements.length) {

      for (TableUpdateStatsStatement oneStatement : indexUpdateStatsStatements) {
        TableRenderUtil.printTableRowStart(indexUpdateStatsStatementsWriter);
        TableRenderUtil.printTableCell(indexUpdateStatsStatementsWriter, Alignment.LEFT, null, oneStatement.getObjectName());
        DatabaseHTMLSupport.writeDatabaseCell(indexUpdateStatsStatementsWriter, oneStatement.getUpdateStatsStatement());
        TableRenderUtil.printTableRowEnd(indexUpdateStatsStatementsWriter);
      }
    }

    // A contents list of in-page links; when no kind has statements, an empty list is written.
    writer.write("<ul>");
    if (tableUpdateStatsStatementsWriter.getBuffer().length() != 0) {
      writer.write("<li><a href=\"#TUSS\">Table Update Statistics Statements</a></li>");
    }
    if (histogramUpdateStatsStatementsWriter.getBuffer().length() != 0) {
      writer.write("<li><a href=\"#HUSS\">Histogram Update Statistics Statements</a></li>");
    }

    if (indexUpdateStatsStatementsWriter.getBuffer().length() != 0) {
      writer.write("<li><a href=\"#IUSS\">Index Update Statistics Statements</a></li>");
    }
    writer.write("</ul>");

    //update statistics statements for tables
    if (tableUpdateStatsStatementsWriter.getBuffer().length() != 0) {
      // The anchor names TUSS, HUSS and IUSS must match the hrefs in the contents list above.
      writer.write("<h4><a name=\"TUSS\">Update Statistics Statements for Tables</h4>");
      writer.write("<a href=\"#TOP\">top</a>");
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Update Statistics Statements for Tables");
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Table Name",
          "Update Statistics Statement"});
      writer.write(tableUpdateStatsStatementsWriter.toString());
      TableRenderUtil.printTableEnd(writer);
    }

    //update statistics statements for histograms
    if (histogramUpdateStatsStatementsWriter.getBuffer().length() != 0) {
      // Same layout as the table section, but the first column holds histogram names.
      writer.write("<h4><a name=\"HUSS\">Update Statistics Statements for Histograms</h4>");
      writer.write("<a href=\"#TOP\">top</a>");
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Update Statistics Statements for Tables");
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Histogram Name",
          "Update Statistics Statement"});
      writer.write(histogramUpdateStatsStatementsWriter.toString());
      TableRenderUtil.printTableEnd(writer);
    }

    //update statistics statements for indexes
    if (indexUpdateStatsStatementsWriter.getBuffer().length() != 0) {
      // Same layout again, with index names in the first column.
      writer.write("<h4><a name=\"IUSS\">Update Statistics Statements for Indexes</h4>");
      writer.write("<a href=\"#TOP\">top</a>");
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Update Statistics Statements for Tables");
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Index Name",
          "Update Statistics Statement"});
      writer.write(indexUpdateStatsStatementsWriter.toString());
      TableRenderUtil.printTableEnd(writer);
    }

    writer.write("</body></html>");
    writer.flush();
    writer.close();
    // The bare name, not the full path, is returned so renderPages can use it as a relative link.
    return tableFileName;
  }
}
