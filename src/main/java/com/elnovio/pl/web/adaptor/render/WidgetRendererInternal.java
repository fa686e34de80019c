package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

/**
 * An extension to {@link WidgetRenderer} that is only available internally.
 */
public interface WidgetRendererInternal<T extends Widget<?>> extends WidgetRenderer<T> {

  /**
   * Redeclared from WidgetRenderer; WidgetRendererBase implements it as a final getter.
   */
  @Override
  RenderContext getContext();
}
