/*
 * Renders a panel column widget using only its wrapper and gives the column's content a fixed
 * styling tag.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class PanelColumnWidgetRenderer<T extends PanelColumnWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IStyleContainerRenderer
{
  public PanelColumnWidgetRenderer( RenderContext rc, T widget )
  {
    super( rc, widget );
  }

  /**
   * A constant tag, identical for every panel column, used to identify the content for styling.
   */
  @Override
  public String getContentStylingTag() {
    return "PanelColumnWidget";
  }
}
