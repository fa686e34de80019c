package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

/**
 * Renders only a wrapper around the contents of a LocationGroup, without default ARIA info.
 */
public class LocationGroupRenderer<T extends Widget<?>> extends WrapperOnlyWidgetRenderer<T> {
  public LocationGroupRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // Empty, so the group wrapper gets no ARIA attributes by default.
    return Optional.empty();
  }
}
