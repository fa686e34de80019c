package com.elnovio.pl.web.print.context;

import gw.api.print.PrintSettings;

import java.io.Writer;

/**
 * Makes the print context a print processor writes into.
 */
public interface PrintContextFactory
{
  PrintContext newPrintContext( Writer out, PrintSettings settings );
}
