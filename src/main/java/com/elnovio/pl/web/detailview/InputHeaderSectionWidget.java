/*
 * Marks an input section as the header, which the flex detail view layout renders before its body.
 */
package com.elnovio.pl.web.detailview;

public class InputHeaderSectionWidget<T extends InputHeaderSectionWidgetConfig> extends InputSectionWidget<T>
{

  public InputHeaderSectionWidget(T compiledElement)
  {
    super(compiledElement);
  }
}
