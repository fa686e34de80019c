package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

/**
 * Simple renderer for widgets that are wrapped containers and not much else. This makes it
 * easy to quickly create new renderers when they wouldn't do anything other than add the
 * common wrapper.
 */
public class WrapperOnlyWidgetRenderer<T extends Widget<?>> extends WrapperWidgetRenderer<T> {

  public WrapperOnlyWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected final HtmlTemplate.Result renderWrappedHtml() {
    return null;
  }

}
