package com.elnovio.pl.web.print.util;

import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;

import java.io.IOException;

/**
 * Writes the frame of a printed page: a page sequence whose header comes from a location, a footer
 * with the page information, and the body in between.
 */
public class PagePrintUtil
{
  private PagePrintUtil()
  {
  }

  /**
   * Opens a page sequence with the header of the given location and the footer, and starts its body.
   */
  public static void generatePageStart( PdfPrintContext context, PrintableLocation headerLocation ) throws IOException
  {
    FOPRenderer renderer = (FOPRenderer) context.getPrintRenderer();
    renderer.printPageSequenceStart();
    headerLocation.printHeader( context );
    renderer.printPageFooter();
    renderer.printPageSequenceBodyStart();
  }

  /**
   * Ends the body and the page sequence opened by generatePageStart.
   */
  public static void generatePageEnd( PdfPrintContext context ) throws IOException
  {
    FOPRenderer renderer = (FOPRenderer) context.getPrintRenderer();
    renderer.printPageSequenceBodyEnd();
    renderer.printPageSequenceEnd();
  }

  /**
   * Ends the current page sequence and opens a new one with the header of the given location.
   */
  public static void generatePageBreak( PdfPrintContext context, PrintableLocation headerLocation ) throws IOException
  {
    generatePageEnd( context );
    generatePageStart( context, headerLocation );
  }

  /**
   * Writes the page header: the title of the location.
   */
  public static void printHeader( PrintContext context, Location location ) throws IOException
  {
    FOPRenderer renderer = (FOPRenderer) context.getPrintRenderer();
    renderer.printPageHeaderStart();
    renderer.printPageHeaderCellStart( "left" );
    renderer.print( location.getTitle() );
    renderer.printPageHeaderCellEnd();
    renderer.printPageHeaderEnd();
  }
}
