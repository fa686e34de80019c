/*
 * Renderer for tile input sets that only renders their children, inheriting all behaviour from
 * ChildOnlyRenderer.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class TileInputSetWidgetRenderer<T extends TileInputSetWidget<?>> extends ChildOnlyRenderer<T>
{

  public TileInputSetWidgetRenderer(RenderContext ctx, T widget)
  {
    super(ctx, widget);
  }

}
