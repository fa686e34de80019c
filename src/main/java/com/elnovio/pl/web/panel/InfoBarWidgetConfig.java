/*
 * Section configuration for the info bar widget, with no added fields.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.SectionWidgetConfig;

public class InfoBarWidgetConfig extends SectionWidgetConfig {
}
