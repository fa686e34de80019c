package com.elnovio.pl.web.print.process;

import com.elnovio.pl.web.print.context.PrintContext;

import java.io.IOException;

/**
 * Writes the content of a print into a print context.
 */
public interface PrintGenerator
{
  void generateContent( PrintContext context ) throws IOException;
}
