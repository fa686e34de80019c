package com.elnovio.pl.web.print.render;

import com.elnovio.pl.web.print.context.PrintContext;

import java.io.Writer;

/**
 * Base of the print renderers: holds the print context and the writer the output goes to.
 */
public abstract class AbstractPrintRenderer implements PrintRenderer
{
  private final PrintContext _printContext;
  private final Writer _writer;

  public AbstractPrintRenderer( PrintContext context, Writer writer )
  {
    _printContext = context;
    _writer = writer;
  }

  public PrintContext getPrintContext()
  {
    return _printContext;
  }

  public Writer getWriter()
  {
    return _writer;
  }
}
