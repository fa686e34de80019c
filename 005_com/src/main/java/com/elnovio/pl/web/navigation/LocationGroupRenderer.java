/*
 * A renderer whose behavior comes entirely from WrapperOnlyWidgetRenderer; the constructor only
 * forwards the context and widget.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

public class LocationGroupRenderer<T extends Widget<?>> extends WrapperOnlyWidgetRenderer<T> {

  public LocationGroupRenderer(RenderContext context, T widget) {
    super(context, widget);
  }
}
