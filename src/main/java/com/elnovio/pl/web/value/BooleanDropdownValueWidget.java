/*
 * A boolean value widget shown as a dropdown, adding nothing to its base.
 */
package com.elnovio.pl.web.value;

public class BooleanDropdownValueWidget
  extends BooleanValueWidget<BooleanDropdownValueWidgetConfig>
{
  public BooleanDropdownValueWidget( BooleanDropdownValueWidgetConfig config )
  {
    super( config );
  }

}
