/*
 * Writes HTML table markup (table, tr and td start and end tags, and whole cells) straight to a
 * Writer by calling HTMLRenderUtil's tag and attribute printers. Tags are opened and closed by
 * separate calls, so callers must pair each start with its end in nesting order. The many
 * printTableCellStart overloads all narrow down to one ten-argument method that writes each
 * non-null attribute. IOExceptions from the writer mostly come back as RuntimeException.
 * copyImageFile puts the transparent pixel image on disk where the spacer tags written here expect
 * to find it.
 */
package com.elnovio.pl.web.render.html;

import com.elnovio.pl.system.service.parser.elements.elements.Alignment;

import gw.internal.xml.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;

public class TableRenderUtil
{
  /**
   * These border, padding and spacing attributes are written after the caller's own attributes in
   * printBorderedTableStart.
   */
  private static String[][] BORDERED_TABLE_ATTRIBUTES = new String[][] {
    { "border", "1" },
    { "cellpadding", "1" },
    { "cellspacing", "0" } };

  /**
   * The caller's attributes come first and the fixed border set second. If both name the same
   * attribute, it is written twice.
   */
  public static void printBorderedTableStart( Writer out, String[][] attributes ) throws IOException
  {
    HTMLRenderUtil.printTagPrefix( out, "table" );
    HTMLRenderUtil.printAttributes( out, attributes );
    HTMLRenderUtil.printAttributes( out, BORDERED_TABLE_ATTRIBUTES );
    HTMLRenderUtil.printTagSuffix( out );
  }

  public static void printTableStart( Writer out, String[][] attributes )
  {
    HTMLRenderUtil.printStartTag( out, "table", attributes );
  }

  public static void printTableStart( Writer out, String id, String styleClass, String border, String cellspacing, String cellpadding )
  {
    HTMLRenderUtil.printStartTag( out, "table",
      new String[][] { { "id", id }, { "class", styleClass }, { "border", border }, { "cellspacing", cellspacing }, { "cellpadding", cellpadding } } );
  }

  public static void printTableStartWithBorderSpacingAndPadding( Writer out, String border, String cellspacing, String cellpadding )
  {
    HTMLRenderUtil.printStartTag( out, "table",
      new String[][] { { "border", border }, { "cellspacing", cellspacing }, { "cellpadding", cellpadding } } );
  }

  public static void printTableEnd( Writer out )
  {
    HTMLRenderUtil.printEndTag( out, "table" );
  }

  public static void printTableRowStart( Writer out, String styleClass )
  {
    HTMLRenderUtil.printStartTag( out, "tr", "class", styleClass );
  }

  public static void printTableRowStart( Writer out )
  {
    HTMLRenderUtil.printStartTag( out, "tr" );
  }

  public static void printTableRowEnd( Writer out )
  {
    HTMLRenderUtil.printEndTag( out, "tr" );
  }
  public static void printTableCellStart( Writer out )
  {
    // The cast picks the String[][] overload. A null attribute array writes a bare "<td>".
    printTableCellStart( out, (String[][])null );
  }

  public static void printTableCellStart( Writer out, String styleClass )
  {
    printTableCellStart( out, 0, null, styleClass, null, null, null );
  }

  public static void printTableCellStart( Writer out, Alignment alignment, String styleClass )
  {
    printTableCellStart( out, 0, null, styleClass, null, null, alignment );
  }

  public static void printTableCellStart( Writer out, int colspan, String styleClass )
  {
    printTableCellStart( out, colspan, null, styleClass, null, null, null );
  }

  /**
   * Each shorter overload fills the missing arguments with null, or colspan 0, and passes them on,
   * down to the ten-argument form.
   */
  public static void printTableCellStart( Writer out, int colspan, String id, String styleClass, String width, String valign, Alignment halign )
  {
    printTableCellStart( out, colspan, id, styleClass, null, width, valign, halign );
  }

  public static void printTableCellStart( Writer out, int colspan, String id, String styleClass, String styleOverride, String width, String valign, Alignment halign )
  {
    printTableCellStart( out, colspan, id, styleClass, styleOverride, width, valign, halign, null );
  }

  public static void printTableCellStart( Writer out, int colspan, String id, String styleClass, String styleOverride, String width, String valign, Alignment halign, String label )
  {
    printTableCellStart( out, colspan, id, styleClass, styleOverride, width, valign, halign, label, null );
  }

  /**
   * Attributes are written in a fixed order: colspan, id, label, class, style, width, valign,
   * align, title. A null value leaves its attribute out.
   */
  public static void printTableCellStart( Writer out, int colspan, String id, String styleClass, String styleOverride, String width, String valign, Alignment halign, String label, String title )
  {
    HTMLRenderUtil.printTagPrefix( out, "td" );
    // colspan is written only when it is above 1. For example, 0 or 1 both write nothing, and 3
    // writes colspan="3".
    HTMLRenderUtil.printAttribute( out, "colspan", ( ( colspan > 1 ) ? Integer.toString( colspan ) : null ) );
    if( id != null )
    {
      HTMLRenderUtil.printAttribute( out, "id", id );
    }
    if( label != null )
    {
      HTMLRenderUtil.printAttribute( out, "label", label );
    }
    if( styleClass != null )
    {
      HTMLRenderUtil.printAttribute( out, "class", styleClass );
    }
    if( styleOverride != null )
    {
      HTMLRenderUtil.printAttribute( out, "style", styleOverride );
    }
    if( width != null )
    {
      HTMLRenderUtil.printAttribute( out, "width", width );
    }
    if( valign != null )
    {
      HTMLRenderUtil.printAttribute( out, "valign", valign );
    }
    if( halign != null )
    {
      // The align value is whatever Alignment.toString returns.
      HTMLRenderUtil.printAttribute( out, "align", halign.toString() );
    }
    if( title != null )
    {
      HTMLRenderUtil.printAttribute( out, "title", title );
    }
    HTMLRenderUtil.printTagSuffix( out );
  }

  public static void printTableCellStart( Writer out, String[][] attributes )
  {
    HTMLRenderUtil.printStartTag( out, "td", attributes );
  }

  public static void printTableCellEnd( Writer out )
  {
    HTMLRenderUtil.printEndTag( out, "td" );

  }

  public static void printTableCell( Writer out, Alignment alignment, String styleClass, String contents )
  {
    printTableCell( out, alignment, styleClass, contents, true, false );
  }

  /**
   * With escapeContents true, the text is HTML-escaped before it is written. With false, it is
   * written as markup. newLine adds CRLF after "</td>".
   */
  public static void printTableCell( Writer out, Alignment alignment, String styleClass, String contents, boolean escapeContents, boolean newLine )
  {
    try
    {
      printTableCellStart( out, alignment, styleClass );
      if( escapeContents )
      {
        contents = HTMLRenderUtil.escape( contents );
      }
      out.write( contents );
      printTableCellEnd( out );
      if( newLine )
      {
        out.write( "\r\n" );
      }
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  public static void printTableCellWithId( Writer out, String id, Alignment alignment, String styleClass, String contents, boolean escapeContents, boolean newLine )
  {
    try
    {
      // colspan 0 and null style, width and valign, so only id, class and align can appear.
      printTableCellStart( out, 0, id, styleClass, null, null, alignment );
      if( escapeContents )
      {
        contents = HTMLRenderUtil.escape( contents );
      }
      out.write( contents );
      printTableCellEnd( out );
      if( newLine )
      {
        out.write( "\r\n" );
      }
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  public static void printTableCellWithLink( Writer out, Alignment alignment, String styleClass, String link, String contents )
  {
    if( link != null )
    {
      // The anchor markup is built here, so the call below passes escapeContents false to keep the
      // tag intact. The link and contents go into the markup exactly as given.
      contents = "<a href=\"" + link + "\">" + contents + "</a>";
    }
    printTableCell( out, alignment, styleClass, contents, false, true );
  }

  public static void printTableCellWithLinkAndAnchorID( Writer out, String id, Alignment alignment, String styleClass, String link, String contents )
  {
    if( link != null )
    {
      // Same anchor wrapping as printTableCellWithLink, but the cell also gets an id attribute.
      contents = "<a href=\"" + link + "\">" + contents + "</a>";
    }
    printTableCellWithId( out, id, alignment, styleClass, contents, false, true );
  }

  public static void printEmptyTableCell( Writer out )
  {
    printEmptyTableCell( out, 1 );
  }

  /**
   * The cell holds a 1px by 1px transparent spacer image. A colspan of 1 or less writes no colspan
   * attribute.
   */
  public static void printEmptyTableCell( Writer out, int colspan )
  {
    printTableCellStart( out, colspan, null );
    HTMLRenderUtil.printSpacer( out, "1px", "1px" );
    printTableCellEnd( out );
  }

  /**
   * Creates topLevelDir/images and copies the trans_pixel.png resource into it, so the relative
   * spacer src "images/trans_pixel.png" resolves from pages written to topLevelDir. mkdir's result
   * is ignored, so an existing directory is fine.
   */
  public static void copyImageFile( String topLevelDir )
  {
    File imagesSubdir = new File(topLevelDir, HTMLRenderUtil.IMAGES_SUBDIR);
    imagesSubdir.mkdir();
    File transPixelFile = new File(imagesSubdir, HTMLRenderUtil.TRANS_PIXEL_FILENAME );
    try (FileOutputStream fos = new FileOutputStream(transPixelFile);
         InputStream is = TableRenderUtil.class.getResourceAsStream(HTMLRenderUtil.TRANS_PIXEL_FILENAME))
    {
      StreamUtil.copy( is, fos );
    }
    catch( IOException e )
    {
      throw new UncheckedIOException(e);
    }
  }
}
