/*
 * Input column variant with its own config type that takes all of its behavior, including label
 * width, from the column.
 */
package com.elnovio.pl.web.detailview;

public class InputSectionWidget<T extends InputSectionWidgetConfig> extends InputColumnWidget<T>
{
  public InputSectionWidget( T compiledElement )
  {
    super( compiledElement );
  }
}
