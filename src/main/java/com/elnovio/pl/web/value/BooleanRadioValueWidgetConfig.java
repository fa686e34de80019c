/*
 * Configuration for boolean radio widgets; adds nothing to the boolean config.
 */
package com.elnovio.pl.web.value;

public class BooleanRadioValueWidgetConfig
  extends BooleanValueWidgetConfig
{
}
