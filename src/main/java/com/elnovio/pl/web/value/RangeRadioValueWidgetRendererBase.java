/*
 * Supplies the radio-specific parts of range rendering: the RADIO data type, the editable range
 * radio template, and a "gw-stacked" class for stacked widgets. The editable model's "range" entry
 * holds the flat list of render options.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

/**
 * Renderer for range radio-button value widgets.
 */
public abstract class RangeRadioValueWidgetRendererBase<T extends RangeValueWidget<?>> extends RangeValueWidgetRendererBase<T>
{

  protected RangeRadioValueWidgetRendererBase( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addConditionalClass( getWidget().isStacked(), "gw-stacked" );
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType()
  {
    return DataValueGetSetType.RADIO;
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditableRangeRadioValueWidget";
  }

  @Override
  protected void populateEditableRangeValueModel( HtmlTemplate.Model model, List<RenderOption> renderOptions, List<RenderOptionGroup> optionGroups )
  {
    // The option groups are ignored, so only the flat option list reaches the template.
    model.put( "range", renderOptions );
  }

}
