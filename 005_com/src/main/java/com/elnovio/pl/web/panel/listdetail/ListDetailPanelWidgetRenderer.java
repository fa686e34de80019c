/*
 * Renders a list/detail panel as a bare wrapper around its children and supplies the fixed styling
 * tag "ListDetailPanelWidget" for its content.
 */
package com.elnovio.pl.web.panel.listdetail;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class ListDetailPanelWidgetRenderer<T extends ListDetailPanelWidget<?>>
    extends WrapperOnlyWidgetRenderer<T> implements IStyleContainerRenderer {
  public ListDetailPanelWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  public String getContentStylingTag() {
    return "ListDetailPanelWidget";
  }
}
