package com.elnovio.pl.web.panel.toolbar;

/**
 * Toolbar button variant of IteratorAddWidget; the config is passed unchanged to the parent.
 */
public class AddButtonWidget<T extends IteratorAddWidgetConfig>
  extends IteratorAddWidget<T>
{
  public AddButtonWidget( T config )
  {
    super( config );
  }
}
