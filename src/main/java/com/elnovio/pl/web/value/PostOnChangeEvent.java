package com.elnovio.pl.web.value;

import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

/**
 * Raised when a value widget marked post-on-change has a new value; it runs before the other
 * events of the request.
 */
public class PostOnChangeEvent extends WidgetEvent
{
  public PostOnChangeEvent( Widget source )
  {
    super( source );
  }
}
