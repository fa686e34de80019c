/*
 * Wraps a tile's input column and decides whether it shows anything by looking at the first
 * descendant InputColumnWidget rather than at the tile column itself.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.InputColumnWidget;
import com.elnovio.pl.web.render.RenderContext;

public class TileInputColumnWidgetRenderer<T extends TileInputColumnWidget<?>>
    extends WrapperOnlyWidgetRenderer<T> {
  public TileInputColumnWidgetRenderer(RenderContext renderContext, T widget) {
    super(renderContext, widget);
  }

  @Override
  public boolean hasVisibleContent() {
    // Get the actual implicit InputColumn out of the explicit Tile InputColumn.
    PCFElement implicitInputColumn =
        PCFElementFindUtil.findDescendentByClass(getWidget(), InputColumnWidget.class);

    // Both conditions must hold: the tile column's own visible expression and at least one visible
    // child in the inner column. A column with zero visible children counts as having no content.
    return isWidgetVisibleExpressionTrue() && implicitInputColumn.getNumVisibleChildren() > 0;
  }
}
