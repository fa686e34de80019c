package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.render.CSVRenderer;
import com.elnovio.pl.web.print.render.FOPRenderer;

import java.io.IOException;

/**
 * Package: com.elnovio.pl.web.listview.print
 *
 * Utilities methods for the ListView print support.
 */
public final class ListViewPrintUtils
{
    /**
     * Keys under which values are put into the VelocityContext given to
     * FOPRenderer.printListViewStart. Renaming one changes the variable the renderer receives.
     */
    public static final String VELOCITY_VARIABLE_COLUMNGROUP="columnGroups";
    public static final String VELOCITY_VARIABLE_COLUMNS="columns";
    public static final String VELOCITY_VARIABLE_ALTCOLOR="altcolor";
    public static final String VELOCITY_VARIABLE_EMBEDDED="embedded";
    public static final String VELOCITY_VARIABLE_GHOSTHEADER="ghostheader";

    /**
     * The print styles a row can carry. A row with none of them gets a null style from
     * PrintRowHelper.getRowStyle.
     */
    public static enum RowStyle {
        TITLE,
        HEADER,
        SUBHEADER
    };

    /**
     * Find criteria object that will locate the "header" columns for a list
     * view.  These are the columns that denote the print column headings.
     */
    static public final PCFElementFindCriteria HEADER_COLUMN_WIDGET_CRITERIA =
        new PCFElementFindCriteria()
        {
            /**
             * @see com.elnovio.pl.web.config.find.PCFElementFindCriteria#isMatch( com.elnovio.pl.web.config.PCFElement )
             */
            public boolean isMatch( PCFElement element )
            {
                // Matches any row that uses header, title or subheader style. Other element types
                // never match.
                return element instanceof RowWidget &&
                   (((RowWidget )element).isUseHeaderStyle() ||
                    ((RowWidget )element).isUseTitleStyle()  ||
                    ((RowWidget )element).isUseSubHeaderStyle());
            }
        };

    /**
     * No Instances.
     */
    private ListViewPrintUtils()
    {
    }

    /**
     * Render the beginning of a row to a PDF formatted document.
     */
    static void printRowBeginForPdf( PdfPrintContext printContext, boolean isAltColor, RowStyle style ) throws IOException
    {
       ( ( FOPRenderer )printContext.getPrintRenderer() ).printListViewRowStart( isAltColor, style  );
    }

    /**
     * Render the end of a row to a PDF formatted document.
     */
    static void printRowEndForPdf( PdfPrintContext printContext ) throws IOException
    {
        ( ( FOPRenderer )printContext.getPrintRenderer() ).printListViewRowEnd();
    }

    /**
     * Render a blank cell
     */
    static void printBlankCell( PdfPrintContext printContext ) throws IOException
    {
       ( ( FOPRenderer )printContext.getPrintRenderer()).printListViewCellStart( null, false, WidgetAlignment.CENTER );
       ( ( FOPRenderer )printContext.getPrintRenderer()).printListViewCellEnd();
    }

    /**
     * Return true if we are currently in picker mode, false otherwise.
     */
    static public boolean isPicker()
    {
        // Picker mode holds if any location in the current frame has a picker listener, not just
        // the last one.
        LocationStack nav = PLDependencies.getNavigator().getCurrentFrame();
        boolean hasPickerListener = false;
        // Scans from the last index down and stops at the first listener found. An empty stack
        // yields false.
        for( int i = nav.size() -1; i >= 0; i-- )
        {
            if( nav.get( i ).getPickerListener() != null )
            {
                hasPickerListener = true;
                break;
            }
        }
        return hasPickerListener;
    }

    /**
     * Render the beginning of a row to a CSV formatted document.
     */
    static public void printRowBeginForCsv( CsvPrintContext printContext )
    {
    }

    /**
     * Render the end of a row to a CSV formatted document.
     */
    static public void printRowEndForCsv( CsvPrintContext printContext ) throws IOException
    {
        ( printContext.getPrintRenderer()).write( "\n" );
    }

    /**
     * Print a comma separator to a CSV formatted document.
     */
    static public void printCommaSeperator( CsvPrintContext printContext ) throws IOException
    {
       ( ( CSVRenderer )printContext.getPrintRenderer()).printSeperator();
    }
}
