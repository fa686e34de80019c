/*
 * Config for an alert bar entry; it inherits all action and icon settings unchanged.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.icon.ActionWidgetWithIconConfig;

public class SystemAlertBarElementWidgetConfig extends ActionWidgetWithIconConfig {
}
