/*
 * Renders a boolean value as a single checkbox. Values are read and written with the CHECKBOX
 * get/set type, and the editable template gets the widget's value label plus a checked flag.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;

public class BooleanCheckboxValueWidgetRenderer<T extends BooleanCheckboxValueWidget<?>>
  extends ValueWidgetRenderer<T>
{
  public BooleanCheckboxValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType()
  {
    return DataValueGetSetType.CHECKBOX;
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditableBooleanCheckboxValueWidget";
  }

  @Override
  protected void populateEditableValueModel( HtmlTemplate.Model model )
  {
    super.populateEditableValueModel( model );
    // checked is false when the current value is null, because getBooleanValue treats null as
    // false.
    model.put( "label", getWidget().getValueLabel() ).
      put( "checked", getWidget().getBooleanValue() );
  }
}
