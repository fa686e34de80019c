/*
 * Renders a picker input whose children come out in a fixed order: the picker image button first,
 * then an optional clear button, then every other child widget. The clear button and the
 * gw-picker-has-clear class use the same rule, isClearEnabledAndEditable, so the markup and the
 * styling always agree. The editable template is also told whether free typing is disabled.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.action.ImageButtonWidget;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

public class BasePickerValueWidgetRenderer<T extends BasePickerValueWidget<?>>
  extends TextValueWidgetRenderer<T>
{
  public BasePickerValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    List<HtmlPart> childParts = new ArrayList<HtmlPart>();
    // Looks for the child ImageButtonWidget flagged as the picker button; when there is none this
    // is null, and only the other children are rendered.
    ImageButtonWidget pickerButton = (ImageButtonWidget) getWidget().getChild(
      c -> c instanceof ImageButtonWidget &&
           ((ImageButtonWidget) c).isPickerButton() );

    if( pickerButton != null )
    {
      childParts.add( getContext().renderWidget( pickerButton ) );
    }

    if( isClearEnabledAndEditable() )
    {
      childParts.add( getClearButtonHtmlPart() );
    }

    for( Widget<?> child : getWidget().getChildren( Widget.class ) )
    {
      // Skips the picker button already rendered first, so it does not appear twice.
      if( child != pickerButton )
      {
        childParts.add( getContext().renderWidget( child ) );
      }
    }

    return childParts;
  }

  private boolean isClearEnabledAndEditable()
  {
    // In editable mode, clear is shown whenever free input is off; with free input on, it depends
    // on the widget's isClearEnabled. Any other mode never shows it.
    return getMode().equals( Mode.EDITABLE ) &&
           (!getWidget().isFreeInputEnabled() || getWidget().isClearEnabled() );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addClass( "gw-picker-widget" )
              .addConditionalClass( isClearEnabledAndEditable(), "gw-picker-has-clear" );
  }

  @Override
  protected void populateEditableValueModel( HtmlTemplate.Model model )
  {
    super.populateEditableValueModel( model );
    model.put( "freeInputDisabled", !getWidget().isFreeInputEnabled() );
  }

  private HtmlPart getClearButtonHtmlPart()
  {
    // The clear button gets this widget's render id in its model, but the part itself is created
    // without an id of its own.
    HtmlTemplate.Model model = getTemplateModel( "input/PickerClearButton" );
    model.put( "renderId", getRenderId() );
    model.put( "ariaLabel", DisplayKey.get( "Web.Aria.Label.PickerClear") );
    return HtmlPart.createFromTemplateModelNoId( model );
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditableBasePickerValueWidget";
  }
}
