/*
 * Holds the shared page scaffolding for the report printers: the HTML document header and footer,
 * and copying the sorttable.js resource into an output directory. HTMLPagePrinter calls
 * writeHTMLHeader with table sorting on, which links sorttable.js by a relative name. The script
 * must therefore sit in the same directory as the page, which is what copyJsFileToTarget arranges.
 */
package com.elnovio.pl.web.util.report;

import com.elnovio.commons.util.CottaUtil;

import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

import org.apache.commons.lang.StringUtils;

public class HTMLSupport
{

  public static final String NONBREAKING_SPACE = "&nbsp;";
  public static final String SOURCE_SORTTABLE_JS_FILE_NAME = "sorttable.js";

  public static void writeHTMLHeader(Writer writer, String moreStyle, String title,
                                     boolean tableSortSupport, String bodyStyleClass)
  {
    // An IOException part way is swallowed, so the head may be cut short with no error to the
    // caller.
    try
    {
      // A style block opens if sorting is on or the extra style is non-empty, and both style
      // sources then go into that one block.
      boolean hasStyle = tableSortSupport || !StringUtils.isEmpty(moreStyle);
      writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
      writer.write("<html>\n<head>\n");
      writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">\n");
      if (title != null)
      {
        // The title is written as given, without escaping.
        writer.write("<title>" + title + "</title>\n");
      }
      if (tableSortSupport)
      {
        writer.write("<script type=\"text/javascript\" src=\"" + SOURCE_SORTTABLE_JS_FILE_NAME + "\"></script>\n");
      }
      if (hasStyle)
      {
        writer.write("<style type=\"text/css\">\n");
      }
      if (tableSortSupport)
      {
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
      if (moreStyle != null)
      {
        writer.write(moreStyle + "\n");
      }
      if (hasStyle)
      {
        writer.write("</style>");
      }
      writer.write("</head>\n");
      // For example, bodyStyleClass "report" gives <body class="report">, and null gives a bare
      // <body>.
      writer.write("<body" + (bodyStyleClass == null ? "" : " class=\"" + bodyStyleClass + "\"") + ">\n");
    }
    catch (IOException e)
    {
      //Ignored
    }
  }

  public static void writeHTMLFooter(Writer writer)
  {
    try
    {
      writer.write("</body></html>");
    }
    catch (IOException e)
    {
      //ignored
    }
  }

  public static void copyJsFileToTarget(String targetDirectory)
    throws TIoException
  {
    // Resolves the path to a physical directory and delegates.
    copyJsFileToTarget(TFileFactory.physicalDir(targetDirectory));
  }

  public static void copyJsFileToTarget(TDirectory destDir)
    throws TIoException
  {
    InputStream in = null;
    try
    {
      // The resource path follows this class's package:
      // com/elnovio/pl/web/util/report/sorttable.js on the class path.
      String pkg = HTMLSupport.class.getPackage().getName().replace(".", "/");
      in = HTMLSupport.class.getClassLoader().getResourceAsStream(pkg + "/" +SOURCE_SORTTABLE_JS_FILE_NAME);
      // Writes sorttable.js under the same name in destDir, so pages there find it by the relative
      // src that writeHTMLHeader writes.
      CottaUtil.copyFrom(in, destDir.file( SOURCE_SORTTABLE_JS_FILE_NAME ));
    }

    finally
    {
      try
      {
        // The input stream is closed whether or not the copy succeeded; a close failure is
        // ignored, while a TIoException from the copy still reaches the caller.
        StreamUtil.close(new Closeable[]{in});
      }
      catch (IOException e)
      {
        //Ignored
      }
    }
  }
}
