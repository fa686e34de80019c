/*
 * Provides a radio-button range widget, driven by an expression range config, that offers no
 * "none" option.
 */
package com.elnovio.pl.web.value;

public class RangeRadioValueWidget extends ExpressionRangeValueWidget<RangeRadioValueWidgetConfig>
{
  public RangeRadioValueWidget( RangeRadioValueWidgetConfig config )
  {
    super( config );
  }

  @Override
  protected boolean isNoneOptionSupported()
  {
    return false;
  }
}
