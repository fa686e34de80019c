package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

/**
 * Renderer for the smart header check box; it finds the iterator through the row widget's smart
 * association and offers no placeholder template when no iterator is found.
 */
public class SmartHeaderCheckBoxWidgetRenderer<T extends SmartHeaderCheckBoxWidget<?>> extends IteratorHeaderCheckBoxWidgetRendererBase<T>
{
  public SmartHeaderCheckBoxWidgetRenderer( RenderContext renderContext, T widget )
  {
    super( renderContext, widget );
  }

  @Override
  protected Optional<String> getPlaceholderTemplateName() {
    return getAssociatedIterator() == null ? Optional.empty() : super.getPlaceholderTemplateName();
  }

  @Override
  protected IteratorWidget getAssociatedIterator()
  {
    return getWidget().getRowWidget().getSmartlyAssociatedIterator();
  }
}
