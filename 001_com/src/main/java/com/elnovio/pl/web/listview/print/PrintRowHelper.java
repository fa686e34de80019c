package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Package: com.elnovio.pl.web.listview.print
 *
 * Utility class used to wrap a RowWidget and respond
 * to print context requests.
 */
public final class PrintRowHelper extends AbstractPrintRowHelper
{
    /**
     * Constructor - implicitly enforces type
     */
    public PrintRowHelper( RowWidget rowWidget )
    {
        // Taking only a RowWidget is what lets getRowContent downcast without a check.
        super( rowWidget );
    }

    /**
     * @see AbstractPrintRowHelper#print
     */
    public boolean print( PdfPrintContext printContext ) throws IOException
    {
        // Always returns true, even when the row is invisible and nothing is rendered.
        renderOutput( printContext, getPrintableCells( printContext ) );
        return true;
    }

    /**
     * @see AbstractPrintRowHelper#print
     */
    public void print( CsvPrintContext printContext ) throws IOException
    {
        renderOutput( printContext, getCsvCells( printContext ) );
    }

    /**
     * @see AbstractPrintRowHelper#isAlternateStyle
     */
    public boolean isAlternateStyle()
    {
        return getRowContent().isAlternateStyle();
    }

    /**
     * @see AbstractPrintRowHelper#getCellsPerRow
     */
    public int getCellsPerRow( PdfPrintContext printContext )
    {
        // Counts the NULL gap markers too, since each one prints as a blank cell.
        return getPrintableCells( printContext ).size();
    }

    /**
     * If the header info is nonstandard then just return a list of the existing
     * cell widgets.  Otherwise use the printable columns to pick out the cells
     * specified by the column information.
     *
     * @param printContext
     * @return a list of printable cells
     */
    private List getPrintableCells( PdfPrintContext printContext )
    {
       ListViewPrintHeaderInfo info = printContext.getLocalListViewPrintContext().getListViewPrintHeaderInfo();
       // With a standard header, only printable columns are kept, in their new positions. With a
       // nonstandard header, every cell is printed as is.
       if( !info.isNonstandard() )
       {
          return filterCells( getCells(), info.getPrintableColumns() );
       }
       else
       {
          return getCells();
       }
    }

    /**
     * Takes in a list of cells and a list of the printable columns and returns a new list
     * of cells that only contains the printable cells.
     *
     * The printableColumnsTable is keyed on the position of the original column (zero based) and
     * in the corresponding value portion of the table has a set of printable column information
     * including its new logical position.  We make sure we put those columns in the correct
     * position by iterating through the allCells list, inserting null cells whenever there's a
     * gap between the positiosn of printable cells.
     *
     * The guts of this method is O(n).
     *
     */
    private List filterCells( List allCells, Map printableColumnsTable )
    {
       List printableCells = new ArrayList();
       // A value of -1 means no printable cell has been seen yet, so no gap is ever filled before
       // the first printable cell.
       int lastPos = -1;
       int size = allCells.size();

       for( int index = 0; index < size; index++ )
       {
          CellWidget cell = ( CellWidget )allCells.get( index );

          // The table is keyed by the original zero-based column index, not by the new position.
          Integer id = new Integer( index );

          // If its a printable column then get its position
          if( printableColumnsTable.containsKey( id ) )
          {
             PrintableColumnInfo colInfo = ( PrintableColumnInfo )printableColumnsTable.get( id );
             int currPos = colInfo.getPosition();

             // If there is a gap between the printable cells then insert a null marker for the
             // cells we skipped.
             if( lastPos >= 0 && currPos != lastPos+1 )
             {
                // For example, lastPos 1 and currPos 4 add two NULL markers, for positions 2 and
                // 3. A position at or below lastPos makes this loop run zero times.
                for( int i = 0; i < currPos - lastPos - 1; i++ )
                {
                   printableCells.add( ObjectUtils.NULL );
                }
             }

             // Always add the current cell and update the lastPos variable;
             printableCells.add( cell );
             lastPos = currPos;
          }
       }

       return printableCells;
    }

    /**
     * Getter that simply converts the output of the super class
     */
    public RowWidget getRowContent()
    {
        return ( RowWidget)super.getRowContent();
    }

    /**
     * Render the cells on this wrapped row.
     */
    private void renderOutput( PdfPrintContext printContext,  List cells ) throws IOException
    {
        // An invisible row writes nothing, not even the row start and end.
        if( getRowContent().isVisible() )
        {
            // The color flag lives in the shared context. PrintRowSetRefHelper flips it before
            // each visible nested row.
            boolean color = printContext.getLocalListViewPrintContext().isColor();

            ListViewPrintUtils.printRowBeginForPdf( printContext, color, getRowStyle() );

            Iterator cellIter = cells.iterator();
            while( cellIter.hasNext() )
            {
                Object next = cellIter.next();
                printCell( printContext, next );
            }

            ListViewPrintUtils.printRowEndForPdf( printContext );
        }
    }

    /**
     * @return the header, subheader or title style of this row, or null if
     * it uses none of them.
     */
    ListViewPrintUtils.RowStyle getRowStyle()
    {
        RowWidget row = getRowContent();
        return row.isUseHeaderStyle() ? ListViewPrintUtils.RowStyle.HEADER :
               row.isUseSubHeaderStyle() ? ListViewPrintUtils.RowStyle.SUBHEADER :
               row.isUseTitleStyle() ? ListViewPrintUtils.RowStyle.TITLE : null;
    }

    /**
     * Print a cell widget, which is almost always another widget type.
     */
    private void printCell( PdfPrintContext printContext, Object o ) throws IOException
    {
       // Non-widgets, such as the NULL gap markers, and cells flagged nonprintable print as blank
       // cells, so later columns keep their place.
       if( o instanceof Widget && (!( o instanceof CellWidget ) || !((CellWidget )o).isNonprintableCell()) )
       {
          (( Widget )o ).print( printContext );
       }
       else
       {
          ListViewPrintUtils.printBlankCell( printContext );
       }
    }

    /**
     * @param printContext
     * @return all cells, filtered by CSV options
     */
    private List getCsvCells( CsvPrintContext printContext )
    {
        List allCells = getCells();
        List result = allCells;
        // A null or empty selection means every cell is written.
        List customCsvColumns = printContext.getSelectedColumns();

        // check if we need to filter by selected columns
        if( (customCsvColumns != null) && !customCsvColumns.isEmpty() )
        {
            result = new ArrayList();
            for( int i = 0; i <customCsvColumns.size(); i++ )
            {
                Integer val = ( Integer ) customCsvColumns.get( i );
                // Indices past the end of this row are dropped. Output follows the selection
                // order, so a repeated index writes the cell twice.
                if( val.intValue() < allCells.size() )
                {
                    result.add( allCells.get( val.intValue() ) );
                }
            }
        }

        return result;
    }

    /**
     * Print the row to a CSV file.
     */
    private void renderOutput( CsvPrintContext printContext,  List cells ) throws IOException
    {
        // Unlike PDF output, CSV writes the row without checking its visibility.
        ListViewPrintUtils.printRowBeginForCsv( printContext );

        Iterator cellIter = cells.iterator();
        while( cellIter.hasNext() )
        {
            // The cells come straight from getCells, so there are no gap markers to handle here.
            Widget cell = ( Widget )cellIter.next();
            cell.print( printContext );

            // Separators go only between cells, so a row of n cells gets n-1 separators and no
            // trailing comma.
            if( cellIter.hasNext() )
            {
               ListViewPrintUtils.printCommaSeperator( printContext );
            }
        }

        ListViewPrintUtils.printRowEndForCsv( printContext );
    }
}
