package com.elnovio.pl.web.print.process;

import com.elnovio.pl.web.print.FileProcessor;
import com.elnovio.pl.web.print.PdfGenerator;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContextFactory;
import com.elnovio.pl.web.util.TempFileManager;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.util.FileUtil;

import gw.api.print.PdfGeneratorInputTooLargeException;
import gw.api.print.PrintSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Describe basic pdf print processing steps.
 */
public class PdfPrintProcessorImpl implements PdfPrintProcessor
{
  /**
   * Converts the configured limit from megabytes to bytes.
   */
  private static final int MEGABYTE = 1024 * 1024;
  private XslGenerator _generator;
  private PrintContextFactory _printContextFactory;
  private PrintSettings _printSettings;

  public PdfPrintProcessorImpl( XslGenerator generator,
                                PrintSettings settings, 
                                PrintContextFactory printContextFactory )
  {
    _generator = generator;
    _printContextFactory = printContextFactory;
    _printSettings = settings;
  }

  @Override
  public void process() throws IOException
  {
    generatePdfAndSend();
  }

  @Override
  public PrintSettings getPrintSettings() {
    return _printSettings;
  }

  /**
   * Turns the provided XslFile into a PDF and sends
   *
   * @param tempXmlFile      the XSL file to transform into PDF
   */
  private void generatePdfFromXslAndSend( final File tempXmlFile ) throws IOException
  {
    // this convenient class will manage creating the tempfile, and CLEANING UP AFTER ITSELF
    new TempFileManager( "PrintClaim", ".pdf" ).processWithTempFile(new FileProcessor()
    {
      @Override
      public boolean processFile(final File file) throws IOException
      {
        // This runs inside the outer temp-file processor, so the FO file still exists while the
        // PDF is generated.
        PdfGenerator.INSTANCE.generatePdf( tempXmlFile, file );

        WebFileUtil.copyFileToClient( file, "Print.pdf", "application/pdf" );
        return true;
      }
    } );
  }

  /**
   * Generates the XSL into a temp file, then turns it into a PDF and sends it
   */
  protected void generatePdfAndSend() throws IOException
  {
    // this convenient class will manage creating the tempfile, and cleaning up
    // after an exception or once finished.  it presents a file
    // for output to the supplied processor.
    new TempFileManager( "PrintClaim", ".xml", true ).processWithTempFile(new FileProcessor()
    {
      @Override
      public boolean processFile(File file) throws IOException
      {
        generateXslFile( file );
        // PDF generation is nested here so that the XML temp file is not removed before FOP has
        // read it.
        generatePdfFromXslAndSend( file );
        return true; // removes file afterwards
      }
    } );
  }

  protected void generateXslFile( File tempXmlFile ) throws IOException
  {
    // The factory must return a PdfPrintContext for these settings, otherwise the cast fails.
    PdfPrintContext context =
      (PdfPrintContext)_printContextFactory.newPrintContext(new BufferedWriter(FileUtil.getFileWriter(tempXmlFile)), getPrintSettings());
    // The writer is taken from the context's renderer and closed in the finally block, even when
    // generation fails.
    Writer writer = context.getPrintRenderer().getWriter();
    try
    {
      _generator.generateContent( context );
      writer.flush();
    } finally
    {
      writer.close();
    }

    // The size is checked only after the writer is closed, so the length counts all written
    // content.
    checkXslFileSize( tempXmlFile );
  }

  private void checkXslFileSize( File tempXmlFile ) throws PdfGeneratorInputTooLargeException
  {
    int limitInMB = getPrintSettings().getInternalSettings().getMaxFOPClaimPrintFileSize();
    // Widening to long before multiplying avoids int overflow. For example, 2048 MB times 1048576
    // is 2147483648, which exceeds Integer.MAX_VALUE.
    long limitInBytes = (long) limitInMB * MEGABYTE;
    // A negative limit disables the check. A limit of 0 rejects any non-empty file.
    if ( limitInBytes >= 0 && tempXmlFile.exists() && tempXmlFile.length() > limitInBytes )   {
      throw new PdfGeneratorInputTooLargeException();
    }
  }
}
