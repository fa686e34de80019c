/*
 * Produces a PDF in two stages and sends it to the client. generateXslFile first writes the
 * generator's content, through a PdfPrintContext, into a temp .xml file and rejects it if it
 * exceeds the configured size limit. Still inside that XML file's processor, a second temp .pdf
 * file is opened, and PdfGenerator converts the XML into it. That PDF is then copied to the client
 * under the portable output filename. Because the PDF processor is nested, the XML file is still
 * available while the conversion runs.
 */
package com.elnovio.pl.web.print.process;

import com.elnovio.pl.print.PrintActionInternal;
import com.elnovio.pl.web.print.FileProcessor;
import com.elnovio.pl.web.print.PdfGenerator;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContextFactory;
import com.elnovio.pl.web.util.TempFileManager;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.print.PdfGeneratorInputTooLargeException;
import gw.api.print.PrintSettings;
import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class PdfPrintProcessorImpl implements PdfPrintProcessor
{
  /**
   * Converts the MB limit from the settings into bytes.
   */
  private static final int MEGABYTE = 1024 * 1024;
  private XslGenerator _generator;
  private PrintContextFactory _printContextFactory;
  private PrintSettings _printSettings;
  
  public PdfPrintProcessorImpl( XslGenerator generator, PrintSettings settings, PrintContextFactory printContextFactory ) 
  { 
    _generator = generator;
    _printContextFactory = printContextFactory;
    _printSettings = settings;
  }
  
  public void process() throws IOException
  {
    generatePdfAndSend();
  }
  
  public PrintSettings getPrintSettings()
  {
    return _printSettings;
  }
  
  private void generatePdfFromXslAndSend( final String filename, final String extension, final File tempXmlFile ) throws IOException 
  {
    new TempFileManager( "print", ".pdf" ).processWithTempFile(new FileProcessor()
    {
      public boolean processFile( File file ) throws IOException
      {
        // tempXmlFile is the file written by generateXslFile in the enclosing processor, and file
        // is the new .pdf temp file.
        PdfGenerator.INSTANCE.generatePdf(tempXmlFile, file);
        String pdfMimeType = _printSettings.getPdfOutputMimeType();
        WebFileUtil.copyFileToClient( file, filename + "." + extension, pdfMimeType );
        return true;
      }
    });
  }
  
  protected void generatePdfAndSend() throws IOException
  {
    String outputFilename = _printSettings.getOutputFilename();
    String extension = _printSettings.getPdfOutputExtension();     
    // Subclasses can override this no-argument form to change the whole flow, as
    // XslPrintProcessorImpl does.
    generatePdfAndSend( FileUtil.makeValidPortableFileName(outputFilename), extension );
  }

  protected void generatePdfAndSend( final String outputFilename, final String extension ) throws IOException
  {
    new TempFileManager( "print", ".xml", true).processWithTempFile(new FileProcessor()
    {
      public boolean processFile( File file ) throws IOException
      {     
        generateXslFile( file );
        generatePdfFromXslAndSend( outputFilename, extension, file );
        return true;
      }
    });
  }

  protected void generateXslFile( File tempXmlFile ) throws IOException
  {
    PdfPrintContext context = (PdfPrintContext) _printContextFactory.newPrintContext( 
                                                new BufferedWriter( FileUtil.getFileWriter( tempXmlFile ) ),
                                                getPrintSettings() );
    // The writer is taken back from the context's renderer, and that is the one flushed and closed
    // below.
    Writer writer = context.getPrintRenderer().getWriter();
    Throwable primaryException = null;
    try
    {
      PrintActionInternal.generateContent(_generator, context); 
      writer.flush();
    }
    catch (Throwable e)
    {
      primaryException = e;
      // Rethrowing a Throwable compiles here because the try body can only throw IOException or
      // unchecked exceptions.
      throw e;
    }
    finally
    {
      if (writer != null)
      {
        if (primaryException != null)
        {
          try
          {
            writer.close();
          }
          catch (Throwable x)
          {
            // A failure while closing is attached to the original exception rather than replacing
            // it.
            primaryException.addSuppressed(x);
          }
        }
        else 
        {
          writer.close();
        }
      }
    }

    // Reached only when generation succeeded, so the size is measured on the complete, closed
    // file.
    checkXslFileSize( tempXmlFile );
  }
  
  private void checkXslFileSize( File tempXmlFile )
    throws PdfGeneratorInputTooLargeException
  {
    // will not throw any exceptions if limitInBytes is less than zero
    int limitInMB = getPrintSettings().getInternalSettings().getMaxFOPClaimPrintFileSize();
    // The long cast avoids int overflow: 4096 MB times 1048576 is 4294967296, past the int range.
    // A negative limit turns the check off, and a limit of 0 rejects any non-empty file.
    long limitInBytes = (long) limitInMB * MEGABYTE;
    if ( limitInBytes >= 0 && tempXmlFile.exists() && tempXmlFile.length() > limitInBytes )
    {
      throw new PdfGeneratorInputTooLargeException();
    }
  }

}
