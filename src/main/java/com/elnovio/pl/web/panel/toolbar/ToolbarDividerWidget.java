package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.widget.Widget;

/**
 * Model for divider widget in a toolbar button set.
 */
public class ToolbarDividerWidget<T extends ToolbarDividerWidgetConfig> extends Widget<T> {
  /**
   * Adds no behavior, and all state comes from the config.
   */
  public ToolbarDividerWidget(T config) {
    super(config);
  }
}
