package com.elnovio.pl.web.print.context;

import gw.api.print.PrintSettings;

import java.io.Writer;

/**
 * The print context of a print-out of list views. When the details of the rows are printed too,
 * it holds the context the details are printed in.
 */
public class PrintOutContext extends PdfPrintContext
{
  private PrintOutDetailContext _printOutDetailContext;

  public PrintOutContext( Writer out, PrintSettings settings )
  {
    super( out, settings );
  }

  /**
   * @return the context the row details are printed in, or null when no details are printed
   */
  public PrintOutDetailContext getPrintOutDetailContext()
  {
    return _printOutDetailContext;
  }

  public void setPrintOutDetailContext( PrintOutDetailContext printOutDetailContext )
  {
    _printOutDetailContext = printOutDetailContext;
  }
}
