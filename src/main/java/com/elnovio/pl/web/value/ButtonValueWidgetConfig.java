/*
 * Button configuration that takes every setting from the minimizable icon base.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.icon.MinimizableValueWidgetWithIconConfig;

public class ButtonValueWidgetConfig extends MinimizableValueWidgetWithIconConfig {

} // end of class ButtonValueWidgetConfig
