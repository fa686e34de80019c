package com.elnovio.pl.web.print.process;

import com.elnovio.pl.domain.community.tl.CharacterSet;
import com.elnovio.pl.web.print.FileProcessor;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContextFactory;
import com.elnovio.pl.web.util.TempFileManager;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.print.ListViewPrintOptions;
import gw.api.print.PrintSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 *  Describe basic CSV print processing steps.
 */
public class CsvPrintProcessorImpl implements CsvPrintProcessor {
  private ListViewPrintOptions _printOptions;
  private CsvGenerator _generator;
  private PrintContextFactory _contextFactory;
  private PrintSettings _printSettings;

  public CsvPrintProcessorImpl( CsvGenerator generator,
                          PrintSettings settings,
                          PrintContextFactory contextFactory)
  {
    // The print options are read from the generator once and reused for every generated file.
    _printOptions = generator.getPrintOptions();
    _generator = generator;
    _contextFactory = contextFactory;
    _printSettings = settings;
  }

  @Override
  public void process() throws IOException
  {
    generateCsvFileAndSend();
  }

  @Override
  public PrintSettings getPrintSettings() {
    return _printSettings;
  }

  public PrintContextFactory getContextFactory() {
    return _contextFactory;
  }


  /**
   * a basic pattern for generating an csv file, going through the view model
   */
  protected void generateCsvFileAndSend() throws IOException
  {
    // this convenient class will manage creating the tempfile, and 
    // cleaning up after an exception or once finished.  it presents a file
    // for output to the supplied processor.
    new TempFileManager( "Print", ".csv", true ).processWithTempFile(new FileProcessor()
    {
      @Override
      public boolean processFile(File file) throws IOException
      {
        generateCsvContent( file );
        // The writer is already closed at this point, so the whole file is sent as "Print.csv"
        // with type application/excel.
        WebFileUtil.copyFileToClient( file, "Print.csv", "application/excel" );
        return true;
      }
    } );
  }

  /**
   * Generate the content of a CSV file into a File.
   * @param tempCSVFile the output file
   */
    private void generateCsvContent(File tempCSVFile) throws IOException {
    Writer writer = null;
    // Add UTF-8's Byte-Order Indicator at the start of the file
    byte[] UTF8_BOM = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
    try {
      CharacterSet cs = _printOptions.getCharacterEncoding();
      // With no character set chosen, the file is written as UTF-8.
      String charsetName = (cs == null) ? "UTF-8" : cs.getCode(); 
      OutputStream ostream = new FileOutputStream(tempCSVFile);
      Charset requestedCS = Charset.forName(charsetName);
      // Comparing Charset objects rather than names lets aliases of UTF-8 still receive the
      // byte-order mark.
      Charset utf8CS = Charset.forName("Utf-8");
      // The mark goes onto the raw byte stream before the writer wraps it, so it comes first and
      // is not re-encoded.
      if (requestedCS.equals(utf8CS)) {
        // If the character set selected is UTF-8, then try to add
        // a Byte-Order Indicator to the start of the file.
        ostream.write(UTF8_BOM);
      }
      writer = new BufferedWriter(new OutputStreamWriter(ostream, charsetName));
      CsvPrintContext context =
        (CsvPrintContext)_contextFactory.newPrintContext( writer, getPrintSettings() );

      // A custom CSV contains only the columns the user selected.
      if ( _printOptions.isCustomCsv() ) {
        context.addColumns( _printOptions.getSelectedColumns() );
      } else {
        // not a custom CSV: include all columns
        context.addColumns( _printOptions.getAllColumns() );
      }
      _generator.generateCsvContent( context );
      // Content must be flushed before the file is copied to the client.
      writer.flush();
    } finally {
      // The writer is null if setup failed before it was created. Closing it also closes the
      // underlying file stream.
      if ( writer != null ) {
        writer.close();
      }
    }
  }

}
