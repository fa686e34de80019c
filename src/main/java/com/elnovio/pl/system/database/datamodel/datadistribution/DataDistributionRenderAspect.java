/*
 * Turns stored database data-distribution statistics into static HTML reports under the web app's
 * temp directory, adds CSV files for comparisons, and zips the output for download. There are
 * three report paths: one distribution, a combined view that merges table statistics from several
 * distributions, and a side-by-side comparison of distributions ordered by end time. Each render
 * method first creates its target directory. If that directory already exists, the method returns
 * the existing index.html path without rendering again, so output is produced once until the
 * directory is removed; deleteDataDistFiles does this for a single id. Index-page rows are
 * collected in in-memory StringWriters during one pass over the tables and written out section by
 * section afterwards, while per-table pages are written to disk during that pass. Each download
 * method calls the matching render method and zips the directory that holds the returned index
 * file.
 */
package com.elnovio.pl.system.database.datamodel.datadistribution;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.util.ZipUtil;
import com.ibm.icu.text.NumberFormat;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import entity.ArrayDataDist;
import entity.ArraySizeCntDD;
import entity.AssignableForKeyDataDist;
import entity.AssignableForKeySizeCntDD;
import entity.BeanVersionDataDist;
import entity.BlobColDataDist;
import entity.BooleanColDataDist;
import entity.ClobColDataDist;
import entity.CustomDDColumn;
import entity.CustomDDResult;
import entity.CustomDataDistRequest;
import entity.DatabaseDataDist;
import com.elnovio.pl.system.database.DatabaseDependencies;
import entity.DateBinnedDDDateBin;
import entity.DateBinnedDDValue;
import entity.DateBinnedDataDist;
import entity.DateSpanDataDist;
import entity.ForKeyDataDist;
import entity.GenericGroupColumnNameDataDist;
import entity.GenericGroupCountDataDist;
import entity.GenericGroupDataDist;
import entity.MaxKey;
import entity.NullableColumnDataDist;
import entity.TableDataDist;
import entity.TypeCodeCountDataDist;
import entity.TypeKeyDataDist;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;
import com.elnovio.util.csv.CSVBuilder;

import gw.api.util.StringUtil;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sf.cotta.TIoException;

import org.apache.commons.lang.StringUtils;

public class DataDistributionRenderAspect {

  /**
   * Pattern that StringUtil.formatDate applies to date-span and date-binned minimum and maximum
   * dates, e.g. "2020-01-31 23:59:00".
   */
  private final static String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * Index headers for staging and typelist tables in the single-distribution view, where those
   * rows carry no retired, staging-load or update counts.
   */
  final String [] SHORT_COLS_NO_ID = new String[]{
    "Table Name",
    "Entity Name",
    "Num Rows"
  };

  /**
   * Index headers for user and admin/platform tables in the single-distribution view. The seven
   * entries match the cells renderTableDataDists writes when includeLongColumns is true.
   */
  final String [] ALL_COLS_NO_ID = new String[]{
    "Table Name",
    "Entity Name",
    "Num Rows",
    "Num Retired Rows",
    "Num Rows Loaded Through Staging Tables",
    "Num Rows Updated",
    "Total Updates"
    };

  /**
   * Headers for the LOB summary page. The cell order in addLOBColumnInfoToLOBTableWriter follows
   * them: table link, column, type label, non-null count, then average, minimum and maximum
   * length.
   */
  final String [] LOB_COLS_NO_ID = new String[]{
    "Table Name",
    "Column Name",
    "CLOB/BLOB",
    "Non Null",
    "Avg Len",
    "Min Len",
    "Max Len"};


  /**
   * Thirteen headers for the per-array statistics rows built by renderArrayStatsRows. Its cell
   * order must stay in step with this list, because the rows are emitted without a Source Dist#
   * column.
   */
  final String [] ARRAY_COLS_NO_ID = new String[]{
    "Table Name",
    "Entity Name",
    "Array Name",
    "Minimum Size",
    "Maximum Size",
    "Mean Size",
    "Standard Deviation",
    "Median Size",
    "Most Common Size",
    "Num Instances of Most Common Size",
    "Num Non-empty Arrays",
    "Total Number of Array Elements",
    "Num Distinct Array Sizes"};


  /**
   * Headers for the "Summary of Data Distributions by Table" page. The six count columns follow
   * the order in which renderSummaryRowForTableDists writes its counts.
   */
  final String [] SUMMARY_COLS_NO_ID = new String[]

    {"Table Name",
     "Entity Name",
     "Num Typekey Data Dists",
     "Num Nullable Column Data Dists",
     "Num Custom Data Dists",
     "Num Boolean Data Dists",
     "Num Value Group Data Dists",
     "Num Date Binned Data Dists"
     };

  /**
   * The sets without the _NO_ID suffix add "Source Dist#" after the entity column. They are chosen
   * when more than one distribution is rendered, because combined rows then come from different
   * source distributions.
   */
  final String [] SHORT_COLS = new String[]{
    "Table Name",
    "Entity Name",
    "Source Dist#",
    "Num Rows"};

  /**
   * Combined-mode headers for user and admin/platform tables, one column longer than
   * ALL_COLS_NO_ID for the source distribution id.
   */
  final String [] ALL_COLS = new String[]{
    "Table Name",
    "Entity Name",
    "Source Dist#",
    "Num Rows",
    "Num Retired Rows",
    "Num Rows Loaded Through Staging Tables",
    "Num Rows Updated",
    "Total Updates"
    };
  
    /**
     * Combined-mode LOB headers, matching the extra id cell that addLOBColumnInfoToLOBTableWriter
     * writes when showDistIds is true.
     */
    final String [] LOB_COLS  = new String[]{
    "Table Name",
    "Column Name",
    "Source Dist#",
    "CLOB/BLOB",
    "Non Null",
    "Avg Len",
    "Min Len",
    "Max Len"};
  
    /**
     * Combined-mode array headers; renderTableDataDists selects ARRAY_COLS_NO_ID in both modes, so
     * this set is not read by the shown code.
     */
    final String [] ARRAY_COLS = new String[]{
    "Table Name",
    "Entity Name",
    "Source Dist#",
    "Array Name",
    "Minimum Size",
    "Maximum Size",
    "Mean Size",
    "Median Size"};

    /**
     * Two-column header for the Version Info page, whose rows come from renderVersionInfo.
     */
    final String [] VERSION_COLS = new String[]{
    "Property",
    "Version"};

  /**
   * Formatter used only to print the array standard deviation in renderArrayStatsRows. The
   * constructor fixes its fraction digits.
   */
  private NumberFormat _numberFormat = NumberFormatUtil.getNumberFormat().getJavaNumberFormat();

  /**
   * Fixes the formatter to exactly two decimals with at least one integer digit, so 0.5 prints as
   * "0.50" and 1.6465 prints as "1.65".
   */
  public DataDistributionRenderAspect()
  {
    _numberFormat.setMinimumIntegerDigits(1);
    _numberFormat.setMinimumFractionDigits(2);
    _numberFormat.setMaximumFractionDigits(2);
  }

  /**
   * Index section a table row is routed to. MAXKEYS is never returned by getTypeForTable; it only
   * labels the comparison page's max-key section.
   */
  private enum TableType
  {
    /**
     * USER and ADMIN set allColumns, so in the comparison they get retired-row, staging-load and
     * max-key columns; the other types get one row-count column per distribution.
     */
    USER(true, "<a name=\"USR\">", "User Tables"),
    ADMIN(true, "<a name=\"APT\">", "Admin and Platform Tables"),
    STAGING(false, "<a name=\"ST\">", "Staging Tables"),
    TYPELIST(false, "<a name=\"TL\">", "TypeList Tables"),
    MAXKEYS(false, "<a name=\"MAX\">", "Max Keys by tables");

    /**
     * True when the comparison shows the extra per-distribution columns and writes a row into the
     * max-key table.
     */
    public final boolean allColumns;
    /**
     * Opening anchor tag written in front of the section heading. Its name is the fragment the
     * quick links point at, for example "#USR".
     */
    public final String anchorText;
    /**
     * Heading text, also used as the quick-link label and the sortable table's title.
     */
    public final String sectionName;
    
    TableType(boolean allCols, String anchor, String section) {
      allColumns = allCols;
      anchorText = anchor;
      sectionName = section;
    }
  }
  
    /**
     * Removes one DatabaseDataDist entity through a fresh bundle and commits; if the key loads
     * nothing, the method does nothing. Rendered files on disk are left in place;
     * deleteDataDistFiles handles those.
     */
    public void deleteDataDist(Key id) {

    Bundle bundle;
    bundle = new EntityBundleImpl();

    // The bundle is created here, so the removal and commit affect only this entity load.
    DatabaseDataDist databaseDataDist = (DatabaseDataDist) bundle.loadBean(id);

    // A missing record is ignored rather than reported, so deleting an id twice is harmless.
    if (databaseDataDist != null) {
      bundle.remove(databaseDataDist);
      bundle.commit();
    }

  }


  /**
   * Renders the single-distribution report, or reuses it if its directory exists, and zips the
   * whole directory into DataDistribution<id>.zip beside it.
   */
  public File downloadDataDist(long id) {

    // generate report
    String indexFile = renderDataDist(id);

    // Strips the trailing "/index.html" to get the report directory, e.g.
    // ".../DataDistributions/DataDistribution42".
    String pathToHTMLFiles = indexFile.substring(0, indexFile.lastIndexOf(File.separatorChar));
    // For id 42 this gives ".../DataDistributions/DataDistribution42.zip", one level above the
    // report directory so the zip is not inside what it compresses.
    String zipFile = genZipFilePath(id, "DataDistribution");
    ZipUtil.zipDirectory(pathToHTMLFiles, zipFile, true);

    return new File(zipFile);
  }

  /**
   * Same as downloadDataDist for the combined report; the zip is named from the lowest and highest
   * id, e.g. ids {7, 3, 12} give DataDistCombined3-12.zip.
   */
  public File downloadCombinedDataDist(long[] ids) {

    // generate report
    String indexFile = renderCombinedDataDists(ids);

    String pathToHTMLFiles = indexFile.substring(0, indexFile.lastIndexOf(File.separatorChar));
    // The type string only names the zip; genZipFilePath uses the directory it builds only for its
    // parent, which is the same DataDistributions folder that holds the combined report.
    String zipFile = genZipFilePath(ids, "DataDistCombined");
    ZipUtil.zipDirectory(pathToHTMLFiles, zipFile, true);

    return new File(zipFile);
  }

  /**
   * Zips the comparison report's directory into DataDistComparison<min>-<max>.zip in the shared
   * DataDistributions folder.
   */
  public File downloadComparisonOfDataDistributions(long[] ids) {


    // generate report
    String indexFile = renderComparisonOfDataDistributions(ids);

    String pathToHTMLFiles = indexFile.substring(0, indexFile.lastIndexOf(File.separatorChar));
    String zipFile = genZipFilePath(ids, "DataDistComparison");
    ZipUtil.zipDirectory(pathToHTMLFiles, zipFile, true);

    return new File(zipFile);
  }


  /**
   * Builds a side-by-side report of several distributions: index.html with one column group per
   * distribution, plus distribution.csv and arrays.csv. Only loaded distributions with an end time
   * take part, ordered by end time. Tables are matched across distributions by name and listed
   * once each in sorted order.
   */
  public String renderComparisonOfDataDistributions(long[] ids) {
    // The directory is named from the lowest and highest id, e.g. DataDistributionComparison3-12.
    String targetDirectory = genTargetDirectory(ids, "DataDistributionComparison");
    String indexFile = targetDirectory + File.separator + "index.html";
    String csvFile = targetDirectory + File.separator + "distribution.csv";
    String arraysCsvFile = targetDirectory + File.separator + "arrays.csv";

    // An existing directory means the report was already produced, so its index path is returned
    // without touching any file.
    boolean dirCreated = createDirectory(targetDirectory);
      if (!dirCreated) {
        // directory already exists
        return indexFile;
      }

    
    // copy the JS file into target
    copyJsFileToTarget(targetDirectory);
      

    // Each section's rows are buffered separately, because one pass over the table names feeds
    // several sections at once and each section must be written whole under its own heading.
    StringWriter userTablesTableWriter = new StringWriter();
    StringWriter adminPlatformTablesTableWriter = new StringWriter();
    StringWriter stagingTablesTableWriter = new StringWriter();
    StringWriter typeListTablesTableWriter = new StringWriter();
    StringWriter maxKeysTableWriter = new StringWriter();
    StringWriter arrayStatsTableWriter = new StringWriter();
    StringWriter csvWriter = new StringWriter();
    StringWriter arraysCsvWriter = new StringWriter();
    // The CSV text is collected in memory and written to its file only after the HTML index is
    // complete.
    CSVBuilder csv = new CSVBuilder(csvWriter);
    CSVBuilder arraysCSV = new CSVBuilder(arraysCsvWriter);
    
    // Union of table names across all distributions, sorted by name. Each name's section type is
    // fixed by the first distribution in which it is seen.
    SortedMap<String, TableType> allTableNames = new TreeMap<String, TableType>();
    // Per-distribution lookup from table name to its table statistics. Index i lines up with
    // allDDs[i] after sorting, and the maps are case-insensitive.
    Map<String, TableDataDist>[] tables = new Map[ids.length];
    DatabaseDataDist[] allDDs = new DatabaseDataDist[ids.length];
    // Per-distribution max-key value by table name, read from a custom distribution of the max-key
    // table; same index order as tables.
    Map<String, String>[] maxKeys = (Map<String, String>[]) new Map[ids.length];

    // Count of loaded distributions with an end time, and also the next free slot in allDDs.
    int completedDDs = 0;

    // Distributions that do not load, or that have no end time, are skipped, so they add no column
    // to the report.
    for (long id : ids) {
      Key ddKey = new Key(DatabaseDataDist.TYPE.get(), id);
      DatabaseDataDist databaseDataDist = (DatabaseDataDist)
          DatabaseDependencies.getEntitySource().loadBean(ddKey);

      // The end time is both the sort key and the column label, so distributions without one
      // cannot be placed.
      if (databaseDataDist != null && databaseDataDist.getEndTime() != null)
      {
        allDDs[completedDDs] = databaseDataDist;
        completedDDs++;
      }
    }

    // Trims the trailing unused slots so that later loops over allDDs.length see only kept
    // distributions.
    allDDs = Arrays.copyOf(allDDs, completedDDs);

    // Oldest end time first; this order sets every column group and every CSV column group.
    Arrays.sort(allDDs, new DataDistDateComparator());

    // tables and maxKeys are filled at the same index as the sorted allDDs entry, so
    // per-distribution lookups in the main loop use the same i.
    for (int i = 0; i < completedDDs; i++)
    {
      DatabaseDataDist databaseDataDist = allDDs[i];

      TableDataDist[] tableDataDists = databaseDataDist.getTableDataDistsOrderedByName();
      // Also registers each table name and type in allTableNames, skipping subtype tables.
      tables[i] = getMapOfTablesForDataDist(tableDataDists, allTableNames);

      // Looks up the max-key table's statistics in this distribution by its metadata table name
      // and extracts its name-to-value map.
      maxKeys[i] = generateMaxKeyMap(tables[i].get(TableMetadata.getTableName(MaxKey.TYPE.get())));
    }

    try
    {
      // Writes the title, version block and column header line to both CSVs before any data row.
      makeCSVHeader(csv, arraysCSV, allDDs);
      
      // One HTML row and one CSV line per table name, in sorted order, with cells for every
      // distribution whether or not the table exists in it.
      for (String tableName : allTableNames.keySet()) {
        
        TableType type = allTableNames.get(tableName);
        Writer writer;
        // MAXKEYS is never stored for a table, so the default branch handles USER only.
        switch (type) {
          case STAGING:
            writer = stagingTablesTableWriter;
            break;
          case TYPELIST:
            writer = typeListTablesTableWriter;
            break;
          case ADMIN:
            writer = adminPlatformTablesTableWriter;
            break;
          default:
            writer = userTablesTableWriter;
        }

        // The table-name cell opens the row; each distribution then appends its cells to the same
        // row.
        TableRenderUtil.printTableRowStart(writer);
        TableRenderUtil.printTableCell(writer, Alignment.LEFT, null, tableName);
        // Max-key rows are kept only for user and admin/platform tables.
        if(type.allColumns)
        {
          TableRenderUtil.printTableRowStart(maxKeysTableWriter);
          TableRenderUtil.printTableCell(maxKeysTableWriter, Alignment.LEFT, null, tableName);
        }
        // First CSV cell of the line. Every distribution then adds exactly four cells, so with two
        // distributions a line has 1 + 2*4 = 9 cells, matching makeCSVHeader.
        csv.addEscaped(tableName);

        // Array name to an array of per-distribution entries, sorted by array name. A slot stays
        // null when that distribution has no entry for the array.
        Map<String, ArrayDataDist[]> arraysForTable = new TreeMap<String, ArrayDataDist[]>();
        
        // i walks the distributions in end-time order, the same order as the header columns.
        for (int i = 0; i < allDDs.length; i++)
        {
          // Null when this distribution has no (non-subtype) statistics for the table, which takes
          // the blank-cell branch below.
          TableDataDist table = tables[i].get(tableName);
          if (table != null)
          {
            ArrayDataDist[] arrays = table.getArrayDataDists();
            
            for(ArrayDataDist array : arrays)
            {
              if(array != null)
              {
                String arrayName = array.getArrayName();
                // The first distribution that has an array creates its slot array, sized to the
                // distribution count so that later distributions fill their own positions.
                ArrayDataDist[] arraysByID = arraysForTable.get(arrayName);
                if(arraysByID == null)
                {
                  arraysByID = new ArrayDataDist[allDDs.length];
                  arraysForTable.put(arrayName, arraysByID);
                }
                // Storing by i keeps the array's statistics under the right distribution's column
                // in renderArrayComparisonForTable.
                arraysByID[i] = array;
              }
            }

            // Row count is the one HTML cell written for every table type.
            DatabaseHTMLSupport.writeDatabaseCell(writer, table.getNumRows());

            // Tables absent from the max-key map get an empty string, so the CSV cell is empty
            // rather than the text "null".
            String maxKey = maxKeys[i].get(tableName);

            if(maxKey == null)
              maxKey = "";

            // CSV cell 1 of 4 for this distribution: row count as an int.
            csv.add(table.getNumRows().intValue());

            // Cells 2 to 4 are retired rows, rows loaded through staging and max key. A null count
            // is written as 0 in the CSV.
            if(type.allColumns)
            {
              DatabaseHTMLSupport.writeDatabaseCell(writer, table.getNumRetiredRows());
              DatabaseHTMLSupport.writeDatabaseCell(writer, table.getNumLoadedThruStagingTables());
              DatabaseHTMLSupport.writeDatabaseCell(maxKeysTableWriter, maxKey);
              // Null-checked here because the count may be absent; a missing value becomes 0
              // rather than an empty cell.
              csv.add(table.getNumRetiredRows()!=null? table.getNumRetiredRows().intValue() : 0);
              csv.add(table.getNumLoadedThruStagingTables()!=null?table.getNumLoadedThruStagingTables().intValue() : 0);
              csv.add(maxKey);
              
            } 
            else
            {
              // Types without the extra columns still write three placeholders so every
              // distribution contributes four CSV cells and the columns stay aligned with the
              // header.
              csv.addEscaped("n/a");
              csv.addEscaped("n/a");
              csv.addEscaped("n/a");
            }
          }
          else
          {
            // A single-space cell keeps the HTML row aligned when the table is missing from this
            // distribution, and the CSV gets an empty first cell.
            DatabaseHTMLSupport.writeDatabaseCell(writer, " ");
            csv.addEscaped("");

            // The missing-table case mirrors the present case: three more blank cells (plus a
            // max-key blank) for user and admin tables, or "n/a" placeholders for other types.
            if(type.allColumns)
            {
              DatabaseHTMLSupport.writeDatabaseCell(writer, " ");
              DatabaseHTMLSupport.writeDatabaseCell(writer, " ");
              DatabaseHTMLSupport.writeDatabaseCell(maxKeysTableWriter, " ");
              csv.addEscaped("");
              csv.addEscaped("");
              csv.addEscaped("");
            } else
            {
              csv.addEscaped("n/a");
              csv.addEscaped("n/a");
              csv.addEscaped("n/a");
            }
          }
        }

        // Emits one arrays.csv line and one HTML row per array name found in any distribution for
        // this table.
        renderArrayComparisonForTable(tableName, arraysCSV, arrayStatsTableWriter, arraysForTable);
        
        // Ends this table's CSV line only after every distribution has added its four cells.
        csv.newLine();
        TableRenderUtil.printTableRowEnd(writer);
        // Closed only for the types whose row was opened in the max-key table above.
        if(type.allColumns)
          TableRenderUtil.printTableRowEnd(maxKeysTableWriter);
      }

    } catch (IOException e) {
      throw new RuntimeException("Unable to render DataDistribution comparison page", e);
    }

    // The output files are opened only after all rows are buffered, so a rendering failure above
    // leaves no half-written index.
    try {
      BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(indexFile));

      BufferedWriter csvFileWriter = new BufferedWriter(FileUtil.getFileWriter(csvFile));
      BufferedWriter arraysCsvFileWriter = new BufferedWriter(FileUtil.getFileWriter(arraysCsvFile));

      // Because allDDs is sorted, the first and last entries give the earliest and latest end
      // times in the title.
      String reportTitle = "Data Distribution comparison between: "
      + allDDs[0].getEndTime().toString() + " and " + allDDs[allDDs.length - 1].getEndTime().toString();

      // The header call opens the HTML document that the closing tags at the end of this block
      // finish.
      DatabaseHTMLSupport.writeHTMLHeader(writer, null, reportTitle, true, null);

      writer.write("<a name=\"TOP\">");
      writer.newLine();
      writer.write("<h3>" + reportTitle + "</h3>");

      // Lists every Version property so the reader can tell which build produced the comparison.
      writeVersionInformation(writer);

      //QUICK LINKS
      writer.write("<ul>");
      // Quick links go to the in-page anchors written by writeSummaryTableSection and
      // writeArrayStatsTableSection.
      if(userTablesTableWriter.toString() != null)
        writer.write("<li><a href=\"#USR\">" + TableType.USER.sectionName + "</a></li>");
      if(adminPlatformTablesTableWriter.toString() != null)
        writer.write("<li><a href=\"#APT\">" + TableType.ADMIN.sectionName + "</a></li>");
      if(stagingTablesTableWriter.toString() != null)
        writer.write("<li><a href=\"#ST\">" + TableType.STAGING.sectionName + "</a></li>");
      if(typeListTablesTableWriter.toString() != null)
        writer.write("<li><a href=\"#TL\">" + TableType.TYPELIST.sectionName + "</a></li>");
      if(maxKeysTableWriter.toString() != null)
        writer.write("<li><a href=\"#MAX\">" + TableType.MAXKEYS.sectionName + "</a></li>");
      if(arrayStatsTableWriter.toString() != null)
        writer.write("<li><a href=\"#ARRAYS\">Array statistics</a></li>");
      writer.write("</ul>");
      //END QUICK LINKS

      if(userTablesTableWriter.toString() != null)
        writeSummaryTableSection(writer, userTablesTableWriter, TableType.USER, allDDs);
      // The sections follow the quick-link order, each with a two-row header: end-time labels over
      // per-distribution column names.
      if(adminPlatformTablesTableWriter.toString() != null)
        writeSummaryTableSection(writer, adminPlatformTablesTableWriter, TableType.ADMIN, allDDs);
      if(stagingTablesTableWriter.toString() != null)
        writeSummaryTableSection(writer, stagingTablesTableWriter, TableType.STAGING, allDDs);
      if(typeListTablesTableWriter.toString() != null)
        writeSummaryTableSection(writer, typeListTablesTableWriter, TableType.TYPELIST, allDDs);
      if(maxKeysTableWriter.toString() != null)
        writeSummaryTableSection(writer, maxKeysTableWriter, TableType.MAXKEYS, allDDs);
      if(arrayStatsTableWriter.toString() != null)
        writeArrayStatsTableSection(writer, arrayStatsTableWriter, allDDs);

      // A final link back to the anchor at the top of the page.
      writer.write("<a href=\"#TOP\">top</a>");

      writer.write("</body></html>");
      writer.flush();
      writer.close();

      // The CSV text was fully built during the table pass; these writes only copy it to disk.
      csvFileWriter.write(csvWriter.toString());
      csvFileWriter.flush();
      csvFileWriter.close();
      
      arraysCsvFileWriter.write(arraysCsvWriter.toString());
      arraysCsvFileWriter.flush();
      arraysCsvFileWriter.close();

    } catch (IOException e) {

      throw new RuntimeException("Unable to render DataDistribution Pages", e);
    }
    return indexFile;
  }
  
  /**
   * Writes one HTML row and one arrays.csv line per array name in arraysForTable (sorted), each
   * followed by four cells per distribution: min, max, mean and median size. A null slot gives
   * four null cells, which keeps later distributions' columns in place.
   */
  private void renderArrayComparisonForTable(String tableName, 
          CSVBuilder csv, StringWriter writer, Map<String, ArrayDataDist[]> arraysForTable) throws IOException
  {
    // The map iterates in array-name order because it is a TreeMap.
    for(Map.Entry<String, ArrayDataDist[]> entry : arraysForTable.entrySet())
    {
      ArrayDataDist[] arrays = entry.getValue();
      String arrayName = entry.getKey();

      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseCell(writer, tableName);
      DatabaseHTMLSupport.writeDatabaseCell(writer, arrayName);
      csv.addEscaped(tableName);
      csv.addEscaped(arrayName);
      
      // One entry per distribution in end-time order, as filled by index in
      // renderComparisonOfDataDistributions.
      for(ArrayDataDist array : arrays)
      {
        Integer min, max, median;
        BigDecimal mean;
        min = max = median = null;
        mean = null;

        // Every value starts as null, so a distribution without this array passes nulls for all
        // four cells.
        if(array != null)
        {
          // Min, max and median are turned into Integers through intValue for display; mean is
          // passed through unchanged.
          min = array.getMinSize() == null? null : Integer.valueOf(array.getMinSize().intValue());
          max = array.getMaxSize() == null? null : Integer.valueOf(array.getMaxSize().intValue());
          mean = array.getMeanSize();
          median = array.getMedianSize() == null? null : Integer.valueOf(array.getMedianSize().intValue());
        }
        
        // HTML and CSV take the same four values in the same order, matching the four
        // per-distribution headers in writeArrayStatsTableSection and makeCSVHeader.
        DatabaseHTMLSupport.writeDatabaseCell(writer, min);
        DatabaseHTMLSupport.writeDatabaseCell(writer, max);
        DatabaseHTMLSupport.writeDatabaseCell(writer, mean);
        DatabaseHTMLSupport.writeDatabaseCell(writer, median);
        csv.add(min);
        csv.add(max);
        csv.add(mean);
        csv.add(median);
      }
      // One CSV line per array, after the table name, the array name and every distribution's four
      // values.
      csv.newLine();
      TableRenderUtil.printTableRowEnd(writer);
    }
  }

  /**
   * Builds the rows for the separate Version Info page: one key/value row per Version property, as
   * VERSION_COLS expects.
   */
  private void renderVersionInfo(StringWriter writer) throws IOException
  {
    // Null keys are skipped; a null value is shown as an empty cell.
    for(Object o : Version.getPropertyKeys())
    {
      if(o != null)
      {
        Object v = Version.getPropertyValue(o.toString());

        if(v == null)
          v = "";

        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseCell(writer, o);
        DatabaseHTMLSupport.writeDatabaseCell(writer, v);
        TableRenderUtil.printTableRowEnd(writer);
      }
    }
  }

  /**
   * Writes the Version properties as an HTML list into the comparison page header. An IOException
   * is rethrown unchecked, so callers need no throws clause.
   */
  private void writeVersionInformation(BufferedWriter writer)
  {
    try {
      // The version list sits between the report title and the quick links.
      writer.write("<br/><b>Elnovio Version<b><br/><ul>");
      writer.newLine();
      
      // Null keys are skipped; a key with no value prints as "key : " with an empty right side.
      for(Object o : Version.getPropertyKeys())
      {
        if(o != null)
        {
          Object v = Version.getPropertyValue(o.toString());

          if(v == null)
            v = "";

          writer.write("<li>" + o.toString() + " : " + v.toString() + "</li>");
          writer.newLine();
        }
      }

      writer.write("</ul><br/>");
      writer.newLine();
    }    
    catch(IOException e)
    {
      throw new RuntimeException("Unable to write DataDistribution comparison page version header", e);
    }
  }

  /**
   * Writes a title line, a version title line and one key/value line per Version property at the
   * top of a CSV. It is called for both comparison CSVs so each file stands on its own.
   */
  private void addCSVVersionHeader(CSVBuilder csv)
  {
    try
    {
      // addEscaped returns the builder, which allows chaining newLine on the same call.
      csv.addEscaped("Data Distribution").newLine();
      csv.addEscaped("Elnovio Version").newLine();
      // Null keys are skipped and null values become empty strings, as in the HTML version block.
      for(Object o : Version.getPropertyKeys())
      {
        if(o != null)
        {
          Object v = Version.getPropertyValue(o.toString());

          if(v == null)
            v = "";

          // One line per property: the key in the first column and its value in the second.
          csv.addEscaped(o.toString()).
              addEscaped(v.toString()).
              newLine();
        }
      }
    }
    catch(IOException e)
    {
      throw new RuntimeException("Unable to write DataDistribution comparison page CSV header", e);
    }
  }
  
  
  /**
   * Builds a case-insensitive map from the result rows of the custom distribution whose
   * description is "Contents of max key table" (compared ignoring case). Each row's first result
   * value is the key and its third is the value; the comparison looks these up by table name and
   * shows the value as the max key.
   */
  private Map<String, String> generateMaxKeyMap(TableDataDist tableDataDist) {
    // Case-insensitive keys let lookups by table name match regardless of letter case.
    Map<String, String> map = new CaseInsensitiveHashMap<String, String>();

    CustomDataDistRequest[] customDataDistRequests = tableDataDist.getCustomDataDistRequests();
    for (CustomDataDistRequest cddr : customDataDistRequests) {
      // Several matching requests would all be merged into one map, later rows replacing earlier
      // ones with the same key.
      if ("Contents of max key table".equalsIgnoreCase(cddr.getDescription())) {
        CustomDDResult[][] results = cddr.getCustomDDResultsRowsAndColumns();
        cddr.getCustomDDColumnsInColumnOrder();
        // Each row must have at least three results, because index 2 is read.
        for (int j = 0; j < results.length; j++) {
          CustomDDResult[] row = results[j];

          map.put( row[0].getResultValue(), row[2].getResultValue());
        }
      }
    }
    return map;
  }

  /**
   * Writes the top of both comparison CSVs in order: title, blank line, version block, blank line,
   * then the column header line. Each distribution, in end-time order, gets four columns labelled
   * with its end time, which is the order rows are filled in later.
   */
  private void makeCSVHeader(CSVBuilder csv, CSVBuilder arrayCSV,
          DatabaseDataDist[] allDDs) throws IOException
  {
    // The title is followed by two line breaks: one ends the title line and one leaves a blank
    // line.
    csv.addEscaped("### Summary of data Distributions ###");
    csv.newLine();
    csv.newLine();
    arrayCSV.addEscaped("### Summary of arrays for data Distributions ###");
    arrayCSV.newLine();
    arrayCSV.newLine();

    // Both files carry the same version block, so either can be read alone.
    addCSVVersionHeader(csv);
    addCSVVersionHeader(arrayCSV);

    // The header line starts after a blank line; data rows then start under it once the final
    // newLine below is written.
    csv.newLine();
    csv.addEscaped("Table Name");

    arrayCSV.newLine();
    arrayCSV.addEscaped("Table Name");
    arrayCSV.addEscaped("Array Name");

    // Four columns per distribution in each file, e.g. "<end time> : Num rows" first, which
    // matches the four cells the main loop adds per distribution.
    for(DatabaseDataDist dd : allDDs)
    {
      String endTime = dd.getEndTime().toString();
      csv.addEscaped(endTime + " : Num rows");
      csv.addEscaped(endTime + " : Num retired rows");
      csv.addEscaped(endTime + " : Num rows loaded through staging tables");
      csv.addEscaped(endTime + " : Max key value for table");

      arrayCSV.addEscaped(endTime + " : Min array size");
      arrayCSV.addEscaped(endTime + " : Max array size");
      arrayCSV.addEscaped(endTime + " : Mean array size");
      arrayCSV.addEscaped(endTime + " : Median array size");
    }

    // Ends the header lines so the first data row starts on a new line.
    csv.newLine();
    arrayCSV.newLine();
  }

  /**
   * Wraps the buffered array rows in a sortable table with the ARRAYS anchor and a two-row header.
   * The first header row puts each distribution's end time above its four statistic columns; the
   * second names the columns.
   */
  private void writeArrayStatsTableSection(BufferedWriter output, StringWriter tableText, DatabaseDataDist[] allDDs) throws IOException
  {
    output.write("<h4><a name=\"ARRAYS\">Array Statistics</h4>");
    output.write("<a href=\"#TOP\">top</a>");
    DatabaseHTMLSupport.writeSortableHTMLTableStart(output, "Array Statistics");

    // Two blank cells sit over the table-name and array-name columns of the second header row.
    TableRenderUtil.printTableRowStart(output);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(output, null);
    DatabaseHTMLSupport.writeDatabaseHeaderCell(output, null);

    // One labelled cell plus three blanks per distribution spans that distribution's four
    // statistic columns.
    for(DatabaseDataDist dd : allDDs)
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, dd.getEndTime().toString());
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, null);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, null);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, null);
    }

    TableRenderUtil.printTableRowEnd(output);

    // The second header row is passed "sortheaderrow"; it holds the column names, unlike the
    // grouping row above it.
    TableRenderUtil.printTableRowStart(output, "sortheaderrow");
    DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Table Name");
    DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Array Name");
    
    for(DatabaseDataDist dd : allDDs)
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Min Array Size");
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Max Array Size");
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Mean Array Size");
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Median Array Size");
    }

    TableRenderUtil.printTableRowEnd(output);

    // Write rows
    output.write(tableText.toString());

    TableRenderUtil.printTableEnd(output);
  }

  /**
   * Writes one comparison section: an anchored heading, a top link and a sortable table with two
   * header rows, followed by the buffered rows. Each distribution takes one column, or three for
   * types with allColumns, e.g. 1 + 2*3 = 7 columns for admin tables over two distributions.
   */
  private void writeSummaryTableSection(BufferedWriter output,
          StringWriter tableText, TableType type, DatabaseDataDist[] allDDs) throws IOException
  {
    // anchorText opens the anchor, e.g. <a name="USR">, so the quick link "#USR" lands on this
    // heading.
    output.write("<h4>" + type.anchorText + type.sectionName + "</h4>");
    
    output.write("<a href=\"#TOP\">top</a>");
    DatabaseHTMLSupport.writeSortableHTMLTableStart(output, type.sectionName);

    // The first header row is opened explicitly here only for USER and ADMIN, the sections shown
    // with the extra columns.
    if(type == TableType.USER || type == TableType.ADMIN)
      TableRenderUtil.printTableRowStart(output);

    DatabaseHTMLSupport.writeDatabaseHeaderCell(output, null);

    // One end-time cell per distribution, followed by two blank cells when the group spans three
    // columns.
    for(DatabaseDataDist dd : allDDs)
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, dd.getEndTime().toString());

      if(type.allColumns)
      {
        DatabaseHTMLSupport.writeDatabaseHeaderCell(output, null);
        DatabaseHTMLSupport.writeDatabaseHeaderCell(output, null);
      }
    }
    
    TableRenderUtil.printTableRowEnd(output);

    // Column-name row: "Num Rows" for every type, plus the retired and staging labels when
    // allColumns is set.
    TableRenderUtil.printTableRowStart(output, "sortheaderrow");
    DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Table Name");

    for(DatabaseDataDist dd : allDDs)
    {
      DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Num Rows");
      if(type.allColumns)
      {
        DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Num Retired Rows");
        DatabaseHTMLSupport.writeDatabaseHeaderCell(output, "Num Rows Loaded Through Staging Tables");
      }
    }

    TableRenderUtil.printTableRowEnd(output);

    // Write rows
    output.write(tableText.toString());

    TableRenderUtil.printTableEnd(output);
  }

  /**
   * Builds a case-insensitive map of table name to statistics for one distribution, leaving out
   * subtype entries, and records any new names in allTableNames. Subtypes are left out so each
   * physical table is compared once.
   */
  private Map<String, TableDataDist> getMapOfTablesForDataDist(TableDataDist[] tableDataDists, 
                                                   Map<String, TableType> allTableNames)
  {
    // Sized to the input length; subtype entries skipped below only leave spare capacity.
    Map<String, TableDataDist> map = new CaseInsensitiveHashMap<String, TableDataDist>(tableDataDists.length);
    
    for(TableDataDist table : tableDataDists)
    {
      // Subtype entries share a table name with their parent and would replace it in the map.
      if(!table.isSubType())
      {
        String tableName = updateAllTableNames(allTableNames, table);
        map.put(tableName, table);
      }
    }
    
    return map;
  }

  /**
   * Adds the table's name to the shared name-to-type map the first time it is seen and returns the
   * name. An existing entry keeps the type from the first distribution that had the table.
   */
  private String updateAllTableNames(Map<String, TableType> allTableNames, TableDataDist table)
  {
    String tableName = table.getTableName();
    // The first distribution to mention a table decides its section; later distributions do not
    // reclassify it.
    if(allTableNames.containsKey(tableName))
      return tableName;

    TableType type = getTypeForTable(table);
    allTableNames.put(tableName, type);

    return tableName;
  }

  /**
   * Sets the index section for a table. The checks run in order, so staging wins over typelist,
   * and typelist over admin/platform; anything else is a user table.
   */
  private TableType getTypeForTable(TableDataDist table)
  {
    TableType type;

    // The order matters: a table that reports both staging and admin flags is filed under staging.
    if (table.isStagingTableDist()) {
      type = TableType.STAGING;
    } else if (table.isTypeListTableDist()) {
      type = TableType.TYPELIST;
    } else if (table.isAdminTable() || table.isPlatformTable()) {
      type = TableType.ADMIN;
    } else {  // user table
      type = TableType.USER;
    }
    
    return type;
  }

  /**
   * Renders the report for one distribution id into DataDistribution<id>. Unlike the comparison,
   * the loaded distribution is used as is, without an end-time check.
   */
  public String renderDataDist(long id) {
    String targetDirectory = genTargetDirectory(id);

    // 1st, load Database Data Dist
    Key ddKey = new Key(DatabaseDataDist.TYPE.get(), id);
    DatabaseDataDist databaseDataDist = (DatabaseDataDist)
        DatabaseDependencies.getEntitySource().loadBean(ddKey);
    TableDataDist[] tableDataDists = databaseDataDist.getTableDataDistsOrderedByName();

    // Passed as a one-element array, which makes renderTableDataDists use the headers without the
    // source-id column.
    return renderTableDataDists(targetDirectory, new DatabaseDataDist[]{databaseDataDist}, tableDataDists);
  }
  
  /**
   * Renders one report from the tables of several distributions. Where more than one distribution
   * has the same table and entity, the one with the latest end time is kept, because later puts
   * replace earlier ones.
   */
  public String renderCombinedDataDists(long[] ids) {
    String targetDirectory = genTargetDirectory(ids, "DataDistributionCombined");
    // Keyed by table name + "_" + entity name, so a table and one of its subtypes stay separate
    // entries.
    Map<String,TableDataDist> tddMap = new HashMap<String,TableDataDist>();
    // Ordered oldest to newest end time, which decides which duplicate survives in tddMap.
    DatabaseDataDist[] dds = getDataDistsByIDsOrderedByEndTime(ids);
    for (DatabaseDataDist dd : dds) {
      TableDataDist[] tdds = dd.getTableDataDists();
      for (TableDataDist tdd : tdds) {
        // For example a table "ct_x" with entity "X" gives the key "ct_x_X".
        String key = tdd.getTableName() + "_" + tdd.getEntityName();
        System.err.println("Adding tables from DD id#: " + dd.getId() + " : " + key);
        // A later distribution's entry replaces an earlier one with the same key.
        tddMap.put(key, tdd);
      }
    }
    // Output order is the sorted composite key, i.e. by table name, then by the entity suffix.
    TableDataDist[] tableDataDists = sortTableDataDistsByName(tddMap);
    return renderTableDataDists(targetDirectory, dds, tableDataDists);
  }
  
  /**
   * Returns the map's values ordered by their keys' natural String order, which is case-sensitive,
   * so uppercase names sort before lowercase ones.
   */
  private TableDataDist[] sortTableDataDistsByName(Map<String,TableDataDist> tddMap) {
    TableDataDist[] tdds = new TableDataDist[tddMap.size()];
    String[] keys = tddMap.keySet().toArray(new String[tddMap.size()]);
    // Keys are unique, so each value appears exactly once in the result.
    Arrays.sort(keys);
    for (int i=0; i<keys.length; i++) {
      tdds[i] = tddMap.get(keys[i]);
    }
    return tdds;
  }
  
  /**
   * Loads the distribution for each id and sorts them oldest to newest by end time. Loaded
   * entities and their end times are dereferenced while sorting, so each id must resolve to a
   * record that has an end time.
   */
  private DatabaseDataDist[] getDataDistsByIDsOrderedByEndTime(long[] ids) {
    // These checks run only when Java assertions are enabled.
    assert(ids != null);
    assert(ids.length >= 1);
    DatabaseDataDist[] dds = new DatabaseDataDist[ids.length];
    Key ddKey;
    for (int i=0; i<ids.length; i++) {
      ddKey = new Key(DatabaseDataDist.TYPE.get(), ids[i]);
      dds[i] = (DatabaseDataDist)
        DatabaseDependencies.getEntitySource().loadBean(ddKey);
    }
    // Ascending end-time order, the same ordering DataDistDateComparator gives.
    Arrays.sort(dds, new Comparator(){
      public int compare(Object o1, Object o2) {
        return ((DatabaseDataDist)o1).getEndTime().compareTo(((DatabaseDataDist)o2).getEndTime());
      }
    });
    
    return dds;
  }

  /**
   * Writes a report for one or more distributions: a page per table via renderTableDataDists's
   * loop, the index page with its sections, and separate LOB, array, by-table summary and version
   * pages linked from the index. Returns the index path, or that path without rendering if the
   * directory exists.
   */
  private String renderTableDataDists(String targetDirectory, DatabaseDataDist[] databaseDataDists, TableDataDist[] tableDataDists) {
    
    String indexFile = targetDirectory + File.separator + "index.html";

    // An existing directory is treated as a finished report and returned as is.
    boolean dirCreated = createDirectory(targetDirectory);
    if (!dirCreated) {
      // directory already exists
      return indexFile;
    }

    // copy the JS file into target
    copyJsFileToTarget(targetDirectory);

    String[] shortColumnHeaders = SHORT_COLS_NO_ID;
    String[] allColumnHeaders = ALL_COLS_NO_ID;
    String[] lobColumnHeaders = LOB_COLS_NO_ID;
    String[] arrayColumnHeaders = ARRAY_COLS_NO_ID;
    String[] summaryColumnHeaders = SUMMARY_COLS_NO_ID;
    boolean showDistIds = false;
    
    // With several source distributions each row must say which distribution it came from, so the
    // id-bearing header sets are chosen.
    if (databaseDataDists.length > 1) { // combined mode, show the source dist ID columns
      showDistIds = true;
      shortColumnHeaders = SHORT_COLS;
      allColumnHeaders = ALL_COLS;
      lobColumnHeaders = LOB_COLS;
      arrayColumnHeaders = ARRAY_COLS_NO_ID;
    }
    
    // Rows for each index section and each linked summary page are buffered here and written once
    // the per-table pages are done.
    StringWriter userTablesTableWriter = new StringWriter();
    StringWriter adminPlatformTablesTableWriter = new StringWriter();
    StringWriter stagingTablesTableWriter = new StringWriter();
    StringWriter typeListTablesTableWriter = new StringWriter();
    StringWriter allLOBsTableWriter = new StringWriter();
    StringWriter allArraysTableWriter = new StringWriter();
    StringWriter summaryOfAllDataDistsTableWriter = new StringWriter();
    
    // Set when any non-subtype table has a CLOB or BLOB column; only then is the LOB page written.
    boolean foundLOB = false;
    // Subtype entries also get their own page and summary row; only the index sections skip them
    // below.
    for (TableDataDist tableDataDist : tableDataDists) {
      boolean includeLongColumns = false;

      String tableName = tableDataDist.getTableName();
      String entityName = tableDataDist.getEntityName();
      Writer writer;

      // Same classification order as getTypeForTable. User and admin/platform tables also get the
      // retired, staging-load and update columns.
      if (tableDataDist.isStagingTableDist()) {
        writer = stagingTablesTableWriter;
      } else if (tableDataDist.isTypeListTableDist()) {
        writer = typeListTablesTableWriter;
      } else if (tableDataDist.isAdminTable() || tableDataDist.isPlatformTable()) {
        writer = adminPlatformTablesTableWriter;
        includeLongColumns = true;
      } else {   // user table
        writer = userTablesTableWriter;
        includeLongColumns = true;
      }

      // A page-writing failure for any table stops the whole report with an unchecked exception.
      try {
        Map<String, ArrayDataDist> arrayDataDistMap = new TreeMap<String, ArrayDataDist>();
        StringWriter arraysTableWriter = new StringWriter();
        // Writes this table's page and fills arrayDataDistMap and arraysTableWriter with its array
        // statistics rows, which are used just below.
        String tableFileName = renderTableDist(tableDataDist, targetDirectory, arrayDataDistMap, arraysTableWriter);
        // The rows are appended only when the table has arrays, so the ARRAYs page collects every
        // table's array rows.
        if (arrayDataDistMap.size() > 0) {
          allArraysTableWriter.append(arraysTableWriter.toString());
        }

        // Writes a row only when the table has at least one nullable, typekey, custom, boolean,
        // value-group or date-binned distribution.
        renderSummaryRowForTableDists(summaryOfAllDataDistsTableWriter, tableDataDist, tableFileName);

        //Don't print out subtype tables again
        if (!tableDataDist.isSubType())
        {
          // The link target is the page file name just returned by renderTableDist.
          TableRenderUtil.printTableRowStart(writer);
          TableRenderUtil.printTableCellWithLink(writer, Alignment.LEFT, null, tableFileName, tableName);
          DatabaseHTMLSupport.writeDatabaseCell(writer, entityName);
          // The source distribution id cell is written only in combined mode, matching the "Source
          // Dist#" column.
          if (showDistIds) {
            DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getDatabaseDataDistID());
          }
          DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getNumRows());
          // Cells added for user and admin/platform tables to fill the longer header set.
          if (includeLongColumns) {
            DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getNumRetiredRows());
            DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getNumLoadedThruStagingTables());
            DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getNumUpdatedRows());
            DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getNumUpdates());
          }
          TableRenderUtil.printTableRowEnd(writer);

          // LOB rows are added only for non-subtype tables that have at least one CLOB or BLOB
          // statistic.
          if (tableDataDist.getBlobColDataDists().length > 0 || tableDataDist.getClobColDataDists().length > 0) {
            addLOBColumnInfoToLOBTableWriter(allLOBsTableWriter, tableDataDist, tableFileName, showDistIds);
            foundLOB = true;
          }
        }

      } catch (IOException e) {
        throw new RuntimeException("Unable to render DataDistribution Pages", e);
      }
    }

    try {
      // The index is written after every per-table page, so every link in it points at an existing
      // file.
      BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(indexFile));

      // Reads "Data Distribution ID:  <id>" for one distribution, or lists every id for a combined
      // report.
      String reportTitle = getReportTitle(databaseDataDists);

      DatabaseHTMLSupport.writeHTMLHeader(writer, null, reportTitle, true, null);

      writer.write("<a name=\"TOP\">");
      writer.newLine();
      writer.write("<h3>" + reportTitle + "</h3>");

      // One block of collection settings per source distribution, numbered in end-time order for
      // combined reports.
      renderDBDataDistHeaderInfo(writer, databaseDataDists);

      // This list holds the in-page section links and also the links that writePageForSummaryInfo
      // adds for each page it writes.
      writer.write("<ul>");
      if(userTablesTableWriter.toString() != null)
        writer.write("<li><a href=\"#USR\">User Tables</a></li>");
      if(adminPlatformTablesTableWriter.toString() != null)
        writer.write("<li><a href=\"#APT\">Admin/Platform Tables</a></li>");
      if(stagingTablesTableWriter.toString() != null)
        writer.write("<li><a href=\"#ST\">Staging Tables</a></li>");
      if(typeListTablesTableWriter.toString() != null)
        writer.write("<li><a href=\"#TL\">TypeList Tables</a></li>");

      //LOB and array always generate on separate pages!
      if (foundLOB)
        writePageForSummaryInfo(writer, targetDirectory, "LOBs", "LOBs in Populated Tables",
            databaseDataDists, lobColumnHeaders, allLOBsTableWriter);

      // Each writePageForSummaryInfo call both adds a list item to this index and writes the
      // linked page file.
      if(allArraysTableWriter.toString() != null)
        writePageForSummaryInfo(writer, targetDirectory, "ARRAYs", "Array Min/Max Sizes in Populated Tables",
            databaseDataDists, arrayColumnHeaders, allArraysTableWriter);

      if(summaryOfAllDataDistsTableWriter.toString() != null)
        writePageForSummaryInfo(writer, targetDirectory, "DataDistributionsByTable", "Summary of Data Distributions by Table",
            databaseDataDists, summaryColumnHeaders, summaryOfAllDataDistsTableWriter);

      // The version rows are built here and go onto their own page rather than the index.
      StringWriter versionWriter = new StringWriter();

      renderVersionInfo(versionWriter);
      // VERSION_COLS gives the two headers for the property/value rows.
      writePageForSummaryInfo(writer, targetDirectory, "VERSION", "Version Info",
            databaseDataDists, VERSION_COLS, versionWriter);

      writer.write("</ul>");

      // The anchors USR, APT, ST and TL match the quick links written above.
      if(userTablesTableWriter.toString() != null)
        writeHTMLTableWithLinkBackToTop(writer, 4, "USR",
                "User Tables",
              allColumnHeaders, userTablesTableWriter);
      if(adminPlatformTablesTableWriter.toString() != null)
        writeHTMLTableWithLinkBackToTop(writer, 4, "APT",
                "Admin and Platform Tables",
              allColumnHeaders, adminPlatformTablesTableWriter);
      // Staging and typelist sections use the short headers, since their rows carry no retired,
      // staging-load or update cells.
      if(stagingTablesTableWriter.toString() != null)
        writeHTMLTableWithLinkBackToTop(writer, 4, "ST",
                "Staging Tables",
              shortColumnHeaders, stagingTablesTableWriter);
      if(typeListTablesTableWriter.toString() != null)
        writeHTMLTableWithLinkBackToTop(writer, 4, "TL",
                "TypeList Tables",
              shortColumnHeaders, typeListTablesTableWriter);


      writer.write("</body></html>");
      writer.flush();
      writer.close();
    } catch (IOException e) {
      throw new RuntimeException("Unable to render DataDistribution Pages", e);
    }
    return indexFile;
  }

  /**
   * Adds a list item linking to pageName.html to the referencing (index) page, then writes that
   * page with the given title and table. The page links back to index.html, using the first
   * distribution's id as the link text.
   */
  private void writePageForSummaryInfo(Writer referencingWriter, String targetDirectory, String pageName, String title,
                                       DatabaseDataDist[] databaseDataDists, String[] columnHeaders, StringWriter tableStringWriter) throws IOException {
    // For example pageName "LOBs" gives "<target>/LOBs.html".
    String fullPageName = targetDirectory + File.separator + pageName + ".html";

    // The link is written into the caller's open <ul>, so the call must happen while that list is
    // open.
    referencingWriter.write("<li><a href=\"");
    referencingWriter.write(pageName);
    referencingWriter.write(".html\">");
    referencingWriter.write(title);
    referencingWriter.write("</a></li>");

    // Each call writes and closes its own file, so no other writer is involved.
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(fullPageName));
    DatabaseHTMLSupport.writeHTMLHeader(writer, null, title, true, null);
    writer.write("<a name=\"TOP\">");
    writer.newLine();
    writer.write("<h3>" + title + "</h3>");
    // Only the first distribution's id is shown, even for a combined report.
    writer.write("<p><strong>Data Distribution ID</strong>: <a href=\"index.html\">"
                          + databaseDataDists[0].getId() + "</a>");
    writeHTMLTableWithLinkBackToTop(writer, 4, pageName, title, columnHeaders, tableStringWriter);
    writer.write("</body></html>");
    writer.flush();
    writer.close();
  }

  /**
   * Writes a heading at the given level with a named anchor, a sortable table with a single header
   * row, the buffered rows, and a link back to TOP. For example level 4 and anchor "USR" give
   * <h4><a name="USR">User Tables</h4>.
   */
  private void writeHTMLTableWithLinkBackToTop(Writer writer, int titleLevel, String anchor, String title, String[] columnHeaders, StringWriter tableContents) throws IOException {

    // The heading level is spliced into the tag name, e.g. 4 gives "<h4>" and "</h4>".
    String hStart = "<h" + titleLevel + ">";
    String hEnd = "</h" + titleLevel + ">";

    writer.write(hStart);
    String anchorString = "<a name=\"" + anchor + "\">";
    writer.write(anchorString);
    writer.write(title);
    writer.write(hEnd);

    // The title is passed to the table start as well as being used for the heading text.
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, title);
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, columnHeaders);

    // Write rows
    writer.write(tableContents.toString());

    TableRenderUtil.printTableEnd(writer);

    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Builds the index title from the distribution ids. A null or empty array gives "Data
   * Distribution ID: null".
   */
  private String getReportTitle(DatabaseDataDist[] databaseDataDists) {

    if (databaseDataDists != null && databaseDataDists.length >= 1){
      // A single distribution gives "Data Distribution ID:  42", with two spaces after the colon.
      if (databaseDataDists.length == 1) {
        return "Data Distribution ID:  "
                + databaseDataDists[0].getId();
      } else {
        // Ids are joined with ", " in the given order, e.g. "Combined Data Distribution for IDs :
        // 3, 7, 12".
        StringBuffer sb = new StringBuffer("Combined Data Distribution for IDs :  ");
        boolean first = true;
        for (DatabaseDataDist dd : databaseDataDists) {
          if (first) {
            first = false;
            sb.append(dd.getId());
          } else {
            sb.append(", ").append(dd.getId());
          }
        }
        return sb.toString();
      }
    }
    return "Data Distribution ID: null";
  }

  /**
   * Adds one row to the by-table summary page: a table link, the entity name and six counts of
   * detail distributions. Tables with none of the six kinds are skipped entirely.
   */
  private void renderSummaryRowForTableDists(Writer writer, TableDataDist tableDataDist, String tableFileName)
          throws IOException
  {
    // Nullable column distributions
    NullableColumnDataDist[] nullableColumnDataDists = tableDataDist.getNullableColumnDataDistsOrderedByName();

    // Typekey distributions
    TypeKeyDataDist[] typeKeyDataDists = tableDataDist.getTypeKeyDataDistsOrderedByName();

    // Custom distribution requests
    CustomDataDistRequest[] customDataDistRequests = tableDataDist.getCustomDataDistRequests();

    // Boolean column distributions
    BooleanColDataDist[] boolColDataDists = tableDataDist.getBooleanColDataDistsOrderedByName();

    // Generic group information
    GenericGroupDataDist[] valueGroupDataDists = tableDataDist.getGenericGroupDataDistsOrderedByDescription();

    // Date-binned datadists
    DateBinnedDataDist[] dateBinnedDataDists = tableDataDist.getDateBinnedDataDistsOrderedByValueColumnName();

    // True if the table has any of the six kinds of detail distribution counted in this row.
    boolean include = (nullableColumnDataDists.length > 0) ||
                      (typeKeyDataDists.length > 0) ||
                      (customDataDistRequests.length > 0) ||
                      (boolColDataDists.length > 0) ||
                      (valueGroupDataDists.length > 0) ||
                      (dateBinnedDataDists.length > 0);

    if(!include)
      return;

    // Cells follow SUMMARY_COLS_NO_ID: typekey, nullable, custom, boolean, value-group and
    // date-binned counts.
    DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, tableDataDist.getTableName(), tableFileName, null);
    DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getEntityName());
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(typeKeyDataDists.length));
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(nullableColumnDataDists.length));
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(customDataDistRequests.length));
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(boolColDataDists.length));
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(valueGroupDataDists.length));
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(dateBinnedDataDists.length));
    TableRenderUtil.printTableRowEnd(writer);
  }

  /**
   * Writes one statistics row per array of a table. Standard deviation, most common size, totals
   * and distinct size count are worked out here from the stored size/count pairs; min, max, mean
   * and median come from the stored entity. Cells match ARRAY_COLS_NO_ID when showDistIds is
   * false.
   */
  private void renderArrayStatsRows(Writer writer, TableDataDist tableDataDist, String tableFileName,
            Map<String, ArrayDataDist> arrayDataDistMap, boolean showDistIds) throws IOException
  {
    // Rows come out in array-name order because the caller fills a TreeMap.
    for(Map.Entry<String, ArrayDataDist> entry : arrayDataDistMap.entrySet())
    {
      ArrayDataDist arrayDD = entry.getValue();

      // Null entries are skipped and produce no row.
      if(arrayDD == null)
        continue;

      String arrayName = entry.getKey();
      
      TableRenderUtil.printTableRowStart(writer);
      getArrayChildDistFileName(arrayDD);
      
      // Each entry pairs an array size with how many arrays of the table have that size.
      ArraySizeCntDD[] cntDDs = entry.getValue().getArraySizeCntDDs();

      Integer min, max, median;
      min = max = median = null;
      double stdDev;

      min = arrayDD.getMinSize() == null? null : Integer.valueOf(entry.getValue().getMinSize().intValue());
      max = entry.getValue().getMaxSize() == null? null : Integer.valueOf(entry.getValue().getMaxSize().intValue());

      BigDecimal mean = entry.getValue().getMeanSize();
      median = entry.getValue().getMedianSize() == null? null : Integer.valueOf(entry.getValue().getMedianSize().intValue());

      // Accumulators over the size/count pairs. numArrays is the total count across all sizes, and
      // totalDifferences is the sum of count * (size - mean)^2.
      int mostCommonArraySize = 0;
      int largestGroup = 0;
      long totalNumberOfArrayElements = 0;
      double totalDifferences = 0.0;
      long numArrays = 0;
      // Example with pairs (size 0, count 5), (size 2, count 3), (size 4, count 2) and stored mean
      // 1.4: numArrays 10, elements 0 + 6 + 8 = 14, squared deviations 9.8 + 1.08 + 13.52 = 24.4.
      for(ArraySizeCntDD cntDD : cntDDs)
      {
        Integer count = cntDD.getDistCount();
        Integer size = cntDD.getDistSize();

        // Counts are summed across all sizes to give the total number of arrays, which is the n of
        // the standard deviation.
        numArrays += count;

        // The deviation uses the stored mean rather than one recomputed from these pairs.
        double diffFromMean = size.intValue() - mean.doubleValue();
        totalDifferences += diffFromMean * diffFromMean * count.intValue();

        // count * size is the number of elements contributed by arrays of this size.
        totalNumberOfArrayElements += count.intValue() * size.intValue();

        // A strict comparison means a tie keeps the size seen first in the pair order.
        if(count.intValue() > largestGroup)
        {
          largestGroup = count;
          mostCommonArraySize = size;
        }
      }

      // Sample standard deviation with n - 1 in the divisor; with the example, sqrt(24.4 / 9) is
      // about 1.6465, printed as "1.65". One array or none gives 0, which avoids dividing by zero.
      stdDev = numArrays > 1 ? Math.sqrt(totalDifferences / (numArrays - 1)) : 0;
      // Each pair is one distinct size, so the pair count is the number of distinct sizes (3 in
      // the example).
      int numDistinctArraySizes = cntDDs.length;

      DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, tableDataDist.getTableName(), tableFileName, null);
      DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getEntityName());
      if (showDistIds) {
        DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getDatabaseDataDistID());
      }
      
      // The array cell links to the table page plus "#" and the array name, which is where
      // renderArrayDataDists puts its anchor.
      DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, arrayName, tableFileName + "#" + arrayName, null);
      DatabaseHTMLSupport.writeDatabaseCell(writer, min);
      DatabaseHTMLSupport.writeDatabaseCell(writer, max);
      DatabaseHTMLSupport.writeDatabaseCell(writer, mean);
      // Only the standard deviation goes through _numberFormat; the other numbers are passed to
      // the cell writer as objects.
      DatabaseHTMLSupport.writeDatabaseCell(writer, _numberFormat.format(stdDev));
      DatabaseHTMLSupport.writeDatabaseCell(writer, median);
      DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(mostCommonArraySize));
      DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(largestGroup));
      DatabaseHTMLSupport.writeDatabaseCell(writer, Long.valueOf(numArrays));
      DatabaseHTMLSupport.writeDatabaseCell(writer, Long.valueOf(totalNumberOfArrayElements));
      DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(numDistinctArraySizes));
      
      TableRenderUtil.printTableRowEnd(writer);
    }
  }

  /**
   * Adds one row per CLOB column and then one per BLOB column of a table to the LOB page buffer,
   * each linking back to the table's page. The optional id cell matches LOB_COLS in combined mode.
   */
  private void addLOBColumnInfoToLOBTableWriter(StringWriter writer, TableDataDist tableDataDist,
                                                String tableFileName, boolean showDistIds) throws IOException {
    // LOB column data -> Clobs
    for (ClobColDataDist clobDataDist : tableDataDist.getClobColDataDists()) {
      TableRenderUtil.printTableRowStart(writer);
      TableRenderUtil.printTableCellWithLink(writer, Alignment.LEFT, null, tableFileName, tableDataDist.getTableName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, clobDataDist.getClobColName());
      if (showDistIds) {
        DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getDatabaseDataDistID());
      }
      DatabaseHTMLSupport.writeDatabaseCell(writer, "CLOB");
      DatabaseHTMLSupport.writeDatabaseCell(writer, clobDataDist.getNumNonNull());
      DatabaseHTMLSupport.writeDatabaseCell(writer, clobDataDist.getAverageLength());
      DatabaseHTMLSupport.writeDatabaseCell(writer, clobDataDist.getMinumumLength());
      DatabaseHTMLSupport.writeDatabaseCell(writer, clobDataDist.getMaximumLength());
      TableRenderUtil.printTableRowEnd(writer);
    }

    // LOB column data -> Blobs
    for (BlobColDataDist blobDataDist : tableDataDist.getBlobColDataDists()) {
      TableRenderUtil.printTableRowStart(writer);
      TableRenderUtil.printTableCellWithLink(writer, Alignment.LEFT, null, tableFileName, tableDataDist.getTableName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, blobDataDist.getBlobColName());
      if (showDistIds) {
        DatabaseHTMLSupport.writeDatabaseCell(writer, tableDataDist.getDatabaseDataDistID());
      }
      
      DatabaseHTMLSupport.writeDatabaseCell(writer, "BLOB");
      DatabaseHTMLSupport.writeDatabaseCell(writer, blobDataDist.getNumNonNull());
      DatabaseHTMLSupport.writeDatabaseCell(writer, blobDataDist.getAverageLength());
      DatabaseHTMLSupport.writeDatabaseCell(writer, blobDataDist.getMinumumLength());
      DatabaseHTMLSupport.writeDatabaseCell(writer, blobDataDist.getMaximumLength());
      TableRenderUtil.printTableRowEnd(writer);
    }
  }

  /**
   * Removes the single-distribution report directory and its DataDistribution<id>.zip, so the next
   * render or download builds them again. Combined and comparison outputs are not touched.
   */
  public void deleteDataDistFiles(long id) {
    String targetDirectory = genTargetDirectory(id);
    // The directory has to go, because createDirectory treats an existing directory as a finished
    // report.
    FileUtil.deleteDirectoryRecursively(targetDirectory);

    // The zip path is rebuilt the same way downloadDataDist built it.
    String zipFilePath = genZipFilePath(id, "DataDistribution");
    File file = new File(zipFilePath);
    file.delete();
  }

  /**
   * For id 42: "<webapp temp dir>/DataDistributions/DataDistribution42".
   */
  private String genTargetDirectory(long id) {
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator +
            "DataDistributions" + File.separator +
            "DataDistribution" + Long.toString(id);
  }

  /**
   * Names the directory from the lowest and highest id, so order in the array does not matter:
   * {12, 3, 7} with type "DataDistributionComparison" gives
   * ".../DataDistributions/DataDistributionComparison3-12".
   */
  private String genTargetDirectory(long[] ids, String type) {
    long minId = min(ids);
    long maxId = max(ids);
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator +
        "DataDistributions" + File.separator +
         type + minId + "-" + maxId;    
  }

  /**
   * An empty array returns Long.MAX_VALUE.
   */
  private long min(long[] ids) {
    long i = Long.MAX_VALUE;

    for(long j : ids)
      if(j < i)
        i = j;

    return i;
  }

  /**
   * An empty array returns Long.MIN_VALUE.
   */
  private long max(long[] ids) {
    long i = Long.MIN_VALUE;

    for(long j : ids)
      if(j > i)
        i = j;

    return i;
  }

  /**
   * Places the zip in the parent of the id's report directory: id 42 with type "DataDistribution"
   * gives ".../DataDistributions/DataDistribution42.zip".
   */
  private String genZipFilePath(long id, String type) {
    String dirPath = genTargetDirectory(id);
    // Everything up to the last separator is the shared DataDistributions folder.
    String zipFileDirPath = dirPath.substring(0, dirPath.lastIndexOf(File.separatorChar));
    return zipFileDirPath + File.separator + type + Long.toString(id) + ".zip";
  }
  
  /**
   * Builds "<DataDistributions folder>/<type><min>-<max>.zip". The directory built from the same
   * type is used only for its parent path.
   */
  private String genZipFilePath(long[] ids, String type) {
    // Only the parent of this path is used, so the type passed here does not have to match the
    // rendered directory's name.
    String dirPath = genTargetDirectory(ids, type);
    long minId = min(ids);
    long maxId = max(ids);
    String sIds = minId + "-" + maxId;
    String zipFileDirPath = dirPath.substring(0, dirPath.lastIndexOf(File.separatorChar));
    return zipFileDirPath + File.separator + type + sIds + ".zip";
  }

  /**
   * Returns true after creating the directory and its missing parents, and false if it already
   * exists. Render methods read false as "report already generated".
   */
  private boolean createDirectory(String targetDirectory) {

    File rootDirectory = new File(targetDirectory);

    // An existing path gives false even if it is a file rather than a directory.
    if (rootDirectory.exists()) {
      return false;
    } else {
      // directory does not exist, create
      boolean dirCreated = rootDirectory.mkdirs();
      // Failing to create the directory is reported as a DBException carrying the absolute path.
      if (!dirCreated) {
        throw new DBException(new DisplayKey("Java.Database.UnableToCreateDir"), rootDirectory.getAbsolutePath());
      }
    }
    return true;
  }

  /**
   * Orders distributions by end time, oldest first. Assertions check that neither the entities nor
   * their end times are null, but only when Java assertions are enabled.
   */
  private class DataDistDateComparator implements Comparator<DatabaseDataDist>
  {
    public int compare(DatabaseDataDist o1, DatabaseDataDist o2)
    {
      assert o1 != null && o2 != null;

      Date d1 = o1.getEndTime();
      Date d2 = o2.getEndTime();

      assert d1 != null && d2 != null;

      return d1.compareTo(d2);
    }
  }

  /**
   * Copies the JavaScript file into the report directory, turning the library's TIoException into
   * a DBException that carries the failing path and message.
   */
  private void copyJsFileToTarget(String targetDirectory) {
    try {
      DatabaseHTMLSupport.copyJsFileToTarget(targetDirectory);
    } catch (TIoException e) {
      // The path and message come from the caught exception, so the error names the file that
      // could not be written.
      throw new DBException(new DisplayKey("Java.Database.UnableToWriteToFile"), e.getPath().toPathString(), e.getMessage());
    }

  }

  /**
   * Writes the page for one table and returns its file name for the index links. The page has a
   * header, parent and subtype links, a quick-link list and one section per non-empty kind of
   * statistic. It also fills arrayDataDistMap and arraysTableWriter with the table's array
   * statistics, which the caller reads afterwards.
   */
  private String renderTableDist(TableDataDist tableDataDist, String targetDirectory,
                                 Map<String, ArrayDataDist> arrayDataDistMap,
                                 StringWriter arraysTableWriter) throws IOException {
    Integer numRows = tableDataDist.getNumRows();
    String tableName = tableDataDist.getTableName();
    String entityName = tableDataDist.getEntityName();
    // For table "ct_x" and entity "X" the base name is "ct_x_X"; encodeFileName then turns it into
    // the file name.
    String tableNameEntityName = tableName + "_" + entityName;
    // Only this name is passed through encodeFileName. The parent, subtype, foreign-key and array
    // links below build their file names from the raw names.
    String tableFileName = ZipUtil.encodeFileName(tableNameEntityName) + ".html";
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(
                  targetDirectory + File.separator + tableFileName));

    String title = "Data Distribution Report for Table: "
            + tableName
            + ", Type: " + entityName;
    DatabaseHTMLSupport.writeHTMLHeader(writer, null, title, true, null);
    writer.write("<a name=\"TOP\">");
    writer.newLine();
    
    // Set for subtype entries; the heading then adds a link to the parent's page.
    TableDataDist parentTableDataDist = tableDataDist.getParentTableDataDist();

    writer.write("<h3>");
    writer.write(title);
    // The parent link is built from the parent's table and entity names plus ".html".
    if (parentTableDataDist != null) {
      String parentEntityName = parentTableDataDist.getEntityName();
      String parentFileName = parentTableDataDist.getTableName() + "_" + parentEntityName + ".html";
      writer.write(", Subtype of: <a href=\"" + parentFileName + "\">" + parentEntityName + "</a>");
    }
    writer.write("</h3>");

    // Check if there are any subtypes, and if so, display links to their distributions.
    TableDataDist[] subTypeDistributions = tableDataDist.getSubTypeDistributions();

    // Subtype links are listed only when the table has subtypes; each link uses the
    // table_entity.html pattern.
    if(subTypeDistributions != null && subTypeDistributions.length != 0)
    {
      writer.write("<h4>Subtypes</h4>");
      writer.write("<ul>");

      for(TableDataDist subTypeDistribution : subTypeDistributions)
      {
        String subtypeEntityName = subTypeDistribution.getEntityName();
        String subTypeFileName = subTypeDistribution.getTableName() + "_" + subtypeEntityName + ".html";
        writer.write("<li><a href=\"" + subTypeFileName + "\">" + subTypeDistribution.getEntityName() + "</a></li>");
      }

      writer.write("</ul>");
    }

    // Links back to index.html, with this table's source distribution id as the link text.
    writer.write("<p><strong>Data Distribution ID</strong>: <a href=\"index.html\">"
            + tableDataDist.getDatabaseDataDistID() + "</a>");
    writer.write("<br><strong>Number of rows</strong>: " + numRows);

    writer.write("<br><strong>Admin table</strong>: ");
    writer.write(tableDataDist.isAdminTable() ?
      "Yes" : "No" );
    writer.write("<br><strong>Platform table</strong>: ");
    writer.write(tableDataDist.isPlatformTable()?
      "Yes" : "No");

    writer.write("</p>");

    // All kinds are fetched first, because both the quick-link list and the sections that follow
    // depend on which arrays are non-empty.
    writer.write("<ul>");
    ForKeyDataDist[] forKeyDataDists = tableDataDist.getForKeyDataDistsOrderedByName();
    ForKeyDataDist[] referencingFKs = tableDataDist.getReferencingForKeyDataDistsOrderedByName();
    AssignableForKeyDataDist[] assignableForKeyDataDistsByName = tableDataDist.getAssignableForKeyDataDistsOrderedByName();
    ClobColDataDist[] clobColDataDists = tableDataDist.getClobColDataDistsOrderedByName();
    BlobColDataDist[] blobColDataDists = tableDataDist.getBlobColDataDistsOrderedByName();
    DateSpanDataDist[] spanDataDists = tableDataDist.getDateSpanDataDists();
    ArrayDataDist[] arrayDataDists = tableDataDist.getArrayDataDistsOrderedByName();
    TypeKeyDataDist[] typeKeyDataDists = tableDataDist.getTypeKeyDataDistsOrderedByName();
    BeanVersionDataDist[] beanVersionDataDists = tableDataDist.getBeanVersionDataDists();
    CustomDataDistRequest[] customDataDistRequests = tableDataDist.getCustomDataDistRequests();
    BooleanColDataDist[] boolColDataDists = tableDataDist.getBooleanColDataDistsOrderedByName();
    GenericGroupDataDist[] valueGroupDataDists = tableDataDist.getGenericGroupDataDistsOrderedByDescription();
    DateBinnedDataDist[] dateBinnedDataDists = tableDataDist.getDateBinnedDataDistsOrderedByValueColumnName();
    NullableColumnDataDist[] nullableColumnDataDists = tableDataDist.getNullableColumnDataDistsOrderedByName();

    // A quick link is written only for a section that will be rendered, so each link has its
    // anchor below.
    if (0 != forKeyDataDists.length) {
      writer.write("<li><a href=\"#FK\">ForeignKeys</a></li>");
    }
    if (0 != referencingFKs.length) {
      writer.write("<li><a href=\"#RFK\">Referencing ForeignKeys</a></li>");
    }
    if (0 != assignableForKeyDataDistsByName.length) {
      writer.write("<li><a href=\"#AFK\">Assignable Foreign Keys</a></li>");
    }
    if (0 != boolColDataDists.length) {
      writer.write("<li><a href=\"#BoolDist\">Boolean Distributions</a></li>");
    }
    if (0 != valueGroupDataDists.length) {
      writer.write("<li><a href=\"#VGD\">Value Group Distributions</a></li>");
    }
    if (0 != dateBinnedDataDists.length) {
      writer.write("<li><a href=\"#DBD\">Date-binned Distributions</a></li>");
    }
    if (0 != nullableColumnDataDists.length) {
      writer.write("<li><a href=\"#NullableDist\">Nullable Column Distributions</a></li>");
    }
    if (0 != clobColDataDists.length) {
      writer.write("<li><a href=\"#CLOB\">CLOBs</a></li>");
    }
    if (0 != blobColDataDists.length) {
      writer.write("<li><a href=\"#BLOB\">BLOBs</a></li>");
    }
    if (0 != spanDataDists.length) {
      writer.write("<li><a href=\"#DATESPAN\">Date Spans</a></li>");
    }
    if (0 != arrayDataDists.length) {
      writer.write("<li><a href=\"#ARRAYS\">Arrays</a></li>");
    }
    if (0 != typeKeyDataDists.length) {
      writer.write("<li><a href=\"#TK\">Type Keys</a></li>");
    }
    if (0 != beanVersionDataDists.length) {
      writer.write("<li><a href=\"#BV\">Bean Versions</a></li>");
    }
    if (0 != customDataDistRequests.length) {
      writer.write("<li><a href=\"#CD\">Custom Distributions</a></li>");
    }
    writer.write("</ul>");

    // The sections are written in the same order as the quick links, each ending with a link back
    // to TOP.
    if (0 != forKeyDataDists.length) {
      renderOutgoingForeignKeysDist(writer, forKeyDataDists);
    }
    if (0 != referencingFKs.length) {
      renderReferencingForeignKeysDist(writer, referencingFKs);
    }

    if (0 != assignableForKeyDataDistsByName.length) {
      renderAssignableForeignKeysDist(writer, assignableForKeyDataDistsByName);
    }
    if (0 != boolColDataDists.length) {
      renderBooleanDists(writer, boolColDataDists);
    }
    if (0 != valueGroupDataDists.length) {
      renderGenericGroupDists(writer, valueGroupDataDists);
    }
    if (0 != dateBinnedDataDists.length) {
      renderDateBinnedDists(writer, dateBinnedDataDists);
    }
    if (0 != nullableColumnDataDists.length) {
      renderNullableColumnDist(writer, nullableColumnDataDists);
    }
    if (0 != clobColDataDists.length) {
      renderClobColDataDists(writer, clobColDataDists);
    }
    if (0 != blobColDataDists.length) {
      renderBlobColDataDists(writer, blobColDataDists);
    }
    if (0 != spanDataDists.length) {
      renderDateSpanDataDists(writer, spanDataDists);
    }
    // The array map must be filled before renderArrayDataDists reads it to write the summary rows.
    if (0 != arrayDataDists.length) {
      // Keys the arrays by name into the caller's TreeMap, which the caller then checks to decide
      // whether to copy arraysTableWriter into the index's ARRAYs page.
      builtArrayDDsMap(arrayDataDists, arrayDataDistMap);
      renderArrayDataDists(writer, arrayDataDists, arrayDataDistMap,
          arraysTableWriter, tableDataDist, tableFileName);
    }
    if (0 != typeKeyDataDists.length) {
      renderTypeKeyDataDists(writer, typeKeyDataDists);
    }
    if (0 != beanVersionDataDists.length) {
      renderBeanVersionDataDists(writer, beanVersionDataDists);
    }
    if (0 != customDataDistRequests.length) {
      renderCustomDataDistRequests(writer, customDataDistRequests);
    }
    // Typelist tables also list their typekey values, provided the typelist type can be found.
    if(tableDataDist.isTypeListTableDist())
    {
      renderTypelistData(writer, tableDataDist);
    }

    writer.write("</body></html>");

    writer.flush();
    writer.close();

    // The returned name is what the index and summary rows link to.
    return tableFileName;
  }

  /**
   * Fills the map by array name; a repeated name keeps the last entry.
   */
  private void builtArrayDDsMap(ArrayDataDist[] arrayDataDists, Map<String, ArrayDataDist> arrayDDMap) {
    for (ArrayDataDist add : arrayDataDists) {
      arrayDDMap.put(add.getArrayName(), add);
    }
  }

  /**
   * Lists the typekeys of the typelist named by the table's entity name, showing the resolved id,
   * code, name and description. Nothing is written if the type system has no valid type by that
   * name.
   */
  private void renderTypelistData(Writer writer, TableDataDist tdd) throws IOException {

    String typelistEntityName = tdd.getEntityName();
    // getByFullNameIfValid returns null instead of failing for an unknown name, which the check
    // below relies on.
    ITypeList<?> typelist = (ITypeList<?>) TypeSystem.getByFullNameIfValid(EntityUtil.getTypelistTypeName(typelistEntityName));
    if(typelist != null)
    {
      writer.write("<h3><a name=\"TypekeyValues\">Typekey Values</a></h3>");

      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Typekey values");
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]
              {"ID", "Code", "Name", "Description"});

      // Each typekey gives one row; the id comes from DatabaseDependencies' typekey id resolver
      // rather than from the typekey itself.
      for(Iterator iterator = typelist.getTypeKeys(true).iterator(); iterator.hasNext();)
      {
        TypeKey typeKey = (TypeKey) iterator.next();

        Integer keyID = DatabaseDependencies.getTypeKeyIDResolver()
          .getTypeKeyID(typeKey);

        DatabaseHTMLSupport.writeDatabaseCell(writer, keyID);
        DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.getCode());
        DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.getUnlocalizedName() );
        DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.getUnlocalizedDescription() );
        
        TableRenderUtil.printTableRowEnd(writer);
      }

      TableRenderUtil.printTableEnd(writer);

      writer.write("<a href=\"#TOP\">top</a>");
    }
  }

  /**
   * Writes a sortable table with the true and false counts of each boolean column, under the
   * BoolDist anchor used by the page's quick link.
   */
  private void renderBooleanDists(Writer writer, BooleanColDataDist[] boolColDataDist) throws IOException {
    writer.write("<h3><a name=\"BoolDist\">Boolean Distributions</a></h3>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Boolean columns");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                 "Column name",
                                 "Number true",
                                 "Number false"});

    for (BooleanColDataDist dist : boolColDataDist) {
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseCell(writer, dist.getBooleanColumnName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, dist.getNumTrue());
      DatabaseHTMLSupport.writeDatabaseCell(writer, dist.getNumFalse());
      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Writes a list of links to each date-binned distribution and then one table per distribution.
   * Columns are the value column, an optional additional column, minimum and maximum dates, the
   * null-date count, then one column per date bin.
   */
  private void renderDateBinnedDists(Writer writer, DateBinnedDataDist[] dbDDs) throws IOException {
    new LinkPrinter("DBD", "Date-binned Distributions").asName().withTag("h3").print(writer);
    writer.write("<ul>");
    // Anchors are numbered by position, e.g. DateBinnedDist_0, and match the LinkPrinter names
    // written below.
    for (int i = 0; i < dbDDs.length; i++) {
      writer.write("  <li><a href=\"#DateBinnedDist_" + i + "\">" + dbDDs[i].getDescription() + "</a></li>");
    }
    writer.write("</ul><br/>");

    // The index i is used for both the anchor and the "#i" label, so links and anchors stay
    // paired.
    for (int i = 0; i < dbDDs.length; i++) {
      DateBinnedDataDist dateBinnedDist = dbDDs[i];

      new LinkPrinter("DateBinnedDist_" + i, "DateBinned Distribution #" + i).asName().print(writer);
      TablePrinter table = new TablePrinter(dateBinnedDist.getDescription());
      table.addColumn(dateBinnedDist.getValueColumnName());
      boolean hasAddl = false;
      // The additional column is added only when its name is not blank, and hasAddl then adds one
      // cell to every row.
      if (!StringUtils.isBlank(dateBinnedDist.getAddlColumnName())) {
        hasAddl = true;
        table.addColumn(dateBinnedDist.getAddlColumnName());
      }
      DateBinnedDDValue[] valueBins = dateBinnedDist.getValueBins();

      // With no value bins the table has only its value (and optional additional) column header
      // and no rows.
      if (0 != valueBins.length) {
        table.addColumn("Minimum Date");
        table.addColumn("Maximum Date");
        table.addColumn("# Items with Null date ");

        // Date-bin column headings come from the first value only, ordered by start date.
        DateBinnedDDDateBin[] dateBins = valueBins[0].getDateBinsOrderedByStartDate();
        for (DateBinnedDDDateBin db : dateBins) {
          table.addColumn(db.getColumnName());
        }

        // Row j gets its fixed cells first, then one count per date bin in start-date order, so
        // each count lines up under a heading by position.
        for (int j = 0; j < valueBins.length; j++) {
          DateBinnedDDValue vb = valueBins[j];
          String minDate = StringUtil.formatDate(vb.getMinimumDate(), DATEFORMAT);
          String maxDate = StringUtil.formatDate(vb.getMaximumDate(), DATEFORMAT);
          if (hasAddl) {
            table.addCells(j, vb.getValue(), vb.getAddlValue(),
                    minDate, maxDate, vb.getNullValues());
          } else {
            table.addCells(j, vb.getValue(), 
                    minDate, maxDate, vb.getNullValues());
          }

          // Each value's own bins are read again here, in start-date order, to fill its row.
          dateBins = vb.getDateBinsOrderedByStartDate();
          for (DateBinnedDDDateBin db : dateBins) {
            table.addCells(j, db.getCount());
          }
        }
      }
      table.print(writer);

      writer.write("<br/>");
    }
  }

  /**
   * Writes a list of links and a table of value groups. Each group shows its columns, an optional
   * extended description, and an inner table of group sizes and counts. Display and anchor strings
   * are computed once per group and reused for the links and the anchored cells.
   */
  private void renderGenericGroupDists(Writer writer,
                                       GenericGroupDataDist[] vgDDs) throws IOException {
    writer.write("<h3><a name=\"VGD\">Value Groups</a></h3>");

    Map<GenericGroupDataDist, String> columnDisplayStrings = new HashMap<GenericGroupDataDist, String>();
    Map<GenericGroupDataDist,String> columnAnchorStrings = new HashMap<GenericGroupDataDist, String>();

    // Example: columns State and City with extended description "by region" give the display
    // "(State, City) - by region" and the anchor "StateCityby+region".
    for (GenericGroupDataDist vgdd : vgDDs) {
      StringBuilder anchorSB = new StringBuilder();
      StringBuilder displaySB = new StringBuilder();

      // Parentheses are added only for multi-column groups; a single column displays bare, e.g.
      // "State".
      if (vgdd.getGenericGroupColumnNameDataDists().length > 1) {
        displaySB.append("(");
      }

      boolean first = true;

      // The anchor joins the column names with no separator, while the display separates them with
      // ", ".
      for (GenericGroupColumnNameDataDist ggcndd : vgdd.getGenericGroupColumnNameDataDists()) {
        anchorSB.append(ggcndd.getColumnName());

        if (!first) {
          displaySB.append(", ");
        } else {
          first = false;
        }
        
        displaySB.append(ggcndd.getColumnName());
      }

      if (vgdd.getGenericGroupColumnNameDataDists().length > 1) {
        displaySB.append(")");
      }

      String extendedDescription = vgdd.getExtendedDescription();
      
      // The description is URL-encoded in the anchor so that spaces and symbols make a usable
      // fragment; URLEncoder turns a space into "+".
      if(extendedDescription != null)
      {
        displaySB.append(" - ").append(extendedDescription);
        anchorSB.append(URLEncoder.encode(extendedDescription, "UTF-8"));
      }

      // Keyed by the distribution object, so each group's link and anchored cell get the same
      // strings.
      columnAnchorStrings.put(vgdd, anchorSB.toString());
      columnDisplayStrings.put(vgdd, displaySB.toString());
    }

    // Links use the same anchor strings as the cells written by writeDatabaseCellWithAnchor below.
    writer.write("<ul>");
    for (GenericGroupDataDist ggdd : vgDDs) {
      String anchor = columnAnchorStrings.get(ggdd);
      String display = columnDisplayStrings.get(ggdd);
      writer.write("<li><a href=\"#" + anchor + "\">" + display + "</a></li>");
    }
    writer.write("</ul>");
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Value Groups");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Column Names",
                                                                    "Group Sizes/Counts"});
    for (GenericGroupDataDist valueGroupDD : vgDDs) {

      TableRenderUtil.printTableRowStart(writer);

      // The first cell carries the anchor that the list link points at.
      DatabaseHTMLSupport.writeDatabaseCellWithAnchor(writer, columnDisplayStrings.get(valueGroupDD), columnAnchorStrings.get(valueGroupDD));
      GenericGroupCountDataDist[] groupCounts = valueGroupDD.getGenericGroupCountDataDistsOrderedBySize();
      TableRenderUtil.printTableCellStart(writer);
      if (0 != groupCounts.length) {
        // An empty group-count list leaves the cell open and closed with nothing in it.
        TablePrinter innerTable = new TablePrinter("Group Sizes/Counts").withoutHeader().usingWidth(100);
        innerTable.addColumn("Group Size", "Count");
        for (int j = 0; j < groupCounts.length; j++) {
          GenericGroupCountDataDist typeCodeCountDataDist = groupCounts[j];
          // Row keys are the loop index, so rows keep the size order of
          // getGenericGroupCountDataDistsOrderedBySize.
          innerTable.addCells(Integer.toString(j), typeCodeCountDataDist.getGroupSize(), typeCodeCountDataDist.getGroupSizeCount());
        }

        innerTable.print(writer);
      }

      TableRenderUtil.printTableCellEnd(writer);
      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
    writer.write("<a href=\"#TOP\">top</a>");
  }


  /**
   * Writes one row per nullable column: total values, non-null values, and the null count derived
   * from them.
   */
  private void renderNullableColumnDist(Writer writer, NullableColumnDataDist[] nullableColumnDataDists)
          throws IOException {

    writer.write("<h3><a name=\"NullableDist\">Nullable Column Distributions</a></h3>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Nullable columns");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                 "Column name",
                                 "Number rows",
                                 "Number non-null values",
                                 "Number null values"});


    for (NullableColumnDataDist dist : nullableColumnDataDists) {
        TableRenderUtil.printTableRowStart(writer);

        DatabaseHTMLSupport.writeDatabaseCell(writer, dist.getNullableColName());

        Integer numRows = dist.getNumValues();
        DatabaseHTMLSupport.writeDatabaseCell(writer, numRows);

        Integer numNonNullValues = dist.getNumNonnullValues();
        DatabaseHTMLSupport.writeDatabaseCell(writer, numNonNullValues);

        // Null count is total minus non-null, e.g. 100 values with 80 non-null give 20.
        DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf(numRows.intValue() - numNonNullValues.intValue()));

        TableRenderUtil.printTableRowEnd(writer);
    }

    TableRenderUtil.printTableEnd(writer);
    writer.write("<a href=\"#TOP\">top</a>");

  }

  /**
   * Lists this table's outgoing foreign keys with non-null count and FK-to-PK value ratio. Each
   * key links to the target table's page only when that table and entity are present in the same
   * database distribution.
   */
  private void renderOutgoingForeignKeysDist(BufferedWriter writer, ForKeyDataDist[] forKeyDataDists)
      throws IOException {
    writer.write("<h3><a name=\"FK\">Foreign Keys</a></h3>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Foreign Keys");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                 "Foreign Key",
                                 "Non Null",
                                 "Ratio of FK to PK Values"});

    for (ForKeyDataDist forKeyDataDist : forKeyDataDists) {
      TableRenderUtil.printTableRowStart(writer);

      String forKeyFileName = null;
      String foreignKeyTableName = forKeyDataDist.getForeignKeyTableName();
      String foreignKeyEntityName = forKeyDataDist.getForeignKeyEntityName();
      // The lookup is in the distribution this foreign key belongs to, so in a combined report a
      // target that exists only in another distribution gets no link.
      if (forKeyDataDist.getTableDataDist().getDatabaseDataDist().getTableDataDistByNameAndEntity(
              foreignKeyTableName, foreignKeyEntityName) != null) {
        forKeyFileName = foreignKeyTableName+ "_" + foreignKeyEntityName + ".html";
      }
      // The file name is null when the target page was not found above.
      TableRenderUtil.printTableCellWithLink(writer, null, null, forKeyFileName, forKeyDataDist.getForeignKeyName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, forKeyDataDist.getNumNonNull());
      DatabaseHTMLSupport.writeDatabaseCell(writer, forKeyDataDist.getRatioFKtoPKValues());

      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Lists foreign keys in other tables that point at this table. Each row names the source table
   * and entity, and the entity links to the source's page when that table is found in the same
   * distribution.
   */
  private void renderReferencingForeignKeysDist(BufferedWriter writer, ForKeyDataDist[] forKeyDataDists)
      throws IOException {
    writer.write("<h3><a name=\"RFK\">Referencing Foreign Keys</a></h3>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Referencing Foreign Keys");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                 "Source Table",
                                 "Source Entity",
                                 "Foreign Key",
                                 "Non Null",
                                 "Ratio of FK to PK Values"});

    for (ForKeyDataDist forKeyDataDist : forKeyDataDists) {
      TableRenderUtil.printTableRowStart(writer);

      String forKeyFileName = null;
      // Source here is the table that owns the foreign key, not the table this page describes.
      String foreignKeyTableName = forKeyDataDist.getTableDataDist().getTableName();
      String foreignKeyEntityName = forKeyDataDist.getTableDataDist().getEntityName();
      // The source's own distribution is checked, so a link appears only when the source table's
      // page is part of the same distribution.
      if (forKeyDataDist.getTableDataDist().getDatabaseDataDist().getTableDataDistByNameAndEntity(
              foreignKeyTableName, foreignKeyEntityName) != null) {
        forKeyFileName = foreignKeyTableName + "_" +  foreignKeyEntityName + ".html";
      }
      DatabaseHTMLSupport.writeDatabaseCell(writer, foreignKeyTableName);
      TableRenderUtil.printTableCellWithLink(writer, null, null, forKeyFileName, foreignKeyEntityName);
      DatabaseHTMLSupport.writeDatabaseCell(writer, forKeyDataDist.getForeignKeyName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, forKeyDataDist.getNumNonNull());
      DatabaseHTMLSupport.writeDatabaseCell(writer, forKeyDataDist.getRatioFKtoPKValues());

      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
    writer.write("<a href=\"#TOP\">top</a>");

  }

  /**
   * Writes one row per assignable foreign key: name, non-null count, an inner count/size table (or
   * an empty cell), mean size and median size.
   */
  private void renderAssignableForeignKeysDist(BufferedWriter writer, AssignableForKeyDataDist[] assignableForKeyDataDistsByName)
      throws IOException {
    writer.write("<h3><a name=\"AFK\">Assignable Foreign Keys</a></h3>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Assignable Foreign Keys");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                 "Assignable Foreign Key",
                                 "Non Null",
                                 "Count/Size",
                                 "Mean Size",
                                 "Median Size"});
    for (AssignableForKeyDataDist assignableForKeyDataDist : assignableForKeyDataDistsByName) {
      TableRenderUtil.printTableRowStart(writer);

      DatabaseHTMLSupport.writeDatabaseCell(writer, assignableForKeyDataDist.getAssignableForKeyName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, assignableForKeyDataDist.getNumNonNull());
      // The pairs come ordered by count, largest first, so the inner table begins with the most
      // frequent entry.
      AssignableForKeySizeCntDD[] assignableForKeySizeCntDDs = assignableForKeyDataDist.getAssignableForKeySizeCntDDsByCountDesc();

      // Keys without pairs get an empty cell so the Count/Size column stays aligned.
      if (0 != assignableForKeySizeCntDDs.length) {
        TableRenderUtil.printTableCellStart(writer);
        TablePrinter innerTable = new TablePrinter("Assignable Foreign Keys Count Size").withoutHeader().usingWidth(100);
        innerTable.addColumn("Count", "Size");
        for (int j = 0; j < assignableForKeySizeCntDDs.length; j++) {
          AssignableForKeySizeCntDD assignableForKeySizeCntDD = assignableForKeySizeCntDDs[j];
          innerTable.addCells(Integer.toString(j), assignableForKeySizeCntDD.getDistCount(), assignableForKeySizeCntDD.getDistSize());
        }
        innerTable.print(writer);
        TableRenderUtil.printTableCellEnd(writer);
      } else {
        TableRenderUtil.printEmptyTableCell(writer);
      }

      DatabaseHTMLSupport.writeDatabaseCell(writer, assignableForKeyDataDist.getMeanSize());
      DatabaseHTMLSupport.writeDatabaseCell(writer, assignableForKeyDataDist.getMedianSize());
      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Writes a sortable table of CLOB columns with non-null count and average, minimum and maximum
   * length.
   */
  private void renderClobColDataDists(BufferedWriter writer, ClobColDataDist[] clobColDataDists) throws IOException {
    writer.write("<h3><a name=\"CLOB\">Clobs</a></h3>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Clobs");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                 "Clob",
                                 "Non Null",
                                 "Avg Len",
                                 "Min Len",
                                 "Max Len"});

    for (ClobColDataDist clobColDataDist : clobColDataDists) {
      TableRenderUtil.printTableRowStart(writer);

      DatabaseHTMLSupport.writeDatabaseCell(writer, clobColDataDist.getClobColName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, clobColDataDist.getNumNonNull());
      DatabaseHTMLSupport.writeDatabaseCell(writer, clobColDataDist.getAverageLength());
      DatabaseHTMLSupport.writeDatabaseCell(writer, clobColDataDist.getMinumumLength());
      DatabaseHTMLSupport.writeDatabaseCell(writer, clobColDataDist.getMaximumLength());

      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);

    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Same layout as the CLOB table, for BLOB columns.
   */
  private void renderBlobColDataDists(BufferedWriter writer, BlobColDataDist[] blobColDataDists) throws IOException {
    writer.write("<h3><a name=\"BLOB\">Blobs</a></h3>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Blobs");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                 "Blob",
                                 "Non Null",
                                 "Avg Len",
                                 "Min Len",
                                 "Max Len"});

    for (BlobColDataDist blobColDataDist : blobColDataDists) {
      TableRenderUtil.printTableRowStart(writer);

      DatabaseHTMLSupport.writeDatabaseCell(writer, blobColDataDist.getBlobColName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, blobColDataDist.getNumNonNull());
      DatabaseHTMLSupport.writeDatabaseCell(writer, blobColDataDist.getAverageLength());
      DatabaseHTMLSupport.writeDatabaseCell(writer, blobColDataDist.getMinumumLength());
      DatabaseHTMLSupport.writeDatabaseCell(writer, blobColDataDist.getMaximumLength());

      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);

    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Writes each date column's earliest and latest value, formatted with DATEFORMAT.
   */
  private void renderDateSpanDataDists(BufferedWriter writer, DateSpanDataDist[] dateSpanDataDists) throws IOException {
    writer.write("<h3><a name=\"DATESPAN\">Date Spans</a></h3>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "DateSpans");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                  "Column",
                                  "Min Date",
                                  "Max Date"});

    for (DateSpanDataDist dateSpanDataDist : dateSpanDataDists) {
      TableRenderUtil.printTableRowStart(writer);

      DatabaseHTMLSupport.writeDatabaseCell(writer, dateSpanDataDist.getDateColName());
      // StringUtil.formatDate renders the date with the "yyyy-MM-dd HH:mm:ss" pattern.
      DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(dateSpanDataDist.getMinDate(), DATEFORMAT));
      DatabaseHTMLSupport.writeDatabaseCell(writer, StringUtil.formatDate(dateSpanDataDist.getMaxDate(), DATEFORMAT));

      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);

    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Writes the table page's Arrays section: a list of links to each array's anchor, an optional
   * statistics summary, and a detail table. In the detail table each array name is both an anchor
   * and a link to the array element table's page when that page exists. allArraysTableWriter here
   * is the caller's per-table buffer, and the rows written into it are also appended to the
   * index's ARRAYs page.
   */
  private void renderArrayDataDists(BufferedWriter writer, ArrayDataDist[] arrayDataDists, Map<String, ArrayDataDist> arrayDataDistMap,
                                    StringWriter allArraysTableWriter, TableDataDist tableDataDist,
                                    String tableFileName) throws IOException {

    writer.write("<h3><a name=\"ARRAYS\">Arrays</a></h3>");

    writer.write("<ul>");
    // The links point at the anchor id given to each array's name cell in the detail table below.
    for (ArrayDataDist arrayDataDist : arrayDataDists) {
      String arrayName = arrayDataDist.getArrayName();
      writer.write("<li><a href=\"#" + arrayName + "\">" + arrayName + "</a></li>");
    }
    writer.write("</ul>");

    // The map is filled just before this call, so the summary appears whenever the table has
    // arrays.
    if(arrayDataDistMap.size() > 0)
    {
      // Rows go into the per-table buffer, are shown here as the "Summary" table, and are later
      // copied by renderTableDataDists into the ARRAYs page.
      renderArrayStatsRows(allArraysTableWriter, tableDataDist, tableFileName, arrayDataDistMap, false);
      writeHTMLTableWithLinkBackToTop(writer, 4, "ArraySummary", "Summary", 
              ARRAY_COLS_NO_ID, allArraysTableWriter);
    }

    // Detail table: per-array non-null count, count/size pairs, and stored mean, median, minimum
    // and maximum.
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Arrays");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                 "Array",
                                 "Non Null",
                                 "Count/Size",
                                 "Mean Size",
                                 "Median Size",
                                 "Min Size",
                                 "Max Size"});

    for (ArrayDataDist arrayDataDist : arrayDataDists) {

      TableRenderUtil.printTableRowStart(writer);
      String childDistFileName = getArrayChildDistFileName(arrayDataDist);

      // The array name serves as the cell's anchor id and as its text; the link file is null when
      // no child page exists.
      TableRenderUtil.printTableCellWithLinkAndAnchorID(writer,
              arrayDataDist.getArrayName(), null, null,childDistFileName, arrayDataDist.getArrayName());

      DatabaseHTMLSupport.writeDatabaseCell(writer, arrayDataDist.getNumNonNull());

      // Sorted by count descending, so the first inner row holds the most common size.
      ArraySizeCntDD[] arraySizeCntDDs = arrayDataDist.getPairsSortedByCountDescending();

      if (0 != arraySizeCntDDs.length) {
        TableRenderUtil.printTableCellStart(writer);
        TablePrinter innerTable = new TablePrinter("Arrays Count Size").withoutHeader().usingWidth(100);
        innerTable.addColumn("Count", "Size");

        for (int j = 0; j < arraySizeCntDDs.length; j++) {
          ArraySizeCntDD arraySizeCntDD = arraySizeCntDDs[j];
          innerTable.addCells(Integer.toString(j), arraySizeCntDD.getDistCount(), arraySizeCntDD.getDistSize());
        }
        innerTable.print(writer);
        TableRenderUtil.printTableCellEnd(writer);
      } else {
        TableRenderUtil.printEmptyTableCell(writer);
      }

      DatabaseHTMLSupport.writeDatabaseCell(writer, arrayDataDist.getMeanSize());
      DatabaseHTMLSupport.writeDatabaseCell(writer, arrayDataDist.getMedianSize());
      
      // Min and max are converted to Integer through intValue; a missing value is passed as null.
      DatabaseHTMLSupport.writeDatabaseCell(writer, arrayDataDist.getMinSize() == null? null : 
              Integer.valueOf(arrayDataDist.getMinSize().intValue()));
      DatabaseHTMLSupport.writeDatabaseCell(writer, arrayDataDist.getMaxSize() == null? null : 
              Integer.valueOf(arrayDataDist.getMaxSize().intValue()));
      
      TableRenderUtil.printTableRowEnd(writer);
    }

    TableRenderUtil.printTableEnd(writer);

    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Returns "<array entity table>_<array entity>.html" when the array's element table is present
   * in the same database distribution, otherwise null.
   */
  private String getArrayChildDistFileName(ArrayDataDist arrayDataDist) {
    String arrayEntityTableName = arrayDataDist.getArrayEntityTableName();
    String arrayEntityName = arrayDataDist.getArrayEntityName();
    String childDistFileName = null;
    // Checked against the array's own distribution, so in combined reports only pages from that
    // distribution count.
    if (arrayDataDist.getTableDataDist().getDatabaseDataDist().getTableDataDistByNameAndEntity(
            arrayEntityTableName, arrayEntityName) != null) {
      childDistFileName = arrayEntityTableName + "_" + arrayEntityName + ".html";
    }
    return childDistFileName;
  }

  /**
   * Writes a list of links and a table with each typekey column's non-null count and an inner
   * code/count table. For a column named "subtype" (any case), each code links to the page named
   * from this table and that code.
   */
  private void renderTypeKeyDataDists(BufferedWriter writer, TypeKeyDataDist[] typeKeyDataDists) throws IOException {
    writer.write("<h3><a name=\"TK\">Type Keys</a></h3>");

    writer.write("<ul>");
    for (TypeKeyDataDist typeKeyDataDist : typeKeyDataDists) {
      String typeKeyName = typeKeyDataDist.getTypeKeyName();
      writer.write("<li><a href=\"#" + typeKeyName + "\">" + typeKeyName + "</a></li>");
    }
    writer.write("</ul>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Type Keys");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"Type Keys",
                                                                    "Non Null",
                                                                    "CodeCount"});
    for (TypeKeyDataDist typeKeyDataDist : typeKeyDataDists) {

      TableRenderUtil.printTableRowStart(writer);

      // The typekey name serves as both the cell text and the anchor that the list link points at.
      DatabaseHTMLSupport.writeDatabaseCellWithAnchor(writer, typeKeyDataDist.getTypeKeyName(),  typeKeyDataDist.getTypeKeyName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, typeKeyDataDist.getNumNonNull());
      TypeCodeCountDataDist[] typeCodeCountDataDists = typeKeyDataDist.getTypeCodeCountDataDists();
      TableRenderUtil.printTableCellStart(writer);
      if (0 != typeCodeCountDataDists.length) {
        TablePrinter innerTable = new TablePrinter("Type Keys Code Counts").withoutHeader().usingWidth(100);
        innerTable.addColumn("Code", "Count");



        // Compares ignoring case, so "Subtype" and "SUBTYPE" also turn the codes into links.
        boolean subtypetype = (0 == typeKeyDataDist.getTypeKeyName().compareToIgnoreCase("subtype"));
        for (int j = 0; j < typeCodeCountDataDists.length; j++) {
          TypeCodeCountDataDist typeCodeCountDataDist = typeCodeCountDataDists[j];
          String typeCode = typeCodeCountDataDist.getTypeCode();
          if(subtypetype)
          {
             // For table "ct_x" and code "Y" the link is "ct_x_Y.html", the same table_entity
             // pattern used when subtype pages are linked from a parent page.
             String subtypeFileName = typeKeyDataDist.getTableDataDist().getTableName() + "_" + typeCode + ".html";
             innerTable.addCells(Integer.toString(j), new LinkPrinter(subtypeFileName, typeCode), typeCodeCountDataDist.getTypeCodeCount());
          }else
          {
             innerTable.addCells(Integer.toString(j), typeCode, typeCodeCountDataDist.getTypeCodeCount());
          }
        }

        innerTable.print(writer);
      }

      TableRenderUtil.printTableCellEnd(writer);
      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Writes each stored bean version with its bean count.
   */
  private void renderBeanVersionDataDists(BufferedWriter writer, BeanVersionDataDist[] beanVersionDataDists) throws IOException {

    writer.write("<h3><a name=\"BV\">Bean Versions</a></h3>");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "BeanVersions");
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
                                 "Bean Version",
                                 "Count"});

    for (BeanVersionDataDist beanVersionDataDist : beanVersionDataDists) {
      TableRenderUtil.printTableRowStart(writer);

      DatabaseHTMLSupport.writeDatabaseCell(writer, beanVersionDataDist.getBeanVersion());
      DatabaseHTMLSupport.writeDatabaseCell(writer, beanVersionDataDist.getBeanCount());

      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * For each custom request, writes its description and a table whose columns come from the
   * request's columns in column order and whose rows come from its result grid.
   */
  private void renderCustomDataDistRequests(BufferedWriter writer, CustomDataDistRequest[] customDataDistRequests) throws IOException {
    new LinkPrinter("CD", "Custom Data Distribution Requests").asName().withTag("h3").print(writer);

    for (int i = 0; i < customDataDistRequests.length; i++) {
      CustomDataDistRequest customDataDistRequest = customDataDistRequests[i];
      new HTMLContentPrinter("Description:").withTag("strong").print(writer);
      new HTMLContentPrinter(customDataDistRequest.getDescription()).withBreak().print(writer);

      // Each table's title carries the request's index, e.g. "Custom Distribution0".
      TablePrinter table = new TablePrinter("Custom Distribution" + i);
      CustomDDColumn[] customDDColumnsInColumnOrder = customDataDistRequest.getCustomDDColumnsInColumnOrder();
      for (CustomDDColumn customDDColumn : customDDColumnsInColumnOrder) {
        table.addColumn(customDDColumn.getColumnName());
      }

      // Row j of the grid becomes row j of the table; its results are added in order, so cell k
      // sits under column k.
      CustomDDResult[][] customDDResultsRowsAndColumns = customDataDistRequest.getCustomDDResultsRowsAndColumns();
      for (int j = 0; j < customDDResultsRowsAndColumns.length; j++) {
        CustomDDResult[] customDDResultsRow = customDDResultsRowsAndColumns[j];

        for (CustomDDResult customDDResult : customDDResultsRow) {
          table.addCells(Integer.toString(j), customDDResult.getResultValue());
        }
      }

      table.print(writer);
    }

    // One top link after all custom tables rather than one per table.
    new LinkPrinter("#TOP", "top").print(writer);
  }

  /**
   * Writes the collection settings block: once for a single distribution, or once per distribution
   * with a numbered "#i: Data Distribution with ID n" heading.
   */
  private void renderDBDataDistHeaderInfo(BufferedWriter writer, DatabaseDataDist[] databaseDataDists)
          throws IOException {

    // This check runs only when Java assertions are enabled.
    assert(databaseDataDists != null && databaseDataDists.length > 0);

    // Combined reports number the blocks in the array's order, which is end-time order when called
    // from renderCombinedDataDists.
    if (databaseDataDists.length == 1) {
      renderOneDBDataDistHeaderInfo(writer, databaseDataDists[0]);
    }
    else {
      for (int i = 0; i < databaseDataDists.length; i++){
        DatabaseDataDist dd =   databaseDataDists[i];
        writer.write("<h4> #" + i + ": Data Distribution with ID " + dd.getId() + "</h4>");
        renderOneDBDataDistHeaderInfo(writer, dd);
        writer.write("<br/>");
      }
    }
  }

  /**
   * Writes a bordered two-column table for one distribution: escaped description, start and end
   * time, thread count and the flag for each kind of collection it covered. getStartTime,
   * getEndTime and getNumThreads are dereferenced, so the distribution must have all three.
   */
  private void renderOneDBDataDistHeaderInfo(BufferedWriter writer, DatabaseDataDist databaseDataDist)
          throws IOException {

      TableRenderUtil.printBorderedTableStart(writer, (String[][]) null);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Description");
      // The description cell is escaped through HTMLRenderUtil, so markup in the stored
      // description is shown as text.
      TableRenderUtil.printTableCellStart(writer, 0, null, null, "800", "top", Alignment.LEFT);
      writer.write(
        HTMLRenderUtil.escape(databaseDataDist.getDescription() == null ?
              null : databaseDataDist.getDescription()));
      TableRenderUtil.printTableCellEnd(writer);
      TableRenderUtil.printTableRowEnd(writer);
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Start Time");
      // Times print with Date.toString rather than DATEFORMAT.
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.getStartTime().toString());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "End Time");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.getEndTime().toString());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Number of Threads Used");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.getNumThreads().toString());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Type List Table Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isTypeListTableDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Application Specific Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isAppSpecificDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Ad Hoc Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isAdHocDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected for all tables?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isAllTablesCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);

      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Array of Referencing Rows Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isArrayDistsCollected());

      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Assignable Foreign Key Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isAssignableForKeyDistsCollected());

      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Assignable Distributions by Date?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isAssignableDistsByDateCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Associated Staging Table Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isStagingTableDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Bean Version Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isBeanDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Boolean Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isBooleanColDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Clob Column Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isClobDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Blob Column Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isBlobDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Foreign Key Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isForKeyDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);
      writer.newLine();
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseHeaderCell(writer, "Collected Type Key Distributions?");
      DatabaseHTMLSupport.writeDatabaseCell(writer, databaseDataDist.isTypeKeyDistsCollected());
      TableRenderUtil.printTableRowEnd(writer);

      writer.newLine();
      TableRenderUtil.printTableEnd(writer);
      writer.newLine();
  }
  
  
}
