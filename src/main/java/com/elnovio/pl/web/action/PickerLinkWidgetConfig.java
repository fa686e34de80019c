/*
 * Adds no members to LinkWidgetConfig; it differs from it only in type.
 */
package com.elnovio.pl.web.action;

public class PickerLinkWidgetConfig extends LinkWidgetConfig
{

}
