/*
 * Radio button whose checked state is a Boolean TRUE model value. It never takes a request string
 * and is selected through check().
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.render.ValueUpdateContext;

public class RadioButtonValueWidget
    extends ValueWidget
{
  public RadioButtonValueWidget( RadioButtonValueWidgetConfig config )
  {
    super( config );
  }

  public void check()
  {
    // Fires an action event and marks a change only when the button is unchecked, editable and
    // available. Selecting it again does nothing.
    if( !isChecked() && isEditable( null ) && isAvailable() )
    {
      widgetEvent( new ActionEvent( this ) );
      markChanged();
    }
  }

  public boolean isChecked()
  {
    return Boolean.TRUE.equals( getModelValue() );
  }

  @Override
  public void setValueFromRequest( String valueFromRequest, ValueUpdateContext context )
  {
    throw new UnsupportedOperationException( "RadioButtonValueWidgets do not store request values" );
  }

  public String getRadioButtonGroup()
  {
    return ((RadioButtonValueWidgetConfig)getCompiledElement()).getRadioButtonGroup();
  }
}
