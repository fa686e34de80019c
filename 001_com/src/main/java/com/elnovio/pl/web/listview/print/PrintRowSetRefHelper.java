package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.listview.RowSetRefWidget;
import com.elnovio.pl.web.listview.RowSetWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.velocity.VelocityContext;

/**
 * Package: com.elnovio.pl.web.listview.print
 *
 * Utility class used to wrap a RowSetRef and respond
 * to print context requests.  We are only interested
 * in "printing" a RowSet and ignore CSV print requests.
 *
 * Print renders the contents of each visible row of the contained RowSet,
 * wrapping each row in a <code>PrintRowHelper</code> and alternating the color.
 * <code>renderBegin</code> and <code>renderEnd</code> start and close an
 * embedded PDF table.
 *
 * Note that <code>print( CsvPrintContext )</code> is ignored.
 */
public final class PrintRowSetRefHelper extends AbstractPrintRowHelper
{
    /**
     * Constructor - implicitly enforces type
     */
    public PrintRowSetRefHelper( RowSetRefWidget rowSetRefWidget )
    {
        super( rowSetRefWidget );
    }

    /**
     * @see AbstractPrintRowHelper#print
     */
    public boolean print( PdfPrintContext printContext ) throws IOException
    {
        // Nested rows are printed straight into the enclosing output. The result says whether any
        // visible row was printed.
        return renderContent( printContext );
    }

    /**
     * PDF does not care about rowsets being used as CSV.
     *
     * @see AbstractPrintRowHelper#print
     */
    public void print( CsvPrintContext printContext ) throws IOException
    {
    }

    /**
     * @see AbstractPrintRowHelper#isAlternateStyle
     */
    public boolean isAlternateStyle()
    {
        // The rowset ref row itself never alternates. Alternation is done per nested row in
        // renderContent.
        return false;
    }

    /**
     * RowSetRefs always count as a single cell per row.
     */
    public int getCellsPerRow( PdfPrintContext printContext )
    {
        // A rowset ref always reports one cell, whatever the nested rows contain.
        return 1;
    }

    /**
     * Return a lsit of cells contained in this row.  RowSetRef rows do not return anything!
     */
    public List getCells()
    {
       // Returns null, not the base class's empty list, so any caller that iterates getCells must
       // check for null.
       return null;
    }

    /**
     * Called to render the beginning of a rowsetref object.  In particular,
     * we start a new table and block.
     */
    private void renderBegin( PdfPrintContext printContext, PrintRowHelper printRow ) throws IOException
    {
        VelocityContext context = new VelocityContext();
        FOPRenderer renderer = ( FOPRenderer )printContext.getPrintRenderer();

        // Calculate the columns we find here
        List cells = printRow.getCells();
        ArrayList cols =new ArrayList();
        Iterator iter = cells.iterator();
        while( iter.hasNext() )
        {
           // Skip non printable cells and bail if there is a colspan.
           CellWidget widget = ( CellWidget )iter.next();
           if( widget.isNonprintableCell() )
           {
              continue;
           }
           else if( widget.getCellConfig().getColspan() > 1 )
           {
              cols.clear();
              break;
           }
           else
           {
              // No titles in this case, just a blank column!
              cols.add( new PrinterHeaderColumnInfo( "", false, 1, true, widget.getCellConfig().getPrintWidth() ) );
           }
        }

        // Add to velocity
        context.put( ListViewPrintUtils.VELOCITY_VARIABLE_COLUMNS, cols );

        // We need some special context for the rowset ref stuff
        context.put( ListViewPrintUtils.VELOCITY_VARIABLE_EMBEDDED, Boolean.TRUE );
        context.put( ListViewPrintUtils.VELOCITY_VARIABLE_GHOSTHEADER, Boolean.TRUE );
        context.put( ListViewPrintUtils.VELOCITY_VARIABLE_ALTCOLOR, printContext.getLocalListViewPrintContext().isColor() );

        ListViewPrintUtils.printRowBeginForPdf( printContext, true, printRow.getRowStyle() );
        renderer.printListViewCellStart( null, false, WidgetAlignment.CENTER );
        renderer.printListViewStart( context );
    }

    /**
     * Renders each visible row of the RowSet inside the wrapped rowsetref.
     * Returns true if any row was printed.
     */
    private boolean renderContent( PdfPrintContext printContext ) throws IOException
    {
        RowSetRefWidget refWidget = ( RowSetRefWidget )getRowContent();
        // Only a RowSetWidget child is printed. Without one, nothing is printed and false is
        // returned.
        RowSetWidget rowwidget = refWidget.getChild( RowSetWidget.class );

        int rowsPrinted = 0;

        // Only do this if we have a row set and not a paging thing
        if( rowwidget != null )
        {
           Iterator iter = rowwidget.getChildren(RowWidget.class).iterator();

           // Now, wrap all the rows inside of this rowsetref and print them
           while( iter.hasNext() )
           {
              // Each nested row goes through PrintRowHelper, so it is filtered by the current
              // header info just like a top-level row.
              PrintRowHelper viewPrintRowWrapper = new PrintRowHelper(( RowWidget )iter.next());
              if( viewPrintRowWrapper.getRowContent().isVisible() )
              {
                 // Flipping before each visible row makes consecutive visible rows alternate,
                 // while hidden rows leave the flag unchanged. The flag keeps its last value after
                 // return, so the rows that follow continue from it.
                 printContext.getLocalListViewPrintContext().setColor( !printContext.getLocalListViewPrintContext().isColor() );
                 viewPrintRowWrapper.print( printContext );
                 rowsPrinted++;
              }
           }
        }

        // False when there is no rowset or every nested row is hidden.
        return rowsPrinted > 0;
    }

    /**
     * Called to render the end of a rowsetref object.  In particular, we end
     * the table, the cell and the row.
     */
    private void renderEnd( PdfPrintContext printContext ) throws IOException
    {
        FOPRenderer renderer = ( FOPRenderer )printContext.getPrintRenderer();
        renderer.printListViewEnd();
        renderer.printListViewCellEnd();
        ListViewPrintUtils.printRowEndForPdf( printContext );
    }
}
