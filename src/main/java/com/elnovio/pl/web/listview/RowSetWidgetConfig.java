/*
 * Section config type that RowSetWidget is parameterised on; adds no members.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.SectionWidgetConfig;

public class RowSetWidgetConfig extends SectionWidgetConfig
{
}
