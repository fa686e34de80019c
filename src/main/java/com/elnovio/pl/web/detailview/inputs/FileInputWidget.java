/*
 * Input widget for file values that adds nothing to InputWidget.
 */
package com.elnovio.pl.web.detailview.inputs;

public class FileInputWidget<T extends InputWidgetConfig> extends InputWidget<T> {

  public FileInputWidget(T config) {
    super(config);
  }
}
