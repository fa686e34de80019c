package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.print.context.PrintContext;

import java.io.IOException;

/**
 * A location that can be printed: its header at the top of each printed page, its screen as the
 * body.
 */
public interface PrintableLocation
{
  void print( PrintContext context ) throws IOException;

  void printHeader( PrintContext context ) throws IOException;
}
