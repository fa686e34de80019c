/*
 * Renders an input column sub-group through a template whose model holds an optional icon, the
 * label, a flag for whether a header is needed and the inner spacing class. It adds a CSS class
 * for the standard label style and describes the element to assistive technology as a group named
 * by its label.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class InputColumnSubGroupWidgetRenderer<T extends InputColumnSubGroupWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IIconRendererMixin, IStyleTagRenderer {

  public InputColumnSubGroupWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "input/InputColumnSubGroupWidgetTemplate";
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    // The icon helper takes an IWidgetWithIcon, so the widget is cast to that interface.
    Optional<NestedTemplate> icon = getIconHtml((IWidgetWithIcon)getWidget());
    String label = getWidget().getLabel();

    model.putOptional("icon", icon);
    model.put("subGroupLabel", label);
    // The header is needed when there is an icon or a non-empty label; with no icon and a null or
    // "" label the flag is false.
    model.put("hasHeaderContent", icon.isPresent() || !Strings.isNullOrEmpty(label));
    model.put("widgetInnerSpacing", getWidgetInnerSpacingClass());
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses(cssBuilder);
    // The class is added only when the config flag is set.
    cssBuilder.addConditionalClass(getWidget().isUseStandardInputLabelStyle(), "gw-use-standard-label-style");
  }

  @Override
  public String getContentStylingTag() {
    return "InputColumnSubGroupWidget";
  }

  @Override
  protected boolean shouldAddWidgetInnerSpacingToOuterWrapper(){
    // The inner spacing class goes into the model instead of onto the outer wrapper, so the
    // template decides where it applies.
    return false;
  }


  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // An empty label is turned into null before withNullable, so "" is handled the same as no
    // label.
    return Optional.of(AriaInfo.create()
            .with(AriaInfoKey.ROLE, AriaRole.group)
            .withNullable(AriaInfoKey.LABEL, Strings.emptyToNull(getWidget().getLabel())));
  }

}
