/*
 * Text value widget that adds a row count read directly from its config.
 */
package com.elnovio.pl.web.value;

public class TextAreaValueWidget<T extends TextValueWidgetConfig> extends TextValueWidget<T>
{
  public TextAreaValueWidget( T compiledElement )
  {
    super( compiledElement );
  }

  public int getNumRows()
  {
    return getConfig().getNumRows();
  }

}
