package com.elnovio.pl.web.render;

import com.elnovio.pl.web.adaptor.render.WidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

/**
 * RenderContext.renderDeferredChildren rejects widgets whose renderer does not implement this
 * interface.
 */
public interface IDeferredRenderer<T extends Widget<?>> extends WidgetRenderer<T> {
  /**
   * render the widget's content which are one level deeper
   */
  public List<HtmlPart> renderDeferredChildren(RenderContext context);
}
