/*
 * Renders an image button from the action/ImageButtonWidgetTemplate template. The shared action
 * helper supplies the action attributes and the disabled check. The widget's label becomes the
 * tooltip attribute instead of visible text. The icon HTML goes into the template model under
 * "icon", and picker buttons get an extra CSS class.
 */
package com.elnovio.pl.web.action;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

public class ImageButtonWidgetRenderer<T extends ImageButtonWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IIconRendererMixin {
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public ImageButtonWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "action/ImageButtonWidgetTemplate";
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    _actionHelper.addActionExtraAttributes(attrBuilder, "click");
    // Strings.emptyToNull turns an empty label into null, so an empty label is handled the same as
    // a missing one.
    attrBuilder.addAttribute("data-gw-tooltip", Strings.emptyToNull(getWidget().getLabel()));
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    // Disabled styling follows the helper's isDisabled rather than the widget's isActionEnabled
    // flag, which the hidden link renderer uses.
    cssBuilder.addConditionalClass(_actionHelper.isDisabled(), "gw-disabled");
    cssBuilder.addConditionalClass(getWidget().isPickerButton(), "gw-picker-button");
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    // The cast relies on the widget also implementing IWidgetWithIcon. putOptional is used because
    // the icon HTML may be absent.
    model.putOptional("icon", getIconHtml((IWidgetWithIcon) getWidget()));
  }
}
