/*
 * Renders the north panel for the MAIN frame's top location: a system alert bar above a top panel
 * holding the logo, the location's tab bar and the navigator's quick-jump widget.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.SystemAlertBarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import gw.api.locale.DisplayKey;

import java.util.List;

public class NorthPanelRenderer extends AreaRenderer implements IStyleTagRenderer
{
  private final Location _location;

  public NorthPanelRenderer(RenderContext context) {
    super(context, "gw-north-panel");
    // The location is captured once at construction, so a renderer instance always reflects the
    // top location at the moment it was created.
    _location = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getTopLocation();
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.NORTH;
  }

  @Override
  public String getContentStylingTag() {
    return "NorthPanelWidget";
  }

  @Override
  protected List<HtmlPart> renderChildren() {
    return ImmutableList.of(topSection());
  }

  private HtmlPart topSection() {
    RenderContext context = getContext();
    // The alert bar comes first, so it sits above the nested top panel; inside that panel the
    // order is logo, tab bar, quick jump.
    return wrapInTemplate("area/NorthPanelTopSection",
        context.renderWidget(getSystemAlertBar()),
        wrapInTemplate("area/NorthPanelTopPanel",
            renderLogo(),
            context.renderWidget(_location.getTabBar()),
            context.renderWidget(PLDependencies.getNavigator().getQuickjumpWidget())));
  }

  private HtmlPart renderLogo() {
    // One id serves both as the template's "id" value and as the HtmlPart id, keeping the two in
    // step.
    String id = "gw-ElnovioLogoWidget";
    HtmlTemplate.Model model = getTemplateModel("ElnovioLogoWidgetTemplate");
    model.put("id", id);
    model.put("label", DisplayKey.get("Web.Aria.Label.CompanyLogo"));
    return HtmlPart.createFromTemplateModel(id, model);
  }

  private SystemAlertBarWidget getSystemAlertBar() {
    // Without a tab bar the alert bar is null, and that null is what gets passed to renderWidget.
    return _location.getTabBar() != null ? _location.getTabBar().getSystemAlertBar() : null;
  }

}
