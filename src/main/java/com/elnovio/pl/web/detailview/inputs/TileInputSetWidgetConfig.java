/*
 * Configuration for a tile input set, adding nothing to SectionWidgetConfig.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.SectionWidgetConfig;

public class TileInputSetWidgetConfig extends SectionWidgetConfig
{
}
