/*
 * Renders range-value widgets, meaning widgets that offer a list of options, in three modes.
 * Read-only and action modes show only the selected options. Editable mode builds a render option
 * for every current option and can also sort them into groups by label before passing both to a
 * subclass hook. populateEditableValueModel sets the order of steps: the base model is filled
 * first, then the options are built, the subclass fills its template model, the optional width is
 * added, and last the selected option keys are recorded on the render context. The nested
 * RenderOption and RenderOptionGroup classes expose public final fields that the templates read.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

public abstract class RangeValueWidgetRendererBase<T extends RangeValueWidget<?>>
  extends ValueWidgetRenderer<T>
  implements IIconRendererMixin 
{
  public RangeValueWidgetRendererBase( RenderContext context, T widget )
  {
    super( context, widget );
    // The width is read once here, so every render by this renderer uses the value the widget had
    // when the renderer was built.
    _valueSectionWidth = widget.getValueSectionWidth();
  }

  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    // A class returned by customCssClass replaces the default class; it is not added alongside it.
    cssBuilder.addClass( customCssClass().orElse( "gw-RangeValueWidget" ) );
    cssBuilder.addConditionalClass( getWidget().isMultiSelect(), "gw-multiselect" );
  }
  
  protected Optional<String> customCssClass()
  {
    return Optional.empty();
  }

  @Override
  protected String getActionValueTemplatePath()
  {
    return "value/ActionRangeValueWidget";
  }

  protected void populateActionValueModel( HtmlTemplate.Model model )
  {
    model.put( "selectedOptions", selectedReadOnlyRenderOptions() );
  }

  @Override
  protected String getReadOnlyValueTemplatePath()
  {
    return "value/ReadOnlyRangeValueWidget";
  }

  @Override
  protected void populateReadOnlyValueModel( HtmlTemplate.Model model )
  {
    model.put( "selectedOptions", selectedReadOnlyRenderOptions() );
  }


  @Override
  protected final void populateEditableValueModel( HtmlTemplate.Model model )
  {
    super.populateEditableValueModel( model );
    // A TreeMap orders the groups by label in natural String order. A null map means no grouping:
    // allRenderOptions then skips bucketing, and createOptionGroups returns null, which the
    // subclass hook receives.
    Map<String, List<RenderOption>> groupedOptions = hasOptionGroups() ? new TreeMap<>() : null;
    List<RenderOption> renderOptions = allRenderOptions( groupedOptions );
    populateEditableRangeValueModel( model, renderOptions, createOptionGroups( groupedOptions ) );
    // For example, a width of 200 becomes the style value "width:200px".
    _valueSectionWidth.ifPresent( argWidth -> model.put( "selectWidth", "width:" + argWidth + "px" ) );
    // This runs after the subclass hook and records the keys of the options flagged as selected in
    // this render.
    rememberSelectedOptions( renderOptions );
  }


  /**
   * The hook receives optionGroups as null when hasOptionGroups is false, and otherwise one group
   * per distinct label in label order. Each option appears both in renderOptions and in its group.
   */
  protected abstract void populateEditableRangeValueModel( HtmlTemplate.Model model,
                                                           List<RenderOption> renderOptions,
                                                           List<RenderOptionGroup> optionGroups );

  /**
   * Returning true makes populateEditableValueModel bucket the options by their group label.
   */
  protected boolean hasOptionGroups()
  {
    return false;
  }



  /**
   * Collects the keys of the selected options, in display order, and stores them on the render
   * context against this widget.
   */
  private void rememberSelectedOptions( List<RenderOption> allOptions )
  {
    List<String> selectedOptionValues =
            allOptions.stream()
                    .filter( op -> op.selected )
                    .map( op -> op.value )
                    .collect( Collectors.toList() );

    getContext().rememberRenderedValues( getWidget(), selectedOptionValues );
  }



  /**
   * Numbers the options 0, 1, 2 and so on in list order, and appends each to its label's group
   * when a map is given, so a group keeps the options' original relative order. For example,
   * A(g2), B(g1), C(g2) get indices 0, 1, 2 and give g1=[B], g2=[A,C].
   */
  private List<RenderOption> allRenderOptions( Map<String, List<RenderOption>> groupedOptions )
  {
    T widget = getWidget();
    List<RangeValueOption> rangeValueOptions = widget.getCurrentOptionList();
    int idx = 0;
    List<RenderOption> renderOptions = new ArrayList<>();
    for ( RangeValueOption rangeValueOption : rangeValueOptions )
    {
      RenderOption option = RenderOption.createForEditable( widget, rangeValueOption, getIconHtml( widget, rangeValueOption ), idx );
      renderOptions.add( option );
      idx++;
      if ( groupedOptions != null )
      {
        groupedOptions.computeIfAbsent( rangeValueOption.getGroupLabel( widget ), label -> new ArrayList<>() )
                .add( option );
      }
    }
    return renderOptions;
  }

  /**
   * The null return tells the subclass hook that there is no grouping.
   */
  private List<RenderOptionGroup> createOptionGroups( Map<String, List<RenderOption>> groupedOptions )
  {
    if ( groupedOptions == null )
    {
      return null;
    }
    return groupedOptions.entrySet()
            .stream()
            .map( e -> new RenderOptionGroup( e.getKey(), e.getValue() ) )
            .collect( Collectors.toList() );
  }


  /**
   * Here the indices count only the selected options, so the first selected option gets 0 even
   * when it is third in the full list.
   */
  private List<RenderOption> selectedReadOnlyRenderOptions()
  {
    T widget = getWidget();
    List<RangeValueOption> rangeValueOptions = widget.getCurrentOptionList().stream()
            .filter( op -> widget.isSelected( op.getKey() ) )
            .collect( Collectors.toList() );
    int idx = 0;
    List<RenderOption> renderOptions = new ArrayList<>();
    for ( RangeValueOption rangeValueOption : rangeValueOptions )
    {
      renderOptions.add( RenderOption.createForReadOnly( widget, rangeValueOption, getIconHtml( widget, rangeValueOption ), idx ) );
      idx++;
    }
    return renderOptions;
  }



  /**
   * Every option gets the same widget-level tooltip, but its own color, icon and alt text.
   */
  protected NestedTemplate getIconHtml( RangeValueWidget<?> rangeValueWidget, RangeValueOption rangeValueOption )
  {
    Optional<String> tooltip = rangeValueWidget.getTooltip();
    Optional<NestedTemplate> iconTemplate = getIconHtml(
            rangeValueWidget.getIconType(),
            rangeValueWidget.getIconColorForOption( rangeValueOption ),
            rangeValueWidget.getIconForOption(rangeValueOption),
            rangeValueWidget.getIconAltTextForOption( rangeValueOption ),
            tooltip.orElse( null ),
            "gw-RangeValueWidget--icon",
            false
    );
    // When no icon is produced, the option's icon field is null.
    return iconTemplate.orElse( null );
  }


  private final Optional<String> _valueSectionWidth;

  @SuppressWarnings( {"WeakerAccess", "unused"} )
  protected static class RenderOption
  {
    public static RenderOption createForEditable( RangeValueWidget rangeValueWidget, RangeValueOption rangeValueOption, NestedTemplate iconTemplate, int optionIndex )
    {
      // The selected flag comes from the widget's current selection state.
      return new RenderOption(
              rangeValueOption.getLabel( rangeValueWidget ),
              rangeValueOption.getKey(),
              rangeValueWidget.isSelected( rangeValueOption.getKey() ),
              rangeValueOption.isRetired(),
              iconTemplate,
              optionIndex
      );
    }

    public static RenderOption createForReadOnly( RangeValueWidget rangeValueWidget, RangeValueOption rangeValueOption, NestedTemplate iconTemplate, int optionIndex )
    {
      // The empty key stands for "no selection" and is shown without a label
      boolean isNoneSelected = "".equals(rangeValueOption.getKey());
      // Each option is marked selected because only selected options are passed to this factory.
      return new RenderOption(
              isNoneSelected ?
                      "" :
                      rangeValueOption.getLabel( rangeValueWidget ),
              rangeValueOption.getKey(),
              true,
              rangeValueOption.isRetired(),
              iconTemplate,
              optionIndex
      );
    }

    public final String label;
    public final String value;
    public final boolean selected;
    public final boolean retired;
    public final NestedTemplate icon;
    public final int idx;

    private RenderOption( String label, String value, boolean selected, boolean retired, NestedTemplate icon, int optionIndex )
    {
      this.label = label;
      this.value = value;
      this.selected = selected;
      this.retired = retired;
      this.icon = icon;
      this.idx = optionIndex;
    }
  }

  @SuppressWarnings( {"WeakerAccess", "unused"} )
  protected static class RenderOptionGroup
  {
    public final String label;
    public final List<RenderOption> options;

    public RenderOptionGroup( String label, List<RenderOption> options )
    {
      // An empty label becomes null, so an empty label and a missing one look the same to the
      // template.
      this.label = Strings.emptyToNull( label );
      // The list is wrapped in a read-only view, so templates cannot change the group's options
      // through it.
      this.options = Collections.unmodifiableList( options );
    }
  }

}
