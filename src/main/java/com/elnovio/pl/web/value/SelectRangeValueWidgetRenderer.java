/*
 * Renders a range widget as a select list. Whether it allows one or many selections is fixed at
 * construction and decides both the data get/set type and the template's singleselect flag.
 * Options always reach the template as groups: when the widget has no option groups, all options
 * go into one group with no label.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Collections;
import java.util.List;

public class SelectRangeValueWidgetRenderer<T extends RangeValueWidget<?>> 
  extends RangeValueWidgetRendererBase<T>
{
  public SelectRangeValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
    // Read once, so getDataValueGetSetType and the singleselect flag always agree for this
    // renderer.
    _isMultiSelect = widget.isMultiSelect();
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType() 
  {
    return _isMultiSelect ? DataValueGetSetType.MULTI_SELECT : DataValueGetSetType.SELECT;
  }


  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditableRangeValueWidget";
  }

  @Override
  protected void populateEditableRangeValueModel( HtmlTemplate.Model model, List<RenderOption> renderOptions, List<RenderOptionGroup> optionGroups )
  {
    // numRows is added only when the widget supplies a row count.
    model.put( "groups", getOrCreateGroups( renderOptions, optionGroups ) )
      .put( "singleselect", !_isMultiSelect )
      .putOptional( "numRows", getWidget().getNumRows() );
  }

  @Override
  protected boolean hasOptionGroups()
  {
    return getWidget().hasOptionGroups();
  }

  private List<RenderOptionGroup> getOrCreateGroups( List<RenderOption> renderOptions, List<RenderOptionGroup> optionGroups )
  {
    // With no grouping, all options go into a single group with a null label, so the template can
    // loop over groups the same way in both cases.
    return optionGroups != null ? optionGroups : Collections.singletonList( new RenderOptionGroup( null, renderOptions ) );
  }

  private final boolean _isMultiSelect;
}
