/*
 * Renders an input-column sub-group from the "input/InputColumnSubGroupWidgetTemplate" template.
 * populateModel gives the template the optional icon, the label and a hasHeaderContent flag. The
 * CSS hook adds gw-use-standard-label-style when the widget's config asks for the standard label
 * style, and the styling tag names the sub-group container.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import java.util.Optional;

public class InputColumnSubGroupWidgetRenderer<T extends InputColumnSubGroupWidget<?>> extends TemplateBasedWidgetRenderer<T> implements
        IIconRendererMixin, IStyleContainerRenderer {
  public InputColumnSubGroupWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "input/InputColumnSubGroupWidgetTemplate";
  }

  @Override
  protected void populateModel(final HtmlTemplate.Model model) {
    Optional<NestedTemplate> icon = getIconHtml((IWidgetWithIcon) getWidget());
    final String label = getWidget().getLabel();

    model.putOptional("icon", icon);
    model.put("subGroupLabel", label);
    // The header is needed when either part exists: no icon with an empty label gives false, while
    // no icon with the label "Contacts" gives true.
    model.put("hasHeaderContent", icon.isPresent() || !Strings.isNullOrEmpty(label));
  }

  @Override
  protected void buildExtraElementCssClasses(final CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addConditionalClass(getWidget().isUseStandardInputLabelStyle(), "gw-use-standard-label-style");
  }

  @Override
  public String getContentStylingTag() {
    return "InputColumnSubGroupWidget";
  }
}
