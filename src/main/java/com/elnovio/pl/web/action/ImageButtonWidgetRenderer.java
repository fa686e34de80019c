package com.elnovio.pl.web.action;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class ImageButtonWidgetRenderer<T extends ImageButtonWidget<?>> extends TemplateBasedWidgetRenderer<T>
    implements IIconRendererMixin
{
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public ImageButtonWidgetRenderer( RenderContext context, T widget )
  {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath()
  {
    return "action/ImageButtonWidgetTemplate";
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );
    // The action is bound to the "click" trigger.
    _actionHelper.addActionExtraAttributes(attrBuilder, "click");
    // show this button's widget label as a tooltip, if it is set
    attrBuilder.addAttribute("data-gw-tooltip", Strings.emptyToNull(getWidget().getLabel()));
    // Unlike the link renderers, the disabled state comes from the render helper rather than from
    // the widget.
    conditionallyAddDisabledAttributeToExistingAttrBuilder(attrBuilder, _actionHelper.isDisabled());
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    // The picker-button class is added only for picker buttons.
    cssBuilder.addConditionalClass(getWidget().isPickerButton(), "gw-picker-button");
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return Optional.of(AriaInfo.create()
        .with(AriaInfoKey.ROLE, AriaRole.button)
        // use the same label as the "tooltip" attribute -- this should be ok if the developer didn't set the tooltip
        // property to something else, but there doesn't seem to be a good way to tell here
        .withNullable(AriaInfoKey.LABEL, Strings.emptyToNull(getWidget().getLabel())));
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );
    // The icon is added only when present. This cast requires the widget to implement
    // IWidgetWithIcon.
    model.putOptional("icon", getIconHtml((IWidgetWithIcon)getWidget()));
  }
}
