/*
 * Widget event that triggers an action widget's listener, with an optional string parameter that
 * stays null when the one-argument constructor is used.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

public class ActionEvent extends WidgetEvent
{
  private String _parameter = null;

  public ActionEvent( Widget source )
  {
    super( source );
  }
  
  public ActionEvent( Widget source, String parameter )
  {
    super( source );
    _parameter = parameter;
  }

  public String getParameter()
  {
    return _parameter;
  }
}
