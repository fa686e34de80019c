/*
 * Renders the center panel for the main frame's top location. The focus and state-transition
 * client operations are queued through the mixin first. Then come two sections. The top one holds
 * fixed quick buttons, the location's info bar and the screen's title bar together with its
 * title-eligible toolbar. The bottom one holds the location's own rendering.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import java.util.List;

public class CenterPanelRenderer extends AreaRenderer implements LocationRendererMixin, IStyleContainerRenderer {

  /**
   * Set in the constructor and replaced in renderChildren when it is an exit point, which is why
   * it is not final.
   */
  private Location _location;

  public CenterPanelRenderer(RenderContext context) {
    super(context, "gw-center-panel");
    _location = getLocationStack().getTopLocation();
  }

  @Override
  public String getContentStylingTag() {
    return "CenterPanelWidget";
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.CENTER;
  }

  @Override
  protected List<HtmlPart> renderChildren() {
    if (_location instanceof ExitPoint) {
      // An exit point is not rendered itself: its command is queued and the stack's location to
      // render replaces it, so everything after this uses the replacement.
      getContext().addClientCommand(((ExitPoint) _location).processExitPoint());
      _location = getLocationStack().getTopLocationToRender();
    }
    // false makes the event target "Screen" rather than "Worksheet".
    addClientOps(getContext(), _location, false);
    return ImmutableList.of(topSection(), bottomSection());
  }

  private LocationStack getLocationStack() {
    return PLDependencies.getNavigator().getFrame(FrameId.MAIN);
  }

  private HtmlPart topSection() {
    ScreenWidget screen = _location.getScreen();
    // Without a screen the top section is empty, while the bottom section still renders the
    // location.
    if (screen == null) {
      return HtmlPart.EMPTY;
    }
    return wrapInTemplateWithId(
        "area/CenterPanelTopSection",
        "gw-center-top-section",
        renderConstantTemplate("area/FixedTopQuickButtons"),
        getContext().renderWidget(_location.getInfoBar()),
        wrapInTemplateWithId("BasicDiv", "gw-center-title-toolbar",
            getContext().renderWidget(screen.getTitleBar()),
            getContext().renderWidget(screen.getToolbarIfAllowedInTitle())
        )
    );
  }

  private HtmlPart bottomSection() {
    return wrapInTemplateWithId(
        "area/CenterPanelBottomSection",
        "gw-center-bottom-section",
        _location.render(getContext())
    );
  }
}
