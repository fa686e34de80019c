package com.elnovio.pl.web.print.process;

import com.elnovio.pl.web.print.context.PrintContextFactory;

import gw.api.print.PrintSettings;

/**
 * Makes the processor of a print: a PDF, the page markup the PDF is made from, or CSV.
 */
public interface PrintProcessorFactory
{
  PrintProcessorFactory PDF_FACTORY = ( generator, settings, contextFactory ) -> new PdfPrintProcessorImpl( (XslGenerator) generator, settings, contextFactory );

  PrintProcessorFactory XSL_FACTORY = ( generator, settings, contextFactory ) -> new XslPrintProcessorImpl( (XslGenerator) generator, settings, contextFactory );

  PrintProcessorFactory CSV_FACTORY = ( generator, settings, contextFactory ) -> new CsvPrintProcessorImpl( (CsvGenerator) generator, settings, contextFactory );

  PrintProcessor newPrintProcessor( PrintGenerator generator, PrintSettings settings, PrintContextFactory contextFactory );
}
