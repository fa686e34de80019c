/*
 * Header checkbox renderer that scopes the checkbox to the widget's own iterator widget and leaves
 * all other rendering to the base renderer.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.render.RenderContext;

public class IteratorHeaderCheckBoxWidgetRenderer<T extends IteratorHeaderCheckBoxWidget<?>> extends IteratorHeaderCheckBoxWidgetRendererBase<T> {
  public IteratorHeaderCheckBoxWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected IteratorWidget getAssociatedIterator() {
    return getWidget().getIteratorWidget();
  }
}
