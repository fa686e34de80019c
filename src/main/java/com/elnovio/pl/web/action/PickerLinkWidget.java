package com.elnovio.pl.web.action;

import com.elnovio.pl.web.navigation.PickerListener;

/**
 * Hyperlink widget that acts as a picker listener
 */
public class PickerLinkWidget<T extends PickerLinkWidgetConfig> extends LinkWidget<T> implements PickerListener {
  /**
   * Adds no behaviour; it only marks the link as a PickerListener.
   */
  public PickerLinkWidget(T compiledElement) {
    super(compiledElement);
  }
}
