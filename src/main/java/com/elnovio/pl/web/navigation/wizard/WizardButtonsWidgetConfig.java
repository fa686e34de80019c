/*
 * Configuration for the wizard button bar; it adds nothing to the generic widget config.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.widget.WidgetConfig;

public class WizardButtonsWidgetConfig extends WidgetConfig {
}
