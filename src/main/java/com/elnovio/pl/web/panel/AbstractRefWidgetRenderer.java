/*
 * Binds ChildOnlyRenderer to AbstractRefWidget subtypes and adds no behaviour, so all rendering
 * comes from that base class.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class AbstractRefWidgetRenderer<T extends AbstractRefWidget<?>> extends ChildOnlyRenderer<T> {
  public AbstractRefWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }
}
