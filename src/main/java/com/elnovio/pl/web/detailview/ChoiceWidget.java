/*
 * Builds a widget that owns one radio-button child and makes its other children available only
 * while that radio button is checked. After the base post-create step, a radio button is built
 * from the configuration's radio-button config and added as a child, so the radio-button config
 * must already be set by then.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.value.ChoiceRadioButtonValueWidget;
import com.elnovio.pl.web.widget.Widget;

public class ChoiceWidget<T extends ChoiceWidgetConfig> extends Widget<T>
{
  private ChoiceRadioButtonValueWidget _radioButton;

  public ChoiceWidget( T config )
  {
    super( config );
  }

  @Override
  protected void onPostCreate(PCFVerificationContext v)
  {
    super.onPostCreate(v);

    assert getConfig().getRadioButtonConfig() != null : "onPrecompile did not get called for " + getId();

    _radioButton = new ChoiceRadioButtonValueWidget( getConfig().getRadioButtonConfig())
    {
      @Override
      public boolean isAvailable()
      {
        // The radio button looks past its own ChoiceWidget parent to the next ancestor and, if
        // that is a Widget, asks it whether the radio button should be available; otherwise it
        // stays available.
        PCFElement parent = getParent();
        if( parent instanceof ChoiceWidget )
        {
          parent = parent.getParent();
        }
        // Get rid of radio button if parent intends to
        return !(parent instanceof Widget) || ((Widget)parent).shouldChildBeAvailable( this );
      }
    };

    add( _radioButton );
  }

  @Override
  public boolean shouldChildBeAvailable( PCFElement child )
  {
    if( child == _radioButton )
    {
      return isAvailable();
    }
    else
    {
      // Other children need this widget to be available and the radio button to be checked, so
      // unchecking it hides the choice's contents.
      return isAvailable() && _radioButton.isChecked();
    }
  }

  private InputWidget getFirstRadioButtonContainerWidget()
  {
    return PCFElementFindUtil.findChild( this, InputWidget.class );
  }

  public ChoiceRadioButtonValueWidget getChoiceRadioValue()
  {
    return _radioButton;
  }

}
