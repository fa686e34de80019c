/*
 * Shared renderer base for range widgets shown as checkbox groups. Values use the CHECKBOX_GROUP
 * get/set type, and the editable markup comes from the EditableCheckboxGroup template.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

public abstract class CheckboxRangeValueWidgetRendererBase<T extends RangeValueWidget<?>>
  extends RangeValueWidgetRendererBase<T>
{
  protected CheckboxRangeValueWidgetRendererBase( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType()
  {
    return DataValueGetSetType.CHECKBOX_GROUP;
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditableCheckboxGroup";
  }

  @Override
  protected void populateEditableRangeValueModel( HtmlTemplate.Model model,
                                                  List<RenderOption> renderOptions,
                                                  List<RenderOptionGroup> optionGroups )
  {
    // Only the flat option list goes to the template, under the key range; the optionGroups
    // argument is not put into the model.
    model.put( "range", renderOptions );
  }
}
