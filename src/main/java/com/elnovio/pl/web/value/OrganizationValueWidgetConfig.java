/*
 * Picker widget config with no members beyond BasePickerValueWidgetConfig.
 */
package com.elnovio.pl.web.value;

public class OrganizationValueWidgetConfig extends BasePickerValueWidgetConfig {
}
