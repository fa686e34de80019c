package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

import java.util.Optional;

/**
 * A widget that may have a "badge" similar to a menu icon / menu count. e.g: Alert counter for a button or toolbar
 */
public interface IWidgetWithBadge extends PCFThisSymbolProvider, IWidget<WidgetConfig> {
  /**
   * Empty when the widget has no badge. The badge renderer then produces nothing.
   */
  Optional<BadgeWidget> getBadge();
}
