package com.elnovio.pl.web.panel.toolbar;

/**
 * Menu item variant of IteratorAddWidget; the config is passed unchanged to the parent.
 */
public class AddMenuItemWidget<T extends IteratorAddWidgetConfig>
  extends IteratorAddWidget<T>
{
  public AddMenuItemWidget(T compiledElement) {
    super(compiledElement);
  }
}
