/*
 * Cell widget config for templates, adding nothing to CellWidgetConfig.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.listview.cell.CellWidgetConfig;

public class TemplateCellWidgetConfig extends CellWidgetConfig {
}
