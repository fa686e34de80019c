/*
 * A boolean widget shown as radio buttons; it turns off the none option, so only true and false
 * are offered.
 */
package com.elnovio.pl.web.value;

public class BooleanRadioValueWidget
  extends BooleanValueWidget<BooleanRadioValueWidgetConfig>
{
  public BooleanRadioValueWidget( BooleanRadioValueWidgetConfig config )
  {
    super( config );
  }

  @Override
  protected boolean isNoneOptionSupported()
  {
    return false;
  }
}
