/*
 * Section widget for accelerated menu actions that adds a child-availability condition to the
 * inherited visibility test.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.render.RenderContext;

public class AcceleratedMenuActionsWidget extends SectionWidget
{
  public AcceleratedMenuActionsWidget( AcceleratedMenuActionsWidgetConfig config )
  {
    super( config );
  }

  public boolean isWidgetVisible( boolean clientSide, RenderContext cxt, Boolean editable )
  {
    // Both conditions must hold, and the child lookup runs only when the inherited check is true,
    // because && short-circuits.
    return super.isWidgetVisible( clientSide, cxt, editable ) &&
           PCFElementFindUtil.hasAvailableChildWidget( this );
  }
}
