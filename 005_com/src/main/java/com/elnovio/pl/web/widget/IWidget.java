package com.elnovio.pl.web.widget;

/**
 * I am more than a generically typed widget. I have access to my {@link WidgetConfig}
 */
public interface IWidget<T> {
  /**
   * The type parameter fixes the configuration type that callers receive.
   */
  T getConfig();
}
