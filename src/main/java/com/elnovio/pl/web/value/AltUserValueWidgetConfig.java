/*
 * Config type for AltUserValueWidget; it adds nothing to the text value widget config.
 */
package com.elnovio.pl.web.value;

public class AltUserValueWidgetConfig extends TextValueWidgetConfig {}
