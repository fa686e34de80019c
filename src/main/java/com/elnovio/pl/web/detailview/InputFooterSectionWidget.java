/*
 * Marks an input section as the footer, which the flex detail view layout renders after its body.
 */
package com.elnovio.pl.web.detailview;

public class InputFooterSectionWidget<T extends InputFooterSectionWidgetConfig> extends InputSectionWidget<T>
{

  public InputFooterSectionWidget(T compiledElement)
  {
    super(compiledElement);
  }
}
