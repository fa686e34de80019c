/*
 * An expression-range value widget for checkbox groups, adding nothing to its base.
 */
package com.elnovio.pl.web.value;

public class CheckboxGroupRangeValueWidget
  extends ExpressionRangeValueWidget<CheckboxGroupRangeValueWidgetConfig>
{
  public CheckboxGroupRangeValueWidget( CheckboxGroupRangeValueWidgetConfig config )
  {
    super( config );
  }
}
