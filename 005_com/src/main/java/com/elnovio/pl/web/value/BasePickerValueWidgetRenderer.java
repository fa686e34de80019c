/*
 * Renders a picker value widget as a text value widget with two child parts: the picker's image
 * button, rendered through the render context, and a clear button built from a template. One check
 * decides both whether the clear button is drawn and whether the clear CSS class is added, so
 * markup and styling stay in step.
 */
package com.elnovio.pl.web.value;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.action.ImageButtonWidget;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

public class BasePickerValueWidgetRenderer<T extends BasePickerValueWidget<?>> extends TextValueWidgetRenderer<T>
{
  public BasePickerValueWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    // There are always two entries; a hidden clear button is HtmlPart.EMPTY.
    return ImmutableList.of(getPickerButtonHtmlPart(), getClearButtonHtmlPart());
  }

  private boolean isClearEnabledAndEditable()
  {
    // True only in editable mode, and then when free input is off or clear is explicitly on. For
    // example, free input on with clear off gives false.
    return getMode().equals(ValueWidgetRenderer.Mode.EDITABLE) && (!getWidget().isFreeInputEnabled() || getWidget().isClearEnabled());
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder)
  {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass("gw-picker-widget").addConditionalClass(isClearEnabledAndEditable(), "gw-picker-has-clear");
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model)
  {
    super.populateEditableValueModel(model);
    model.put("freeInputDisabled", !getWidget().isFreeInputEnabled());
  }

  private HtmlPart getPickerButtonHtmlPart()
  {
    return getContext().renderWidget((Widget) getWidget().getChild(ImageButtonWidget.class));
  }

  private HtmlPart getClearButtonHtmlPart()
  {
    if (isClearEnabledAndEditable())
    {
      // The render id ties the button to this widget.
      HtmlTemplate.Model model = getTemplateModel("input/PickerClearButton");
      model.put("renderId", getRenderId());
      return HtmlPart.createFromTemplateModelNoId(model);
    }
    return HtmlPart.EMPTY;
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditableBasePickerValueWidget";
  }
}
