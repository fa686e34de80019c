package com.elnovio.pl.web.print.context;

import gw.api.print.PrintSettings;

import java.io.Writer;

/**
 * The print context of a PDF print: widgets are rendered as page markup written to the given
 * writer.
 */
public class PdfPrintContextImpl extends PdfPrintContext
{
  public PdfPrintContextImpl( Writer out, PrintSettings settings )
  {
    super( out, settings );
  }
}
