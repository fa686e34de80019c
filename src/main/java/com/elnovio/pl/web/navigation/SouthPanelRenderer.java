/*
 * Renders the south panel for the workspace's active worksheet. The constructor looks up the
 * workspace and worksheet once and queues the worksheet's client operations. render falls back to
 * a placeholder when either is missing. Otherwise the children are the drag bar, the tab-bar top
 * section, the info bar and the worksheet's own content, in that order.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.LocationRendererMixin;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import gw.api.locale.DisplayKey;

import java.util.List;

public class SouthPanelRenderer extends AreaRenderer implements LocationRendererMixin, IStyleTagRenderer {

  private final Workspace _workspace;
  private final Location _worksheet;

  public SouthPanelRenderer(RenderContext context) {
    super(context, "gw-south-panel");

    _workspace = PLDependencies.getNavigator().getWorkspace();
    // The worksheet is null whenever the navigator has no workspace; both fields stay fixed for
    // the renderer's lifetime.
    _worksheet = (_workspace != null ? _workspace.getActiveWorksheet() : null);

    if (_worksheet != null) {
      addClientOps(getContext(), _worksheet, true);
    }

    // The minimized class is added even when only the placeholder will be rendered.
    getCssClasses().addClass("gw-makeSouthPanel--min");
  }

  @Override
  public HtmlPart render() {
    if (_workspace == null || _worksheet == null) {
      return placeHolder();
    } else {
      return super.render();
    }
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.SOUTH;
  }

  @Override
  public String getContentStylingTag() {
    return "SouthPanelWidget";
  }

  @Override
  protected List<HtmlPart> renderChildren() {
    return ImmutableList.of(
        dragBar(),
        topSection(),
        infoBar(),
        bottomSection());
  }

  private HtmlPart dragBar() {
    return wrapInTemplate("area/SouthPanelDragBar");
  }

  private HtmlPart topSection() {
    // The tab bar comes from the base active worksheet, while the info bar and bottom section use
    // _worksheet; _workspace is read without a null check, so this relies on both fields being
    // set.
    HtmlPart tabBar = getContext().renderWidget(_workspace.getBaseActiveWorksheet().getWSTabBar());

    return wrapInTemplateWithLabel(
        "area/SouthPanelTopSection", DisplayKey.get("Web.Aria.Label.SouthPanelFloatToggle"),
        tabBar);
  }

  private HtmlPart infoBar() {
    return getContext().renderWidget(_worksheet.getInfoBar());
  }

  private HtmlPart bottomSection() {
    return wrapInTemplate("area/SouthPanelBottomSection", _worksheet.render(getContext()));
  }

  private HtmlPart placeHolder() {
    return wrapInTemplateWithId("area/SouthPanelPlaceholder", getRenderId());
  }
}
