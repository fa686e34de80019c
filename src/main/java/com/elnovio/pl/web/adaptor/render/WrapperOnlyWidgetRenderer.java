/*
 * Base for renderers that output only the wrapper produced by WrapperWidgetRenderer, with no inner
 * content.
 */
package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

public abstract class WrapperOnlyWidgetRenderer<T extends Widget<?>> extends WrapperWidgetRenderer<T>
{
  public WrapperOnlyWidgetRenderer(final RenderContext context, final T widget)
  {
    super(context, widget);
  }

  /**
   * Final and always null, so subclasses cannot add inner HTML.
   */
  @Override
  protected final HtmlTemplate.Result renderWrappedHtml()
  {
    // There is no inner html
    return null;
  }
}
