/*
 * Configuration for checkbox-group type-key widgets; adds nothing to its base config.
 */
package com.elnovio.pl.web.value;

public class CheckboxGroupTypeKeyValueWidgetConfig
  extends TypeKeyValueWidgetConfig
{
}
