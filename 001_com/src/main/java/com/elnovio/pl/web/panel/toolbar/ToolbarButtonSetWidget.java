/*
 * Section widget for a toolbar button set, built from its config.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.SectionWidget;

public class ToolbarButtonSetWidget extends SectionWidget
{
  public ToolbarButtonSetWidget( ToolbarButtonSetWidgetConfig config )
  {
    super( config );
  }
}
