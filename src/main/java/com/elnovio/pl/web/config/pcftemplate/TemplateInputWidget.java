/*
 * Input widget for templates, passing its config unchanged to InputWidget.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.detailview.inputs.InputWidget;

public class TemplateInputWidget<T extends TemplateInputWidgetConfig> extends InputWidget<T>
{
  public TemplateInputWidget( T config)
  {
    super( config);
  }
}
