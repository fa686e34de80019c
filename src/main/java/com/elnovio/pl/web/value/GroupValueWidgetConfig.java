/*
 * Group widget configuration, identical to the text widget configuration it extends.
 */
package com.elnovio.pl.web.value;

public class GroupValueWidgetConfig extends TextValueWidgetConfig {}
