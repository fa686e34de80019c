package com.elnovio.pl.web.print.process;

/**
 * Produces a PDF print.
 */
public interface PdfPrintProcessor extends PrintProcessor
{
}
