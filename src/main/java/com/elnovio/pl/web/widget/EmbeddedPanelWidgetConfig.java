package com.elnovio.pl.web.widget;

/**
 * Configuration for a widget that embeds an app via an iframe
 */
public class EmbeddedPanelWidgetConfig extends EmbeddedWidgetConfig {

  private boolean _border;

  @Override
  public boolean hasBorder() {
    return _border;
  }
}
