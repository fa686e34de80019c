/*
 * Renders an input group through a template. The group's checkbox is rendered into the model
 * rather than as a child, and the other children are rendered only while it is checked. When
 * unchecked the element gets a collapsed class. The element is described to assistive technology
 * as a group named by its label.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.BooleanValueWidget;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class InputGroupWidgetRenderer<T extends InputGroupWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IIconRendererMixin, IStyleTagRenderer {
  /**
   * Looked up once in the constructor and shared by the CSS and model methods below.
   */
  private final BooleanValueWidget checkbox;

  public InputGroupWidgetRenderer( RenderContext context, T widget ) {
    super(context, widget);
    this.checkbox = getWidget().getCheckboxWidget();
  }

  @Override
  public String getContentStylingTag() {
    return "InputGroupWidget";
  }

  @Override
  protected String getTemplatePath() {
    return "input/InputGroupWidgetTemplate";
  }

  @Override
  public List<HtmlPart> renderChildren() {
    if (!getWidget().getCheckboxWidget().getBooleanValue()){
      // Unchecked groups render no children at all, not merely hidden ones.
      return ImmutableList.of();
    }
    return super.renderChildren();
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    return child -> {
      // The checkbox is placed in the model by populateModel, so it is left out of the children;
      // otherwise it would be rendered twice.
      return !(child instanceof InputGroupCheckboxValueWidget);
    };
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses(cssBuilder);
    boolean expanded = checkbox.getBooleanValue();
    // For example, an unchecked checkbox yields the gw-InputGroup--collapsed class.
    cssBuilder.addConditionalClass(!expanded, "gw-InputGroup--collapsed");
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    model.put("expanded", checkbox.getBooleanValue());
    model.put("groupCheckboxId", checkbox.getRenderId());
    model.putOptional("icon", getIconHtml((IWidgetWithIcon)getWidget()));
    model.put("groupLabel", getWidget().getLabel());
    // The checkbox's rendered HTML is passed as a model value for the template to place.
    model.put("checkbox", unescapeRenderedWidget(checkbox));
    model.put("widgetInnerSpacing", getWidgetInnerSpacingClass());

    // The checkbox is rendered here rather than through the child path, so its current value is
    // recorded against the render context at this point.
    getContext().rememberRenderedValue(checkbox, checkbox.getCurrentValueAsString());
  }

  @Override
  protected boolean shouldAddWidgetInnerSpacingToOuterWrapper(){
    // The inner spacing class is supplied through the model instead of the outer wrapper.
    return false;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of(AriaInfo.create()
            .with(AriaInfoKey.ROLE, AriaRole.group)
            .withNullable(AriaInfoKey.LABEL, Strings.emptyToNull(getWidget().getLabel())));
  }
}
