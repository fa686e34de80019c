package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ValueWidgetRenderer;

public class InputGroupCheckboxValueWidgetRenderer<T extends InputGroupCheckboxValueWidget<?>> extends ValueWidgetRenderer<T> {

  public InputGroupCheckboxValueWidgetRenderer(final RenderContext context, final T widget) {
    super(context, widget);
  }

  @Override
  public String getCssClassOfEnclosingStyleContainer() {
    // do not set, that way we can set an additional gw-hidden class without overruling an existing gw-hidden class on the checkbox
    return null;
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/InputGroupCheckboxValueWidget";
  }

  @Override
  protected void buildExtraElementCssClasses(final CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    final InputGroupCheckboxValueWidget checkbox = getWidget();
    // A read-only checkbox is always hidden, whatever alwaysShowCheckbox says. Editability is
    // resolved without a parent value.
    if (!checkbox.isEditable(null)) {
      cssBuilder.addClass("gw-hidden");
    }
    else if (!getWidget().isAlwaysShowCheckbox()) {
      // An editable checkbox is hidden only when it is unavailable and alwaysShowCheckbox is
      // false.
      cssBuilder.addConditionalClass(!checkbox.isAvailable(), "gw-hidden");
    }
  }

  @Override
  public String getOnChangeMethod() {
    if (getWidget().isPostOnChange()) {
      // pass on as is, super impl will do the work
      return super.getOnChangeMethod();
    }
    else {
      // If this checkbox has postOnChange="false", then "onChange" should toggle expand/collapse state of the InputGroup.
      return "gwInputGroup.toggle checkboxId:" + getRenderId();
    }
  }

  @Override
  protected void populateEditableValueModel(final HtmlTemplate.Model model) {
    super.populateEditableValueModel(model);
    final InputGroupCheckboxValueWidget checkbox = getWidget();
    // The initial expanded state of the group follows the checkbox value.
    model.put("expanded", checkbox.getBooleanValue());
  }
}
