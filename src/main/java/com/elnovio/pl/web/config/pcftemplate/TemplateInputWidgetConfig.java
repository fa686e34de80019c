/*
 * Input widget config for templates, adding nothing to InputWidgetConfig.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;

public class TemplateInputWidgetConfig extends InputWidgetConfig {
}
