/*
 * A toolbar button config subtype that adds no fields or behaviour of its own.
 */
package com.elnovio.pl.web.panel.toolbar;

public class PickerToolbarButtonWidgetConfig extends ToolbarButtonWidgetConfig {

}
