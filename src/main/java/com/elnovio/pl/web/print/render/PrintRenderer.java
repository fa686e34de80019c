package com.elnovio.pl.web.print.render;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the printed form of widgets. print() escapes text for the output format, write() does not.
 */
public interface PrintRenderer
{
  void print( String text ) throws IOException;

  void write( String text ) throws IOException;

  Writer getWriter();
}
