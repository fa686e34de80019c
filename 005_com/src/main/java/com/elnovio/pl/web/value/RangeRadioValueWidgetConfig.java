/*
 * Range config variant whose isRadioButtons override always answers true.
 */
package com.elnovio.pl.web.value;

public class RangeRadioValueWidgetConfig  extends ExpressionRangeValueWidgetConfig
{
  public RangeRadioValueWidgetConfig()
  {
  }

  @Override
  protected boolean isRadioButtons()
  {
    return true;
  }
}
