/*
 * Writes a static HTML report of load errors into one directory: an index.html with a row per load
 * error from the helper, and a separate detail page for each error that has at least one error
 * row. print opens index.html, writes the header, and hands off to printLoadErrorsTable. That
 * method walks the errors. While the index is still being written, each error with a nonzero row
 * count triggers printErrorRowsPage. That call writes a file named from the error ID, and the
 * count cell links to it. The directory and helper are set once in the constructor and shared by
 * every page written.
 */
package gw.api.tools;

import com.elnovio.pl.perfdownload.platform.analyzer.sql.SQLPrettyPrinterFactory;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.web.render.html.TableRenderUtil;

import entity.LoadError;
import entity.LoadErrorRow;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.pl.util.GwOutputProcessor;

import java.io.IOException;
import java.io.Writer;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class LoadErrorsPagePrinter implements PagePrinter
{
  private LoadErrorsHelper _page;
  private TDirectory _directory;
  /**
   * Resolved once per instance and reused as the page title, the h2 heading and the sortable
   * table's name, so all three always match.
   */
  private String _reportTitle = DisplayKey.get("Web.LoadErrorsInfo.LoadErrorsInfo");

  public LoadErrorsPagePrinter(TDirectory directory, LoadErrorsHelper page)
  {
    _directory = directory;
    _page = page;
  }

  public void print() throws IOException
  {
    // The processor's write method receives the Writer for index.html. The closing tags written by
    // hand after the table pair with the header written first.
    _directory.file("index.html").write(new GwOutputProcessor() {
      public void write(Writer writer) throws IOException {
        com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport.writeHTMLHeader(writer, null, _reportTitle, true, null);
        printLoadErrorsTable(writer);
        writer.write("</body></html>");
      }
    });
  }

  /**
   * For each error, the count column is either a plain "0" or a link to a detail page that is
   * written at that moment. So every linked file already exists by the time the index is finished.
   */
  private void printLoadErrorsTable(Writer writer) throws IOException
  {
    writer.write("<h2>"+_reportTitle+"</h2>\n");
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, _reportTitle);

    // table header
    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
        DisplayKey.get("Web.LoadErrorsInfo.Tablename"),
        DisplayKey.get("Web.LoadErrorsInfo.Errortype"),
        DisplayKey.get("Web.LoadErrorsInfo.Errormessage"),
        DisplayKey.get("Web.LoadErrorsInfo.Query"),
        DisplayKey.get("Web.LoadErrorsInfo.Count"),
        DisplayKey.get("Web.LoadErrorRowsLV.Luwid")
    });

    for (LoadError loadError : _page.getLoadErrors())
    {
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getTableName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getLoadErrorType().getUnlocalizedName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getErrorMessage());
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getQuery());
      IQueryBeanResult loadErrorRowsQuery = loadError.getLoadErrorRows();
      // The count is read once and used both to choose the branch and as the link text.
      final int errorRowsCount = loadErrorRowsQuery.getCount();
      // No rows means no detail page and no link, only the text "0".
      if (errorRowsCount == 0) {
        DatabaseHTMLSupport.writeDatabaseCell(writer, "0");
      }
      else
      {
        // The same name is used for the written file and the link target, which keeps them in
        // step. For example, error ID 42 gives LoadErrorErrorRows42.html.
        final String errorRowsFileName = fileNameFromLoadError(loadError);
        printErrorRowsPage(loadError, errorRowsFileName, loadErrorRowsQuery);
        DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, Integer.toString(errorRowsCount), errorRowsFileName, null);
      }
      // The LUWID column shows the literal strings Yes or No, not display keys.
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.isLUWIDErrorRowPresent() ? "Yes" : "No");
      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
  }

  /**
   * The detail page goes into the same directory as index.html. errorRows is the query the caller
   * already counted, and printErrorRowsTables counts and iterates it again.
   */
  private void printErrorRowsPage(final LoadError loadError, String errorRowsFileName, final IQueryBeanResult errorRows) throws TIoException
  {
    TFile file = _directory.file(errorRowsFileName);
    file.write(new GwOutputProcessor() {
      public void write(Writer writer) throws IOException {
        com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport.writeHTMLHeader(writer, null, DisplayKey.get("Web.LoadErrorRowsLV.LoadErrorRowsLV"), true, null);
        printErrorRowsTables(writer, loadError, errorRows);
        writer.write("</body></html>");

      }
    });
  }

  /**
   * Writes three parts in order. The first is a one-row summary table repeating the error's
   * fields. The second is the error's query passed through the SQL pretty printer. The third is a
   * sortable table with one row per error row, showing row number and LUWID.
   */
  private void printErrorRowsTables(Writer writer, LoadError loadError, IQueryBeanResult loadErrorRowsQuery) throws IOException
  {
    writer.write("<h2>"+DisplayKey.get("Web.LoadErrorRowsLV.LoadErrorRowsLV")+"</h2>\n");
    TableRenderUtil.printTableStartWithBorderSpacingAndPadding(writer, "1", "0", "2");

    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
        DisplayKey.get("Web.LoadErrorsInfo.Tablename"),
        DisplayKey.get("Web.LoadErrorsInfo.Errortype"),
        DisplayKey.get("Web.LoadErrorsInfo.Errormessage"),
        DisplayKey.get("Web.LoadErrorsInfo.Count"),
        DisplayKey.get("Web.LoadErrorRowsLV.Luwid")
    });

    TableRenderUtil.printTableRowStart(writer);
    DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getTableName());
    DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getLoadErrorType().getUnlocalizedName());
    DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getErrorMessage());
    // Unlike the index, the count here comes from a fresh getCount call on the query rather than a
    // value passed in.
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(loadErrorRowsQuery.getCount()));
    DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.isLUWIDErrorRowPresent() ? "Yes" : "No");
    TableRenderUtil.printTableRowEnd(writer);
    TableRenderUtil.printTableEnd(writer);

    writer.write("<b>"+DisplayKey.get("Web.LoadErrorsInfo.Query")+"</b>\n");
    // The pretty printer's output is written straight into the page without further escaping.
    writer.write(SQLPrettyPrinterFactory.getSQLPrettyPrinter().printText(loadError.getQuery(), true));
    writer.write("<br/>\n");

    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, DisplayKey.get("Web.LoadErrorRowsLV.LoadErrorRowsLV"));

    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
        DisplayKey.get("Web.LoadErrorRowsLV.RowNumber"),
        DisplayKey.get("Web.LoadErrorRowsLV.Luwid")
    });

    // The query result yields raw Objects, and each element is cast to LoadErrorRow. Any other
    // element type would throw ClassCastException partway through the page.
    for (Object aLoadErrorRowsQuery : loadErrorRowsQuery)
    {
      LoadErrorRow loadErrorRow = (LoadErrorRow) aLoadErrorRowsQuery;
      TableRenderUtil.printTableRowStart(writer);
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadErrorRow.getRowNumber());
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadErrorRow.getLUWID());
      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
  }

  private String fileNameFromLoadError(LoadError loadError)
  {
    return "LoadErrorErrorRows" + loadError.getErrorID().toString() + ".html";
  }
}
