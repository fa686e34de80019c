/*
 * Range value widget for radio-button configs; it reports the none option as unsupported.
 */
package com.elnovio.pl.web.value;

public class RangeRadioValueWidget<T extends RangeRadioValueWidgetConfig> extends ExpressionRangeValueWidget<T>
{
  public RangeRadioValueWidget( T config )
  {
    super( config );
  }

  @Override
  protected boolean isNoneOptionSupported()
  {
    return false;
  }
}
