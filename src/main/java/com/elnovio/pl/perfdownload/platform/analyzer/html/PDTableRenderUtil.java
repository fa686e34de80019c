/*
 * Writes HTML table markup to a Writer: table, tr, td and th start and end tags, whole cells and
 * empty spacer cells. Tag, attribute and escaping work is passed to PDHTMLRenderUtil. Most
 * overloads only fill in defaults and forward to a fuller overload, and the nine-argument
 * printTableCellStart does all the td attribute writing. Callers must pair each start method with
 * its matching end method in the right order, since nothing here tracks nesting. The whole-cell
 * methods write the start tag, the content and the end tag in one call.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

public class PDTableRenderUtil {
  /**
   * Class name given to padding cells written by printEmptyTableCell.
   */
  private static final String LISTVIEW_CELL_EMPTY = "empty-cell";

  /**
   * Fixed border, padding and spacing pairs, written after the caller's own attributes in
   * printBorderedTableStart.
   */
  private static String[][] BORDERED_TABLE_ATTRIBUTES = {
      {"border", "1"},
      {"cellpadding", "1"},
      {"cellspacing", "0"}
  };

  /**
   * Same pairs as the bordered set but with border 0, used by printNoBorderTableStart.
   */
  private static String[][] NOBORDER_TABLE_ATTRIBUTES = {
      {"border", "0"},
      {"cellpadding", "1"},
      {"cellspacing", "0"}
  };

  public static void printTableStart(Writer w, String styleClass) throws IOException {
    // Forces width to 100% and leaves id null.
    printTableStartWithWidth(w, "100%", null, styleClass);
  }

  public static void printTableStart(Writer w, String id, String styleClass) {
    // Passes a null width, unlike the two-argument overload, which forces 100%.
    printTableStartWithWidth(w, null, id, styleClass);
  }

  /**
   * Writes width, id and class in that order between the tag prefix and suffix; how a null value
   * is handled is left to PDHTMLRenderUtil.printAttribute.
   */
  public static void printTableStartWithWidth(Writer w, String width, String id, String styleClass) {
    PDHTMLRenderUtil.printTagPrefix(w, "table");
    PDHTMLRenderUtil.printAttribute(w, "width", width);
    PDHTMLRenderUtil.printAttribute(w, "id", id);
    PDHTMLRenderUtil.printAttribute(w, "class", styleClass);
    PDHTMLRenderUtil.printTagSuffix(w);
  }

  public static void printBorderedTableStart(Writer w, String[][] arrayOfattributes) throws IOException {
    PDHTMLRenderUtil.printTagPrefix(w, "table");
    PDHTMLRenderUtil.printAttributes(w, arrayOfattributes);
    // Caller attributes come first and the fixed border set second, so both end up in the same
    // tag.
    PDHTMLRenderUtil.printAttributes(w, BORDERED_TABLE_ATTRIBUTES);
    PDHTMLRenderUtil.printTagSuffix(w);
  }

  public static void printNoBorderTableStart(Writer w, String[][] arrayOfattributes) throws IOException {
    PDHTMLRenderUtil.printTagPrefix(w, "table");
    PDHTMLRenderUtil.printAttributes(w, arrayOfattributes);
    PDHTMLRenderUtil.printAttributes(w, NOBORDER_TABLE_ATTRIBUTES);
    PDHTMLRenderUtil.printTagSuffix(w);
  }

  public static void printTableStart(Writer w, String[][] arrayOfattributes) {
    PDHTMLRenderUtil.printStartTag(w, "table", arrayOfattributes);
  }

  public static void printTableStart(Writer w, String id, String classAttr, String border, String cellspacing,
                                     String cellpadding) {
    // The pairs always go out in the order id, class, border, cellspacing, cellpadding; any value
    // may be null, and printStartTag decides how to treat it.
    PDHTMLRenderUtil.printStartTag(w, "table", new String[][]{{"id", id},
        {"class", classAttr},
        {"border", border},
        {"cellspacing", cellspacing},
        {"cellpadding", cellpadding}
    });
  }

  public static void printTableStartWithBorderSpacingAndPadding(Writer w, String border, String cellspacing,
                                                                String cellpadding) {
    PDHTMLRenderUtil.printStartTag(w, "table", new String[][]{{"border", border},
        {"cellspacing", cellspacing},
        {"cellpadding", cellpadding}
    });
  }

  public static void printTableEnd(Writer w) {
    PDHTMLRenderUtil.printEndTag(w, "table");
  }

  public static void printTableRowStart(Writer w, String classAttr) {
    PDHTMLRenderUtil.printStartTag(w, "tr", "class", classAttr);
  }

  public static void printTableRowStart(Writer w, String classAttr, String style) {
    PDHTMLRenderUtil.printStartTag(w, "tr", "class", classAttr, "style", style);
  }

  public static void printTableRowStart(Writer w) {
    PDHTMLRenderUtil.printStartTag(w, "tr");
  }

  public static void printTableRowEnd(Writer w) {
    PDHTMLRenderUtil.printEndTag(w, "tr");
  }

  public static void printTableCellStart(Writer w) {
    // The cast picks the String[][] overload, because a bare null would match the String classAttr
    // overload as well.
    printTableCellStart(w, (String[][]) null);
  }

  public static void printTableCellStart(Writer w, String classAttr) {
    printTableCellStart(w, 0, null, classAttr, null, null, null);
  }

  public static void printTableCellStart(Writer w, String id, String classAttr) {
    printTableCellStart(w, 0, id, classAttr, null, null, null);
  }

  public static void printTableCellStart(Writer w, String halign, String classAttr, boolean noWrap) {
    // The first String argument ends up in the cell's align attribute.
    printTableCellStart(w, 0, null, classAttr, null, null, halign);
  }

  public static void printTableCellStart(Writer w, int colspan, String classAttr) {
    printTableCellStart(w, colspan, null, classAttr, null, null, null);
  }

  public static void printTableCellStart(Writer w, int colspan, String classAttr, String width, String valign) {
    printTableCellStart(w, colspan, null, classAttr, width, valign, null);
  }

  public static void printTableCellStart(Writer w, int colspan, String id, String classAttr, String width,
                                         String valign, String halign) {
    // Forwards with a null style.
    printTableCellStart(w, colspan, id, classAttr, null, width, valign, halign);
  }

  public static void printTableCellStart(Writer w, int colspan, String id, String classAttr, String style, String width,
                                         String valign, String halign) {
    printTableCellStart(w, colspan, id, classAttr, style, width, valign, halign, null);
  }

  /**
   * Every td start overload except the String[][] ones ends up here.
   */
  public static void printTableCellStart(Writer w, int colspan, String id, String classAttr, String style, String width,
                                         String valign, String halign, String label) {
    PDHTMLRenderUtil.printTagPrefix(w, "td");
    // Colspan is written as a number only when it is greater than 1; 0 or 1 passes null, while 3
    // gives "3".
    PDHTMLRenderUtil.printAttribute(w, "colspan", colspan > 1 ? Integer.toString(colspan) : null);
    // Each optional attribute is written only when non-null, always in the order id, label, class,
    // style, width, valign, align.
    if (id != null) {
      PDHTMLRenderUtil.printAttribute(w, "id", id);
    }
    if (label != null) {
      PDHTMLRenderUtil.printAttribute(w, "label", label);
    }
    if (classAttr != null) {
      PDHTMLRenderUtil.printAttribute(w, "class", classAttr);
    }
    if (style != null) {
      PDHTMLRenderUtil.printAttribute(w, "style", style);
    }
    if (width != null) {
      PDHTMLRenderUtil.printAttribute(w, "width", width);
    }
    if (valign != null) {
      PDHTMLRenderUtil.printAttribute(w, "valign", valign);
    }
    if (halign != null) {
      PDHTMLRenderUtil.printAttribute(w, "align", halign);
    }
    PDHTMLRenderUtil.printTagSuffix(w);
  }

  public static void printTableHeaderCellStart(Writer w, int colspan, String classAttr, String width,
                                               String valign, String halign, boolean noWrap) throws IOException {
    PDHTMLRenderUtil.printTagPrefix(w, "th");
    // Same colspan rule as for td cells.
    PDHTMLRenderUtil.printAttribute(w, "colspan", colspan > 1 ? Integer.toString(colspan) : null);
    if (classAttr != null) {
      PDHTMLRenderUtil.printAttribute(w, "class", classAttr);
    }
    if (width != null) {
      PDHTMLRenderUtil.printAttribute(w, "width", width);
    }
    if (valign != null) {
      PDHTMLRenderUtil.printAttribute(w, "valign", valign);
    }

    // When the flag is set, nowrap is written as nowrap="nowrap", between valign and align.
    if (noWrap) {
      PDHTMLRenderUtil.printAttribute(w, "nowrap", "nowrap");
    }

    if (halign != null) {
      PDHTMLRenderUtil.printAttribute(w, "align", halign);
    }
    PDHTMLRenderUtil.printTagSuffix(w);
  }

  public static void printTableCellStart(Writer w, String[][] arrayOfattributes) {
    PDHTMLRenderUtil.printStartTag(w, "td", arrayOfattributes);
  }

  public static void printTableCellEnd(Writer w) {
    PDHTMLRenderUtil.printEndTag(w, "td");
  }

  public static void printTableHeaderCellEnd(Writer w) throws IOException {
    PDHTMLRenderUtil.printEndTag(w, "th");
  }

  public static void printTableCell(Writer w, String classAttr, String content, boolean escapeContentBoolean) throws IOException {
    // No alignment is set, and the cell is followed by a CRLF line break.
    printTableCell(w, null, classAttr, content, escapeContentBoolean, true);
  }

  public static void printTableCell(Writer w, String align, String classAttr, String content) {
    // Always escapes the content and adds no line break.
    printTableCell(w, align, classAttr, content, true, false);
  }

  public static void printTableCell(Writer w, String align, String classAttr, String content, boolean escapeContentBoolean, boolean lineBreakBoolean) {
    try {
      // The align argument goes to the cell's align attribute through the four-argument overload.
      printTableCellStart(w, align, classAttr, false);
      // Escaping keeps content text from being read as markup; callers pass false when the content
      // already holds markup.
      if (escapeContentBoolean)
      {
        content = PDHTMLRenderUtil.escape(content);
      }
      w.write(content);
      printTableCellEnd(w);
      if (lineBreakBoolean) {
        // Putting CRLF after the closing tag puts each cell on its own line of output.
        w.write("\r\n");
      }
    } catch (IOException e) {
      // IOException from the writer is rethrown unchecked, so this method and its callers need no
      // throws clause.
      throw new RuntimeException(e);
    }
  }


  public static void printTableCellWithId(Writer w, String id, String align, String classAttr, String content, boolean escapeContentBoolean, boolean lineBreakBoolean) {
    try {
      // A colspan of 0 yields no colspan value; style and width are left null.
      printTableCellStart(w, 0, id, classAttr, null, null, align);
      if (escapeContentBoolean)
      {
        content = PDHTMLRenderUtil.escape(content);
      }
      w.write(content);
      printTableCellEnd(w);
      if (lineBreakBoolean) {
        w.write("\r\n");
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static void printTableCell(Writer w, String[][] attributes, String content) {
    PDHTMLRenderUtil.printTag(w, "td", attributes, content);
  }

  public static void printTableCell(Writer w, String[][] attributes, String content, boolean escapeContent) {
    PDHTMLRenderUtil.printTag(w, "td", attributes, content, escapeContent);
  }

  public static void printTableCellWithLink(Writer w, String align, String classAttr, String hrefUrl, String display) {
    if (hrefUrl != null) {
      // Wraps the display text in an anchor, inserting the href and the text exactly as given; for
      // example, "a.html" and "Run" become <a href="a.html">Run</a>.
      display = "<a href=\"" + hrefUrl + "\">" + display + "</a>";
    }
    // Escaping is turned off so the anchor markup survives, and a line break follows the cell.
    printTableCell(w, align, classAttr, display, false, true);
  }

  public static void printTableCellWithLinkAndAnchorID(Writer w, String id, String align, String classAttr, String hrefUrl, String display) {
    if (hrefUrl != null) {
      display = "<a href=\"" + hrefUrl + "\">" + display + "</a>";
    }
    printTableCellWithId(w, id, align, classAttr, display, false, true);
  }

  public static void printEmptyTableCell(Writer w) {
    printEmptyTableCell(w, 1);
  }

  public static void printEmptyTableCell(Writer w, int colSpan) {
    // Only a span above 1 takes the colspan overload; 0, 1 or a negative value give a plain cell
    // with the same class.
    if (colSpan > 1) {
      printTableCellStart(w, colSpan, LISTVIEW_CELL_EMPTY);
    } else {
      printTableCellStart(w, LISTVIEW_CELL_EMPTY);
    }
    // A 1px by 1px spacer gives the cell some content.
    PDHTMLRenderUtil.printSpacer(w, "1px", "1px");
    printTableCellEnd(w);
  }
}
