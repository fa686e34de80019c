/*
 * Sends the intermediate XML that PdfPrintProcessorImpl would turn into a PDF, without running the
 * PDF conversion.
 */
package com.elnovio.pl.web.print.process;

import com.elnovio.pl.web.print.FileProcessor;
import com.elnovio.pl.web.print.context.PrintContextFactory;
import com.elnovio.pl.web.util.TempFileManager;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.print.PrintSettings;

import java.io.File;
import java.io.IOException;

public class XslPrintProcessorImpl extends PdfPrintProcessorImpl
{
  private static final String XSL_MIME_TYPE      = "application/xml";

  public XslPrintProcessorImpl( XslGenerator generator, PrintSettings settings, PrintContextFactory printContextFactory ) 
  {
    super( generator, settings, printContextFactory );
  }  
  
  @Override
  protected void generatePdfAndSend() throws IOException
  {
    // Overriding the no-argument form means the output filename and PDF extension from the
    // settings are ignored. The XML still passes the inherited size check in generateXslFile, and
    // the client always receives "Print.xml".
    new TempFileManager( "Print", ".xml", true).processWithTempFile(new FileProcessor()
    {
      public boolean processFile( File file ) throws IOException
      {
        generateXslFile( file );
        WebFileUtil.copyFileToClient( file, "Print.xml", XSL_MIME_TYPE );
        return true;
      }
    });
  }
}
