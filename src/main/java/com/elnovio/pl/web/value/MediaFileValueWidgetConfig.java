/*
 * Media file widget configuration, adding nothing to the value widget configuration.
 */
package com.elnovio.pl.web.value;

public class MediaFileValueWidgetConfig extends ValueWidgetConfig {}
