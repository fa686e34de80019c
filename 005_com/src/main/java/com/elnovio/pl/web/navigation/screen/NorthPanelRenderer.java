/*
 * Renders the north panel for the main frame's top location. It has one top section holding the
 * system alert bar and an inner panel. The inner panel holds the logo, the location's tab bar and
 * the navigator's quick-jump widget.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.SystemAlertBarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import java.util.List;

public class NorthPanelRenderer extends AreaRenderer implements IStyleContainerRenderer {

  /**
   * Captured once at construction, so a later change to the main frame's stack is not seen by this
   * renderer.
   */
  private final Location _location;

  public NorthPanelRenderer(RenderContext context) {
    super(context, "gw-north-panel");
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
    final RenderContext context = getContext();
    return wrapInTemplate(
        "area/NorthPanelTopSection",
        context.renderWidget(getSystemAlertBar()),
        wrapInTemplate("area/NorthPanelTopPanel",
            renderLogo(),
            context.renderWidget(_location.getTabBar()),
            context.renderWidget(PLDependencies.getNavigator().getQuickjumpWidget())
        )
    );
  }

  private HtmlPart renderLogo() {
    final String id = "gw-ElnovioLogoWidget";

    // The same id is put into the template model and used as the part id, keeping the two equal.
    final HtmlTemplate.Model model = getTemplateModel("ElnovioLogoWidgetTemplate");
    model.put("id", id);

    return HtmlPart.createFromTemplateModel(id, model);
  }

  private SystemAlertBarWidget getSystemAlertBar() {
    // Returns null when the location has no tab bar; otherwise the alert bar comes from the tab
    // bar.
    return _location.getTabBar() != null ?
        _location.getTabBar().getSystemAlertBar() :
        null;
  }
}
