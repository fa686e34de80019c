/*
 * The collapse-all button; TreeCollapseButtonWidgetConfig's listener casts its event source to
 * this type.
 */
package com.elnovio.pl.web.panel.toolbar;

public class TreeCollapseButtonWidget<T extends TreeCollapseButtonWidgetConfig> extends IteratorButtonWidget<T> {

  public TreeCollapseButtonWidget(T compiledElement) {
    super(compiledElement);
  }
}
