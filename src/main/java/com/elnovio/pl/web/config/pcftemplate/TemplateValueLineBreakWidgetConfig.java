package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.widget.WidgetConfig;

/**
 * Config type for TemplateValueLineBreakWidget, a line break between the values of a template;
 * it has no settings of its own.
 */
public class TemplateValueLineBreakWidgetConfig extends WidgetConfig
{
}
