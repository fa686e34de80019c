/*
 * Plain widget for a template value line break, holding only its config.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.widget.Widget;

public class TemplateValueLineBreakWidget <T extends TemplateValueLineBreakWidgetConfig> extends Widget<T>
{
  public TemplateValueLineBreakWidget(T config)
  {
    super(config);
  }
}
