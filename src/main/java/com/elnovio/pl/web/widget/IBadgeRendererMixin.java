package com.elnovio.pl.web.widget;

import com.elnovio.pl.htmltemplate.build.UnescapedValue;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;

import java.util.Optional;

/**
 * Interface for rendering a widget with Badge
 * {@code T} The type of the widget that implements {@link IWidgetWithBadge}
 */
public interface IBadgeRendererMixin<T extends IWidgetWithBadge> extends TemplateRendererMixin {

  /**
   * If the widget has a badge defined. Render the badge HTML
   *
   * @param widget the UI component with badge
   */
  default Optional<UnescapedValue> getRenderedBadge( T widget ) {
    // A widget without a badge yields an empty Optional. Otherwise the badge widget is rendered
    // and wrapped as an unescaped value.
    return widget.getBadge().map( this::unescapeRenderedWidget );
  }
}
