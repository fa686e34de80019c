/*
 * Subclasses fill in the renderer and settings through the protected setters; until they do, both
 * getters return null.
 */
package com.elnovio.pl.web.print.context;

import com.elnovio.pl.web.print.render.PrintRenderer;

import gw.api.print.PrintSettings;

/**
 * Holds the renderer and settings of a print context.
 */
public abstract class AbstractPrintContext implements PrintContext
{
  private PrintRenderer _printRenderer;
  private PrintSettings _printSettings;

  public PrintRenderer getPrintRenderer()
  {
    return _printRenderer;
  }

  /**
   * Only subclasses can set these, so other code sees the context as read-only.
   */
  protected void setPrintRenderer( PrintRenderer printRenderer )
  {
    _printRenderer = printRenderer;
  }

  public PrintSettings getPrintSettings()
  {
    return _printSettings;
  }

  protected void setPrintSettings( PrintSettings printSettings )
  {
    _printSettings = printSettings;
  }
}
