/*
 * Configuration type for the smart header check box, adding no settings.
 */
package com.elnovio.pl.web.iterator;

public class SmartHeaderCheckBoxWidgetConfig extends IteratorCheckBoxBaseWidgetConfig
{
}
