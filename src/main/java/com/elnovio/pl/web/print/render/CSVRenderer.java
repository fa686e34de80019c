/*
 * Writes CSV text: each value is escaped for CSV, and separators and line ends are written by
 * separate calls. Callers therefore build a row as value, separator, value, and then an endline.
 */
package com.elnovio.pl.web.print.render;

import com.elnovio.pl.web.print.context.PrintContext;

import gw.pl.util.StringUtil;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public abstract class CSVRenderer extends AbstractPrintRenderer
{
  public static final String CSV_MIME_TYPE = "application/excel";
  public static final String SEPARATOR = ",";

  public CSVRenderer(PrintContext context, Writer writer )
  {
    super( context, writer );
  }

  @Override
  public void write( String text) throws IOException
  {
    getWriter().write( text);
  }

  @Override
  public void print( String text) throws IOException
  {
    // Null or empty text writes nothing, which leaves an empty field between separators.
    if ( !StringUtils.isEmpty(text))
    {
      write(StringUtil.escapeForCSV(text, true));
    }
  }

  public void printSeparator() throws IOException
  {
    write(SEPARATOR);
  }

  public void printEndline() throws IOException
  {
    // Each row ends with a bare line feed rather than CR LF.
    write("\n");
  }
}
