/*
 * Renders the west panel for the top location of the main frame, or for the navigator's base
 * location when that top location is an exit point. Its children are always built in the same
 * order: the menu actions top section, a wrapper with accelerated menu actions, wizard title, menu
 * tree, menu links and additional menu links, then the bottom bar, drag bar and float toggle. The
 * wizard title and the menu links can come from other locations on the stack than the one being
 * rendered.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.menus.MenuActionsWidget;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import java.util.List;

/**
 * Renderer for the west panel.
 */
public class WestPanelRenderer extends AreaRenderer implements IStyleContainerRenderer {

  /** Constructor.
   *
   * @pre context != null
   */
  public WestPanelRenderer(RenderContext context) {
    super(context, "gw-west-panel");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.WEST;
  }

  @Override
  public String getContentStylingTag() {
    return "WestPanelWidget";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<HtmlPart> renderChildren() {
    // Expects the main frame's stack to exist here, whereas titles() checks it for null.
    Location location = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getTopLocation();

    // An exit point is swapped for the base location, so the panel shows the base location's menus
    // instead of the exit point's.
    if (location instanceof ExitPoint) {
      location = PLDependencies.getNavigator().getBaseLocation();
    }

    // Parts that have nothing to show, such as a top section without menu actions, come back as
    // HtmlPart.EMPTY and keep their position in the list.
    return ImmutableList.of(
        buildTopSection(location),
        wrappedChildren(location),
        buildBottomBar(),
        buildDragBar(),
        buildFloatToggle()
    );
  }

  private HtmlPart wrappedChildren(Location location) {
    final RenderContext context = getContext();
    return wrapInTemplateWithId("area/WestPanelChildrenWrapper",
        "gw-west-panel--children--wrapper",
        context.renderWidget(location.getAcceleratedMenuActions()),
        titles(),
        context.renderWidget(location.getMenuTree()),
        context.renderWidget(menuLinks(location)),
        context.renderWidget(location.getAdditionalMenuLinks()));
  }

  private HtmlPart titles() {
    LocationStack locationStack = PLDependencies.getNavigator().getFrame(FrameId.MAIN);

    if (locationStack != null) {
      // Visits the locations in reverse of the stack's iteration order; the first Wizard found
      // with a title or a subtitle supplies the title.
      for (Location locationOnStack : Lists.reverse(ImmutableList.copyOf(locationStack))) {
        if (locationOnStack instanceof Wizard) {
          Wizard wizard = (Wizard) locationOnStack;
          String title = wizard.getWizardTitle();
          String subTitle = wizard.getWizardSubTitle();

          // A wizard is skipped only when both strings are empty; if just one is set it is still
          // rendered.
          if (Strings.isNullOrEmpty(title) && Strings.isNullOrEmpty(subTitle)) {
            continue;
          }

          return HtmlPart.createFromTemplateModelNoId(getTemplateModel("WizardTitle")
              .put("title", title)
              .put("subTitle", subTitle));
        }
      }
    }

    // Reached when there is no stack or no wizard on it has a title.
    return HtmlPart.EMPTY;
  }

  // Make menu links skip menu links container if it has no children
  private MenuLinksWidget menuLinks(Location location) {
    MenuLinksWidget menuLinks = location.getMenuLinks();

    // The search runs only for an existing container with no children; a null result from
    // getMenuLinks is returned as is.
    if (menuLinks != null && menuLinks.getNumChildren() == 0) {
      // Looks in the frame of the location's own window, which need not be the main frame.
      LocationStack stack = PLDependencies.getNavigator().getFrame(location.getWindow());

      // Starts at index 1, so index 0 is never checked; the first location with a non-empty menu
      // links child wins, and if none has one the empty original is kept.
      for (int i = 1; i < stack.size(); i++) {
        MenuLinksWidget nestedMenuLinks = (MenuLinksWidget) stack.get(i).getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);

        if (nestedMenuLinks != null && nestedMenuLinks.getNumChildren() > 0) {
          menuLinks = nestedMenuLinks;
          break;
        }
      }
    }

    return menuLinks;
  }

  private HtmlPart buildFloatToggle() {
    return wrapInTemplateWithId("area/WestPanelFloatToggle", "gw-west-panel-toggleMinMax_float");
  }

  private HtmlPart buildDragBar() {
    return wrapInTemplate("area/WestPanelDragBar");
  }

  private HtmlPart buildTopSection(Location location) {
    final MenuActionsWidget menuActions = location.getMenuActions();

    // The top section is emitted only when menu actions exist and they say their children should
    // render.
    if (menuActions != null && menuActions.shouldRenderChildren()) {
      return wrapInTemplateWithId("area/WestPanelTopSection", "gw-west-panel--top-section", getContext().renderWidget(menuActions));
    }

    return HtmlPart.EMPTY;
  }

  private HtmlPart buildBottomBar() {
    return wrapInTemplateWithId("area/WestPanelBottomBar", "gw-west-panel--bottom-bar");
  }
}
