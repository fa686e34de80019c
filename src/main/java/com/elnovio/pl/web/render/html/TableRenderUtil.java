/*
 * Writes HTML table markup (table, row, header cell and data cell tags) straight to a Writer,
 * mostly by passing attribute pairs on to HTMLRenderUtil. The many printTableCellStart overloads
 * chain into one full version, each filling the parameters it lacks with 0 or null. The
 * cell-with-content helpers open a cell, write optionally escaped content, close it and wrap
 * IOException in RuntimeException. A transparent pixel image is also copied from the classpath
 * into either a directory or a zip stream.
 */
package com.elnovio.pl.web.render.html;

import com.elnovio.pl.system.service.parser.elements.elements.Alignment;

import gw.internal.xml.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Table rendering utilities.
 * See HTMLRenderUtil for other related utilities.
 */
public class TableRenderUtil
{
  /**
   * These border, padding and spacing pairs are appended after the caller's attributes by
   * printBorderedTableStart.
   */
  private static String[][] BORDERED_TABLE_ATTRIBUTES =
    {
      {"border", "1"},
      {"cellpadding", "1"},
      {"cellspacing", "0"}
    };

  /**
   * Caller attributes are written first and the fixed border set after them, so a caller-supplied
   * border is not removed and both would appear in the tag.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public static void printBorderedTableStart(Writer out, String[][] attributes) throws IOException
  {
    HTMLRenderUtil.printTagPrefix(out, "table");
    HTMLRenderUtil.printAttributes(out, attributes);
    HTMLRenderUtil.printAttributes(out, BORDERED_TABLE_ATTRIBUTES);
    HTMLRenderUtil.printTagSuffix(out);
  }
  
  public static void printTableStart(Writer out, String[][] attributes)
  {
    HTMLRenderUtil.printStartTag(out, "table", attributes);
  }

  public static void printTableStart(Writer out, String id, String styleClass, String border, String cellspacing, String cellpadding)
  {
    HTMLRenderUtil.printStartTag(out, "table", new String[][]{{"id", id}, {"class", styleClass}, {"border", border}, {"cellspacing", cellspacing}, {"cellpadding", cellpadding}});
  }

  public static void printTableStartWithBorderSpacingAndPadding(Writer out, String border, String cellspacing, String cellpadding)
  {
    HTMLRenderUtil.printStartTag(out, "table", new String[][]{{"border", border}, {"cellspacing", cellspacing}, {"cellpadding", cellpadding}});
  }

  public static void printTableEnd(Writer out)
  {
    HTMLRenderUtil.printEndTag(out, "table");
  }

  public static void printTableRowStart(Writer out, String styleClass)
  {
    HTMLRenderUtil.printStartTag(out, "tr", "class", styleClass);
  }

  public static void printTableRowStart(Writer out)
  {
    HTMLRenderUtil.printStartTag(out, "tr");
  }

  public static void printTableRowEnd(Writer out)
  {
    HTMLRenderUtil.printEndTag(out, "tr");
  }

  public static void printTableCellStart(Writer out)
  {
    // The cast selects the String[][] overload, since a bare null would match both it and the
    // String styleClass overload.
    printTableCellStart(out, (String[][]) null);
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static void printTableCellStart(Writer out, String styleClass)
  {
    // A colspan of 0 leads the full overload to pass null for colspan.
    printTableCellStart(out, 0, null, styleClass, null, null, null);
  }

  public static void printTableCellStart(Writer out, Alignment alignment, String styleClass)
  {
    printTableCellStart(out, 0, null, styleClass, null, null, alignment);
  }

  public static void printTableCellStart(Writer out, int colspan, String styleClass)
  {
    printTableCellStart(out, colspan, null, styleClass, null, null, null);
  }
  
  public static void printTableCellStart(Writer out, int colspan, String id, String styleClass, String width, String valign, Alignment halign)
  {
    printTableCellStart(out, colspan, id, styleClass, null, width, valign, halign);
  }

  public static void printTableCellStart(Writer out, int colspan, String id, String styleClass, String styleOverride, String width, String valign, Alignment halign)
  {
    printTableCellStart(out, colspan, id, styleClass, styleOverride, width, valign, halign, null);
  }

  public static void printTableCellStart(Writer out, int colspan, String id, String styleClass, String styleOverride, String width, String valign, Alignment halign, String label)
  {
    printTableCellStart(out, colspan, id, styleClass, styleOverride, width, valign, halign, label, null);
  }

  /**
   * Attributes come out as colspan, id, label, class, style, width, valign, align, title, and each
   * null one is skipped. colspan is turned into a string only when greater than one, so 3 becomes
   * "3", while 0 or 1 passes null.
   */
  public static void printTableCellStart(Writer out, int colspan, String id, String styleClass, String styleOverride, String width, String valign, Alignment halign, String label, String title)
  {
    HTMLRenderUtil.printTagPrefix(out, "td");
    HTMLRenderUtil.printAttribute(out, "colspan", colspan > 1 ? Integer.toString(colspan) : null);
    if (id != null)
    {
      HTMLRenderUtil.printAttribute(out, "id", id);
    }
    if (label != null)
    {
      HTMLRenderUtil.printAttribute(out, "label", label);
    }
    if (styleClass != null)
    {
      HTMLRenderUtil.printAttribute(out, "class", styleClass);
    }
    if (styleOverride != null)
    {
      HTMLRenderUtil.printAttribute(out, "style", styleOverride);
    }
    if (width != null)
    {
      HTMLRenderUtil.printAttribute(out, "width", width);
    }
    if (valign != null)
    {
      HTMLRenderUtil.printAttribute(out, "valign", valign);
    }
    if (halign != null)
    {
      HTMLRenderUtil.printAttribute(out, "align", halign.toString());
    }
    if (title != null)
    {
      HTMLRenderUtil.printAttribute(out, "title", title);
    }
    HTMLRenderUtil.printTagSuffix(out);
  }

  /**
   * A th start tag; attributes come out as colspan, class, width, valign, nowrap, align, nulls skipped.
   */
  public static void printTableHeaderCellStart(Writer out, int colspan, String styleClass, String width, String valign, Alignment halign, boolean noWrap)
  {
    HTMLRenderUtil.printTagPrefix(out, "th");
    HTMLRenderUtil.printAttribute(out, "colspan", colspan > 1 ? Integer.toString(colspan) : null);
    if (styleClass != null)
    {
      HTMLRenderUtil.printAttribute(out, "class", styleClass);
    }
    if (width != null)
    {
      HTMLRenderUtil.printAttribute(out, "width", width);
    }
    if (valign != null)
    {
      HTMLRenderUtil.printAttribute(out, "valign", valign);
    }
    if (noWrap)
    {
      HTMLRenderUtil.printAttribute(out, "nowrap", "nowrap");
    }
    if (halign != null)
    {
      HTMLRenderUtil.printAttribute(out, "align", halign.toString());
    }
    HTMLRenderUtil.printTagSuffix(out);
  }

  public static void printTableHeaderCellEnd(Writer out)
  {
    HTMLRenderUtil.printEndTag(out, "th");
  }

  public static void printTableCellStart(Writer out, String[][] attributes)
  {
    HTMLRenderUtil.printStartTag(out, "td", attributes);
  }

  public static void printTableCellEnd(Writer out)
  {
    HTMLRenderUtil.printEndTag(out, "td");
  }

  public static void printTableCell(Writer out, Alignment alignment, String styleClass, String contents)
  {
    printTableCell(out, alignment, styleClass, contents, true, false);
  }

  /**
   * Contents are escaped only when escapeContents is true. When newLine is true, a CRLF is written
   * after the closing td, not inside the cell.
   */
  public static void printTableCell(Writer out, Alignment alignment, String styleClass, String contents, boolean escapeContents, boolean newLine)
  {
    try
    {
      printTableCellStart(out, alignment, styleClass);
      if (escapeContents)
      {
        contents = HTMLRenderUtil.escape(contents);
      }
      out.write(contents);
      printTableCellEnd(out);
      if (newLine)
      {
        out.write("\r\n");
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  public static void printTableCellWithId(Writer out, String id, Alignment alignment, String styleClass, String contents, boolean escapeContents, boolean newLine)
  {
    try
    {
      // Colspan 0 passes null for colspan, and style, width and valign are left null, so only id,
      // class and align can appear.
      printTableCellStart(out, 0, id, styleClass, null, null, alignment);
      if (escapeContents)
      {
        contents = HTMLRenderUtil.escape(contents);
      }
      out.write(contents);
      printTableCellEnd(out);
      if (newLine)
      {
        out.write("\r\n");
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Neither the link nor the contents is escaped. The anchor is built first and the cell is
   * printed with escaping off so the markup survives, and a CRLF always follows the cell.
   */
  public static void printTableCellWithLink(Writer out, Alignment alignment, String styleClass, String link, String contents)
  {
    if (link != null)
    {
      contents = "<a href=\"" + link + "\">" + contents + "</a>";
    }
    printTableCell(out, alignment, styleClass, contents, false, true);
  }

  public static void printTableCellWithLinkAndAnchorID(Writer out, String id, Alignment alignment, String styleClass, String link, String contents)
  {
    if (link != null)
    {
      contents = "<a href=\"" + link + "\">" + contents + "</a>";
    }
    printTableCellWithId(out, id, alignment, styleClass, contents, false, true);
  }

  public static void printEmptyTableCell(Writer out)
  {
    printEmptyTableCell(out, 1);
  }

  /**
   * The 1px spacer gives the cell some content. A colspan of 1 or less writes no colspan
   * attribute.
   */
  public static void printEmptyTableCell(Writer out, int colspan)
  {
    printTableCellStart(out, colspan, null);
    HTMLRenderUtil.printSpacer(out, "1px", "1px");
    printTableCellEnd(out);
  }

  public static void copyImageFile(String topLevelDir)
  {
    // The mkdir result is ignored because the directory may already exist. If it cannot be
    // created, the FileOutputStream below fails and that IOException is rethrown unchecked.
    File imagesSubdir = new File(topLevelDir, "images");
    //noinspection ResultOfMethodCallIgnored
    imagesSubdir.mkdir();
    File transPixelFile = new File(imagesSubdir, "trans_pixel.png");
    try (FileOutputStream fos = new FileOutputStream(transPixelFile))
    {
      copyImageFile(fos);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public static void copyImageFile(ZipOutputStream zos, String relativeTopDirectory)
  {
    try
    {
      String transPixelFile = relativeTopDirectory + "/" + "images" + "/" + "trans_pixel.png";
      // The entry path is relativeTopDirectory/images/trans_pixel.png. The entry is left open
      // after the copy, so the next putNextEntry or the stream's close ends it.
      zos.putNextEntry(new ZipEntry(transPixelFile));
      copyImageFile(zos);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }
  
  private static void copyImageFile(OutputStream outputStream)
  {
    // The resource is resolved relative to this class's package. Only the input stream is closed
    // here; the output stream belongs to the caller.
    try (InputStream is = TableRenderUtil.class.getResourceAsStream("trans_pixel.png"))
    {
      StreamUtil.copy(is, outputStream);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }
}
