/*
 * Input section config that reuses every input column setting and adds none of its own.
 */
package com.elnovio.pl.web.detailview;

public class InputSectionWidgetConfig extends InputColumnWidgetConfig
{
}
