package com.elnovio.pl.web.widget;

import gw.lang.parser.template.ITemplateGenerator;

public class TemplateWidget extends Widget
{
  public TemplateWidget( TemplateWidgetConfig config )
  {
    super( config );
  }

  /**
   * Null when the body text is blank.
   */
  public ITemplateGenerator getTemplate()
  {
    return getTemplateWidgetConfig().getTemplate();
  }

  private TemplateWidgetConfig getTemplateWidgetConfig()
  {
    return ( (TemplateWidgetConfig)getCompiledElement() );
  }
}
