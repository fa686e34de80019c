/*
 * Renders a range widget as a shuttle list that shows selected and unselected options side by
 * side, with add and remove buttons. Because hasOptionGroups is not overridden here, it stays
 * false, so groups are never built. The full option list is split by each option's selected flag,
 * and both halves plus the full range go to the editable shuttle template.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ShuttleListRangeValueWidgetRenderer<T extends RangeValueWidget<?>>
  extends RangeValueWidgetRendererBase<T>
{
  public ShuttleListRangeValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType() 
  {
    return DataValueGetSetType.SHUTTLE;
  }

  @Override
  protected Optional<String> customCssClass()
  {
    return Optional.of("gw-RangeShuttleValueWidget");
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditableRangeShuttleValueWidget";
  }

  @Override
  protected void populateEditableRangeValueModel( HtmlTemplate.Model model, List<RenderOption> renderOptions, List<RenderOptionGroup> optionGroups )
  {
    // Splitting in two passes keeps both halves in the original option order.
    final List<RenderOption> selectedOptions = renderOptions.stream()
            .filter( renderOption -> renderOption.selected )
            .collect( Collectors.toList() );
    final List<RenderOption> notSelectedOptions = renderOptions.stream()
            .filter( renderOption -> !renderOption.selected )
            .collect( Collectors.toList() );
    model.put( "range", renderOptions )
            .putOptional( "numRows", getWidget().getNumRows() )
            .put( "selectedOptions", selectedOptions )
            .put( "notSelectedOptions", notSelectedOptions )
            .put( "addTooltip", DisplayKey.get("Web.Shuttle.Add") )
            .put( "removeTooltip", DisplayKey.get("Web.Shuttle.Remove") )
            .putConditional( selectedOptions.size() <= 0, "disabledLeftButton", "true" )
            .putConditional( notSelectedOptions.size() <= 0, "disabledRightButton", "true" )
    ;
  }
}
