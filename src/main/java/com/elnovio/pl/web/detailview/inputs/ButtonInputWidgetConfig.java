package com.elnovio.pl.web.detailview.inputs;

/**
 * Config type for ButtonInputWidget, an input whose value is shown as a button; all settings come
 * from InputWidgetConfig.
 */
public class ButtonInputWidgetConfig extends InputWidgetConfig {
}
