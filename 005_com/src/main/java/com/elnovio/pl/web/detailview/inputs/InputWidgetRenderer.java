/*
 * Renders a labelled input from a template, filling the model with the label, label and value CSS
 * classes, value-section size styles and an optional label width. The label and the label width
 * are resolved once in the constructor. The label width is taken from the nearest enclosing input
 * column renderer, and both are resolved only when the widget has visible content. Subclasses can
 * adjust the output through getLabelIcon and showLabel, as ListViewInputWidgetRenderer does.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.detailview.AbstractInputColumnWidgetRenderer;
import com.elnovio.pl.web.detailview.InputColumnWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.Optional;

public class InputWidgetRenderer<T extends Widget<?> & IInput> extends TemplateBasedWidgetRenderer<T> implements IStyleContainerRenderer
{
  /**
   * Stays empty when the widget has no visible content, which makes showLabel false.
   */
  private String _label = "";
  private final boolean _labelAbove;
  private Optional<String> _labelWidth = Optional.empty();

  public InputWidgetRenderer( RenderContext ctx, T widget )
  {
    super( ctx, widget );

    _labelAbove = getWidget().isLabelAbove();

    if( hasVisibleContent() )
    {
      _label = Strings.nullToEmpty( getWidget().getLabel() );
      // Uses the label width of the nearest enclosing InputColumnWidgetRenderer; it stays empty
      // when there is no such renderer or it defines no width.
      _labelWidth = getContext().findEnclosingRenderer( InputColumnWidgetRenderer.class )
        .flatMap( AbstractInputColumnWidgetRenderer::getLabelWidth );
    }
  }

  /**
   * Hook for subclasses; by default no label icon is put into the model.
   */
  protected Optional<NestedTemplate> getLabelIcon()
  {
    return Optional.empty();
  }
  @Override
  public String getContentStylingTag()
  {
    return "InputWidget";
  }

  @Override
  protected String getTemplatePath()
  {
    return "input/InputWidgetTemplate";
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder)
  {
    super.buildExtraElementCssClasses(cssBuilder);

    cssBuilder.addConditionalClass( _labelAbove, "gw-labelAbove" );
    cssBuilder.addClass( "gw-InputWidget" );
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    T widget = getWidget();

    CssClassBuilder labelClasses = new CssClassBuilder();
    labelClasses.addClass( widget.getLabelStyleClass() );
    labelClasses.addConditionalClass( widget.isBoldLabel(), "gw-boldLabel" );

    CssClassBuilder valueClasses = new CssClassBuilder();
    valueClasses.addConditionalClass( widget.isBoldValue(), "gw-boldValue" );

    // Both the label text and its classes depend on showLabel, so the two are added or left out
    // together.
    model.putConditional( showLabel(), "label", _label )
      .putOptional( "labelIcon", getLabelIcon() )
      .putConditional( showLabel(), "labelClasses", labelClasses )
      .put( "valueClasses", valueClasses );

    // All may or may not be present.
    HtmlStyleBuilder styleBuilder = new HtmlStyleBuilder();

    Optional<String> valueSectionWidth = widget.getValueSectionWidth();
    Optional<String> valueSectionMaxWidth = widget.getValueSectionMaxWidth();
    Optional<String> valueSectionMinWidth = widget.getValueSectionMinWidth();

    // Example of setting min and max width elements:
    //          style="min-width:100px; max-width:12em; width:10%;
    // min-width has precedence over width
    // max-width has precedence over width
    styleBuilder.addOptionalStyle( "min-width", valueSectionMinWidth.isPresent() ? valueSectionMinWidth : valueSectionWidth )
      .addOptionalStyle( "max-width", valueSectionMaxWidth.isPresent() ? valueSectionMaxWidth : valueSectionWidth )
      .addOptionalStyle( "width", valueSectionWidth );

    model.put( "valueStyleBuilder", styleBuilder );

    // Don't display the label width when exposing labels above inputs
    if (!_labelAbove) {
      // When the label sits above the input, no label width reaches the template at all.
      model.putOptional("labelWidth", _labelWidth);
    }
    
  }

  protected boolean showLabel()
  {
    // False for a null label too, because the constructor maps null to the empty string.
    return !_label.isEmpty();
  }
}
