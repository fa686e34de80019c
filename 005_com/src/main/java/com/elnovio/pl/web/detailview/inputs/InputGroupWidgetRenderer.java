/*
 * Renders a collapsible input group from an HTML template, with the group's checkbox value
 * deciding whether the group is expanded. When the checkbox is false, no children are rendered and
 * the container gets a collapsed CSS class. When it is true, the children are rendered, except for
 * the checkbox value widget, which the template receives as pre-rendered markup under its own
 * model key. After the model is filled, the checkbox's current value is recorded in the render
 * context.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.BooleanValueWidget;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.function.Predicate;

public class InputGroupWidgetRenderer<T extends InputGroupWidget<?>> extends TemplateBasedWidgetRenderer<T>
    implements IIconRendererMixin, IStyleContainerRenderer
{
  /**
   * The group's checkbox, taken from the widget at construction; its boolean value is read as the
   * expand state for the CSS classes and the template model.
   */
  private final BooleanValueWidget checkbox;

  public InputGroupWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
    this.checkbox = getWidget().getCheckboxWidget();
  }

  @Override
  public String getContentStylingTag()
  {
    return "InputGroupWidget";
  }

  @Override
  protected String getTemplatePath()
  {
    return "input/InputGroupWidgetTemplate";
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    // don't render any children if the group is not expanded
    if (!getWidget().getCheckboxWidget().getBooleanValue())
    {
      // A collapsed group yields an empty immutable list, so no child markup is produced at all
      // rather than hidden markup.
      return ImmutableList.of();
    }
    return super.renderChildren();
  }

  // skip the checkbox value widget when rendering children
  @Override
  protected Predicate<Widget> getChildRenderPredicate()
  {
    // The checkbox is already put into the template model under "checkbox", so letting it through
    // here would output it a second time.
    return child -> !(child instanceof InputGroupCheckboxValueWidget);
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder)
  {
    super.buildExtraElementCssClasses(cssBuilder);
    // For example, expanded false adds "gw-InputGroup--collapsed", while expanded true adds
    // nothing beyond the superclass classes.
    boolean expanded = this.checkbox.getBooleanValue();

    // add class to the top container corresponding to the expand state of the group checkbox
    cssBuilder.addConditionalClass(!expanded, "gw-InputGroup--collapsed");
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model)
  {
    model.put("expanded", this.checkbox.getBooleanValue());
    model.put("groupCheckboxId", this.checkbox.getRenderId());

    // The cast requires the group widget to implement IWidgetWithIcon; any other widget type
    // throws ClassCastException here.
    model.putOptional("icon", getIconHtml((IWidgetWithIcon) getWidget()));

    model.put("groupLabel", getWidget().getLabel());
    model.put("checkbox", unescapeRenderedWidget(this.checkbox));

    // Pairs the checkbox with the string form of its value as it was rendered, and runs after
    // every model entry has been set.
    getContext().rememberRenderedValue(this.checkbox, this.checkbox.getCurrentValueAsString());
  }
}
