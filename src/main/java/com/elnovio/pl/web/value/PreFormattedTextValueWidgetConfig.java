/*
 * Text config with no own members, typing PreFormattedTextValueWidget.
 */
package com.elnovio.pl.web.value;

public class PreFormattedTextValueWidgetConfig extends TextValueWidgetConfig {
}
