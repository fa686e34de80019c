package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.SectionWidgetConfig;

/**
 * Wizard step set configuration
 *
 */
public class WizardStepSetConfig extends SectionWidgetConfig
{
}
