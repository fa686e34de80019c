/*
 * Renders a worksheet tab bar as a wrapper only. All markup comes from the wrapper renderer; this
 * class adds just a fixed styling tag for the style container contract.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renderer for a tab bar for switching between worksheets
 */
public class WorksheetTabBarWidgetRenderer<T extends WorksheetTabBarWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IStyleContainerRenderer
{
  public WorksheetTabBarWidgetRenderer( RenderContext context, T widget )
    {
    super( context, widget );
    }

  //--- PEF Styling Methods ---//
  public String getContentStylingTag()
    {
    // This is a constant that does not depend on the widget's state.
    return "WorksheetTabBarWidget";
    }
}
