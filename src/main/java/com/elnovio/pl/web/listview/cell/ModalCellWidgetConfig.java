package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.SectionWidgetConfig;

/**
 * Config type for ModalCellWidget, the section a ModalCellRef refers to; all settings come from
 * SectionWidgetConfig.
 */
public class ModalCellWidgetConfig extends SectionWidgetConfig
{
}
