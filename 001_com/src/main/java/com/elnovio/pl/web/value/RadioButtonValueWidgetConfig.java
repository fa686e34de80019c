/*
 * Holds the radio button's group name. It drops any default setter, because storesRequestValue
 * returns false unless a subclass overrides it.
 */
package com.elnovio.pl.web.value;

public class RadioButtonValueWidgetConfig
    extends ValueWidgetConfig
{
  private String _radioButtonGroup;

  public String getRadioButtonGroup()
  {
    return _radioButtonGroup;
  }

  public void setRadioButtonGroup( final String radioButtonGroup )
  {
    _radioButtonGroup = radioButtonGroup;
  }

  @Override
  protected void setDefaultSetter( String defaultSetterCode)
  {
    if ( storesRequestValue() ) {
      super.setDefaultSetter( defaultSetterCode );
    }
  }

  protected boolean storesRequestValue() {
    return false;
  }

  @Override
  public String getSmokeTestBaseType()
  {
    return "gw.smoketest.platform.web.RadioButtonValueElement";
  }
}
