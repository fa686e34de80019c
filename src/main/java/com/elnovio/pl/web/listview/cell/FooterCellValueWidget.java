/*
 * Text value widget for a footer cell; a config without an implicit id makes it an explicit column
 * footer, which decides its renderer.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.value.TextValueWidget;

/**
 * @see FooterCellWidget
 */
public class FooterCellValueWidget<T extends FooterCellValueWidgetConfig> extends TextValueWidget<T>
{
  public FooterCellValueWidget( T compiledElement )
  {
    super( compiledElement );
  }

  public boolean isExplicitColumnFooter()
  {
    return !getConfig().hasImplicitId();
  }
}
