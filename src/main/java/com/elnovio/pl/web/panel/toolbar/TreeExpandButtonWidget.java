/*
 * The expand-all button widget, adding nothing to IteratorButtonWidget beyond its config type.
 */
package com.elnovio.pl.web.panel.toolbar;

public class TreeExpandButtonWidget<T extends TreeExpandButtonWidgetConfig> extends IteratorButtonWidget<T> {


  public TreeExpandButtonWidget(T compiledElement) {
    super(compiledElement);
  }
}
