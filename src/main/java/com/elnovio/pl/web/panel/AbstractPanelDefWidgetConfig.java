package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.SectionWidgetConfig;

/**
 * The config of a panel: a section that can be defined in a file of its own and shown where a
 * PanelRef refers to it.
 */
public abstract class AbstractPanelDefWidgetConfig extends SectionWidgetConfig {
}
