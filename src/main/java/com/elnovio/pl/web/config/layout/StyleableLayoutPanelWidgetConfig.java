/*
 * Concrete layout panel configs must say whether their children get dividers.
 */
package com.elnovio.pl.web.config.layout;

public abstract class StyleableLayoutPanelWidgetConfig extends StyleablePanelWidgetConfig {
  public abstract boolean hasChildDividers();
}
