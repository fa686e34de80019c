/*
 * Configuration for checkbox-group range widgets; adds nothing to its base config.
 */
package com.elnovio.pl.web.value;

public class CheckboxGroupRangeValueWidgetConfig
  extends ExpressionRangeValueWidgetConfig
{
}
