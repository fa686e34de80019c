/*
 * Config type for buttons bound to an iterator; adds no fields.
 */
package com.elnovio.pl.web.panel.toolbar;

public class IteratorButtonWidgetConfig extends ToolbarButtonWidgetConfig
{
}
