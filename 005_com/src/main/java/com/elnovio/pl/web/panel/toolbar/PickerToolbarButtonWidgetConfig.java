/*
 * Toolbar button config that also serves as a picker listener config.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.navigation.PickerListenerConfig;

public class PickerToolbarButtonWidgetConfig extends ToolbarButtonWidgetConfig
  implements PickerListenerConfig
{
}
