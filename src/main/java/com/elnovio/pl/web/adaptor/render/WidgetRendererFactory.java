package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

/**
 * A factory for creating a {@link WidgetRenderer} for a {@link Widget}.
 */
public interface WidgetRendererFactory<T extends Widget<?>> {

  /**
   * Create a {@link WidgetRenderer}.
   *
   * @param context
   *     The current context.
   * @param widget
   *     The widget to be rendered.
   * @return Create a {@link WidgetRenderer} for the given widget.
   */
  WidgetRenderer<T> createRenderer(RenderContext context, T widget);
}
