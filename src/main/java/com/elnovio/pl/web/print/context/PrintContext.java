package com.elnovio.pl.web.print.context;

import com.elnovio.pl.web.print.render.PrintRenderer;

import gw.api.print.PrintSettings;

/**
 * What widgets are printed into: the renderer that writes the output and the settings of the print.
 */
public interface PrintContext
{
  PrintRenderer getPrintRenderer();

  PrintSettings getPrintSettings();
}
