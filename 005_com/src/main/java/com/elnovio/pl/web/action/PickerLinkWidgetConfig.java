/*
 * Link configuration that adds the PickerListenerConfig type and no members.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.navigation.PickerListenerConfig;

public class PickerLinkWidgetConfig extends LinkWidgetConfig implements PickerListenerConfig {
}
