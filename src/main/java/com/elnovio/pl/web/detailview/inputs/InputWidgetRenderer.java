/*
 * Renders an input widget through the input/InputWidgetTemplate HTML template. The constructor
 * fixes the label, the label-above flag, the ARIA label id and any label width inherited from an
 * enclosing input column renderer. populateModel then feeds these to the template. A non-empty
 * label is the single switch that decides whether label text, label classes, the label ARIA id and
 * aria-labelledby are emitted. Subclasses can add a label icon or turn the label into a heading.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.detailview.InputColumnWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class InputWidgetRenderer <T extends Widget<?> & IInput> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer
{
  /**
   * Sentinel for getAriaHeadingLevelForLabel; any value of zero or below makes labelIsHeading
   * false.
   */
  protected static final int NOT_A_HEADING = -1;
  /**
   * Stays empty unless the widget has visible content, which keeps showLabel false for hidden
   * widgets.
   */
  private String _label = "";
  private final boolean _labelAbove;
  /**
   * Filled only from an enclosing InputColumnWidgetRenderer that supplies a label width; otherwise
   * it stays empty.
   */
  private Optional<String> _labelWidth;
  private String _ariaId;

  public InputWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);

    _labelAbove = getWidget().isLabelAbove();
    _labelWidth = Optional.empty();
    // The id is computed before the visibility check, so defaultAriaInfo can reference it even
    // though it is only used when a label shows.
    _ariaId = buildDefaultAriaLabelId();

    if( hasVisibleContent() ) {
      _label = Strings.nullToEmpty(getWidget().getLabel());
      // Searches the enclosing renderers in the context and stays empty when none is an
      // InputColumnWidgetRenderer or that renderer has no label width.
      _labelWidth = getContext().findEnclosingRenderer(InputColumnWidgetRenderer.class)
        .flatMap( InputColumnWidgetRenderer::getLabelWidth );
    }
  }

  public String getInputLabelAriaId() {
    // Reads aria-labelledby from the merged ARIA info and falls back to an empty string when
    // either is missing.
    return getPcfAriaInfoMergedWithAriaInfoDefaults().map(info -> info.getAsString(AriaInfoKey.LABELLED_BY)).orElse( "" );
  }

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
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    // The gw-labelAbove class is added only when the widget's label-above expression evaluated
    // true at construction time.
    cssBuilder.addConditionalClass(_labelAbove, "gw-labelAbove");
    cssBuilder.addClass( "gw-InputWidget" );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    AriaInfo info = AriaInfo.create().with( AriaInfoKey.ROLE, AriaRole.group)
      .with( AriaInfoKey.ROLEDESCRIPTION, DisplayKey.get( "Web.Aria.Label.InputWidgetRoleDescription" ) );

    if( showLabel() )
    {
      // Points aria-labelledby at this renderer's label id only when a label will be rendered;
      // otherwise the group has no labelledby reference.
      info = info.with( AriaInfoKey.LABELLED_BY, ImmutableList.of(_ariaId) );
    }

    return Optional.of( info );
  }

  private String buildDefaultAriaLabelId() {
    // Prefixes the widget location's unique id with "l--"; for a unique id "abc" the label id is
    // "l--abc".
    return "l--" + getWidget().getLocation().getLocationUniqueId();
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model)
  {
    T widget = getWidget();

    CssClassBuilder labelClasses = new CssClassBuilder();
    labelClasses.addClass( widget.getLabelStyleClass() );
    labelClasses.addConditionalClass( widget.isBoldLabel(), "gw-boldLabel" );

    CssClassBuilder valueClasses = new CssClassBuilder();
    valueClasses.addConditionalClass( widget.isBoldValue(), "gw-boldValue" );

    model.putConditional( showLabel(), "label", _label )
      .putConditional(showLabel(), "inputLabelAriaId", getInputLabelAriaId())
      .putOptional( "labelIcon", getLabelIcon() )
      .putConditional( showLabel(), "labelClasses", labelClasses )
      .put( "valueClasses", valueClasses );

    HtmlStyleBuilder styleBuilder = new HtmlStyleBuilder();
    Optional<String> valueSectionWidth = widget.getValueSectionWidth();
    Optional<String> valueSectionMaxWidth = widget.getValueSectionMaxWidth();
    Optional<String> valueSectionMinWidth = widget.getValueSectionMinWidth();
    // Min and max widths fall back to the plain width. For example, width "200px" with max "300px"
    // and no min gives min-width 200px, max-width 300px and width 200px. With no widths set, no
    // style is added.
    styleBuilder.addOptionalStyle("min-width", valueSectionMinWidth.isPresent() ? valueSectionMinWidth : valueSectionWidth)
      .addOptionalStyle("max-width", valueSectionMaxWidth.isPresent() ? valueSectionMaxWidth : valueSectionWidth)
      .addOptionalStyle("width", valueSectionWidth);
    model.put("valueStyleBuilder", styleBuilder);

    // A label above the value spans the full width, so the column's label width is applied only to
    // side-by-side labels.
    if (!_labelAbove) {
      model.putOptional("labelWidth", _labelWidth);
    }

    final int labelHeadingLevel = getAriaHeadingLevelForLabel();
    model.put( "labelHeadingLevel", labelHeadingLevel );
    // With the default NOT_A_HEADING level this stays false; subclasses that return a positive
    // level make the label a heading.
    model.put( "labelIsHeading", labelHeadingLevel > 0);
  }

  protected boolean showLabel()
  {
    //noinspection ConstantConditions
    return !_label.isEmpty();
  }

  protected int getAriaHeadingLevelForLabel() {
    return NOT_A_HEADING;
  }
}
