package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renders a toolbar-buttons widget through ChildOnlyRenderer and adds no behaviour of its own.
 */
public class AbstractToolbarButtonsWidgetRenderer<T extends AbstractToolbarButtonsWidget<?>>
    extends ChildOnlyRenderer<T>
{
  public AbstractToolbarButtonsWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }
}
