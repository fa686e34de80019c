/*
 * Writes list-view data as CSV text to a temporary file and then sends that file to the client.
 * The constructor takes the print options from the generator, which must also be a
 * ListViewCustomPrintAction. process() sets the sent file's name and extension from PrintSettings,
 * then runs generateCsvFileAndSend. That step gets a temp file from TempFileManager and fills it
 * through generateCsvContent. Only after that does it copy the file to the client with the
 * configured CSV MIME type.
 */
package com.elnovio.pl.web.print.process;

import com.elnovio.pl.print.ListViewCustomPrintActionInternal;
import com.elnovio.pl.print.ListViewPrintOptionsInternal;
import com.elnovio.pl.web.print.FileProcessor;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContextFactory;
import com.elnovio.pl.web.util.TempFileManager;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.print.ListViewCustomPrintAction;
import gw.api.print.ListViewPrintOptions;
import gw.api.print.PrintSettings;
import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import typekey.CharacterSet;

public class CsvPrintProcessorImpl implements CsvPrintProcessor
{
  /**
   * Read only from the generator in the constructor; it supplies the character encoding and the
   * column lists for generateCsvContent.
   */
  private ListViewPrintOptions _printOptions;
  private CsvGenerator _generator;
  private PrintContextFactory _contextFactory;  
  private PrintSettings _printSettings;  
 
  public CsvPrintProcessorImpl( CsvGenerator generator, PrintSettings settings, PrintContextFactory contextFactory )
  {
    _printOptions = ListViewCustomPrintActionInternal.getPrintOptions( (ListViewCustomPrintAction) generator );
    _generator = generator;
    _contextFactory = contextFactory; 
    _printSettings = settings; 
  }
  
  public void process() throws IOException
  {
    generateCsvFileAndSend();
  }  
  
  public PrintSettings getPrintSettings()
  {
    return _printSettings;
  } 
  
  public PrintContextFactory getContextFactory()
  {
    return _contextFactory;    
  }
  
  protected void generateCsvFileAndSend() throws IOException
  {
    String outputFilename = _printSettings.getOutputFilename();
    String extension = _printSettings.getCsvOutputExtension();     
    // The raw output filename is made portable before use, and the extension is appended after it
    // with a dot, e.g. "report" and "csv" give "report.csv".
    generateCsvFileAndSend( FileUtil.makeValidPortableFileName(outputFilename), extension );
  }
  
  protected void generateCsvFileAndSend( final String outputFilename, final String extension ) throws IOException 
  {
    new TempFileManager( "print", ".csv", true).processWithTempFile(new FileProcessor()
    {
      public boolean processFile( File file ) throws IOException
      {
        generateCsvContent( file );
        String mimeType = _printSettings.getCsvOutputMimeType();
        WebFileUtil.copyFileToClient( file, outputFilename + "." + extension, mimeType );
        return true;
      }
    });
  }
  
  private void generateCsvContent( File tempCSVFile ) throws IOException
  {
    Writer writer = null;
    // this is for UTF-8 Characters
    byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    try
    {
      CharacterSet cs = _printOptions.getCharacterEncoding();
      // With no encoding configured the file is written as UTF-8.
      String charsetName = (cs == null) ? "UTF-8" : cs.getCode();

      OutputStream ostream = new FileOutputStream(tempCSVFile);
      Charset requestedCS = Charset.forName(charsetName);
      Charset utf8CS = Charset.forName("Utf-8");
      // The bytes in UTF8_BOM go to the raw stream ahead of any text, and only when the resolved
      // charset is UTF-8.
      if(requestedCS.equals(utf8CS))
      {
        ostream.write(UTF8_BOM);
      }
      // The writer wraps ostream, so closing it in the finally block also closes the file stream.
      writer = new BufferedWriter(new OutputStreamWriter(ostream, charsetName));
      CsvPrintContext context = (CsvPrintContext)_contextFactory.newPrintContext( writer, getPrintSettings());
      // A custom CSV uses only the columns selected in the options; otherwise every column is
      // added, before any content is generated.
      if( ListViewPrintOptionsInternal.isCustomCsv( _printOptions ) )
      {
        context.addColumns(ListViewPrintOptionsInternal.getSelectedColumns( _printOptions ) );
      }
      else
      {
        context.addColumns(ListViewPrintOptionsInternal.getAllColumns( _printOptions) );
      }

      ListViewCustomPrintActionInternal.generateCsvContent( (ListViewCustomPrintAction) _generator, context );
      writer.flush();
    }

    finally
    {
      if (writer != null)
      {
        writer.close();
      }
    }
  }

 
}
