/*
 * Writes an HTML report of the current load errors into a directory. print creates index.html with
 * one sortable table row per load error supplied by the helper. For each error whose row query
 * counts more than zero, a separate detail page is written into the same directory before that
 * error's count cell is emitted as a link to it, so index.html and all detail pages come out of
 * one pass. A detail page repeats the error summary, shows its query through SQLPrettyishPrinter,
 * and then lists each failing row's number and LUWID.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.SQLPrettyishPrinter;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.staging.LoadError;
import com.elnovio.pl.system.staging.LoadErrorRow;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.util.GwOutputProcessor;

import gw.api.database.IQueryBeanResult;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

/**
 * This class provides the ability to print the LoadErrorsInfo screen's
 * current table of load errors and their rows.
 */
public class LoadErrorsPagePrinter implements PagePrinter
{
  /**
   * Supplies the load errors; getLoadErrors is read once per print call.
   */
  private LoadErrorsHelper _page;
  /**
   * Receives index.html and every detail page, which is what lets the relative link names in
   * index.html resolve.
   */
  private TDirectory _directory;
  /**
   * Localized once at construction and reused as both the page title and the table heading.
   */
  private String _reportTitle = PLDisplayKeys.Web_LoadErrorsInfo_LoadErrorsInfo.localize();

  /**
   * @param page the page helper currently providing the load errors for printing.
   */
  public LoadErrorsPagePrinter( TDirectory directory, LoadErrorsHelper page )
  {
    _directory = directory;
    _page = page;
  }

  /**
   * @see PagePrinter#print()
   */
  @Override
  public void print() throws IOException
  {
    // The anonymous processor is handed the file's writer; header, table and closing tags must be
    // written in this order to form one document.
    _directory.file( "index.html" ).write( new GwOutputProcessor() {
      public void write(Writer writer) throws IOException
      {
        DatabaseHTMLSupport.writeHTMLHeader(writer, null, _reportTitle, true, null);
        printLoadErrorsTable(writer);
        writer.write("</body></html>");
      }
    });
  }

  /**
   * Print the table with the current list of load errors.
   *
   * @param writer the writer to use
   * @throws IOException if something goes wrong
   */
  private void printLoadErrorsTable(Writer writer) throws IOException
  {
    writer.write("<h2>" + _reportTitle  + "</h2>\n");

    // The header labels must stay in the same order as the cells written for each row below: table
    // name, error type, message, query, count, LUWID flag.
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, _reportTitle);

    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
            PLDisplayKeys.Web_LoadErrorsInfo_Tablename.localize(),
            PLDisplayKeys.Web_LoadErrorsInfo_Errortype.localize(),
            PLDisplayKeys.Web_LoadErrorsInfo_Errormessage.localize(),
            PLDisplayKeys.Web_LoadErrorsInfo_Query.localize(),
            PLDisplayKeys.Web_LoadErrorsInfo_Count.localize(),
            PLDisplayKeys.Web_LoadErrorRowsLV_Luwid.localize()
    });

    // Raw iterator, so each element is cast to LoadError and any other element type throws
    // ClassCastException.
    Iterator iterator = _page.getLoadErrors().iterator();
    while (iterator.hasNext())
    {
      LoadError loadError = (LoadError) iterator.next();

      TableRenderUtil.printTableRowStart(writer);

      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getTableName());
      // The error type is shown by its unlocalized name, unlike the localized column headers.
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getLoadErrorType().getUnlocalizedName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getErrorMessage());
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getQuery());

      IQueryBeanResult loadErrorRowsQuery = loadError.getLoadErrorRows();

      // Counted once and reused for both the zero test and the link text.
      int errorRowsCount = loadErrorRowsQuery.getCount();
      // With no rows, a plain "0" cell is written and no detail page is created, so there is no
      // link to a missing file.
      if (errorRowsCount == 0 ) {
        DatabaseHTMLSupport.writeDatabaseCell(writer, "0");
      }
      else
      {
        // Write a separate page for the error rows and link to it.
        String errorRowsFileName = fileNameFromLoadError(loadError);
        // The detail page is written while index.html's writer is still open; for example, error
        // ID 42 with 3 rows produces LoadErrorErrorRows42.html and a cell "3" linking to it.
        printErrorRowsPage(loadError, errorRowsFileName, loadErrorRowsQuery);
        DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, Integer.toString(errorRowsCount), errorRowsFileName, null);
      }

      // The LUWID flag is rendered as the literal text Yes or No.
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.isLUWIDErrorRowPresent() ? "Yes":"No");

      TableRenderUtil.printTableRowEnd(writer);
    }
    TableRenderUtil.printTableEnd(writer);
  }

  /**
   * The parameters are final so the anonymous processor can capture them; the page is written
   * under the name the caller already used for the link.
   */
  private void printErrorRowsPage(final LoadError loadError, final String errorRowsFileName, final IQueryBeanResult errorRows) throws TIoException
  {
    TFile file = _directory.file(errorRowsFileName);
    file.write( new GwOutputProcessor() {
      public void write(Writer writer) throws IOException
      {
        // write html head, with the load error row set
        DatabaseHTMLSupport.writeHTMLHeader(writer, null, PLDisplayKeys.Web_LoadErrorRowsLV_LoadErrorRowsLV.localize(), true, null);

        printErrorRowsTables(writer, loadError, errorRows);

        writer.write("</body></html>");
      }
    });
  }

  private void printErrorRowsTables(Writer writer, LoadError loadError, IQueryBeanResult loadErrorRowsQuery) throws IOException
  {
    writer.write("<h2>" + PLDisplayKeys.Web_LoadErrorRowsLV_LoadErrorRowsLV.localize() + "</h2>\n");

    // Border 1, spacing 0 and padding 2 are passed in that order; this summary table is not
    // sortable and holds a single row.
    TableRenderUtil.printTableStartWithBorderSpacingAndPadding(writer,  "1", "0", "2");

    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
            PLDisplayKeys.Web_LoadErrorsInfo_Tablename.localize(),
            PLDisplayKeys.Web_LoadErrorsInfo_Errortype.localize(),
            PLDisplayKeys.Web_LoadErrorsInfo_Errormessage.localize(),
            PLDisplayKeys.Web_LoadErrorsInfo_Count.localize(),
            PLDisplayKeys.Web_LoadErrorRowsLV_Luwid.localize()
    });

    TableRenderUtil.printTableRowStart(writer);

    DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getTableName());
    DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getLoadErrorType().getUnlocalizedName());
    DatabaseHTMLSupport.writeDatabaseCell(writer, loadError.getErrorMessage());
    // getCount is called again here rather than reusing the value the caller already counted.
    DatabaseHTMLSupport.writeDatabaseCell(writer, Integer.toString(loadErrorRowsQuery.getCount()));
    DatabaseHTMLSupport.writeDatabaseCell(writer, (loadError.isLUWIDErrorRowPresent() ? "Yes":"No"));

    TableRenderUtil.printTableRowEnd(writer);

    TableRenderUtil.printTableEnd(writer);

    writer.write("<b>" + PLDisplayKeys.Web_LoadErrorsInfo_Query.localize() + "</b>\n");
    // The error's query is shown formatted between the summary table and the row table.
    writer.write(new SQLPrettyishPrinter(loadError.getQuery(), true).print());
    writer.write("<br/>\n");

    // The second table is sortable and holds one row per LoadErrorRow.
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, PLDisplayKeys.Web_LoadErrorRowsLV_LoadErrorRowsLV.localize());

    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[] {
            PLDisplayKeys.Web_LoadErrorRowsLV_RowNumber.localize(),
            PLDisplayKeys.Web_LoadErrorRowsLV_Luwid.localize()
    } );

    // Iterates the same query result that was counted; each element is cast to LoadErrorRow.
    Iterator iterator = loadErrorRowsQuery.iterator();
    while (iterator.hasNext())
    {
      LoadErrorRow loadErrorRow = (LoadErrorRow) iterator.next();

      TableRenderUtil.printTableRowStart(writer);

      DatabaseHTMLSupport.writeDatabaseCell(writer, loadErrorRow.getRowNumber());
      DatabaseHTMLSupport.writeDatabaseCell(writer, loadErrorRow.getLUWID());

      TableRenderUtil.printTableRowEnd(writer);
    }

    TableRenderUtil.printTableEnd(writer);
  }
  /**
   * @param loadError corresponds to the particular load error id that is used in the name of the
   *                  file that is returned.
   * @return the file name used to write the load error rows of the given load error.
   */
  private String fileNameFromLoadError(LoadError loadError) {
      // The name depends only on the error ID's toString, for example ID 42 gives
      // "LoadErrorErrorRows42.html".
      return "LoadErrorErrorRows" + loadError.getErrorID().toString() + ".html";
  }
}
