/*
 * Footer section config with no settings beyond those of an input section.
 */
package com.elnovio.pl.web.detailview;

public class InputFooterSectionWidgetConfig extends InputSectionWidgetConfig
{

}
