/*
 * Builds the south panel for the navigator's active workspace worksheet. The constructor captures
 * the workspace and its active worksheet once, registers that worksheet's client operations when
 * one exists, and always adds the minimised CSS class. render falls back to a placeholder template
 * when either is missing and otherwise defers to AreaRenderer. The children are, in this order:
 * the drag bar, the tab bar, the worksheet's info bar and its rendered body.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.LocationRendererMixin;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import java.util.List;

public class SouthPanelRenderer extends AreaRenderer implements LocationRendererMixin, IStyleContainerRenderer {
  private final Workspace _workspace;
  private final Location _worksheet;

  public SouthPanelRenderer(RenderContext context) {
    super(context, "gw-south-panel");
    _workspace = PLDependencies.getNavigator().getWorkspace();
    // A missing workspace leaves _worksheet null, so one null check in render covers both cases.
    _worksheet = _workspace != null ? _workspace.getActiveWorksheet() : null;
    if (null != _worksheet) {
      addClientOps(getContext(), _worksheet, true);
    }
    getCssClasses().addClass("gw-makeSouthPanel--min");
  }

  @Override
  public HtmlPart render() {
    // The child builders below dereference _workspace and _worksheet without checks, so they
    // depend on this guard.
    if (null == _workspace || null == _worksheet) {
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
    return ImmutableList.of(dragBar(), topSection(), infoBar(), bottomSection());
  }

  private HtmlPart dragBar() {
    return wrapInTemplate("area/SouthPanelDragBar");
  }

  private HtmlPart topSection() {
    // The tab bar comes from getBaseActiveWorksheet, not from the captured _worksheet.
    HtmlPart tabBar = getContext().renderWidget(_workspace.getBaseActiveWorksheet().getWSTabBar());
    return wrapInTemplate("area/SouthPanelTopSection", tabBar);
  }

  private HtmlPart infoBar() {
    return getContext().renderWidget(_worksheet.getInfoBar());
  }

  private HtmlPart bottomSection() {
    return wrapInTemplate("area/SouthPanelBottomSection", _worksheet.render(getContext()));
  }

  private HtmlPart placeHolder() {
    // The placeholder keeps the area's render id, so the element id is the same whether or not a
    // worksheet exists.
    return wrapInTemplateWithId("area/SouthPanelPlaceholder", getRenderId());
  }
}
