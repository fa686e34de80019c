package com.elnovio.pl.web.widget;

/**
 * Backing object for an embedded widget, which hosts a URL-specified webpage. Generally this is an application
 * implemented in JS.
 */
public class EmbeddedPanelWidget<T extends EmbeddedPanelWidgetConfig> extends EmbeddedWidget<T> {
  public EmbeddedPanelWidget( T config ) {
    super( config );
  }
}
