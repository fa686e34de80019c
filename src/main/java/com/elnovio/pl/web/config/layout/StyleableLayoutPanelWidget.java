package com.elnovio.pl.web.config.layout;

import com.elnovio.pl.web.config.SectionWidget;

public class StyleableLayoutPanelWidget<T extends StyleableLayoutPanelWidgetConfig> extends SectionWidget<T> {
  /**
   * Creates the widget for the specified config
   *
   * @param config The config to use
   */
  public StyleableLayoutPanelWidget(T config) {
    super(config);
  }

  /**
   * The renderer reads this to decide on the "gw-child-dividers" CSS class.
   */
  public boolean hasChildDividers() {
    return getConfig().hasChildDividers();
  }
}
