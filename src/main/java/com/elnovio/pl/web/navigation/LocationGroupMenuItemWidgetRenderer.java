package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * The renderer for a menu item that points to a location group.
 */
public class LocationGroupMenuItemWidgetRenderer<T extends LocationGroupMenuItemWidget<?>>
    extends ChildOnlyRenderer<T> {

  /**
   * All rendering behavior comes from ChildOnlyRenderer; this subclass only narrows the widget
   * type.
   */
  public LocationGroupMenuItemWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

}
