package com.elnovio.pl.web.print.process;

import gw.api.print.PrintSettings;

import java.io.IOException;

/**
 * Produces a print and sends it to the browser.
 */
public interface PrintProcessor
{
  void process() throws IOException;

  PrintSettings getPrintSettings();
}
