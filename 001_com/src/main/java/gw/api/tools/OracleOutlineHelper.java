/*
 * Renders a database's outlines as linked HTML pages for download. The outlines are read once in
 * the constructor and kept, and every page is built from that array. The directory hook writes a
 * shared script file, then a list page with one row per outline, then one hints page per outline.
 * Each list row links to its hints page through the same file-name method.
 */
package gw.api.tools;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.util.FileUtil;

import gw.api.database.DatabaseOutlineHintInfo;
import gw.api.database.DatabaseOutlineInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class OracleOutlineHelper extends DownloadFilesHelper {

  public static boolean dbSupportsOutlines() {
    return DatabaseDependencies.getDatabase().getDBSupport().getOutlineSupport().supportsOutlines();
  }

  private DatabaseOutlineInfo[] _outlineInfo;

   /**
    * Outlines are fetched only here, so a download reflects the outlines as they were when the
    * helper was created.
    */
   public OracleOutlineHelper () {
     _outlineInfo = DatabaseDependencies.getDatabase().getDBSupport().getOutlineSupport().getOutlines();
   }
  public DatabaseOutlineInfo[] getOutlineInfo() {
    return _outlineInfo;
  }

  public void downloadOutlines(){
    downloadFiles("Outlines");
  }

  /**
   * Stops at the first IOException. Pages already written stay in the directory, and the error is
   * rethrown unchecked with the cause kept.
   */
  protected void createDownloadFilesInDirectory(String directory) {
    try {
      DatabaseHTMLSupport.copyJsFileToTarget(directory);
      createOutlinesListPage(directory);
      for (int i = 0; i < _outlineInfo.length; i++) {
        createOutlineHintsPage(directory, _outlineInfo[i]);
      }
    }
    catch (IOException e) {
      throw new RuntimeException("Error rendering Outline information", e);
    }

  }

  /**
   * Builds Outlines.html with one table row per outline. The name cell links to the file produced
   * by createOutlineHintsPage for that outline.
   */
  private void createOutlinesListPage(String directory) throws IOException {
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(directory + File.separator + "Outlines.html"));
    try {
      String title = "Outlines";
      writeHeader(writer, title, new String[]{
        "Name", "Category", "Used", "TimeStamp", "Version", "Signature", "Compatible", "Enabled", "SQLText"
      });
      for (int i = 0; i < _outlineInfo.length; i++) {
        DatabaseOutlineInfo outline = _outlineInfo[i];
        TableRenderUtil.printTableRowStart(writer);
        // The link target must come from getOutlineHintsFileName so that it matches the file name
        // used in createOutlineHintsPage.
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
    finally {
      // Closing in finally releases the file even when writing a row throws.
      writer.close();
    }
  }

  private void createOutlineHintsPage(String directory, DatabaseOutlineInfo outline) throws IOException {
    // Builds one page per outline, named by getOutlineHintsFileName, listing its hints in the
    // array order returned by getHints.
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(directory + File.separator + getOutlineHintsFileName(outline)));
    try {
      String title = "Outline Hints";
      writeHeader(writer, title, new String[] {
        "Node", "Stage", "Join Pos", "Hint"
      });
      DatabaseOutlineHintInfo[] hints = outline.getHints();
      for (int i = 0; i < hints.length; i++) {
        DatabaseOutlineHintInfo hint = hints[i];
        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf (hint.getNode()));
        DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf (hint.getStage()));
        DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.valueOf (hint.getJoinPos()));
        DatabaseHTMLSupport.writeDatabaseCell(writer, hint.getHint());
        TableRenderUtil.printTableRowEnd(writer);
      }
      writeFooter(writer);
    }
    finally {
      writer.close();
    }
  }

  /**
   * Opens the HTML document, adds the title as a heading and starts a sortable table identified by
   * that title, then writes the column header row. Each call must be followed by writeFooter.
   */
  private void writeHeader(Writer writer, String title, String[] tableColumns) throws IOException {
    DatabaseHTMLSupport.writeHTMLHeader( writer, null, title, true, null );
    writer.write("<h2>" + title + "</h2>");
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, title);
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, tableColumns);
  }

  /**
   * Closes the table opened by writeHeader and then ends the HTML document.
   */
  private void writeFooter(Writer writer) throws IOException {
    TableRenderUtil.printTableEnd(writer);
    writer.write("</body></html>");
  }

  /**
   * The outline name goes through ZipUtil.encodeFileName before ".html" is appended, and the same
   * result serves both as the file name and as the link.
   */
  private String getOutlineHintsFileName(DatabaseOutlineInfo outline) {
    return ZipUtil.encodeFileName(outline.getName()) + ".html";
  }

}
