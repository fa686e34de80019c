/*
 * Config for a type key field whose options render as radio buttons.
 */
package com.elnovio.pl.web.value;

public class TypeKeyRadioValueWidgetConfig extends TypeKeyValueWidgetConfig
{
  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isRadioButtons()
  {
    return true;
  }

}
