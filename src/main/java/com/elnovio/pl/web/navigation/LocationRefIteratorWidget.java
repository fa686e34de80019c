package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.iterator.IteratorWidget;

/**
 * An iterator widget built from a location-ref iterator config, which is passed unchanged to
 * IteratorWidget.
 */
public class LocationRefIteratorWidget<T extends LocationRefIteratorWidgetConfig> extends IteratorWidget<T> {

  public LocationRefIteratorWidget(T config) {
    super(config);
  }
}
