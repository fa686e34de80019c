/*
 * Widget for an iterator footer, built from its footer config and adding no behavior of its own.
 */
package com.elnovio.pl.web.iterator;

public class IteratorFooterWidget<T extends IteratorFooterWidgetConfig> extends IteratorHeaderAndFooterWidget<T>
{
  public IteratorFooterWidget( T compiledElement )
  {
    super( compiledElement );
  }
}
