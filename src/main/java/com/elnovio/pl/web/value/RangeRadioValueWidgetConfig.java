/*
 * Config type for RangeRadioValueWidget that adds nothing to its expression range parent.
 */
package com.elnovio.pl.web.value;

public class RangeRadioValueWidgetConfig extends ExpressionRangeValueWidgetConfig
{
}
