/*
 * Renders the system alert bar container from a template with the alert ARIA role. The model gets
 * the bar label, a flag telling the template whether any element is visible, and optional icon
 * HTML from the icon mixin.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class SystemAlertBarWidgetRenderer<T extends SystemAlertBarWidget<?>> extends TemplateBasedWidgetRenderer<T>
    implements IIconRendererMixin {


  public SystemAlertBarWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.alert);
  }

  @Override
  protected String getTemplatePath() {
    return "SystemAlertBarWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    model.put("hasElements", getWidget().hasVisibleElement());
    model.put("label", getWidget().getLabel());
    // The cast requires the widget to implement IWidgetWithIcon; a widget that does not throws
    // ClassCastException here.
    model.putOptional("icon", getIconHtml((IWidgetWithIcon) getWidget()));
  }
}
