/*
 * Abstract widget base that the iterator header and footer widgets extend, passing their config
 * straight to Widget.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;

public abstract class IteratorHeaderAndFooterWidget<T extends WidgetConfig> extends Widget<T>
{
  public IteratorHeaderAndFooterWidget( T config )
  {
    super( config );
  }
}
