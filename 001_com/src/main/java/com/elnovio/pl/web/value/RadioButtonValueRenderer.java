/*
 * Renders a radio button value widget as an HTML radio input when editable, and as a span holding
 * "X" or nothing when read-only. It also reads the submitted choice back. Buttons in a group share
 * one form field named after the group plus "_Radio", and each button submits its own render id as
 * the field's value. That lets updateValue tell whether this button is the selected one. Every
 * render also registers a radio button description with the group, id, checked state and a label
 * from the enclosing input or cell.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.smoketest.cheatsheet.WebRadioButtonDescription;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

/**
 * This class acts like a radio button in the browser when the edit mode is true and as static text in the browser when the edit mode is false
 */
public class RadioButtonValueRenderer
  extends ValueRenderer
{
  private static final String RADIO_GROUP_SUFFIX = "_Radio";
  private static final String READ_ONLY_CHECKED_TEXT = "X";

  @Override
  public void updateValue( ValueUpdateContext context, Widget widget, Boolean parentEditable )
  {
    RadioButtonValueWidget radioButton = (RadioButtonValueWidget) widget;
    String radioGroup = radioButton.getRadioButtonGroup();
    String renderId = radioButton.getRenderId( null );
    // A radio group submits one value, the render id of the chosen button. For group "Pay" the
    // parameter read is "Pay_Radio", and only the button whose render id equals that value is
    // checked.
    String valueFromRequest = context.getParameterValue( radioGroup + RADIO_GROUP_SUFFIX );
    if(renderId.equals( valueFromRequest ))
    {
      radioButton.check();
    }

    // Events are checked whether or not this button matched.
    checkForEvents( radioButton, context );
  }

  @Override
  protected void renderEditableItem( RenderContext context, ValueWidget value )
  {
    RadioButtonValueWidget radioButton = (RadioButtonValueWidget) value;
    String renderId = radioButton.getRenderId( context );
    String radioButtonGroup = radioButton.getRadioButtonGroup() + RADIO_GROUP_SUFFIX;

    // The value attribute carries the render id that updateValue compares. onclick calls onchange,
    // so the changed-event script also runs on a click. The input is disabled when the widget is
    // unavailable and gets the radioButton_error class when it is invalid.
    HTMLRenderUtil.printStartTag( context.getOut(),
                              "input",
                              new String[][]{
                                      {"type", "radio"},
                                      {"name", radioButtonGroup},
                                      {"value", renderId},
                                      {"id", radioButton.getRenderId( context )},
                                      {"label", radioButton.getLabel()},
                                      {"checked", radioButton.isChecked() ? "\0" : null},
                                      {"onclick", "this.onchange()"},
                                      {"onchange", prepareChangedEventJS( radioButton, context )},
                                      {"disabled", value.isAvailable() ? null : Boolean.TRUE.toString()},
                                      {"class", value.isValid( true ) ? null : "radioButton_error"}
                              },
                              prepareCommonValueAttributes( value ) );
    buildWebRadioButtonDescription( context, radioButton, true );
  }

  /**
   * Do not render link because the whole purpose of this value widget is to act like a radio button.
   */
  @Override
  protected void renderValueLinkBegin( RenderContext context, ValueWidget value )
  {
  }

  @Override
  protected void renderValueLinkEnd( RenderContext context, ValueWidget value )
  {
  }

  @Override
  protected void renderReadOnlyItem( RenderContext context, ValueWidget value, boolean asLink )
  {
    RadioButtonValueWidget radioButton = (RadioButtonValueWidget) value;
    boolean isChecked = radioButton.isChecked();
    String renderId = radioButton.getRenderId( context );
    renderReadOnlySpan( context, radioButton, isChecked ? READ_ONLY_CHECKED_TEXT : "", renderId, false, false, "" );
    buildWebRadioButtonDescription( context, radioButton, false );
  }

  public void buildWebRadioButtonDescription( RenderContext context, RadioButtonValueWidget radioButton, boolean editable )
  {
    String radioButtonGroup = radioButton.getRadioButtonGroup() + RADIO_GROUP_SUFFIX;
    boolean isChecked = radioButton.isChecked();
    WebRadioButtonDescription radioDesc = new WebRadioButtonDescription( radioButtonGroup,
                                                                         radioButton.getRenderId( context ),
                                                                         radioButton.isPostOnChange(), isChecked );
    radioDesc.setDisabled( !radioButton.isAvailable() );
    radioDesc.setChecked( isChecked );
    // Editable descriptions carry the current value string. Read-only ones carry the same "X" or
    // empty text shown on screen.
    if( editable )
    {
      radioDesc.setUserValue( radioButton.getCurrentValueAsString() );
    }
    else
    {
      radioDesc.setUserValue( isChecked ? READ_ONLY_CHECKED_TEXT : "" );
    }

    // The label comes from an enclosing input, otherwise from an enclosing cell; with neither, no
    // label is set.
    InputWidget inputAncestor = PCFElementFindUtil.findAncestor( radioButton, InputWidget.class );
    if( inputAncestor != null )
    {
      radioDesc.setLabel( inputAncestor.getLabel() );
    }
    else
    {
      CellWidget cellAncestor = PCFElementFindUtil.findAncestor( radioButton, CellWidget.class );
      if( cellAncestor != null )
      {
        radioDesc.setLabel( cellAncestor.getLabel() );
      }
    }
    radioDesc.setEditable( editable );
    context.addElementDescription( radioDesc );
  }
}
