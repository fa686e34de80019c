/*
 * Renders the filter value through the select range renderer, with shouldTrackDirtyData returning
 * false.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.SelectRangeValueWidgetRenderer;

public class ToolbarFilterValueWidgetRenderer extends SelectRangeValueWidgetRenderer<ToolbarFilterValueWidget> {

  public ToolbarFilterValueWidgetRenderer(RenderContext context, ToolbarFilterValueWidget widget) {
    super(context, widget);
  }

  @Override
  protected boolean shouldTrackDirtyData() {
    return false;
  }
}
