/*
 * Adds a width entry to the inherited toolbar input Ext config, but only when the filter widget
 * declares a width.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ext.ExtRenderUtil;
import com.elnovio.pl.web.widget.Widget;

public class ToolbarFilterRenderer extends ToolbarInputRenderer {
  protected void renderExtBegin(RenderContext context, Widget widget) {
    super.renderExtBegin(context, widget);

    final ToolbarFilterWidget filter = (ToolbarFilterWidget) widget;
    Integer width = filter.getWidth();
    if (width != null) {
      ExtRenderUtil.write(context, "width", width.intValue());
    }
  }
}
