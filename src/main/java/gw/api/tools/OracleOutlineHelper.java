/*
 * Renders the database's stored outlines as a set of linked, sortable HTML pages for download. The
 * outline list is read once, when the helper is constructed. The overridden directory hook writes
 * three kinds of file into one directory: the sort-table script, an Outlines.html index, and one
 * hints page per outline. Each index row links to its outline's hints page. The link and that
 * page's file name both come from getOutlineHintsFileName, so they always match.
 */
package gw.api.tools;

import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.web.render.html.TableRenderUtil;

import gw.api.database.DatabaseOutlineHintInfo;
import gw.api.database.DatabaseOutlineInfo;
import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class OracleOutlineHelper extends DownloadFilesHelper
{
  /**
   * Asks the current database's outline support on every call and reads no instance state, so it
   * can be checked before any helper is built.
   */
  public static boolean dbSupportsOutlines()
  {
    return DatabaseDependencies.getDatabase().getDBSupport().getOutlineSupport().supportsOutlines();
  }

  /**
   * Loaded once in the constructor and iterated by both the index page and the hints pages, so
   * every generated page describes the same set of outlines.
   */
  private DatabaseOutlineInfo[] _outlineInfo;

  public OracleOutlineHelper()
  {
    super();
    // Outlines created after construction do not appear in the download until a new helper is
    // built.
    _outlineInfo = DatabaseDependencies.getDatabase().getDBSupport().getOutlineSupport().getOutlines();
  }

  public DatabaseOutlineInfo[] getOutlineInfo() {  return _outlineInfo;  }

  public void downloadOutlines()
  {
    downloadFiles("Outlines");
  }



  /**
   * Generates HTML pages describing server outlines.
   *
   * @param dir The directory in which to download the files
   */
  @Override
  protected void createDownloadFilesInDirectory(String dir)
  {
    // The method declares no checked exceptions, so any IOException from the script copy or page
    // writing is rethrown wrapped in a RuntimeException.
    try
    {
      // Copy the JavaScript file
      SortTableJavaScriptUtil.copyJsFileToTarget(dir);

      // Create the Outlines page
      createOutlinesListPage(dir);

      // Create the Outline Hints pages
      for (DatabaseOutlineInfo outlineInfo : _outlineInfo)
      {
        // Writes one file per outline, so the number of hints pages equals the length of
        // _outlineInfo.
        createOutlineHintsPage(dir, outlineInfo);
      }
    }
    catch (java.io.IOException e)
    {
      throw new RuntimeException("Error rendering Outline information", e);
    }
  }

  /**
   * Renders the outline list page 
   */
  private void createOutlinesListPage(String dir)
                               throws IOException
  {
    // Try-with-resources closes the writer even if writing a row throws.
    try (BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(dir + File.separator + "Outlines.html")))
    {
      String title = "Outlines";
      // The order of these header names must match the order of the cells written for each row
      // below, or the columns will be mislabelled.
      writeHeader(writer, title, new String[] { "Name", "Category", "Used", "TimeStamp", "Version", "Signature", "Compatible", "Enabled", "SQLText" });

      // Outlines
      for (DatabaseOutlineInfo outline : _outlineInfo)
      {
        TableRenderUtil.printTableRowStart(writer);
        // The name cell is a link whose target is the same file name that createOutlineHintsPage
        // writes for this outline.
        TableRenderUtil.printTableCellWithLink(writer, Alignment.LEFT, null, getOutlineHintsFileName(outline), outline.getName());
        DatabaseHTMLSupport.writeDatabaseCell(writer, outline.getCategory());
        DatabaseHTMLSupport.writeDatabaseCell(writer, outline.getUsed());
        DatabaseHTMLSupport.writeDatabaseCell(writer, outline.getTimeStamp());
        DatabaseHTMLSupport.writeDatabaseCell(writer, outline.getVersion());
        DatabaseHTMLSupport.writeDatabaseCell(writer, outline.getSignature());
        DatabaseHTMLSupport.writeDatabaseCell(writer, outline.getCompatible());
        DatabaseHTMLSupport.writeDatabaseCell(writer, outline.getEnabled());
        DatabaseHTMLSupport.writeDatabaseCell(writer, outline.getSQLText());
        TableRenderUtil.printTableRowEnd(writer);
      }

      writeFooter(writer);
    }
  }

  /**
   * Renders the hints page for a single outline
   */
  private void createOutlineHintsPage(String dir, DatabaseOutlineInfo outline)
                               throws IOException
  {
    try (BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(dir + File.separator + getOutlineHintsFileName(outline))))
    {
      String title = "Outline Hints";
      // As with the index page, these four headers must stay in the same order as the four hint
      // cells written below.
      writeHeader(writer, title, new String[] { "Node", "Stage", "Join Pos", "Hint" });

      // Outline hints
      DatabaseOutlineHintInfo[] hints = outline.getHints();
      for (DatabaseOutlineHintInfo hint : hints)
      {
        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseCell(writer, hint.getNode());
        DatabaseHTMLSupport.writeDatabaseCell(writer, hint.getStage());
        DatabaseHTMLSupport.writeDatabaseCell(writer, hint.getJoinPos());
        DatabaseHTMLSupport.writeDatabaseCell(writer, hint.getHint());
        TableRenderUtil.printTableRowEnd(writer);
      }

      writeFooter(writer);
    }
  }

  /**
   * Writes the page head, an h2 heading, the start of a sortable table and its header row. The
   * title is also passed to the table start call.
   */
  private void writeHeader(Writer writer, String title, String[] tableColumns)
                    throws IOException
  {
    HTMLSupport.writeHTMLHeader(writer, null, title, true, null);
    writer.write("<h2>" + title + "</h2>");
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, title);
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, tableColumns);
  }

  /**
   * Closes the table that writeHeader opened, then ends the body and the document; each page must
   * call both methods.
   */
  private void writeFooter(Writer writer) throws IOException
  {
    TableRenderUtil.printTableEnd(writer);
    writer.write("</body></html>");
  }

  /**
   * Encodes the outline name before adding the suffix, so the file name and the link in the index
   * use the same form.
   */
  private String getOutlineHintsFileName(DatabaseOutlineInfo outline)
  {
    return FileUtil.encodeFileName(outline.getName()) + ".html";
  }
}
