/*
 * Base panel widget for section references that always reports no border and not inline, leaving
 * everything else to Widget.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;

@SuppressWarnings ( "unused" )
public abstract class AbstractSectionRefWidget<T extends WidgetConfig > extends Widget<T> implements Panel
{
  public AbstractSectionRefWidget( T config )
  {
    super( config );
  }

  @Override
  public boolean hasBorder()
  {
    return false;
  }
  
  @Override
  public boolean isInline()
  {
    return false;
  }
}
