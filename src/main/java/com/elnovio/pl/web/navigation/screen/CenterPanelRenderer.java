/*
 * Renders the center panel for the MAIN frame's top location. When that location has a screen, the
 * panel is marked as the ARIA main landmark, labelled with the screen's title. An exit point on
 * top of the stack is processed first: its client command is queued and it is replaced by the
 * location the stack gives for rendering. The panel then holds a top section with the info bar,
 * title bar and title-placed toolbar, and a bottom section with the location's own rendering.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import gw.api.locale.DisplayKey;

import java.util.List;

public class CenterPanelRenderer extends AreaRenderer implements LocationRendererMixin, IStyleTagRenderer {

  /**
   * This is not final because renderChildren may swap it. topSection and bottomSection read it
   * afterwards, so they must run after that swap.
   */
  private Location _location;

  public CenterPanelRenderer(RenderContext context) {
    super(context, "gw-center-panel");
    _location = getLocationStack().getTopLocation();

    ScreenWidget screen = _location.getScreen();
    if (screen != null) {
      getAttributes().addAttribute("role", "main");
      // The aria-label is added only when the screen has a title bar; role="main" is set whenever
      // a screen exists.
      getAttributes().addOptionalAttribute("aria-label", screen.getTitleBar().map(titleBar -> titleBar.getTitle()));
    }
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
      getContext().addClientCommand(((ExitPoint) _location).processExitPoint());
      // The attributes set in the constructor were computed from the location held before this
      // replacement.
      _location = getLocationStack().getTopLocationToRender();
    }
    addClientOps(getContext(), _location, false);
    return ImmutableList.of(topSection(), bottomSection());
  }

  private LocationStack getLocationStack() {
    return PLDependencies.getNavigator().getFrame(FrameId.MAIN);
  }

  private HtmlPart topSection() {
    final ScreenWidget screen = _location.getScreen();
    // Without a screen the whole top section is omitted and only the bottom section is rendered.
    if (screen == null) {
      return HtmlPart.EMPTY;
    }

    return wrapInTemplateWithIdAndLabel("area/CenterPanelTopSection", "gw-center-top-section",
        DisplayKey.get("Web.Aria.Label.CenterPanelTopSection"),
        renderConstantTemplate("area/FixedTopQuickButtons"),
        renderConstantTemplate("ScreenReaderAriaLiveInfo"),
        getContext().renderWidget(_location.getInfoBar()),
        wrapInTemplateWithId("BasicDiv", "gw-center-title-toolbar",
        getContext().renderWidget(screen.getTitleBar()),
        getContext().renderWidget(screen.getToolbarIfAllowedInTitle())));
  }

  private HtmlPart bottomSection() {
    return wrapInTemplateWithId("area/CenterPanelBottomSection", "gw-center-bottom-section",
        _location.render(getContext()));
  }

}
