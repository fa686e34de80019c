/*
 * Writes the opening and closing markup of an HTML 4.01 page to a Writer: the header can add the
 * sorttable script, table-sort CSS, extra CSS, extra scripts and a body class, and the footer
 * closes what the header opened. IOExceptions are rethrown as UncheckedIOException, so callers
 * need not declare them.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HTMLSupport
{
  public static final String NONBREAKING_SPACE = "&nbsp;";

  public static void writeHTMLHeader( Writer writer, final String moreStyle, String title, boolean tableSortSupport, String bodyStyleClass )
  {
    // Short form with no sorttable path, so the script is referenced from the page's own
    // directory, and with no extra scripts.
    writeHTMLHeader( writer, moreStyle, title, tableSortSupport, null, bodyStyleClass, Collections.<String>emptyList() );
  }

  public static void writeHTMLHeader( Writer writer, final String moreStyle, String title, boolean tableSortSupport, String pathToSorttable, String bodyStyleClass, List<String> additionalJavascript )
  {
    try
    {
      // A style element is opened only when sorting is on or moreStyle is non-empty, and the same
      // flag decides whether it is closed below.
      boolean hasStyle = tableSortSupport || !StringUtils.isEmpty(moreStyle);
      writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
      writer.write("<html>\n<head>\n");
      writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" />\n");
      // The title is written verbatim, without escaping.
      if( title != null )
      {
        writer.write("<title>" + title + "</title>\n");
      }
      if( tableSortSupport )
      {
        writer.write( "<script type=\"text/javascript\" src=\"");
        // Joins the path and the script name with exactly one slash; "../js" and "../js/" both
        // give "../js/sorttable.js", and null gives "sorttable.js".
        if( pathToSorttable != null )
        {
          writer.write( pathToSorttable );
          if( !pathToSorttable.endsWith( "/" ) )
          {
            writer.write( '/' );
          }
        }

        writer.write( "sorttable.js" );
        writer.write( "\"></script>\n");
      }
      if( hasStyle )
      {
        writer.write("<style type=\"text/css\">\n");
      }

      // These rules highlight the hovered row, style hide-column links and sortable headers, and
      // are written inside the style element opened above.
      if (tableSortSupport) {
        writer.write("tbody tr:hover { background: #FFFFCC;} \n");
        writer.write("a.hidecolumn {\n" +
          "  cursor:pointer;\n" +
          "  text-decoration:none;\n" +
          "  font-weight:lighter;\n" +
          "}\n" +
          "a:hover.hidecolumn {\n" +
          "  color:red;\n" +
          "}\n");
        writer.write("table.sortable a.sortheader {\n" +
          "    background-color:#e0e0e0;\n" +
          "    color:#666666;\n" +
          "    font-weight: bold;\n" +
          "    text-decoration: none;\n" +
          "    display: block;\n" +
          "}\n" +
          "table.sortable th {background-color:#e0e0e0;}\n" +
          "table.sortable span.sortarrow {\n" +
          "    color: black;\n" +
          "    text-decoration: none;\n" +
          "}\n");
      }
      if (moreStyle != null) {
        writer.write(moreStyle + "\n");
      }
      if( hasStyle )
      {
        writer.write("</style>\n");
      }
      // A null list is allowed; each entry becomes a script tag with its src written verbatim, in
      // list order.
      if (additionalJavascript != null) {
        for (String javascript : additionalJavascript) {
          writer.write("<script type=\"text/javascript\" src=\"");
          writer.write( javascript );
          writer.write( "\"></script>\n");
        }
      }
      writer.write("</head>\n");
      // For example, bodyStyleClass "report" gives <body class="report">, and null gives <body>.
      writer.write("<body" + (bodyStyleClass == null ? "" : " class=\"" + bodyStyleClass+ "\"") + ">\n");
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  public static void writeHTMLFooter( Writer writer )
  {
    try
    {
      // Closes the body and html elements that writeHTMLHeader opened.
      writer.write("</body></html>");
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }
}
