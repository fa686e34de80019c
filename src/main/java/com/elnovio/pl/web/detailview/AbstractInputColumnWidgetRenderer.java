package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.layout.Column;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.Optional;

/**
 * Common base class for all implicit and explicit InputColumn renderers.
 *
 * @param <T> {@code Widget} implementation with Column interface
 */
public abstract class AbstractInputColumnWidgetRenderer<T extends Widget<?> & Column> extends WrapperOnlyWidgetRenderer<T> {

  public AbstractInputColumnWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  /**
   * Delegates to the column widget. Empty means no label width was set for this column.
   */
  public Optional<String> getLabelWidth() {
    return getWidget().getLabelWidth();
  }
}
