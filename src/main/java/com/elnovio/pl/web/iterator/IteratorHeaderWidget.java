/*
 * Widget for an iterator header, built from a header config and adding no behavior of its own.
 */
package com.elnovio.pl.web.iterator;

public class IteratorHeaderWidget extends IteratorHeaderAndFooterWidget<IteratorHeaderWidgetConfig>
{
  public IteratorHeaderWidget( IteratorHeaderWidgetConfig config )
  {
    super( config );
  }
}
