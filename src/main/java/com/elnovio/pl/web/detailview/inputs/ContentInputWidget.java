package com.elnovio.pl.web.detailview.inputs;

/**
 * Input with content; label, content area, etc.
 */
public class ContentInputWidget<T extends InputWidgetConfig> extends InputWidget<T> {

  /**
   * Adds no behaviour of its own; ContentInputWidgetRenderer supplies the content layout.
   */
  public ContentInputWidget(T config) {
    super(config);
  }
}
