/*
 * Config type for the radio type-key widget; it adds no members.
 */
package com.elnovio.pl.web.value;

public class TypeKeyRadioValueWidgetConfig extends TypeKeyValueWidgetConfig {
}
