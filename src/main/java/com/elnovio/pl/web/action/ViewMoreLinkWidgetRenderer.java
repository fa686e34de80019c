/*
 * Link renderer for ViewMoreLinkWidget that uses all of LinkWidgetRenderer's rendering unchanged.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.dashboard.ViewMoreLinkWidget;
import com.elnovio.pl.web.render.RenderContext;

public class ViewMoreLinkWidgetRenderer<T extends ViewMoreLinkWidget<?>> extends LinkWidgetRenderer<T> {
  protected ViewMoreLinkWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

}
