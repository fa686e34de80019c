/*
 * Renders a range value widget in action, read-only and editable modes by choosing a template path
 * and filling that template's model. Read-only and action modes list only the selected options.
 * Editable mode lists every option from the widget's current option list, marks multi-select
 * versus single-select, and for shuttle lists also splits the options into selected and unselected
 * lists. Each option becomes a RenderOption, a record with public fields that templates read by
 * property name. After the editable model is built, the values of the selected options are
 * recorded on the render context for this widget.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class RangeValueWidgetRenderer<T extends RangeValueWidget<?>> extends ValueWidgetRenderer<T> implements IIconRendererMixin {
  private final boolean _isShuttleList;
  private final boolean _isMultiSelect;
  private final Optional<String> _valueSectionWidth;

  public RangeValueWidgetRenderer(RenderContext context, T widget ) {
    super(context, widget);
    this._isMultiSelect = widget.isMultiSelect();
    // Shuttle layout applies only to multi-select widgets; a single-select widget configured as a
    // shuttle gets the plain editable template and no shuttle CSS class.
    this._isShuttleList = widget.isShuttleList() && this._isMultiSelect;
    this._valueSectionWidth = widget.getValueSectionWidth();
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    // Each class is added only when its condition holds.
    cssBuilder.addConditionalClass( getWidget().isStacked(), "gw-stacked" );
    cssBuilder.addConditionalClass( this._isShuttleList, "gw-RangeShuttleValueWidget" );
  }

  //------------------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------------------
  @Override
  protected String getActionValueTemplatePath()
  {
    return "value/ActionRangeValueWidget";
  }

  @Override
  protected void populateActionValueModel( HtmlTemplate.Model model ) {
    // Action mode shows the same selected-only option list as read-only mode.
    model.put("selectedOptions", selectedReadOnlyRenderOptions());
  }


  @Override
  protected String getReadOnlyValueTemplatePath()
  {
    return "value/ReadOnlyRangeValueWidget";
  }

  @Override
  protected void populateReadOnlyValueModel(HtmlTemplate.Model model) {
    model.put("selectedOptions", selectedReadOnlyRenderOptions());
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return _isShuttleList ? "value/EditableRangeShuttleValueWidget" : "value/EditableRangeValueWidget";
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model targetModel) {
    // Base model entries are put first, and the range entries are added on top of them.
    super.populateEditableValueModel(targetModel);

    // Built once and reused for the model, the multi-select split and the remembered values, so
    // every consumer sees the same selection state.
    List<RenderOption> renderOptions = allRenderOptions();

    // numRows is put only when the widget reports a positive count; otherwise the key is left out
    // of the model.
    targetModel.put("range", renderOptions)
            .put("multiselect", this._isMultiSelect)
            .put("singleselect", !this._isMultiSelect)
            .putOptional("numRows", getWidget().getNumRows());
    // A width of 200 becomes the inline style "width:200px"; with no width the key is omitted.
    this._valueSectionWidth.ifPresent( argWidth -> targetModel.put("selectWidth", "width:" + argWidth + "px") );

    if ( this._isMultiSelect ) {
      // Both lists keep the original order, and each option keeps its idx from the full list, so
      // idx values are not contiguous within either list.
      List<RenderOption> selectedOptions = renderOptions.stream().filter( renderOption -> renderOption.selected ).collect( Collectors.toList() );
      List<RenderOption> notSelectedOptions = renderOptions.stream().filter( renderOption -> ! renderOption.selected ).collect( Collectors.toList() );
      if ( this._isShuttleList ) {
        // disabledLeftButton gets gw-disabled when no option is selected, and disabledRightButton
        // gets it when no option remains unselected.
        targetModel.put( "selectedOptions", selectedOptions )
                .put( "notSelectedOptions", notSelectedOptions )
                .put( "addTooltip", DisplayKey.get("Web.Shuttle.Add") )
                .put( "removeTooltip", DisplayKey.get("Web.Shuttle.Remove") )
                .putConditional( selectedOptions.size() <= 0, "disabledLeftButton", "gw-disabled" )
                .putConditional( notSelectedOptions.size() <= 0, "disabledRightButton", "gw-disabled" );
      }
    }

    // Runs for every editable render, whether single-select or multi-select.
    rememberSelectedOptions(renderOptions);
  }


  //------------------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------------------

  private List<RenderOption> selectedReadOnlyRenderOptions() {
    T widget = getWidget();
    // Filters by isSelected on each key, so idx counts positions among the selected options only:
    // selections at list positions 2 and 5 get idx 0 and 1.
    List<RangeValueOption> rangeValueOptions = widget.getCurrentOptionList().stream()
            .filter( op -> widget.isSelected(op.getKey()) ).collect(Collectors.toList());

    int idx = 0;
    List<RenderOption> renderOptions = new ArrayList<>();
    for(RangeValueOption rangeValueOption : rangeValueOptions){
      renderOptions.add(
              RenderOption.createForReadOnly(
                      widget, rangeValueOption, getIconHtml(widget, rangeValueOption), idx));
      idx++;
    }
    return renderOptions;
  }

  // track rendered options for bad select values
  private void rememberSelectedOptions( List<RenderOption> allOptions ) {
    // Only the values of selected options are recorded; the list is empty when nothing is
    // selected.
    List<String> selectedOptionValues = allOptions.stream().filter( op -> op.selected ).map(op -> op.value).collect(Collectors.toList());
    getContext().rememberRenderedValues( getWidget(), selectedOptionValues );
  }

  private List<RenderOption> allRenderOptions() {
    T widget = getWidget();
    List<RangeValueOption> rangeValueOptions = widget.getCurrentOptionList();

    int idx = 0;
    List<RenderOption> renderOptions = new ArrayList<>();
    for(RangeValueOption rangeValueOption : rangeValueOptions){
      // Here idx is the position in the full option list, which matches the idx values used in the
      // shuttle split.
      renderOptions.add(RenderOption.createForEditable(widget, rangeValueOption, getIconHtml(widget, rangeValueOption), idx));
      idx++;
    }
    return renderOptions;
  }

  private NestedTemplate getIconHtml(RangeValueWidget rangeValueWidget, RangeValueOption rangeValueOption){
    // The widget's single tooltip is reused for every option's icon; an absent tooltip is passed
    // as null.
    Optional<String> tooltip = rangeValueWidget.getTooltip();
    Optional<NestedTemplate> iconTemplate = getIconHtml(rangeValueWidget.getIconType(),
            rangeValueWidget.getIconColorForOption(rangeValueOption),
            rangeValueWidget.getIconForOption(rangeValueOption),
            tooltip.isPresent() ? tooltip.get() : null,
            "gw-RangeValueWidget--icon", false);
    // Null when the mixin produces no icon, in which case RenderOption.icon stays null.
    return iconTemplate.orElse(null);
  }

  //------------------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------------------

  //Render options are formatted as text for easier templating
  //They must be public as nested properties will be looked up
  protected static class RenderOption {
    public final String label;
    public final String value;
    public final boolean selected;
    public final boolean retired;
    public final NestedTemplate icon;
    public final int idx;

    public static RenderOption createForEditable(RangeValueWidget rangeValueWidget, RangeValueOption rangeValueOption, NestedTemplate iconTemplate, int optionIndex){
      // Selection is asked of the widget for each key rather than read from the option itself.
      return new RenderOption(rangeValueOption.getLabel(rangeValueWidget), rangeValueOption.getKey(), rangeValueWidget.isSelected(rangeValueOption.getKey()), rangeValueOption.isRetired(), iconTemplate, optionIndex);
    }

    /**
     * All the RangeValueOptions passed in should already only contain selected options, so this render option will be selected.
     *
     * @param rangeValueWidget
     * @param rangeValueOption
     * @param iconTemplate
     * @param optionIndex
     * @return
     */
    public static RenderOption createForReadOnly(RangeValueWidget rangeValueWidget, RangeValueOption rangeValueOption, NestedTemplate iconTemplate, int optionIndex){
      // An empty key marks the none entry; it gets an empty label instead of evaluating the label
      // handle.
      boolean isNoneSelected = "".equals(rangeValueOption.getKey());
      return new RenderOption(isNoneSelected ? "" : rangeValueOption.getLabel(rangeValueWidget), rangeValueOption.getKey(), true, rangeValueOption.isRetired(), iconTemplate, optionIndex);
    }

    private RenderOption(String label, String value, boolean selected, boolean retired, NestedTemplate icon, int optionIndex) {
      this.label = label;
      this.value = value;
      this.selected = selected;
      this.retired = retired;
      this.icon = icon;
      this.idx = optionIndex;
    }
  }

}
