/*
 * Adds to PrintProcessor the factory of the context a CSV print is written into.
 */
package com.elnovio.pl.web.print.process;

import com.elnovio.pl.web.print.context.PrintContextFactory;

/**
 * Produces a CSV print.
 */
public interface CsvPrintProcessor extends PrintProcessor
{
  PrintContextFactory getContextFactory();
}
